/*
 * Forwards each LogSink level to the matching android.util.Log call, so installing it with
 * AppLog.setSink sends all app logging to the Android system log.
 */
package app.log;

import android.util.Log;

public class AndroidLogSink implements LogSink {

	@Override
	public void warn(String tag, String msg) {
		Log.w(tag, msg);
		
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
		
	}

	@Override
	public void debug(String tag, String msg) {
		Log.d(tag, msg);
		
	}

	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);
		
	}
}
