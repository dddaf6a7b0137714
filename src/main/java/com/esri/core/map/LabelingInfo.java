package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * The <i>LabelingInfo</i> class specifies how to draw a label for a feature in
 * a feature layer. Use this class to specify how features in the layer are
 * labeled.
 */
public class LabelingInfo implements Serializable {

	/**
	 * Key used for the where clause in toJson. fromJson matches the same literal.
	 */
	private static final String whereKey = "where";
	/**
	 * Text symbol that toJson writes when no symbol is set, so the output always carries a symbol
	 * object.
	 */
	private static final String defaultSymbolJson = "{\"type\":\"esriTS\",\"font\":{\"size\":14},\"color\":[0,0,255,255],\"xoffset\":0.0,\"yoffset\":0.0,\"width\":0.0,\"height\":0.0,\"angle\":0.0}";
	private static final long serialVersionUID = 1L;

	/**
	 * Expects the parser to be positioned on the object's START_OBJECT. Otherwise it returns null
	 * without consuming anything. On success the parser is left on the matching END_OBJECT. Fields
	 * absent from the input keep their defaults: null strings, placement and symbol, 0.0 scales,
	 * and false for useCodedValues.
	 */
	public static LabelingInfo fromJson(JsonParser jp) throws IOException {
		if (jp.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		LabelingInfo li = new LabelingInfo();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Moves from the field name to its value before the value is read.
			jp.nextToken();

			if ("labelPlacement".equals(name)) {
				// An unrecognized placement value gives null here rather than failing the parse.
				li.labelPlacement = LabelPlacement
						.getLabelPlacement(jp.getText());
			} else if ("labelExpression".equals(name)) {
				li.labelExpression = jp.getText();
			} else if ("useCodedValues".equals(name)) {
				// Only the text "true", in any letter case, gives true. Anything else gives false.
				li.useCodedValues = Boolean.parseBoolean(jp.getText());
			} else if ("symbol".equals(name)) {
				li.symbol = GeometryJsonUtils.readSymbol(jp);
			} else if ("minScale".equals(name)) {
				// Non-numeric text throws NumberFormatException and aborts the whole parse.
				li.minScale = Double.parseDouble(jp.getText());
			} else if ("maxScale".equals(name)) {
				li.maxScale = Double.parseDouble(jp.getText());
			} else if ("where".equals(name)) {
				li.where = jp.getText();
			} else {
				// skip unknown fields
				jp.skipChildren();
				continue;
			}
		}

		return li;
	}

