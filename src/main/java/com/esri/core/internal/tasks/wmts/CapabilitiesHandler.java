/*
 * Builds a WMTSServiceInfo from a WMTS capabilities document as a SAX content handler, and leaves
 * elements from unknown namespaces to the ServiceExceptionHandler base. startDocument creates the
 * result. Start and end events are routed by the element name on elementStack. characters fills a
 * text buffer that each start resets and each end clears. While a Layer or TileMatrixSet is open,
 * its child events go to that object, which is added to the result when it closes.
 */
package com.esri.core.internal.tasks.wmts;

import com.esri.core.internal.tasks.xmlerror.ServiceExceptionHandler;
import com.esri.core.ogc.wmts.WMTSLayerInfo;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.ogc.wmts.WMTSTileMatrixSet;

import org.xml.sax.Attributes;

public class CapabilitiesHandler extends ServiceExceptionHandler {

	public final static String NS_WMTS = "http://www.opengis.net/wmts/1.0";
	public final static String NS_OWS = "http://www.opengis.net/ows/1.1";
	public final static String NS_XLINK = "http://www.w3.org/1999/xlink";

	private static final String TAG_SERVICE_IDENTIFICATION = "ServiceIdentification";
	private static final String TAG_VALUE = "Value";
	private static final String TAG_SERVICE_TYPE_VERSION = "ServiceTypeVersion";
	private static final String TAG_TITLE = "Title";
	private static final String TAG_ABSTRACT = "Abstract";
	private static final String TAG_OPERATION = "Operation";
	private static final String TAG_TILE_MATRIX_SET = "TileMatrixSet";
	private static final String TAG_LAYER = "Layer";

	private static final long serialVersionUID = 1L;

	private WMTSServiceInfo serviceInfo = null;

	/**
	 * Null between an end tag and the next start tag, so text that follows a closing tag is not
	 * gathered.
	 */
	protected StringBuilder text = null;

	private WMTSLayerInfo layerInfo = null;
	private WMTSTileMatrixSet tileMatrixSet = null;
	private boolean tileOperation;
	/**
	 * Last Get href seen inside the GetTile operation, taken from the xlink namespace or else from
	 * an unqualified attribute.
	 */
	private String kvpTileUrl;

	private void applyTitle(String t) {
		// Only text under ServiceIdentification counts, and empty text never overwrites an earlier
		// value; the abstract and version follow the same rule.
		if (t != null && t.length() > 0 && elementStack.contains(TAG_SERVICE_IDENTIFICATION)) {
			serviceInfo.setTitle(t);
		}
	}

	private void applyAbstract(String a) {
		if (a != null && a.length() > 0 && elementStack.contains(TAG_SERVICE_IDENTIFICATION)) {
			serviceInfo.setAbstract(a);
		}
	}

	private void applyVersion(String v) {
		if (v != null && v.length() > 0 && elementStack.contains(TAG_SERVICE_IDENTIFICATION)) {
			serviceInfo.setVersion(v);
		}
	}

	public WMTSServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
		String s = new String(ch, start, length).trim();

		if (!elementStack.isEmpty() && text != null)
			text.append(s);

		// The open layer gets the untrimmed chars; a tile matrix set only gets them when no layer
		// is open.
		if (layerInfo != null)
			layerInfo.characters(ch, start, length);
		else if (tileMatrixSet != null)
			tileMatrixSet.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (!isKnownNamespace(uri)) {
			super.endElement(uri, localName, qName);
			return;
		}

		// The base endElement has not run yet, so the top of elementStack is still the element
		// being closed.
		String eName = elementStack.peek();
		if (layerInfo != null && !TAG_LAYER.equals(eName)) {
			layerInfo.endElement(eName);
		} else if (tileMatrixSet != null && !TAG_TILE_MATRIX_SET.equals(eName)) {
			tileMatrixSet.endElement(eName);
		} else {

			if (TAG_LAYER.equals(eName)) {
				// A layer is keyed by its identifier, which is read once all of its children have
				// been handed to it.
				serviceInfo.addLayer(layerInfo.getIdentifier(), layerInfo);
				layerInfo = null;
			} else if (TAG_TILE_MATRIX_SET.equals(eName)) {
				serviceInfo.addTileMatrixSet(tileMatrixSet.getIdentifier(), tileMatrixSet);
				tileMatrixSet = null;
			} else if (TAG_ABSTRACT.equals(eName))
				applyAbstract(text.toString());
			else if (TAG_TITLE.equals(eName))
				applyTitle(text.toString());
			else if (TAG_SERVICE_TYPE_VERSION.equals(eName))
				applyVersion(text.toString());
			else
				if (TAG_VALUE.equals(eName) && tileOperation) {
					// Needs a Get href captured earlier in the same GetTile operation and a Value
					// of exactly KVP.
					if (this.kvpTileUrl != null && text.toString().equals("KVP"))
						serviceInfo.setKVPTileRequestURL(this.kvpTileUrl);
				}
		}

		text = null;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() {
		// Must run before any element, since closing a Layer or a title writes to this object.
		serviceInfo = new WMTSServiceInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		text = new StringBuilder();

		if (!isKnownNamespace(uri))
			return;

		String eName = elementStack.peek();

		if (layerInfo != null && !TAG_LAYER.equals(localName)) {
			layerInfo.startElement(eName,	attributes);
		} else if (tileMatrixSet != null && !TAG_TILE_MATRIX_SET.equals(localName)) {
			tileMatrixSet.startElement(eName, attributes);
		} else if (TAG_LAYER.equals(eName)) {
			layerInfo = new WMTSLayerInfo(serviceInfo);
		} else if (TAG_TILE_MATRIX_SET.equals(eName)) {
			tileMatrixSet = new WMTSTileMatrixSet();
		} else if (TAG_OPERATION.equals(eName)) {
			String asType = attributes.getValue("name");
			if (asType != null && "GetTile".equals(asType))
				tileOperation = true;
			else
				tileOperation = false;
		} else if ("Get".equals(eName) && tileOperation) {
			String href = attributes.getValue(NS_XLINK, "href");
			kvpTileUrl = href != null ? href : attributes.getValue("href");
		}

	}

	private boolean isKnownNamespace(String uri) {
		// An empty URI counts as known, so elements with no namespace are still read.
		return NS_WMTS.equals(uri) || NS_OWS.equals(uri) || "".equals(uri) || NS_XLINK.equals(uri);
	}

}
