/*
 * Tracks press and release of six numbered hardware buttons by storing each button's press time,
 * then returns how long the button was held when it is released. Down and up events always go to
 * the app log. They also go to the logon site's debug log and UI handler when button events are
 * enabled in settings.
 */
package com.cyrevia.rioslite;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import app.settings.AppSettings;

public class ButtonTracker
{
	/**
	 * Holds one slot for each button index from 0 to 5. Zero means the button is not pressed;
	 * otherwise the slot holds the millisecond time of the first unreleased down. Any other index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static long[] pressTimes = new long[] {0L,0L,0L,0L,0L,0L};
	
	public static boolean isPressed( int button )
	{
		return pressTimes[ button ] > 0;
	}
	
	public static long trackButton( int button, boolean buttonDown )
	{
		long duration=0;
		String name = buttonName( button );
		
		if ( buttonDown ) {
			// Repeated downs while the button is held keep the first time, so the duration covers
			// the whole hold.
			if ( pressTimes[ button] == 0 ) {
				pressTimes[ button ]=System.currentTimeMillis();
				
				String message = String.format( "%s button DOWN triggered.*", name );
				logButtonEvent( message );
				
				AppLog.info( "SONIM", message );
			}
		}
		else { // Button UP
			if ( pressTimes[ button] == 0 ) {
				// No key down was recorded, so ignore this key up.
				String message = String.format( "Ignoring additional %s button UP after %d milli seconds.*", name, duration );
				AppLog.info( "SONIM", message );
				// Returns -1 to mark an up with no matching down; a down returns 0.
				duration = -1;				
			} else {
				long upTime = System.currentTimeMillis();
				duration = upTime - pressTimes[ button ];
				pressTimes[ button ]=0;
				long seconds = duration / 1_000L;
				String message = String.format( "%s button UP after %d milli seconds.*", name, duration );
				logButtonEvent( message );
				
				AppLog.info( "SONIM", message );
			}
		}
		return duration;
	}
	
	private static void logButtonEvent( String message )
	{
		if( ! AppSettings.getShowButtonEvents() )
			return;

		RiosSiteClient s = RiosSiteClient.getLogonSite();
		if( s != null ) {
			s.logDebug( "BUTTON: " + message );
			s.notifyUiHandler( 19, message );
		}
	}

	public static String buttonName( int button )
	{
		String name;
		
		switch( button ) {
			case 0:
				name = "CustomKey1"; break;
			case 1:
				name = "HeadsetPlayStop"; break;
			case 2:
				name = "SonimYellow";  break;
			case 3:
				name =  "SonimPTT"; break;
			case 4:
				name = "SonimSOS"; break;
			case 5:
				name = "SonimGreen"; break;
			default:
				name = "Other-Button"; break;
		}
		
		return name;
	}

}