	String labelExpression;
	LabelPlacement labelPlacement;
	double maxScale;
	double minScale;
	Symbol symbol;
	boolean useCodedValues;
	String where;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (LabelingInfo.class != obj.getClass()) {
			return false;
		}
		LabelingInfo other = (LabelingInfo) obj;
		if (labelExpression == null) {
			if (other.labelExpression != null) {
				return false;
			}
		} else if (!labelExpression.equals(other.labelExpression)) {
			return false;
		}
		if (labelPlacement == null) {
			if (other.labelPlacement != null) {
				return false;
			}
		} else if (!labelPlacement.equals(other.labelPlacement)) {
			return false;
		}
		// Scales compare by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ. hashCode
		// uses the same bits to stay consistent.
		if (Double.doubleToLongBits(maxScale) != Double
				.doubleToLongBits(other.maxScale)) {
			return false;
		}
		if (Double.doubleToLongBits(minScale) != Double
				.doubleToLongBits(other.minScale)) {
			return false;
		}
		if (symbol == null) {
			if (other.symbol != null) {
				return false;
			}
		} else if (!symbol.equals(other.symbol)) {
			return false;
		}
		if (useCodedValues != other.useCodedValues) {
			return false;
		}
		if (where == null) {
			if (other.where != null) {
				return false;
			}
		} else if (!where.equals(other.where)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the label expression string used to draw the labels.
	 * 
	 * @return The label expression used to draw the labels.
	 */
	public String getLabelExpression() {

		return labelExpression;
	}

	/**
	 * Gets the label placement for this object.
	 * 
	 * @return LabelPlacement
	 */
	public LabelPlacement getLabelPlacement() {
		return labelPlacement;
	}

	/**
	 * Gets the max scale at which the labels are drawn.
	 * 
	 * @return Max Scale
	 */
	public double getMaxScale() {
		return maxScale;
	}

	/**
	 * Gets the min scale for this object.
	 * 
	 * @return minimum scale.
	 */
	public double getMinScale() {
		return minScale;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Gets the where string used to determine which features the label rule is
	 * applied.
	 * 
	 * @return The where string used to determine which features the label
	 *         rule is applied.
	 */
	public String getWhere() {
		return where;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((labelExpression == null) ? 0 : labelExpression.hashCode());
		result = prime * result
				+ ((labelPlacement == null) ? 0 : labelPlacement.hashCode());
		long temp;
		temp = Double.doubleToLongBits(maxScale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(minScale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (useCodedValues ? 1231 : 1237);
		result = prime * result + ((where == null) ? 0 : where.hashCode());
		return result;
	}

	/**
	 * Returns true if coded value names instead of the values are part of the
	 * label.
	 * 
	 * */
	public boolean isUseCodedValues() {
		return this.useCodedValues;
	}

	/**
	 * Sets the labeling expression used to draw the labels.
	 * 
	 * @param labelExpression
	 *            The label expression.
	 */
	public void setLabelExpression(String labelExpression) {
		this.labelExpression = labelExpression;
	}

	/**
	 * Sets the label placement
	 * 
	 * @param labelPlacement
	 *            the label placement.
	 */
	public void setLabelPlacement(LabelPlacement labelPlacement) {
		this.labelPlacement = labelPlacement;
	}

	/**
	 * Sets the max scale at which the labels should be drawn.
	 * 
	 * @param scale
	 *            The max scale.
	 */
	public void setMaxScale(double scale) {
		this.maxScale = scale;
	}

	/**
	 * Sets the min scale at which the labels should be drawn.
	 * 
	 * @param scale
	 *            The min view scale.
	 */
	public void setMinScale(double scale) {
		this.minScale = scale;
	}

	/**
	 * Sets the symbol used for the labels.
	 * 
	 * @param TextSymbol
	 *            the label symbol.
	 */
	public void setSymbol(Symbol TextSymbol) {
		this.symbol = TextSymbol;
	}

	/**
	 * Sets to true if coded value names instead of the values will be part of
	 * the label.
	 */
	public void setUseCodedValues(boolean useCodedValues) {
		this.useCodedValues = useCodedValues;
	}

	/**
	 * Sets the where string to determine which features the label rule is
	 * applied.
	 * 
	 * @param where
	 *            The where string.
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * Generates a JSON string representation of the object
	 */
	public String toJson() throws Exception {
		java.io.StringWriter writer = new java.io.StringWriter();
		JsonGenerator json = GeometryJsonUtils.createGenerator(writer);
		json.writeStartObject();

		// Placement and expression are left out when null, so fromJson of this output leaves them
		// null too.
		if (labelPlacement != null)
			json.writeStringField("labelPlacement", labelPlacement.getValue());

		if (labelExpression != null)
			json.writeStringField("labelExpression", labelExpression);

		json.writeBooleanField("useCodedValues", useCodedValues);

		// A null symbol is replaced by defaultSymbolJson, so the output never shows that no symbol
		// was set.
		json.writeFieldName("symbol");
		if (symbol != null)
			json.writeRawValue(symbol.toJson());
		else
			json.writeRawValue(defaultSymbolJson);

		json.writeNumberField("minScale", minScale);
		json.writeNumberField("maxScale", maxScale);
		// The where clause is written even when null, unlike placement and expression.
		json.writeStringField(whereKey, where);

		json.writeEndObject();
		json.close();
		return writer.toString();
	}
}
