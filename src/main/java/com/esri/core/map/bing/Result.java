package com.esri.core.map.bing;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import java.io.IOException;

/**
 * 
 * Interface for all types responses that can be captured by the {@link Response}
 * class.
 * 
 */
public interface Result {

	/**
	 * Use this to parse from a JsonParser into a Result.
	 */
	public void fromJson(JsonParser parser, int outSR)
			throws IOException;

}
