/*
 * Collects the description of one WMS layer from SAX-style callbacks that a caller forwards.
 * startElement, characters and endElement must arrive in document order for the elements inside
 * the layer. elementStack records open element names relative to the layer, so a value is stored
 * as the layer's own only when its element closes and leaves the stack empty, which keeps nested
 * layers' values out. Text gathers in textBuffer between a start tag and its end tag, while
 * bounding boxes and legend links are read from attributes at start. Child layers are separate
 * WmsLayer objects attached through addChildLayer.
 */
package com.esri.core.internal.tasks.wms;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.xmlerror.ServiceExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * WMS layer info
 * 
 * Not intended to be used directly in client code.
 * 
 */

public class WmsLayer {
	/**
	 * Names of the currently open elements; after endElement pops, an empty stack means the closed
	 * element was a direct child of the layer.
	 */
	private Stack<String> elementStack = new Stack<String>();
	/**
	 * Holds text since the most recent start tag and is null after any end tag until the next
	 * start, so only elements without child elements yield their text.
	 */
	private StringBuilder textBuffer = null;
	String name = null;
	String title = null;
	Envelope boundingBox = null;
	SpatialReference spatialReference = null;
	String legendUrl = null;
	String abstractText = null; 
	/**
	 * CRS and SRS values share this list in arrival order, and duplicates are kept.
	 */
	private List<String> crsNames = new ArrayList<String>();
	/**
	 * NaN means the element was not seen.
	 */
	double minScaleDenominator = Double.NaN;
	double maxScaleDenominator = Double.NaN;
	/**
	 * Created lazily by addBoundingBox, so null means no BoundingBox element was seen.
	 */
	protected List<CrsInfo> boundingBoxes = null;
	protected CrsInfo latLonBox = null;
	protected CrsInfo geographicBox = null;
	/**
	 * Also created lazily; it stays null for a layer without children.
	 */
	List<WmsLayer> childLayers;
	
	public String getTitle() {
		return title;
	}

	public String getLegendUrl() {
		return legendUrl;
	}

