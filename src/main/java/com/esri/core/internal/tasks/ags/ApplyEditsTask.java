/*
 * Posts a set of feature edits to the service's applyEdits endpoint and turns the JSON reply into
 * three arrays of per-feature edit results. The request fields come from the edit parameters'
 * generateRequestParams, and the reply is read with a streaming Jackson parser. The parser is
 * closed in a finally block whether parsing succeeds or throws. execute only delegates to
 * applyEdits, so running the task and calling applyEdits directly give the same result.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureEditResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class ApplyEditsTask extends ServiceTask<FeatureEditResult[][]>{

    private static final long serialVersionUID = 1L;

    public ApplyEditsTask(FeatureEditParams featuerEditParams,
            String serviceURL, UserCredentials userCredentials) {
        super(featuerEditParams, serviceURL, userCredentials);
    }

    public ApplyEditsTask(FeatureEditParams featuerEditParams,
            String serviceURL, UserCredentials userCredentials,
            TaskListener<FeatureEditResult[][]> responseListener) {
        super(featuerEditParams, serviceURL, userCredentials, responseListener);
    }

    public FeatureEditResult[][] applyEdits() throws Exception{
       // The path "/applyEdits" is appended directly to serviceURL, so the base URL is expected
       // without a trailing slash; for example, a base ending in "/0" becomes "/0/applyEdits".
       JsonParser jp = JsonRequestHandler.fetchJsonPost(serviceURL + "/applyEdits", actionInput.generateRequestParams(),
               false, getServiceCredentials());
       // Slot 0 holds add results, slot 1 delete results and slot 2 update results, whatever order
       // the keys arrive in. A slot whose key is absent from the reply, or whose value is not an
       // array, stays null.
       FeatureEditResult[][] result = new FeatureEditResult[3][];
       // One list is reused for all three arrays. It is cleared before each array is read and
       // copied out with toArray, so each result array holds only its own entries.
       List<FeatureEditResult> list = new ArrayList<FeatureEditResult>();
       try {
       if(!GeometryJsonUtils.isStartObject(jp))
           throw  new EsriServiceException("Unable to parse the editing result response.");
       while (jp.nextToken() != JsonToken.END_OBJECT){
           // Each pass reads a field name and then steps onto its value, so the value is the
           // current token when the branches below test it or skip it.
           String field = jp.getCurrentName();
           jp.nextToken();
           if ("addResults".equals(field)){
               if(jp.getCurrentToken() == JsonToken.START_ARRAY){
                   list.clear();
                   while (jp.nextToken() != JsonToken.END_ARRAY)
                   {
                       // The loop depends on fromJson consuming exactly one whole element, so that
                       // the next nextToken lands on the following element or on END_ARRAY.
                       FeatureEditResult featureEditResult = FeatureEditResult.fromJson(jp);
                       list.add(featureEditResult);
                   }
                   result[0] = list.toArray(new FeatureEditResult[0]);
               }
           } else if ("deleteResults".equals(field)){
               if(jp.getCurrentToken() == JsonToken.START_ARRAY){
                   list.clear();
                   while (jp.nextToken() != JsonToken.END_ARRAY)
                   {
                       FeatureEditResult featureEditResult = FeatureEditResult.fromJson(jp);
                       list.add(featureEditResult);
                   }
                   result[1] = list.toArray(new FeatureEditResult[0]);
               }
           } else if ("updateResults".equals(field)){
               if(jp.getCurrentToken() == JsonToken.START_ARRAY){
                   list.clear();
                   while (jp.nextToken() != JsonToken.END_ARRAY)
                   {
                       FeatureEditResult featureEditResult = FeatureEditResult.fromJson(jp);
                       list.add(featureEditResult);
                   }
                   result[2] = list.toArray(new FeatureEditResult[0]);
               }
           } else{
               // skipChildren passes over an unknown object or array value as a whole. For a
               // scalar value it does nothing, which is enough because that value token has
               // already been consumed.
               jp.skipChildren();
           }
       }
       } finally {
           jp.close();
       }
       return result;
    }

    @Override
    public FeatureEditResult[][] execute() throws Exception {
        return applyEdits();
    }

}
