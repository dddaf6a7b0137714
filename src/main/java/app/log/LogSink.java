/*
 * Declares the four log levels a sink must accept; AppLog routes each call to one of these once a
 * sink is installed.
 */
package app.log;

/**
 * 
 * Interface for log operation
 * 
 */
public interface LogSink {
	
	public void warn(String tag, String message);
	public void error(String tag, String message);
	public void debug(String tag, String message);
	public void info(String tag, String message);

}