	public Envelope getBoundingBox() {
		return boundingBox;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public List<CrsInfo> getBoundingBoxes() {
		return boundingBoxes;
	}

	public CrsInfo getLatLonBox() {
		return latLonBox;
	}

	public CrsInfo getGeographicBox() {
		return geographicBox;
	}

	public String getName() {
		return name;
	}

	public void setLegendUrl(String url) {
		this.legendUrl = url;
	}

	/**
	 * Returns the live list held by this layer.
	 */
	public List<String> getCrsNames() {
		return crsNames;
	}

	void setBoundingBox(Envelope envelope) {
		this.boundingBox = envelope;
	}

	void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	void addCrsName(String crsName) {
		crsNames.add(crsName);
	}
	
	void addBoundingBox(CrsInfo crsInfo) {
		if (boundingBoxes == null) {
			boundingBoxes = new ArrayList<CrsInfo>();
		}
		boundingBoxes.add(crsInfo);
	}

	void setMinScaleDenominator(double minScaleDenominator) {
		this.minScaleDenominator = minScaleDenominator;
	}

	void setMaxScaleDenominator(double maxScaleDenominator) {
		this.maxScaleDenominator = maxScaleDenominator;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	void setAbstract(String abstractText) {
		this.abstractText = abstractText;
	}

	void setLatLonBox(CrsInfo box) {
		this.latLonBox = box;
	}

	void setGeographicBox(CrsInfo geographicBox) {
		this.geographicBox = geographicBox;
	}
	
	void addChildLayer(WmsLayer wmsLayer) {
		if (childLayers == null) {
			childLayers = new ArrayList<WmsLayer>();
		}
		childLayers.add(wmsLayer);
	}

	public List<WmsLayer> getChildLayers() {
		return childLayers;
	}

	public void startElement(String localName, Attributes attributes) {
		// Pushes before dispatching, so handleLegendUrl sees OnlineResource already on the stack.
		elementStack.push(localName);
		textBuffer = new StringBuilder();
		if ("EX_GeographicBoundingBox".equals(localName)) {
			// This box must exist before the four bound elements close, because their handlers
			// write into its envelope.
			geographicBox = new CrsInfo();
			geographicBox.setEnvelope(new Envelope());
		
		} else if ("LatLonBoundingBox".equals(localName)) {
			handleLatLonBoundingBox(attributes);
		} else if ("BoundingBox".equals(localName)) {
			handleBoundingBox(attributes);
		} else if ("OnlineResource".equals(localName)) {
			handleLegendUrl(attributes);
		} 
		
	}
	
	public void endElement(String localName) {
		// Pops first, so the handlers below test the depth of the closed element's parent.
		String name = elementStack.pop();
		
		// Only Name is trimmed; Title and Abstract keep surrounding whitespace.
		if (name.equals("Name"))
			handleName(textBuffer.toString().trim());
		else if (name.equals("Title"))
			handleTitle(textBuffer.toString());
		else if (name.equals("Abstract"))
			handleAbstract(textBuffer.toString());
		else if (name.equals("westBoundLongitude"))
			handleWestBound(textBuffer.toString());
		else if (name.equals("eastBoundLongitude"))
			handleEastBound(textBuffer.toString());
		else if (name.equals("southBoundLatitude"))
			handleSouthBound(textBuffer.toString());
		else if (name.equals("northBoundLatitude"))
			handleNorthBound(textBuffer.toString());
		else if (name.equals("CRS")) {
			handleCrs(textBuffer.toString());
			
		} else if (name.equals("SRS")) {
			handleSrs(textBuffer.toString());
			
		} else if (name.equals("MinScaleDenominator")) {
			handleMinScaleDenominator(textBuffer.toString());
			
		} else if (name.equals("MaxScaleDenominator")) {
			handleMaxScaleDenominator(textBuffer.toString());
			
		} 
			
		// Clearing the buffer stops text after this end tag from being credited to the enclosing
		// element.
		textBuffer = null;
	}
	
	public void characters(char ch[], int start, int length) {
		
		String val = new String(ch, start, length);
		
		// Characters outside any open element, or after an end tag, are discarded.
		if (elementStack.isEmpty() || textBuffer == null)
			return;

		textBuffer.append(val);
	}
	
	private void handleTitle(String val) {
		if (val == null || val.length() <= 0 )
			return;
		if(elementStack.size() == 0) //Set only if the layer is at the top level
			setTitle(val);
	}
	
	private void handleName(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		if(elementStack.size() == 0) //Set only if the layer is at the top level
			setName(val);
	}
	
	private void handleAbstract(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		if(elementStack.size() == 0) //Set only if the layer is at the top level
			setAbstract(val);
		
	}
	
	private void handleCrs(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		if(elementStack.size() == 0) //Set only if the layer is at the top level
			addCrsName(val);
		
	}
	
	private void handleSrs(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		if(elementStack.size() == 0) //Set only if the layer is at the top level
			addCrsName(val);
		
	}
	
	/**
	 * Runs only after EX_GeographicBoundingBox has started, since it writes into geographicBox.
	 * Non-numeric text makes Double.parseDouble throw, and the four bound handlers do not check
	 * depth.
	 */
	void handleWestBound(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		geographicBox.getEnvelope().setXMin(Double.parseDouble(val));
	
	}
	
	void handleEastBound(String val) {
		if (val == null || val.length() <= 0)
			return;
	
		geographicBox.getEnvelope().setXMax(Double.parseDouble(val));
	}
	
	void handleSouthBound(String val) {
		if (val == null || val.length() <= 0)
			return;

		geographicBox.getEnvelope().setYMin(Double.parseDouble(val));
	}
	
	void handleNorthBound(String val) {
		if (val == null || val.length() <= 0)
			return;
	
		geographicBox.getEnvelope().setYMax(Double.parseDouble(val));
	}
	
	private void handleLatLonBoundingBox(Attributes attributes) {
		// Values come back by position in the order the names are passed. A missing attribute is
		// null and leaves that side of the envelope at its default.
		String[] vals = ServiceExceptionHandler.getAttributeValues(attributes, "minx", "miny", "maxx", "maxy");
		CrsInfo box = new CrsInfo();
		Envelope envelope = new Envelope();
		
		if (vals[0] != null)
			envelope.setXMin(Double.parseDouble(vals[0]));
		if (vals[1] != null)
			envelope.setYMin(Double.parseDouble(vals[1]));
		
		if (vals[2] != null)
			envelope.setXMax(Double.parseDouble(vals[2]));
		if (vals[3] != null)
			envelope.setYMax(Double.parseDouble(vals[3]));
		
		box.setEnvelope(envelope);
		// Each LatLonBoundingBox replaces the previous one.
		setLatLonBox(box);
	}
	
	private void handleBoundingBox(Attributes attributes) {
		// Index 0 is SRS, 1 is CRS, and 2 to 5 are minx, miny, maxx and maxy.
		String[] vals = ServiceExceptionHandler.getAttributeValues(attributes, "SRS","CRS", "minx", "miny", "maxx", "maxy");
		
		CrsInfo box = new CrsInfo();
		// A present but blank SRS or CRS drops the whole box. When both are present, CRS
		// overwrites SRS as the name. When both are absent, the box is still added with a null
		// name.
		if (vals[0] != null) {
			if (vals[0].trim().equals(""))
				return;
			
			box.setName(vals[0]);
		} 
		
		if (vals[1] != null) {
			if (vals[1].trim().equals(""))
				return;
			box.setName(vals[1]);
		} 
		
		Envelope envelope = new Envelope();
		if (vals[2] != null)
			envelope.setXMin(Double.parseDouble(vals[2]));
		if (vals[3] != null)
			envelope.setYMin(Double.parseDouble(vals[3]));
		
		if (vals[4] != null)
			envelope.setXMax(Double.parseDouble(vals[4]));
		if (vals[5] != null)
			envelope.setYMax(Double.parseDouble(vals[5]));
		
		box.setEnvelope(envelope);
	
		addBoundingBox(box);
	}
	
	private void handleLegendUrl(Attributes attributes) {
		// Matches OnlineResource at depth three with LegendURL as the middle element, such as
		// Style, LegendURL, OnlineResource, where index 0 is the outermost. A later match
		// overwrites an earlier one.
		if (elementStack.size() == 3 && elementStack.get(1).equals("LegendURL")) {
			legendUrl = attributes.getValue("xlink:href");
		}
	}

	/**
	 * Non-numeric text makes Double.parseDouble throw.
	 */
	private void handleMinScaleDenominator(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		if(elementStack.isEmpty()) //Zero size indicates that the element is at the top level
			setMinScaleDenominator(Double.parseDouble(val));
	}
	
	private void handleMaxScaleDenominator(String val) {
		if (val == null || val.length() <= 0)
			return;
		
		if(elementStack.size() == 0)//Zero size indicates that the element is at the top level
			setMaxScaleDenominator(Double.parseDouble(val));
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
