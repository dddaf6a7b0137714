/*
 * Wraps a DataSource as a layer source of type DATALAYER and renders it as a JSON object holding
 * the layer type and the data source's own JSON. The constructor sets the type that toJson writes.
 * A data source must be set before toJson is called.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * The LayerDataSource defines a layer by specifying a DataSource.
 * 
 */
public class LayerDataSource extends LayerSource {

	DataSource dataSource;

	public LayerDataSource() {
		// toJson writes this type as the "type" field, so it is set here for every instance.
		this.setType(LayerType.DATALAYER);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Sets the data source
	 * 
	 * @param ds
	 *            the data source.
	 */
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}

	@Override
	public String toJson() throws IOException {
		java.io.StringWriter writer = new java.io.StringWriter();
		JsonGenerator json = GeometryJsonUtils.createGenerator(writer);
		json.writeStartObject();
		json.writeFieldName("type");
		json.writeString(this.getType().toString());
		json.writeFieldName("dataSource");
		// writeRawValue inserts the data source's JSON text unchanged as a nested object, instead
		// of quoting it as a string.
		json.writeRawValue(getDataSource().toJson());
		json.writeEndObject();
		json.close();
		return writer.toString();
	}

	@Override
	public String toString() {
		return "dataSource=" + dataSource;
	}
}
