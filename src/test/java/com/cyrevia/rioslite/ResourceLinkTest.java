package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fails when the build stops making R or linking the app's resources with the libraries' resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLinkTest {
    @Test
    public void appAndLibraryResourcesAreLinked() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("RIOS Lite", context.getString(R.string.app_name));
        assertFalse(context.getString(androidx.appcompat.R.string.abc_action_bar_home_description).isEmpty());
    }
}
