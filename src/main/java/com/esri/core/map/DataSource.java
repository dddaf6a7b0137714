package com.esri.core.map;

import java.io.IOException;

/**
 * Provides information about the source of an additional layer or table. The
 * source information consists of the source type.
 * <p>
 * A DataSource object contains the following information about the source of a
 * layer or table:
 * <ul>
 * <li>type - the source type: one of the following - table, queryTable,
 * raster, joinTable</li>
 * </ul>
 * 
 */
public abstract class DataSource {
	/**
	 * Stays null until a subclass calls setType.
	 */
	private DataSourceType type;

	public DataSource() {
	}

	/**
	 * Returns the type of the data source.
	 * 
	 * @return a DataSource type enumeration value.
	 */
	public DataSourceType getType() {
		return type;
	}

	/**
	 * Sets the type of the data source.
	 * 
	 * @param type
	 */
	protected void setType(DataSourceType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Only the type is printed; subclass fields are not included.
		return "type=" + type;
	}

	/**
	 * Returns the <code>DataSource</code> in JSON
	 * 
	 * @return the <code>DataSource</code> in JSON.
	 */
	public abstract String toJson() throws IOException;

	public enum DataSourceType {
		/**
		 * Table source type
		 */
		table,
		/**
		 * QueryTable source type
		 */
		queryTable,
		/**
		 * Raster source type
		 */
		raster,
		/**
		 * JoinTable source type
		 */
		joinTable;
	}
}
