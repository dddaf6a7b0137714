package com.cyrevia.rioslite.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;

import com.cyrevia.rioslite.R;
import com.cyrevia.sound.SoundEngine;

/**
 * A class to manage application configuration
 *  
 */

@SuppressWarnings("deprecation")
public class AppConfigActivity extends PreferenceActivity {

	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	/** The codec whose dependent values are in place; null before the first store of the settings */
	private String appliedCodec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the screen stores its defaults, so a fresh install still gets the codec's values.
		appliedCodec = PreferenceManager.getDefaultSharedPreferences(this).getString("video_codec", null);
		addPreferencesFromResource(R.xml.rioslite_preferences);
		
		PreferenceManager pm = getPreferenceManager();  
		// Opens the same preferences file the PreferenceManager writes, so every change reloads
		// AppSettings.
		SharedPreferences sp = getSharedPreferences(pm.getSharedPreferencesName(), pm.getSharedPreferencesMode());
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		    @Override
		    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		    	AppSettings.loadSettings(AppConfigActivity.this);
		    }
		};
		sp.registerOnSharedPreferenceChangeListener(listener);
		
		//Disable codec setting in the connection
		ListPreference audioCodec = (ListPreference) this.getPreferenceManager().findPreference("audio_codec");
		ListPreference mediabutton_mode = (ListPreference) this.getPreferenceManager().findPreference("mediabutton_mode");
		ListPreference videoCodec = (ListPreference) this.getPreferenceManager().findPreference("video_codec");
		
		RiosSiteClient client = RiosSiteClient.getLogonClient();
		// Codec and media button mode stay editable only while the client is not connecting. With
		// no client they are always editable.
		if( client != null){
			boolean connected = !client.isConnecting();
			audioCodec.setEnabled(connected);
			mediabutton_mode.setEnabled(connected);
		}else{
			audioCodec.setEnabled(true);
			mediabutton_mode.setEnabled(true);
		}
		
		ListPreference vcodecPref = (ListPreference) this.getPreferenceManager().findPreference("video_codec");
		vcodecPref.setEnabled(true);
		vcodecPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				{
					return applyVideoCodecSetting(preference, newValue);
				}
			}});
	}

	/**
	 * newValue must parse as an int: 0 selects Motion-JPEG, 1 selects H.264, and anything else
	 * changes nothing. It always returns true, so the new value is stored. onResume calls it with
	 * the stored value, so there only titles and enabled states are re-applied; the dependent
	 * values below are set only for a codec other than the one they were last set for (none on a
	 * fresh install).
	 */
	protected boolean applyVideoCodecSetting(Preference preference, Object newValue){
		
		ListPreference mjpegEnable = (ListPreference) this.getPreferenceManager().findPreference("video_sender_fps");
		ListPreference camPendingAckLimit = (ListPreference) this.getPreferenceManager().findPreference("cam_pending_ack_limit");
		
		ListPreference videoIFrameInterval = (ListPreference) this.getPreferenceManager().findPreference("video_iframe_interval");
		ListPreference videoMaxBitrate = (ListPreference) this.getPreferenceManager().findPreference("video_max_bitrate");
		
		int selection = Integer.parseInt( newValue.toString() );
		boolean codecChanged = !newValue.toString().equals(appliedCodec);
		appliedCodec = newValue.toString();
		switch (selection) {
		case 0:
			preference.setTitle("Video Codec : Motion-JPEG");
			if( codecChanged ) mjpegEnable.setValue("-1");
			mjpegEnable.setEnabled(true);
			camPendingAckLimit.setEnabled(true);
			if( codecChanged ) camPendingAckLimit.setValue("2");
			videoIFrameInterval.setEnabled(false);
			videoMaxBitrate.setEnabled(false);
			break;
		case 1:
			preference.setTitle("Video Codec : H.264");
			if( codecChanged ) mjpegEnable.setValue("30");
			mjpegEnable.setEnabled(false);
			camPendingAckLimit.setEnabled(false);
			
			videoIFrameInterval.setEnabled(true);
			if( codecChanged ) videoIFrameInterval.setValue("4");
			videoMaxBitrate.setEnabled(true);
			break;
		default:
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLog.error("PTTKEY-DOWN", event.toString());
		// Back leaves the screen. Any other key except Home and Menu is stored as the physical
		// button keycode.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			super.onBackPressed();
		}else if( keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_MENU ){
			//Capture the button
			EditTextPreference textPref = (EditTextPreference) this.getPreferenceManager().findPreference("physical_button_keycode");
			if( textPref != null)
				textPref.setText(Integer.toString(keyCode));
			SoundEngine.getInstance().reset();	//Reset the Button behavior
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		AppLog.error("PTTKEY-UP", event.toString());
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Settings are reloaded when leaving so that edits take effect.
		AppSettings.loadSettings(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ListPreference vcodecPref = (ListPreference) this.getPreferenceManager().findPreference("video_codec");
		applyVideoCodecSetting(vcodecPref, vcodecPref.getValue());
	}	
}
