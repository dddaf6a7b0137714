/*
 * Downloads a WMTS capabilities document and parses it into a WMTSServiceInfo. The three-argument
 * constructor splits a query string off the service URL. fetchCapabilities then requests either
 * the bare URL or, in KVP mode, the URL with the input's parameters merged with that query. It
 * reads the response as UTF-8 and feeds it through a namespace-aware SAX parser into
 * CapabilitiesHandler.
 */
package com.esri.core.internal.tasks.wmts;

import com.esri.core.internal.io.handler.ServiceHttpClient;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.ogc.wmts.WMTSServiceMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CapabilitiesTask extends ServiceTask {

	public CapabilitiesTask(CapabilitiesInput input, String serviceURL,
			UserCredentials credentials, TaskListener<WMTSServiceInfo> listener) {
		super(input, serviceURL, credentials, listener);
	}

	private static final long serialVersionUID = 1L;

	// Query parameters split off the service url; they are sent again with
	// KVP requests.
	private String serviceUrlBase = null;
	private Map<String, String> extraParams = null;

	public WMTSServiceInfo fetchCapabilities() throws Exception, ParserConfigurationException, SAXException {

		WMTSServiceMode smode = ((CapabilitiesInput) actionInput).getServiceMode();
		
		Map<String, String> additionalParams = null;
		// In REST mode additionalParams stays null, so no parameters are sent at all, not even the
		// query split off the URL.
		if (smode == WMTSServiceMode.KVP) {
			// compose the parameters
			additionalParams = actionInput.generateRequestParams();
			// URL query values go in last, so they replace input parameters that have the same
			// key, such as Version.
			if (extraParams != null)
				additionalParams.putAll(extraParams);
		}

		String requestUrl = serviceUrlBase == null ? serviceURL : serviceUrlBase;

		InputStream inputStream = ServiceHttpClient.openStream(requestUrl,
				additionalParams, getServiceCredentials());

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is needed because the handler matches elements by namespace URI.
		spf.setNamespaceAware(true);
		// Keep the parser from resolving external entities
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// the parser does not support these features
		}

		SAXParser sp = spf.newSAXParser();

		XMLReader xr = sp.getXMLReader();

		CapabilitiesHandler wmtsCapabilitiesHandler = new CapabilitiesHandler();
		xr.setContentHandler(wmtsCapabilitiesHandler);
		
		InputSource insource = new InputSource();
		InputStreamReader reader = null;
		try {
		    reader = new InputStreamReader(inputStream, "UTF-8");
		    // Handing the parser a character stream makes it decode the bytes as UTF-8, whatever
		    // encoding the XML declaration names. Closing the reader also closes the HTTP stream.
		    insource.setCharacterStream(reader);
		    xr.parse(insource);
		} finally {
		    if (reader != null) reader.close();
		}
		
		return wmtsCapabilitiesHandler.getServiceInfo();
	}

	@Override
	public Object execute() throws Exception, ParserConfigurationException, SAXException {
		return fetchCapabilities();
	}

	/**
	 * Construct a CapabilitiesTask
	 * 
 	 * @throws EsriServiceException if input is null or missing required parameters
	 */
	public CapabilitiesTask(CapabilitiesInput input, String serviceUrl,
			UserCredentials credentials) {

		this(input, serviceUrl, credentials, null);

		if (serviceURL.contains("?")) {
			String[] urlParts = serviceURL.split("\\?");
			serviceUrlBase = urlParts[0]; // the url
			if (urlParts.length==2) {
				String kv[] = urlParts[1].split("&");
				extraParams = new HashMap<String, String>();
				for (int i = 0; i < kv.length; ++i) {
					String[] kv2 = kv[i].split("=", 2);
					extraParams.put(kv2[0], kv2.length > 1 ? kv2[1] : "");
				}
			}
		}

		// Checked only after this(...) has run, because Java requires the constructor call to come
		// first.
		if(input == null) {
			throw new EsriServiceException("The WMTS get capabilities task requires input parameters");
		}
		if (!input.validate()) {
			throw new EsriServiceException(
					"At least one parameter is missing or incorrect. ");
		}
	}

}
