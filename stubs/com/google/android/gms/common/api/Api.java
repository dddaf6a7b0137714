// Stand-in for Play services' Api token: names an API a GoogleApiClient is built for (here only LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
