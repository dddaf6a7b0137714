package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * <p> GPResult based on service response.</p>
 * 
 */
public class GPResultResource {
	
	/**
	 * The array has type of GPParameter. The parameters will contain values for output parameters returned by service. 
	 */
	private GPParameter[] outputParameters;
	
	/**
	 * The messages information.
	 */
	private GPMessage [] messages;

  /**
   * Build GPResultResource from Json.
   * 
   * @param jsonParser
   * @return The result resource.
   */
  public static GPResultResource fromJson(JsonParser jsonParser) throws IOException {

    // Expects START_OBJECT. results and messages are read only when they are arrays; otherwise
    // they are skipped and their fields stay null.
    if (!GeometryJsonUtils.isStartObject(jsonParser)) {
      throw new EsriServiceException("Unable to parse the Response for this GPJobResource.");
    }

    GPResultResource jobRes = new GPResultResource();

    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String curName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      if ("results".equals(curName)) {
        if(jsonParser.getCurrentToken()!= JsonToken.START_ARRAY){
          jsonParser.skipChildren();
          continue;
        }
        ArrayList<GPParameter> params = new ArrayList<GPParameter>();
        GPParameter param = null;
        // Each element is read through its END_OBJECT by createFromJson; null entries are kept.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          param = GPParameter.createFromJson(jsonParser);
          params.add(param);
        }
        
        // A later results array replaces an earlier one.
        jobRes.outputParameters = params.toArray(new GPParameter[0]);
      } else if ("messages".equals(curName)) {
        if(jsonParser.getCurrentToken()!= JsonToken.START_ARRAY){
          jsonParser.skipChildren();
          continue;
        }
        ArrayList<GPMessage> msgs = new ArrayList<GPMessage>();
        GPMessage msg = null;
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          msg = GPMessage.fromJson(jsonParser);
          msgs.add(msg);
        }
        jobRes.messages = msgs.toArray(new GPMessage[0]);
        
      } else {
        jsonParser.skipChildren();
      }
    }
    return jobRes;
  }
  
  /**
   * Gets the job messages.
   * 
   * @return The job messages array.
   */
  public GPMessage[] getMessages() {
    // May be null when the response had no messages array; the array itself is returned.
    return messages;
  }
  
  /**
   * Gets the output parameters.
   * 
   * @return The output parameters array.
   */
  public GPParameter [] getOutputParameters() {
    // May be null when the response had no results array, and entries may be null.
    return outputParameters;
  }
}
