// Stand-in for Play services' availability check (play-services-base): the Play services stand-in in stubs/ is what
// serves maps and locations here, so it reports itself available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
