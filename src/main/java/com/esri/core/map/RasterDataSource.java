package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * A map service supports a view of a raster table in a raster workspace. It is
 * a dynamic data source.
 */
public class RasterDataSource extends DataSource
{
	//workspace id
	private String workspaceId;
	//raster table name or the name of the raster mosaic dataset.
	private String dataSourceName;

	public RasterDataSource()
	{
		// The type is fixed at construction and is written as the "type" field by toJson.
		setType(DataSourceType.raster);
	}

	/**
	 * Returns the raster data source name, or the name of the raster mosaic
	 * dataset
	 */
	public String getDataSourceName()
	{
		return dataSourceName;
	}

	/**
	 * Returns the workspace id that points to the path of the raster data store
	 */
	public String getWorkspaceId()
	{
		return workspaceId;
	}

	/**
	 * Sets the raster data sourse name, or the name of the raster mosaic
	 * dataset
	 * 
	 * @param dataSourceName
	 */
	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	/**
	 * Sets the workspace id that points to the path of the raster data store
	 * 
	 * @param workspaceId
	 */
	public void setWorkspaceId(String workspaceId)
	{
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
		
		generator.writeFieldName("workspaceId");
		generator.writeString(getWorkspaceId());
		
		generator.writeFieldName("dataSourceName");
		generator.writeString(getDataSourceName());
		
		generator.writeEndObject();
		generator.close();

		return writer.toString();
	}
}
