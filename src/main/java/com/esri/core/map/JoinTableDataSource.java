package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * The JoinTableDataSource joins two layer sources based on a key field of
 * each. The left table source is joined with the right table source.
 * 
 */
public class JoinTableDataSource extends DataSource {
	/**
	 * Specifies the type of the join.
	 */

	public enum JoinType {
		/**
		 * Left outer join.
		 */
		LeftOuter("esriLeftOuterJoin"),
		/**
		 * Left inner join.
		 */
		LeftInner("esriLeftInnerJoin");

		/**
		 * This is the service value written as joinType in toJson. For example, LeftOuter gives
		 * "esriLeftOuterJoin".
		 */
		private String _value;

		JoinType(String v) {
			_value = v;
		}

		public String getValue() {
			return _value;
		}
	}

	private LayerSource leftTableSource;
	private LayerSource rightTableSource;
	private String leftTableKey;
	private String rightTableKey;
	private JoinType joinType;

	/**
	 * The type is fixed here so that toJson can write it as the first field without further setup.
	 */
	public JoinTableDataSource() {
		this.setType(DataSource.DataSourceType.joinTable);
	}

	/**
	 * Gets the join type.
	 * 
	 * @return join type
	 */
	public JoinType getJoinType() {
		return this.joinType;
	}

	/**
	 * Gets the field name of left TableSource to be used in joining the two
	 * tables.
	 * 
	 * @return field name
	 */
	public String getLeftTableKey() {
		return this.leftTableKey;
	}

	/**
	 * Gets the Left LayerSource of the join.
	 * 
	 * @return Left LayerSource.
	 */
	public LayerSource getLeftTableSource() {
		return this.leftTableSource;
	}

	/**
	 * Gets the field name of right TableSource to be used in joining the two
	 * tables.
	 * 
	 * @return field name
	 */
	public String getRightTableKey() {
		return this.rightTableKey;
	}

	/**
	 * Gets the Right LayerSource of the join.
	 * 
	 * @return Right LayerSource.
	 */
	public LayerSource getRightTableSource() {
		return this.rightTableSource;
	}

	/**
	 * Sets the join type
	 * 
	 * @param joinType
	 *            the join type.
	 */
	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}

	/**
	 * Sets the field name of Left TableSource to be used in joining the LeftTableSource and
	 * RightTableSource.
	 * 
	 * @param leftTableKey
	 *            the field name.
	 */
	public void setLeftTableKey(String leftTableKey) {
		this.leftTableKey = leftTableKey;
	}

	/**
	 * sets the Left LayerSource of the join.
	 * 
	 * @param leftTableSource
	 *            the left layer source.
	 */
	public void setLeftTableSource(LayerSource leftTableSource) {
		this.leftTableSource = leftTableSource;
	}

	/**
	 * Sets the field name of right TableSource to be used in joining the
	 * LeftTableSource and RightTableSource.
	 * 
	 * @param rightTableKey
	 *            the field name.
	 */
	public void setRightTableKey(String rightTableKey) {
		this.rightTableKey = rightTableKey;
	}

	/**
	 * sets the Right LayerSource of the join.
	 * 
	 * @param rightTableSource
	 *            the right layer source.
	 */
	public void setRightTableSource(LayerSource rightTableSource) {
		this.rightTableSource = rightTableSource;
	}

	/**
	 * Requires leftTableSource, rightTableSource and joinType to be set. Each is dereferenced, so
	 * a null one throws NullPointerException. The toJson output of both sources is inserted
	 * verbatim as nested raw JSON, so it must already be a complete JSON value.
	 */
	@Override
	public String toJson() throws IOException {
		java.io.StringWriter writer = new java.io.StringWriter();
		JsonGenerator json = GeometryJsonUtils.createGenerator(writer);
		json.writeStartObject();
		json.writeFieldName("type");
		json.writeString(this.getType().toString());
		json.writeFieldName("leftTableSource");
		json.writeRawValue(leftTableSource.toJson());
		json.writeFieldName("rightTableSource");
		json.writeRawValue(rightTableSource.toJson());
		json.writeStringField("leftTableKey", leftTableKey);
		json.writeStringField("rightTableKey", rightTableKey);
		json.writeStringField("joinType", joinType.getValue());
		json.writeEndObject();
		json.close();
		return writer.toString();
	}

	@Override
	public String toString() {
		// The parent's toString comes first, so the data source type appears alongside the join
		// fields.
		return "JoinTableDataSource [" + super.toString()
				+ ",leftTableSource=" + leftTableSource + ", rightTableSource="
				+ rightTableSource + ", leftTableKey=" + leftTableKey
				+ ", rightTableKey=" + rightTableKey + ", joinType=" + joinType
				+ "]";
	}
}
