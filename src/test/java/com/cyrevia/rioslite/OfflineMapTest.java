package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cyrevia.rioslite.activities.RIOSArcGISMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.frags.EsriMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.esri."})
public class OfflineMapTest extends SiteSessionBase {

    @Test
    public void offlineMapFromSiteView() throws Exception {
        File map = new File(Environment.getExternalStorageDirectory(), "RIOSLite/maps/Harbour");
        assertTrue(map.mkdirs());
        try (FileWriter w = new FileWriter(new File(map, "viewer.cfg"))) {
            w.write("zoom=2500\r\n");
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("MAPCOLLAB_SYSTEM", 1).commit();
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        siteView.openAssetMap(BOB);
        RIOSArcGISMapActivity screen = start(RIOSArcGISMapActivity.class, nextStarted(RIOSArcGISMapActivity.class));
        EsriMapFragment frag = (EsriMapFragment) screen.getSupportFragmentManager().findFragmentByTag("EsriMapFragment");
        assertNotNull(frag);
        System.out.println("names=" + java.util.Arrays.toString(frag.getMapNames()));
        System.out.println("cap1=" + ((TextView) screen.findViewById(R.id.topCaptionLine1)).getText());
        System.out.println("cap2=" + ((TextView) screen.findViewById(R.id.topCaptionLine2)).getText());
        System.out.println("mapView=" + frag.getMapView() + " layer=" + frag.getGraphicsLayer());
    }
}
