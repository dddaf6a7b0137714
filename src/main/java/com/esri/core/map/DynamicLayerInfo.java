package com.esri.core.map;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * Allows users to re-symbolize and re-order map layers and/or to change a
 * layer's data source without changing the map document itself.
 */
public class DynamicLayerInfo extends LayerInfo {
	private DrawingInfo drawingInfo;
	private TimeOptions layerTimeOptions;

	/**
	 * Constructor for a dynamic layer.
	 * 
	 * @param id
	 *            - the dynamic layer's id.
	 */
	public DynamicLayerInfo(int id) {
		// The default source is a map source for the same layer id, so the layer draws its own
		// data.
		this(id, null, new LayerMapSource(id));
	}

	/**
	 * Constructor for a dynamic layer.
	 * 
	 * @param id
	 *            - the dynamic layer's id.
	 * @param drawingInfo
	 *            - drawing information associated with a dynamic layer.
	 */
	public DynamicLayerInfo(int id, DrawingInfo drawingInfo) {
		this(id, drawingInfo, new LayerMapSource(id));
	}

	/**
	 * Constructor for a dynamic layer.
	 * 
	 * @param id
	 *            - the dynamic layer's id.
	 * @param drawingInfo
	 *            - drawing information associated with a dynamic layer.
	 * @param source
	 *            - the source layer information in a dynamic layer.
	 */
	public DynamicLayerInfo(int id, DrawingInfo drawingInfo, LayerSource source) {
		super(id, source);
		this.drawingInfo = drawingInfo;
	}

	/**
	 * Returns drawing information (if any) associated with a dynamic layer.
	 * 
	 * @return DrawingInfo object.
	 */
	public DrawingInfo getDrawingInfo() {
		return drawingInfo;
	}

	/**
	 * Returns the time option associated with a dynamic layer (if any).
	 * 
	 * @return TimeOptions object.
	 */
	public TimeOptions getLayerTimeOptions() {

		return layerTimeOptions;
	}

	/**
	 * Clears the drawing info and restores the default source. Layer time options are kept.
	 */
	public void resetToDefault() {
		drawingInfo = null;
		// restore the layer's own map source
		setLayerSource(new LayerMapSource(this.getId()));
	}

	/**
	 * Sets drawing information (if any) associated with a dynamic layer.
	 * 
	 * @param drawingInfo
	 */
	public void setDrawingInfo(DrawingInfo drawingInfo) {
		this.drawingInfo = drawingInfo;
	}

	/**
	 * Sets the time option associated with a dynamic layer (if any).
	 * 
	 * @param layerTimeOptions
	 */
	public void setLayerTimeOptions(TimeOptions layerTimeOptions) {
		this.layerTimeOptions = layerTimeOptions;

	}

	@Override
	protected void toJson(JsonGenerator jg) throws Exception {
		// Base LayerInfo fields are written first; the fields below are appended to the same JSON
		// object.
		super.toJson(jg);

		if (drawingInfo != null) {
			jg.writeFieldName("drawingInfo");
			// The nested objects' JSON is inserted verbatim, and only when set.
			jg.writeRawValue(drawingInfo.toJson());
		}

		if (layerTimeOptions != null) {
			jg.writeFieldName("layerTimeOptions");
			jg.writeRawValue(layerTimeOptions.toJson());
		}

	}

	@Override
	public String toString() {
		// Only the drawing info and time options are printed; the id and source from LayerInfo are
		// not.
		return "DynamicLayerInfo [Drawing Info=" + drawingInfo
				+ ", Time Options=" + layerTimeOptions + "]";
	}

}
