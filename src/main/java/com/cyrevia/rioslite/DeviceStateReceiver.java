/*
 * Receives system broadcasts about Wi‑Fi, screen, battery, storage, idle and power-save state and
 * mostly just logs them. Static helpers query connectivity, battery and signal strength on demand.
 * Battery broadcasts and updateBatteryLevel both write the shared static batteryLevel and
 * batteryStatus, and updateSignalLevel writes signalLevel, so readers see whichever call ran last.
 * In onReceive, only the battery-changed action updates state; the other actions are only logged.
 */
package com.cyrevia.rioslite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.garteren.RiosSiteClient;
import app.log.AppLog;

import java.util.List;

public class DeviceStateReceiver
		extends BroadcastReceiver
{
	/**
	 * Holds the text of the last battery reading, rewritten by both updateBatteryLevel and
	 * onBatteryChanged.
	 */
	public static String batteryStatus = "Unknown";
	/**
	 * Holds the last computed signal bar count, 0 to 4 once updated, and -1 until
	 * updateSignalLevel first runs.
	 */
	static int signalLevel= -1;
	/**
	 * Holds the charge as a percentage, and -1 until the first reading arrives.
	 */
	static double batteryLevel= -1;
	private final String tag = "RIOS-BCRCVR";

	private void onDeviceIdleChanged(Context context, Intent intent)
	{
		PowerManager pm = (PowerManager)context.getSystemService( Context.POWER_SERVICE );
		RiosSiteClient.getLogonSite();
		// isDeviceIdleMode exists only from API 23, so older devices log nothing here.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			if( pm.isDeviceIdleMode() )
				AppLog.info( tag, "DEVICE IS IDLE" );
			else
				AppLog.info( tag, "DEVICE IS ENTERING WAKE STATE" );
		}
	}
	
	private void onPowerSaveChanged(Context context, Intent intent)
	{
		PowerManager pm = (PowerManager)context.getSystemService( Context.POWER_SERVICE );
		RiosSiteClient.getLogonSite();
		// isPowerSaveMode exists only from API 21, so older devices log nothing here.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			if( pm.isPowerSaveMode() )
				AppLog.info( tag, "DEVICE IN POWER SAVE MODE" );
			else
				AppLog.info( tag, "DEVICE IS LEAVING POWER SAVE MODE" );
		}
	}

	public static NetworkInfo getActiveNetworkInfo(Context context)
	{
		ConnectivityManager connectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active.
		return connectivityManager.getActiveNetworkInfo();
	}

	public static int getActiveNetworkType(Context context)
	{
		int networkId=0;
		ConnectivityManager connectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo AI = connectivityManager.getActiveNetworkInfo();
		// With no active network the result stays 0.
		if(AI != null)
			networkId = AI.getType();
		return networkId;
	}

	@SuppressLint("DefaultLocale")
	public static double updateBatteryLevel( Context context )
	{
		// A null receiver registers nothing and just returns the last sticky battery broadcast.
		Intent batteryIntent = context.registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
		int max = batteryIntent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );
		int level = batteryIntent.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
		// A zero level leaves the previous percentage in place. For example, level 45 on scale 100
		// gives 45.0.
		if( level != 0 )
			batteryLevel = 100.0d*((double)level / (double)max);
		batteryStatus = String.format( "Battery Level: %d/%d\n", level, max );
		return batteryLevel;
	}
	
	public static int getSignalLevel()
	{
		// Refreshes before returning, so each call queries the system again instead of reading a
		// cached value.
		updateSignalLevel( RIOSLiteApp.getInstance().getBaseContext() );
		return signalLevel;
	}

	public static int updateSignalLevel( Context context )
	{
		ConnectivityManager connectivityManager= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo AI= connectivityManager.getActiveNetworkInfo();
		boolean iConnected= AI != null && AI.isConnectedOrConnecting();
		// Reset before every check, so a missing network or a failed lookup reports 0 rather than
		// a stale level.
		signalLevel= 0;
		
		if( AI == null )
			return signalLevel;

		if( AI.getType() == ConnectivityManager.TYPE_MOBILE ) {
			if( iConnected ) {
				try {
					TelephonyManager tm= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					// Reading cell info needs coarse location permission; without it the level
					// stays 0.
					if( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
						return signalLevel;
					List<CellInfo> cellInfoList= tm.getAllCellInfo();

					if( cellInfoList != null && cellInfoList.size() > 0 ) {
						// Only the first reported cell is used, and its type picks the branch.
						// Cell types other than GSM, LTE and CDMA leave the level at 0.
						CellInfo cellInfo= tm.getAllCellInfo().get(0);
						if( CellInfoGsm.class.isInstance(cellInfo) ) {
							CellInfoGsm cg = (CellInfoGsm)cellInfo;
							CellSignalStrengthGsm css = cg.getCellSignalStrength();
							signalLevel = css.getLevel(); // Returns a signal level as an integer from 0..4
							css.toString();
						}
						else if( CellInfoLte.class.isInstance(cellInfo) ) {
							CellInfoLte cg = (CellInfoLte)cellInfo;
							CellSignalStrengthLte css = cg.getCellSignalStrength();
							signalLevel = css.getLevel(); // Returns a signal level as an integer from 0..4
							css.toString();
						}
						else if( CellInfoCdma.class.isInstance(cellInfo) ) {
							CellInfoCdma cg = (CellInfoCdma)cellInfo;
							CellSignalStrengthCdma css = cg.getCellSignalStrength();
							signalLevel = css.getLevel(); // Returns a signal level as an integer from 0..4
							css.toString();
						}
					}
				}
				catch( Exception e ) {
					// The exception is printed and swallowed, and the level keeps whatever was set
					// before it, 0 if nothing was.
					e.printStackTrace();
				}				
			}
			else {
				signalLevel = 0;
			}
			
			return signalLevel;
		} else if( AI.getType() == ConnectivityManager.TYPE_WIFI ) {
			WifiManager wm= (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo= wm.getConnectionInfo();
			// Asking for five levels maps the RSSI to 0..4, the same range as the cellular levels.
			signalLevel= WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 5);
		}
		return signalLevel;
	}

	@SuppressLint("DefaultLocale")
	private void onBatteryChanged(Intent batteryIntent)
	{
		String health= "Unknown";
		// Health codes not listed below, including the -999 default for a missing extra, keep
		// "Unknown".
		int status= batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,-999);
		switch(status)
		{
			case BatteryManager.BATTERY_HEALTH_GOOD :
				health="Good";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD :
				health="Dead";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT :
				health="Overheat";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE :
				health="Over Voltage";
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN :
				health="Unknown";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE :
				health="Unsp. Failure";
				break;
		}
		int max= batteryIntent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );
		int level= batteryIntent.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
		// Uses the same percentage rule as updateBatteryLevel: a zero level keeps the old value.
		if( level != 0 )
			batteryLevel= 100.0d*((double)level / (double)max);
		batteryStatus= String.format("Battery Health:%s\n\nLevel: %d/%d\n", health, level, max);
	}

	private void onWifiStateChanged(Intent intent)
	{
		AppLog.debug( tag, "WIFI_STATE_CHANGED_ACTION." );
		// A missing state extra is treated as unknown.
		int state=intent.getIntExtra( WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		switch( state )
		{
			case WifiManager.WIFI_STATE_ENABLED :
				AppLog.debug( tag, "WIFI: ENABLED" );
				break;
			case WifiManager.WIFI_STATE_ENABLING :
				AppLog.debug( tag, "WIFI: ENABLING" );
				break;
			case WifiManager.WIFI_STATE_DISABLED :
				AppLog.debug( tag, "WIFI: DISABLED" );
				break;
			case WifiManager.WIFI_STATE_DISABLING :
				AppLog.debug( tag, "WIFI: DISABLING" );
				break;
			case WifiManager.WIFI_STATE_UNKNOWN :
				AppLog.debug( tag, "WIFI: UNKNOWN" );
				break;
		}
	}

	/**
	 * Return true if there is an active network connection.
	 */
	public static boolean isNetworkConnected()
	{
		ConnectivityManager connectivityManager=(ConnectivityManager)RIOSLiteApp.getInstance()
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null&&activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Return true if device is plugged in.
	 */
	public static boolean isPluggedIn(Context context)
	{
		Intent batteryIntent= context.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		boolean isCharging = false;
		// A missing extra gives -1, which matches no plug type, so the result is false.
		int pluggedState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		if (pluggedState == BatteryManager.BATTERY_PLUGGED_AC)
			isCharging = true;
		// The wireless plug constant exists only from API 17, so the check is skipped on older
		// devices.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN)	{ // Added in API 17
			if( pluggedState==BatteryManager.BATTERY_PLUGGED_WIRELESS )
				isCharging = true;
		}
		if(pluggedState==BatteryManager.BATTERY_PLUGGED_USB )
			isCharging = true;
		return isCharging;
	}


	@Override
	public void onReceive(Context context,Intent intent)
	{
		try {
			// The action can be null; returning here keeps the equals calls below from throwing.
			if( intent.getAction()==null )
				return;
			RiosSiteClient.getLogonSite();
			if( intent.getAction().equals( WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION ) ) { // Receive a WiFi Broadcast
				boolean connected=intent.getBooleanExtra( WifiManager.EXTRA_SUPPLICANT_CONNECTED, false );
				if( connected )
					AppLog.debug( tag, " WIFI "+"CONNECTED." );
				else
					AppLog.debug( tag, " WIFI "+"DISCONNECTED." );
			}
			else if( intent.getAction().equals( android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION ) ) {
				onWifiStateChanged( intent );
			}
			else if( intent.getAction().equals( android.net.wifi.WifiManager.RSSI_CHANGED_ACTION ) ) {
				AppLog.debug( tag, "RSSI_CHANGED_ACTION" );
				AppLog.debug( tag, "RSSI CHANGED: "+Integer.toString( signalLevel ) );
			}
			else if( intent.getAction().equals( Intent.ACTION_SCREEN_ON ) ) {
				AppLog.debug( tag, "ACTION_SCREEN_ON" );
			}
	
	
			// The tests are split into three separate if chains. Each action equals at most one
			// constant, so an intent still reaches at most one handler.
			if( intent.getAction().equals( Intent.ACTION_SCREEN_OFF ) ) {
				AppLog.debug( tag, "ACTION_SCREEN_OFF" );
			}
	
			else if( intent.getAction().equals( Intent.ACTION_BATTERY_CHANGED ) ) {
				AppLog.debug( tag, "ACTION_BATTERY_CHANGED" );
				onBatteryChanged( intent );
			}
	
			if( intent.getAction().equals( Intent.ACTION_BATTERY_LOW ) ) {
				AppLog.debug( tag, "ACTION_BATTERY_LOW" );
			}
	
			else if( intent.getAction().equals( Intent.ACTION_BATTERY_OKAY ) ) {
				AppLog.debug( tag, "ACTION_BATTERY_OKAY" );
			}
	
			else if( intent.getAction().equals( Intent.ACTION_DEVICE_STORAGE_OK ) ) {
				AppLog.debug( tag, "ACTION_DEVICE_STORAGE_OK" );
			}
	
			else if( intent.getAction().equals( Intent.ACTION_DEVICE_STORAGE_LOW ) ) {
				AppLog.debug( tag, "ACTION_DEVICE_STORAGE_LOW" );
			}
			else if( intent.getAction().equals( "android.os.action.DEVICE_IDLE_MODE_CHANGED" ) ) { // API 23
				onDeviceIdleChanged( context, intent );
			}
			else if( intent.getAction().equals( "android.os.action.POWER_SAVE_MODE_CHANGED" ) ) {  // API 21
				onPowerSaveChanged( context, intent );
			}
	
		} catch( Exception e ) {
			// Any failure while handling is printed and swallowed, so the receiver always returns
			// normally.
			e.printStackTrace();
		}
	}

	public static String getNetworkTypeName(int networkType)
	{
		// Any type other than Wi‑Fi or mobile maps to "Other".
		String result="Other";
		switch(networkType)	{
			case ConnectivityManager.TYPE_WIFI:
				result= "WiFi";
			break;
			case ConnectivityManager.TYPE_MOBILE:
				result= "Cellular";
			break;
		}
		return result;
	}
}
