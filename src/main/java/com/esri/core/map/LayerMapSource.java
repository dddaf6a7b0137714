package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * The LayerMapSource defines a layer in the Map by specifying a Map Layer Id.
 * 
 */
public class LayerMapSource extends LayerSource {

	private int layerId;

	/**
	 * Defaults to the empty string, so toJson writes "version": "" when no version has been set.
	 */
	private String versionName = "";

	public LayerMapSource(int layerId) {
		this.setType(LayerType.MAPLAYER);
		this.layerId = layerId;
	}

	/**
	 * Gets the MapLayerId of the layer.
	 * 
	 * @return layer id
	 */
    public int getLayerId() {
        return layerId;
    }

	/**
	 * Gets the version of the gdb containing the layer. Default value is "".
	 * 
	 * @return version name
	 */
	public String getVersionName() {
		return versionName;
	}

	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Always writes all three fields. The type comes from the MAPLAYER value set in the
	 * constructor.
	 */
	@Override
	public String toJson() throws IOException {
		java.io.StringWriter writer = new java.io.StringWriter();
		JsonGenerator json = GeometryJsonUtils.createGenerator(writer);
		json.writeStartObject();
		json.writeStringField("type", getType().toString());
		json.writeNumberField("mapLayerId", layerId);
		json.writeStringField("version", versionName);
		json.writeEndObject();
		json.close();
		return writer.toString();
	}

	@Override
	public String toString() {
		return "LayerMapSource [" + super.toString() + ",layerId=" + layerId
				+ ", versionName=" + versionName + "]";
	}
}
