package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.view.KeyEvent;

import app.settings.AppSettings;

import com.cyrevia.rioslite.activities.AppConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen over xml/rioslite_preferences, read back by AppSettings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsScreenChangesAreReadBack() {
        ActivityController<AppConfigActivity> screen = Robolectric.buildActivity(AppConfigActivity.class).setup();
        AppConfigActivity config = screen.get();
        ((ListPreference) config.findPreference("audio_codec")).setValue("0");
        ((ListPreference) config.findPreference("video_codec")).setValue("0");
        config.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        screen.pause().resume();   // Motion-JPEG enables its frame rate and acknowledge limit
        assertTrue(config.findPreference("video_sender_fps").isEnabled());
        screen.pause();

        assertEquals(0, AppSettings.getAudioCodec());
        assertEquals(2, AppSettings.getCamPendingAckLimit());
        assertEquals(KeyEvent.KEYCODE_CAMERA, AppSettings.getPhysicalButtonKeycode());
    }

    @Test
    public void resumeKeepsTheChosenKeyFrameInterval() {
        ActivityController<AppConfigActivity> screen = Robolectric.buildActivity(AppConfigActivity.class).setup();
        ListPreference interval = (ListPreference) screen.get().findPreference("video_iframe_interval");
        assertEquals("4", interval.getValue());   // H.264's own value on a fresh install
        interval.setValue("10");
        screen.pause().resume();
        assertEquals("10", interval.getValue());
    }
}
