package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.garteren.RiosSiteClient;
import app.settings.AppSettings;
import app.settings.FileUtils;
import app.settings.SiteConfig;

import com.cyrevia.rioslite.activities.AppStatusActivity;
import com.cyrevia.rioslite.firebase.RIOSLiteInstanceIdService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status screen: push status, and the crash reports counted, emailed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @After
    public void tearDown() {
        RiosSiteClient.setCurrentSite(null);
    }

    @Test
    public void crashReportsAreCountedEmailedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileUtils.writeCrashReport(app, new IllegalStateException("first failure"), new StringBuilder());
        Thread.sleep(5);
        FileUtils.writeCrashReport(app, new IllegalStateException("second failure"), new StringBuilder());

        AppStatusActivity status = Robolectric.buildActivity(AppStatusActivity.class).setup().get();
        TextView count = status.findViewById(R.id.tv_logs);
        assertEquals(" 2 reports collected on SDCard", count.getText().toString());

        status.findViewById(R.id.btn_emaillogs).performClick();
        Intent mail = shadowOf(status).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("first failure") && body.contains("second failure"));

        status.findViewById(R.id.btn_deletelogs).performClick();
        assertEquals(" 0 reports collected on SDCard", count.getText().toString());
    }

    @Test
    public void pushStatusShowsTheTokenHandedOn() {
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());   // alerting system 1: Google push
        RiosSiteClient.setCurrentSite(new RiosSiteClient(null, new SiteConfig(), null, null, null));
        Robolectric.buildService(RIOSLiteInstanceIdService.class).create().get().onNewToken("token-1");

        AppStatusActivity status = Robolectric.buildActivity(AppStatusActivity.class).setup().get();
        assertEquals("Google.Registered", ((TextView) status.findViewById(R.id.tv_apn_status)).getText().toString());
    }
}
