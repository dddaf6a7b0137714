package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * Information about a table data source including the workspace ID and data
 * source name.
 */
public class TableDataSource extends DataSource
{
	private String workspaceId;

	private String dataSourceName;

	private String version;

	public TableDataSource()
	{
		super();
		// The type is fixed at construction, so toJson always writes the table type.
		setType(DataSource.DataSourceType.table);
	}

	/**
	 * Underlying table name
	 * 
	 * @return name of the underlying table
	 */
	public String getDataSourceName()
	{
		return dataSourceName;
	}

	/**
	 * Version name.
	 * 
	 * @return version name of the table
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * returns workspace id where the underlying table resides.
	 * 
	 * @return Workspace ID
	 */
	public String getWorkspaceId()
	{
		return workspaceId;
	}

	/**
	 * 
	 * @param dataSourceName
	 *            the underlying table name
	 */
	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	/**
	 * 
	 * @param version
	 *            Version name
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * 
	 * @param workspaceId
	 *            the workspace ID where the underlying table resides.
	 */
	public void setWorkspaceId(String workspaceId)
	{
		this.workspaceId = workspaceId;
	}
	
	@Override
	public String toJson() throws IOException {
		// Fields are written in a fixed order: type, workspaceId, dataSourceName, version.
		StringWriter swriter = new StringWriter();
		JsonGenerator gen = GeometryJsonUtils.createGenerator(swriter);
		
		gen.writeStartObject();
		gen.writeFieldName("type");
		gen.writeString(getType().toString());
		gen.writeFieldName("workspaceId");
		gen.writeString(getWorkspaceId());
		gen.writeFieldName("dataSourceName");
		gen.writeString(getDataSourceName());
		gen.writeFieldName("version");
		gen.writeString(getVersion());
		gen.writeEndObject();
		// Closing flushes the generator into the writer. Reading the writer before this could
		// return incomplete text.
		gen.close();
		return swriter.toString();
	}

	@Override
	public String toString() {
		return "TableDataSource [" + super.toString() + ", id=" + workspaceId
				+ ", dataSourceName=" + dataSourceName + ", version=" + version
				+ "]";
	}
}
