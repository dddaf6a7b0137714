package app.log;

/**
 * 
 * Simple logger
 * 
 * Provides basic logging interface. This class can delegate to a LogSink 
 * such as the Log of Android framework.  
 *  
 * The default behavior is to print message on stdout
 */
public class AppLog {

	/**
	 * Null means AppLog prints to stdout; setSink(null) returns to that behavior.
	 */
	private static LogSink sink = null;

	/**
	 * A null message becomes "Null!". With no sink the line is printed as "tag : msg".
	 */
	public static void debug(String tag, String msg){

		if (msg==null){
			msg="Null!";
		}
		
		if (sink==null)
			System.out.println(String.format("%s : %s", tag,msg));
		else
			sink.debug(tag, msg);
	}

	public static void error(String tag, String msg){

		if (msg==null){
			msg="Null!";
		}
		
		if (sink==null)
			System.out.println(String.format("%s : %s", tag,msg));
		else
			sink.error(tag, msg);
	}
	
	public static void info(String tag, String msg){

		if (msg==null){
			msg="Null!";
		}
		
		if (sink==null)
			System.out.println(String.format("%s : %s", tag,msg));
		else
			sink.info(tag, msg);
	}

	/**
	 * This replaces the sink for all later calls from every class, since the field is static.
	 */
	public static void setSink(LogSink logSink) {
		sink = logSink;
		
	}

	public static void warn(String tag, String msg) {

		if (msg==null){
			msg="Null!";
		}
		
		if (sink==null)
			System.out.println(String.format("%s : %s", tag,msg));
		else
			sink.warn(tag, msg);
	}

	

}
