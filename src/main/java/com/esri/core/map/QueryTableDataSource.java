package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * A map service supports a view of a relational table from a source workspace.
 * It is a dynamic data source specified as a query. Queries are defined
 * relative to a data source, the contex of the query. In the context of a
 * database data source, it is the schema name.
 */
public class QueryTableDataSource extends DataSource{
	/**
	 * Constructor
	 * 
	 */
	public QueryTableDataSource() {
		// The type is fixed at construction and is written as the "type" field by toJson.
		setType(DataSourceType.queryTable);  
	}

	public Geometry.Type getGeometryType() {
		return geometryType;
	}

	public String getOidFields() {
		return oidFields;
	}

	public String getQuery() {
		return query;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public String getWorkspaceId() {
		return workspaceId;
	}

	/**
	 * Sets the geometry type
	 * @param geometryType
	 */
	public void setGeometryType(Geometry.Type geometryType) {
		this.geometryType = geometryType;
	}

	/**
	 * Sets the oid fields
	 * @param oidFields
	 */
	public void setOidFields(String oidFields) {
		this.oidFields = oidFields;
	}

	/**
	 * Sets the query
	 * @param query
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Sets the spatial reference
	 * @param spatialReference
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/**
	 * Sets the workspace id
	 * @param workspaceId
	 */
	public void setWorkspaceId(String workspaceId) {
		this.workspaceId = workspaceId;
	}

	@Override
	public String toJson() throws IOException
	{
		StringWriter writer = new StringWriter();
		JsonGenerator generator = GeometryJsonUtils.createGenerator(writer);

		generator.writeStartObject();
		
		generator.writeFieldName("type");
		generator.writeString(getType().toString());
		
		generator.writeStringField("workspaceId", getWorkspaceId());
		generator.writeStringField("query", query);
		generator.writeStringField("oidFields", oidFields);
		String geomTypeName = GeometryJsonUtils.geometryTypeName(geometryType);
		generator.writeStringField("geometryType", geomTypeName);
		String spatialRefJson = GeometryJsonUtils
				.spatialReferenceToJson(spatialReference);
		generator.writeFieldName("spatialReference");
		generator.writeRawValue(spatialRefJson);

		generator.writeEndObject();
		generator.close();
		return writer.toString();
	}
	
	@Override
	public String toString() {
		// The workspace id is labelled "id" here, while toJson uses the "workspaceId" key.
		return "QueryTableDataSource [" + super.toString() + ""+ ",id=" + workspaceId + ", query="
				+ query + ", oidFields=" + oidFields + ", geometryType="
				+ geometryType + ", spatialRef=" + spatialReference + "]";
	}

	private String workspaceId;
	private String query;
	private String oidFields;
	private Geometry.Type geometryType;
	private SpatialReference spatialReference;
}
