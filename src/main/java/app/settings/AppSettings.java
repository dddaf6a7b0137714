/*
 * Keeps the app's settings in static fields, cached from the default SharedPreferences. Most readX
 * methods fetch one preference, with integer settings stored as strings and parsed, while the
 * matching getX methods return the cached fields that loadSettings fills in one pass. Until
 * loadSettings runs, the getters return the field initializers. A few reads pick a
 * device-dependent default on first use and write it back, so later reads see the stored value.
 * Some getters derive their result from the cache, such as the keep-alive interval from the signal
 * level and the fps or codec from the platform level.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import com.cyrevia.rios.udb.Userdb;
import com.cyrevia.rioslite.DeviceStateReceiver;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.sound.SoundEngine;

public class AppSettings {

	/**
	 * Returned as-is by getPttMode; no method of this class assigns it, so it stays 0 unless it is
	 * set from outside.
	 */
	public static int transmitMode;
	public static boolean sendEnabled = true;
	public static boolean forceMode = false;
	// sort assets by last RX time (the site view's menu and saved preference)
	public static boolean lockScreenEnabled = true;
	public static boolean defaultEnabled = true;


	public static int getPttMode() {
		return transmitMode;
	}

	public static boolean getCbpReportLocation() {
		return cbpReportLocation;
	}

	/**
	 * The fallback is the cached snapshotsSaveReceived, not a constant, so a missing key yields
	 * whatever was last loaded, which is false before the first loadSettings.
	 */
	public static boolean readSnapshotsSaveReceived(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("snapshots_savereceived", snapshotsSaveReceived);
	}

	public static boolean getSnapshotsSaveReceived() {
		return snapshotsSaveReceived;
	}

	/**
	 * As with the received flag, a missing key falls back to the current cached value, false
	 * before the first load.
	 */
	public static boolean readSnapshotsSaveSent(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("snapshots_savesent", snapshotsSaveSent);
	}

	public static boolean getSnapshotsSaveSent() {
		return snapshotsSaveSent;
	}

	/**
	 * The default is returned only when the key is absent; a stored value of another type makes
	 * getString throw ClassCastException.
	 */
	public static String readString(Context ctx, String key, String defval) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString(key, defval);
	}
	public static boolean getKeepAliveServerSide() {
		return keepAliveServerSide;
	}

	/**
	 * Like the other string-backed integers, a non-numeric stored value makes Integer.parseInt
	 * throw NumberFormatException to the caller.
	 */
	public static int readTransmitMuteOtherChannels(Context ctx)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String value = sp.getString("transmit_mute_other_channels", "0");
		return Integer.parseInt(value);
	}

	public static boolean readTransmitAckTone(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("transmit_ack_tone", true);
	}

	public static boolean getShowButtonEvents() {
		return showButtonEvents;
	}

	public static boolean readTransmitEndTone(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("transmit_end_tone", false);
	}

	public static boolean getSilentMode() {
		return silentMode;
	}

	/**
	 * A stored -1 or a missing key marks the timeout as unset. On a device reporting DEVICE
	 * "XP7700" the result becomes 30, otherwise 0, and it is persisted through writeIntPref, so
	 * the next call parses the stored number and skips this branch.
	 */
	public static int readTransmitTimeout(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("transmit_timeout_sec", "-1");
		int returnValue = Integer.parseInt(sval);
		if (returnValue == -1) {
			if (android.os.Build.DEVICE.compareTo("XP7700") == 0) {
				returnValue = 30;
			} else {
				returnValue = 0;
			}
			writeIntPref(ctx, "transmit_timeout_sec", returnValue);
		}
		return returnValue;
	}

	public static int getTransmitMuteOtherChannels() {
		return transmitMuteOtherChannels;
	}

	public static String readVpnServerCa(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString("vpn_server_ca", "");
	}

	public static String readVpnServerCc(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString("vpn_server_cc", "");
	}

	public static boolean getTransmitAckTone() {
		return transmitAckTone;
	}

	public static boolean readVpnServerEnable(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("vpn_server_enable", false);
	}

	public static boolean getTransmitEndTone() {
		return transmitEndTone;
	}

	public static boolean readFipsMode(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("fips_mode", true);
	}

	public static int getTransmitTimeout() {
		return transmitTimeout;
	}

	public static String readVpnServerGroup(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString("vpn_server_group", "");
	}

	/**
	 * GINGERBREAD_MR1 is API level 10, so this is true from API 11 upward.
	 */
	public static boolean isSdkAboveTen() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public static String readVpnServerIp(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString("vpn_server_ip", "");
	}

	public static boolean isMediaButtonModeTen() {
		return mediaButtonMode == 10;
	}

	public static int readVideoCodec(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("video_codec", "1");
		return Integer.parseInt(sval);
	}

	/**
	 * Gets its result from the logon site's SiteConfig.isCtVpn(). It yields false when there is no
	 * logon site or when that site has no config.
	 */
	public static boolean isServiceConnected() {
		RiosSiteClient siteparam = RiosSiteClient.getLogonSite();
		if (siteparam == null) {
			return false;
		} else {
			SiteConfig siteconfig = siteparam.siteConfig;
			if (siteconfig != null) {
				return siteconfig.isCtVpn();
			} else {
				return false;
			}
		}
	}

	public static int readVideoIframeInterval(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("video_iframe_interval", "1");
		return Integer.parseInt(sval);
	}

	/**
	 * Below API 16 (JELLY_BEAN) this returns 0 whatever videoCodec holds; from 16 on it returns
	 * the cached codec.
	 */
	public static int getEffectiveVideoCodec() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return 0;
		} else {
			return videoCodec;
		}
	}

	/**
	 * The default "2048000" equals the field initializer 2 * 1024 * 1000, so the value is the same
	 * before and after loading when the key is absent.
	 */
	public static int readVideoMaxBitrate(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("video_max_bitrate", "2048000");
		return Integer.parseInt(sval);
	}

	public static int getVoxHighLevel() {
		return voxHighLevel;
	}

	/**
	 * The three vox reads go through readIntPref with defaults 1000, 100 and 500, the same numbers
	 * as the field initializers.
	 */
	public static int readVoxHighLevel(Context ctx) {
		return readIntPref(ctx, "vox_high_level", 1000);
	}

	public static int getVoxLowLevel() {
		return voxLowLevel;
	}

	public static int readVoxLowLevel(Context ctx) {
		return readIntPref(ctx, "vox_low_level", 100);
	}

	public static int getVoxSetTime() {
		return voxSetTime;
	}

	public static int readVoxSetTime(Context ctx) {
		return readIntPref(ctx, "vox_set_time", 500);
	}

	public static int getMediaButtonMode() {
		return mediaButtonMode;
	}

	/**
	 * Only the stored string changes; the cached mediaButtonMode is not touched, so
	 * getMediaButtonMode reflects the new value only after loadSettings runs again.
	 */
	public static void writeMediaButtonMode(Context ctx, int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("mediabutton_mode", Integer.toString(value));
		editor.apply();
	}

	public static int getUnusedValue() {
		return 0;
	}

	public static int readAlertingSystem(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("alerting_system", "1");
		return Integer.parseInt(sval);
	}

	/**
	 * Stores the number as a string so readIntPref and the other string-based reads can parse it
	 * back. apply() updates the in-memory preferences at once and writes to disk asynchronously.
	 */
	public static void writeIntPref(Context ctx, String key, int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, Integer.toString(value));
		editor.apply();
	}

	public static boolean readAecEnabled(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("snd_aec_enabled", true);
	}

	public static boolean readAgcEnabled(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("snd_agc_enabled", true);
	}

	public static int readAudioCodec(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String snum = sp.getString("audio_codec", "1");
		return Integer.parseInt(snum);
	}

	public static boolean readBooleanPref(Context ctx, String key, boolean defaultVal) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean(key, defaultVal);
	}

	public static int readCamPendingAckLimit(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String j = sp.getString("cam_pending_ack_limit", "6");
		return Integer.parseInt(j);
	}

	/**
	 * Takes the rapid-PTT count from the given views object, substitutes 4 for 0 (the same default
	 * readPttAlertTrigger uses), then persists it. It also updates the cached pttAlertTrigger, so
	 * getPttAlertTrigger sees the override without a reload.
	 */
	public static void applyPttAlertTrigger(Userdb.RIOSLiteViews tv) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RIOSLiteApp.getInstance().getApplicationContext());

		AppLog.debug("SRV-CFG", String.format("Overriding PTT Alert Trigger: %d ", tv.getRIOSLiteRapidPTTCount()));
		int overridekey = tv.getRIOSLiteRapidPTTCount();
		if (overridekey == 0) {
			overridekey = 4;
		}
		prefs.edit().putString("ptt_alert_trigger", Integer.toString(overridekey)).apply();
		pttAlertTrigger = overridekey;
	}

	/**
	 * "MAX" and "AUTO", in any letter case, both map to -1. For example, "auto" becomes -1, and
	 * getVideoSenderFps then reports 6 when videoCodec is 1. Any other non-numeric text throws
	 * NumberFormatException.
	 */
	public static int readVideoSenderFps(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sfps = sp.getString("video_sender_fps", "-1");
		if (sfps.compareToIgnoreCase("MAX") == 0) {
			sfps = "-1";
		}
		if (sfps.compareToIgnoreCase("AUTO") == 0) {
			sfps = "-1";
		}
		return Integer.parseInt(sfps);
	}

	/**
	 * Must run before the getters reflect stored preferences. readMediaButtonMode and
	 * readTransmitTimeout may write defaults back during this pass. videoCodec and videoSenderFps
	 * are both set here, and getVideoSenderFps combines them. If any parse throws, the remaining
	 * fields keep their previous values.
	 */
	public static void loadSettings(Context ctx) {
		cbpReportLocation = readCbpReportLocation(ctx);
		silentMode = readSilentMode(ctx);
		touchGestures = readTouchGestures(ctx);
		unusedSetting = readUnusedSetting(ctx);
		showButtonEvents = readShowButtonEvents(ctx);
		readKeepAliveResetLimit(ctx);
		keepAliveInterval = readKeepAliveInterval(ctx);
		keepAliveServerSide = readKeepAliveServerSide(ctx);
		keepAliveUseSsFactor = readBooleanPref(ctx, "keepalive_use_ssfactor", false);
		netDiagLogfile = readBooleanPref(ctx, "enable_netdiag_logfile", false);

		camPendingAckLimitValue = readCamPendingAckLimit(ctx);
		audioCodec = readAudioCodec(ctx);
		videoCodec = readVideoCodec(ctx);
		mediaButtonMode = readMediaButtonMode(ctx);
		headsetDisablesTouchPtt = readHeadsetDisablesTouchPtt(ctx);
		readReconnectAttempts(ctx);
		connectFailAlert = readConnectFailAlert(ctx);
		videoSenderFps = readVideoSenderFps(ctx);

		vpnServerIp = readVpnServerIp(ctx);
		vpnServerGroup = readVpnServerGroup(ctx);
		vpnServerCa = readVpnServerCa(ctx);
		vpnServerCc = readVpnServerCc(ctx);
		readVpnServerEnable(ctx);
		readFipsMode(ctx);

		rememberPasswd = readRememberPasswd(ctx);
		gpsSensorMode = readIntPref(ctx, "gps_sensor_mode", 102);

		chatNotifications = readChatNotifications(ctx);
		readPttGainFactor(ctx);
		snapshotsSaveSent = readSnapshotsSaveSent(ctx);
		snapshotsSaveReceived = readSnapshotsSaveReceived(ctx);
		wipeUsingSmsCommand = readWipeUsingSmsCommand(ctx);
		wipeUsingKeycode = readWipeUsingKeycode(ctx);

		alertingSystem = readAlertingSystem(ctx);
		videoIframeInterval = readVideoIframeInterval(ctx);
		videoMaxBitrate = readVideoMaxBitrate(ctx);
		gcmRingtone = readGcmRingtone(ctx);
		netAlertRingtone = readNetAlertRingtone(ctx);
		netRestoredRingtone = readNetRestoredRingtone(ctx);
		voxHighLevel = readVoxHighLevel(ctx);
		voxLowLevel = readVoxLowLevel(ctx);
		voxSetTime = readVoxSetTime(ctx);
		// Runs inside the load, after the vox levels are cached and before the URL, button, alert
		// and transmit settings are read.
		SoundEngine.playStartupTones();
		// googleEarthUrl holds "" until this line runs.
		googleEarthUrl = readString(ctx, "google_earth_url", "http://mt1.google.com/vt/");

		physicalButtonKeycode = readPhysicalButtonKeycode(ctx);
		physicalButtonFunction = readPhysicalButtonFunction(ctx);
		alertTriggerTime = readAlertTriggerTime(ctx);
		pttAlertTrigger = readPttAlertTrigger(ctx);

		transmitTimeout = readTransmitTimeout(ctx);
		readAgcEnabled(ctx);
		readAecEnabled(ctx);
		transmitAckTone = readTransmitAckTone(ctx);
		transmitEndTone = readTransmitEndTone(ctx);
		transmitMuteOtherChannels = readTransmitMuteOtherChannels(ctx);
	}

	public static int readChatNotifications(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("chat_notifications", "2");
		return Integer.parseInt(sval);
	}

	public static int getAlertingSystem() {
		return alertingSystem;
	}

	/**
	 * Unlike most integer reads, a parse failure is logged and 0 is returned instead of
	 * propagating. A missing key yields 10.
	 */
	public static int readConnectFailAlert(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		int alert = 0;
		try {
			alert = Integer.parseInt(sp.getString("connect_fail_alert", "10"));
		} catch (Exception e) {
			AppLog.error("Config", "Error parsing readConnectFailAlert");
		}
		return alert;
	}

	public static int getAudioCodec() {
		return audioCodec;
	}

	public static long getRetryDelayMs() {
		return 900L;
	}

	/**
	 * The default alarm ringtone URI is turned into a string so it can serve as the getString
	 * default, then parsed back. The net-alert and net-restored reads follow the same pattern.
	 */
	public static Uri readGcmRingtone(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		String uri = sp.getString("gcm_ringtone", defaultRingtone.toString());
		return Uri.parse(uri);
	}

	public static int getCamPendingAckLimit() {
		return camPendingAckLimitValue;
	}

	public static long getPollIntervalMs() {
		return 800;
	}

	public static boolean readTouchGestures(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("cbp_touch_gestures", false);
	}

	// Codec 1 with an unlimited frame rate is capped at 6 fps
	public static int getVideoSenderFps() {
		if (videoCodec == 1 && videoSenderFps == -1) {
			return 6;
		}
		return videoSenderFps;
	}

	public static boolean readHeadsetDisablesTouchPtt(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("headset_disables_touchptt", true);
	}

	public static int getChatNotifications() {
		return chatNotifications;
	}

	/**
	 * The default is converted to a string so the stored and the default paths share one parse.
	 * For example, an absent "vox_set_time" gives "500", then 500. Works with values written by
	 * writeIntPref.
	 */
	public static int readIntPref(Context ctx, String key, int defaultValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString(key, Integer.toString(defaultValue));
		return Integer.parseInt(sval);
	}

	public static int getConnectFailAlert() {
		return connectFailAlert;
	}

	public static int readUnusedSetting(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return 0;
	}

	/**
	 * Used by getKeepAliveInterval only when the signal-strength factor is off.
	 */
	public static int readKeepAliveInterval(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("keep_alive_interval", "20");
		return Integer.parseInt(sval);
	}

	public static String getGoogleEarthUrl() {
		return googleEarthUrl;
	}

	public static int readKeepAliveResetLimit(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("keepalive_reset_limit", "2");
		return Integer.parseInt(sval);
	}

	public static boolean isFeatureDisabled() {
		return false;
	}

	public static boolean getNetDiagLogfile() {
		return netDiagLogfile;
	}

	public static String readWipeUsingKeycode(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString("wipe_using_keycode", "");
	}

	public static Uri getGcmRingtone() {
		return gcmRingtone;
	}

	public static Uri readNetAlertRingtone(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		String uri = sp.getString("netalert_ringtone", defaultRingtone.toString());
		return Uri.parse(uri);
	}

	public static int getGpsSensorMode() {
		return gpsSensorMode;
	}

	public static Uri readNetRestoredRingtone(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

		Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		String uri = sp.getString("netrestored_ringtone", defaultRingtone.toString());
		return Uri.parse(uri);
	}

	public static boolean getTouchGestures() {
		return touchGestures;
	}

	/**
	 * The default 4 matches both the field initializer and the fallback in applyPttAlertTrigger.
	 */
	public static int readPttAlertTrigger(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("ptt_alert_trigger", "4");
		return Integer.parseInt(sval);
	}

	public static boolean getHeadsetDisablesTouchPtt() {
		return headsetDisablesTouchPtt;
	}

	public static double readPttGainFactor(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("ptt_gain_factor", "1");

		return Integer.parseInt(sval);
	}

	public static int getVideoIframeInterval() {
		return videoIframeInterval;
	}

	/**
	 * A stored -1 or a missing key means unset. The resolved value 1 is written back through
	 * writeMediaButtonMode, so later calls parse the stored number directly.
	 */
	public static int readMediaButtonMode(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("mediabutton_mode", "-1");
		int returnValue = Integer.parseInt(sval);
		if (returnValue == -1) {
			String dname = android.os.Build.DEVICE;
			if (dname.compareTo("XP7700") == 0) {
				returnValue = 1;
			} else {
				returnValue = 1;
			}
			writeMediaButtonMode(ctx, returnValue);
		}
		return returnValue;
	}

	public static int getUnusedSetting() {
		return unusedSetting;
	}

	public static int readAlertTriggerTime(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("alert_trigger_time", "3");
		return Integer.parseInt(sval);
	}

	// With the signal-strength factor enabled, the interval grows in steps of 16 with the signal level
	public static int getKeepAliveInterval() {
		// A level outside 0..4 is treated as 0 before the +1. Levels 0, 1, 2, 3 and 4 give 16, 32,
		// 48, 64 and 80, and a level of -1 or 7 gives 16. With the factor off, the cached
		// keep_alive_interval (default 20) is returned unchanged.
		if (keepAliveUseSsFactor) {
			int currentLevel = DeviceStateReceiver.getSignalLevel();
			if (currentLevel < 0 || currentLevel > 4)
				currentLevel = 0;
			currentLevel = currentLevel + 1;

			return 16 * currentLevel;
		} else {
			return keepAliveInterval;
		}
	}

	public static int readPhysicalButtonFunction(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("physical_button_function", "0");
		return Integer.parseInt(sval);
	}

	public static String getWipeUsingKeycode() {
		return wipeUsingKeycode;
	}

	/**
	 * An invalid number is logged as a warning and yields 0 instead of throwing; a missing key
	 * also yields 0.
	 */
	public static int readPhysicalButtonKeycode(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("physical_button_keycode", "0");

		int buttonKeycode = 0;
		try {
			sval = sp.getString("physical_button_keycode", "0");
			buttonKeycode = Integer.parseInt(sval);
		} catch (Exception e) {
			AppLog.warn("Prefs", "Physical Button KeyCode invalid int.");
		}
		return buttonKeycode;
	}

	public static int getVideoMaxBitrate() {
		return videoMaxBitrate;
	}

	public static int readReconnectAttempts(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String sval = sp.getString("reconnect_attempts", "-1");
		return Integer.parseInt(sval);
	}

	public static int getPttAlertTrigger() {
		return pttAlertTrigger;
	}

	/**
	 * Boxes the cached primitive, so the result is never null.
	 */
	public static Boolean getRememberPasswd() {
		return rememberPasswd;
	}

	public static boolean readRememberPasswd(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("cbp_remember_passwd", true);
	}

	public static boolean readCbpReportLocation(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("cbp_report_location", true);
	}

	public static String readWipeUsingSmsCommand(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getString("wipe_using_smscommand", "");
	}

	public static int getAlertTriggerTime() {
		return alertTriggerTime;
	}

	/**
	 * Above API 22 (LOLLIPOP_MR1) the stored value is ignored: true is written back and returned
	 * every time. On older levels the stored flag is read, with false as the default.
	 */
	private static boolean readKeepAliveServerSide(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("keepalive_serverside", true);
			editor.apply();
			return true;
		} else
			return sp.getBoolean("keepalive_serverside", false);
	}

	public static int getPhysicalButtonFunction() {
		return physicalButtonFunction;
	}

	public static int getPhysicalButtonKeycode() {
		return physicalButtonKeycode;
	}

	public static boolean readShowButtonEvents(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("cbp_show_button_events", false);
	}

	public static boolean readSilentMode(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getBoolean("cbp_silent_mode", false);
	}

	/**
	 * These initializers run at class load, before any method. They are what the getters return
	 * until loadSettings overwrites them.
	 */
	static private boolean netDiagLogfile;
	/**
	 * The three ringtone fields start as the system default alarm URI, the same value the ringtone
	 * reads fall back to.
	 */
	static private Uri netAlertRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	static private Uri netRestoredRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	static private Uri gcmRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	static private int alertingSystem = 1;
	static private boolean rememberPasswd = true;
	static private boolean keepAliveUseSsFactor;
	static private boolean touchGestures;
	static private boolean cbpReportLocation;
	static private boolean silentMode;
	static private boolean headsetDisablesTouchPtt = false;
	static private boolean snapshotsSaveSent;
	static private boolean snapshotsSaveReceived;
	static private int keepAliveInterval;
	static private boolean keepAliveServerSide;
	static private boolean showButtonEvents;
	static private int alertTriggerTime = 3;
	static private int audioCodec;
	static private int videoCodec = 1;
	/**
	 * 2 * 1024 * 1000 = 2,048,000, which matches the "2048000" default in readVideoMaxBitrate.
	 */
	static private int videoMaxBitrate = 2 * 1024 * 1000;
	static private int videoSenderFps;
	static private int videoIframeInterval = 1;
	static private int camPendingAckLimitValue;
	/**
	 * Starts at 1, the same value readMediaButtonMode resolves and stores when the preference is
	 * unset.
	 */
	static private int mediaButtonMode = 1;
	static private int gpsSensorMode = 102;
	static private int chatNotifications = 2;
	static private int physicalButtonKeycode;
	static private int physicalButtonFunction;
	static private int pttAlertTrigger = 4;
	static private int unusedSetting;
	/**
	 * Holds 30 only until loadSettings. After loading, an unset timeout becomes 30 on an "XP7700"
	 * device and 0 elsewhere.
	 */
	static private int transmitTimeout = 30;
	static private boolean transmitAckTone = true;
	static private boolean transmitEndTone;
	static private String vpnServerIp = "";
	static private String vpnServerGroup = "";
	static private String vpnServerCa = "";
	static private String vpnServerCc = "";
	static private String wipeUsingKeycode = "";
	static private String wipeUsingSmsCommand = "";
	static private int voxHighLevel = 1000;
	static private int voxLowLevel = 100;
	static private int voxSetTime = 500;
	static private int connectFailAlert;
	static public String logTag;
	static private int transmitMuteOtherChannels = 0;
	static private String googleEarthUrl = "";
}
