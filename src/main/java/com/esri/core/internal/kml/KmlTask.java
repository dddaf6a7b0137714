/*
 * Runs a KML request against a fixed endpoint. The request params become query parameters, the
 * JSON response is streamed into KmlParser.parse together with the callback, and the parser is
 * closed whether parsing returns or throws.
 */
package com.esri.core.internal.kml;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.CallbackListener;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class KmlTask extends ServiceTask {

	private static final long serialVersionUID = 1L;

	static String KML_URL = "http://utility.arcgis.com/sharing/kml";

	private CallbackListener<Object> callback;

	public KmlTask(KmlRequestParams kmlRequestParams, CallbackListener<Object> callback) {
		super(kmlRequestParams, KML_URL, null);
		this.callback = callback;
		
		// Validation runs after super, so a null or empty URL fails at construction rather than at
		// execute.
		if (!kmlRequestParams.validate())
			throw new EsriServiceException("KML file's URL is missing");
	}

	@Override
	public Object execute() throws Exception {
		return fetchKml();
	}

	public KmlParser fetchKml() throws Exception {
		// Params are generated here at execute time, not when the task is built.
		JsonParser parser = JsonRequestHandler.fetchJsonAuthenticated(serviceURL, actionInput.generateRequestParams(), null);
		try {
			return KmlParser.parse(parser,callback);
		} finally {
			// Closing in finally releases the response stream even when parse throws.
			if (!parser.isClosed()) {
				parser.close();
			}
		}
	}
}
