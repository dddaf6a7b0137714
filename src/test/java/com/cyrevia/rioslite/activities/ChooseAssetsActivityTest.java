package com.cyrevia.rioslite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.garteren.TalkGroupRegistry;
import app.settings.Port;

import com.cyrevia.rioslite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Choosing assets: the site's ports listed, the caller's selection checked, the choice handed back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAssetsActivityTest {

    SiteViewActivity siteView;
    static final int UNIT1 = (12 << 16) | 1, UNIT2 = (12 << 16) | 2;

    @Before
    public void openSiteView() throws Exception {
        MainActivity main = Launcher.launch();
        Launcher.unlock(main, "secret-1");
        Launcher.logonSite(main, 12);
        // ports as the site reports them
        TalkGroupRegistry.addPort(new Port("Unit 1", "u1", UNIT1));
        TalkGroupRegistry.addPort(new Port("Unit 2", "u2", UNIT2));
        siteView = Robolectric.buildActivity(SiteViewActivity.class,
                new Intent(main, SiteViewActivity.class).putExtra("siteId", 12)).setup().get();
    }

    private ChooseAssetsActivity open(Intent request) {
        ChooseAssetsActivity choose = Robolectric.buildActivity(ChooseAssetsActivity.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        return choose;
    }

    @Test
    public void chosenAssetsAreReturned() {
        siteView.openChooseAssets(40, "Edit Members", 7, new int[]{UNIT2});
        ShadowActivity.IntentForResult request = Shadows.shadowOf(siteView).getNextStartedActivityForResult();
        assertEquals(40, request.requestCode);
        ChooseAssetsActivity choose = open(request.intent);

        ListView list = choose.findViewById(R.id.alerts_port_list);
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
        list.setItemChecked(0, true);
        choose.findViewById(R.id.alerts_btn_exec).performClick();

        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(choose).getResultCode());
        Intent result = Shadows.shadowOf(choose).getResultIntent();
        assertArrayEquals(new int[]{UNIT1, UNIT2}, result.getIntArrayExtra("assets"));
        assertEquals(7, result.getIntExtra("groupId", -1));
    }

    @Test
    public void emptyChoiceRefusedWhenOneIsRequired() {
        siteView.openChooseAssets(7, "Select Assets", -1, new int[0]);
        Intent request = Shadows.shadowOf(siteView).getNextStartedActivityForResult().intent;
        // as the scheduled transmission editor asks for at least one destination
        request.putExtra("mustChoose1", "A Transmisson requires at least one destinaton port");
        ChooseAssetsActivity choose = open(request);
        choose.findViewById(R.id.alerts_btn_exec).performClick();
        assertFalse(choose.isFinishing());

        choose.findViewById(R.id.alerts_btn_cancel).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(choose).getResultCode());
    }
}
