package com.esri.core.renderer;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.SymbolHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * A renderer that assigns symbols based on the value of an attribute, such as
 * population.
 */
public class ClassBreaksRenderer extends BaseRenderer {

	public final static String TYPE = "classBreaks";

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by each break's maximum value, so lookup and iteration run in ascending order of
	 * maxima and two breaks can never share a maximum.
	 */
	TreeMap<Double, ClassBreak> classBreakInfos = new TreeMap<Double, ClassBreak>();
	Symbol defaultSymbol = null;
	String defaultLabel = null;
	String fieldName;
	NormalizationType normalizationType = NormalizationType.None;
	String normalizationField;
	double normalizationTotal;
	double minValue;

	public ClassBreaksRenderer() {
	}

	/**
	 * Adds a classBreak to the renderer, keyed by its maximum value.
	 * 
	 * @param cb
	 *            The class break to add.
	 * @return true if a class break with the same maximum value was already
	 *         present and has been replaced.
	 */
	public boolean addClassBreak(ClassBreak cb) {
		if (cb == null)
			return false;

		// Because the key is classMaxValue, a break whose maximum is already present replaces the
		// old break instead of sitting beside it.
		ClassBreak previous = classBreakInfos.put(cb.classMaxValue, cb);
		return previous != null;
	}

	/**
	 * Returns the class breaks in the renderer.
	 * 
	 * @return classBreakInfos Sorted map of class breaks
	 */
	public TreeMap<Double, ClassBreak> getClassBreakInfos() {
		// This is the live map, not a copy; changes made to it change what getSymbol picks.
		return classBreakInfos;
	}

	/**
	 * Returns the default description label.
	 * 
	 * @return defaultLabel
	 */
	public String getDefaultLabel() {
		return defaultLabel;
	}

	/**
	 * Returns the default symbol for a feature.
	 * 
	 * @return defaultSymbol
	 */
	public Symbol getDefaultSymbol() {
		return defaultSymbol;
	}

	/**
	 * Returns the name of the field used in the renderer.
	 * 
	 * @return fieldName
	 */
	public String getField() {
		return fieldName;
	}

	/**
	 * Returns the minimum value.
	 * 
	 * @return minValue
	 */
	public double getMinValue() {
		return minValue;
	}

	/**
	 * Returns the name of the field when the type is esriNormalizeByField. The
	 * renderer uses normalizationField to normalize the value of the attribute.
	 * 
	 * @return normalizationField
	 */
	public String getNormalizationField() {
		return normalizationField;
	}

	/**
	 * Returns the total used when the type is esriNormalizeByPercentOfTotal.
	 * The renderer uses normalizationTotal to normalize the value of the
	 * attribute.
	 * 
	 * @return normalizationTotal
	 */
	public double getNormalizationTotal() {
		return normalizationTotal;
	}

	/**
	 * Returns the normalization type.
	 * 
	 * @return normalizationType
	 */
	public NormalizationType getNormalizationType() {
		return normalizationType;
	}

	/**
	 * Returns the symbol used for the given feature.
	 * 
	 * @param graphic
	 *            The graphic to retrieve a symbol for.
	 * @return The associated symbol.
	 * @see #getSymbol(Feature)
	 */
	@Deprecated
	public Symbol getSymbol(Graphic graphic) {
		return getSymbol((Feature) graphic);
	}

	/**
	 * Removes a class break from the renderer.
	 * 
	 * @param cb
	 *            The class break to remove.
	 * @return true if the classBreak was removed.
	 */
	public boolean removeClassBreak(ClassBreak cb) {
		if (cb == null)
			return false;
		// Removal goes by maximum value alone, so whichever break holds that maximum is removed,
		// even when it is a different object from cb.
		ClassBreak removed = classBreakInfos.remove(Double.valueOf(cb.classMaxValue));
		return removed != null;
	}

	/**
	 * Assigns the specified class breaks. Assigning new class breaks replaces
	 * any existing class breaks.
	 * 
	 * @param classBreakInfos
	 *            The specified map of class breaks
	 */
	public void setClassBreakInfos(TreeMap<Double, ClassBreak> classBreakInfos) {
		// The map is kept by reference, so later changes made by the caller show up in this
		// renderer.
		this.classBreakInfos = classBreakInfos;
	}

	/**
	 * Sets the default description label.
	 * 
	 * @param defaultLabel
	 */
	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	/**
	 * Sets the default symbol.
	 * 
	 * @param defaultSymbol
	 */
	public void setDefaultSymbol(Symbol defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}

	/**
	 * Sets the name of the field used in the renderer.
	 * 
	 * @param fieldName
	 */
	public void setField(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Sets the minimum value.
	 * 
	 * @param minValue
	 */
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	/**
	 * Sets the name of the field when the type is esriNormalizeByField. The
	 * renderer uses normalizationField to normalize the value of the attribute.
	 * 
	 * @param normalizationField
	 */
	public void setNormalizationField(String normalizationField) {
		this.normalizationField = normalizationField;
	}

	/**
	 * Sets the total used when the type is
	 * NormalizationType.ByPercentOfTotal. The renderer uses normalizationTotal
	 * to normalize the value of the attribute.
	 * 
	 * @param normalizationTotal
	 */
	public void setNormalizationTotal(double normalizationTotal) {
		this.normalizationTotal = normalizationTotal;
	}

	/**
	 * Set the normalization type
	 * 
	 * @param normalizationType
	 */
	public void setNormalizationType(NormalizationType normalizationType) {
		this.normalizationType = normalizationType;
	}

	@Override
	protected void toJson(JsonGenerator writer) throws Exception {
		super.toJson(writer);

		writer.writeStringField("field", fieldName);

		if (normalizationType != NormalizationType.None) {
			writer.writeStringField("normalizationType",
					normalizationType.getValue());

			// Only the parameter belonging to the chosen type is written; the other one is left
			// out even if it has been set.
			if (normalizationType == NormalizationType.ByField)
				writer.writeStringField("normalizationField",
						normalizationField);
			else if (normalizationType == NormalizationType.ByPercentOfTotal)
				writer.writeNumberField("normalizationTotal", normalizationTotal);
		}

		if (defaultSymbol != null) {
			writer.writeFieldName("defaultSymbol");
			writer.writeRawValue(defaultSymbol.toJson());
		}

		// An empty label is treated like no label and omitted.
		if (defaultLabel != null && defaultLabel.length() > 0)
			writer.writeStringField("defaultLabel", defaultLabel);

		writer.writeNumberField("minValue", minValue);

		// values() runs in ascending key order, so breaks are written from lowest to highest
		// maximum.
		writer.writeFieldName("classBreakInfos");
		writer.writeStartArray();
		boolean first = true;
		for (ClassBreak cb : classBreakInfos.values()) {
			// writeRaw bypasses the generator's own separator handling, so commas between entries
			// have to be written by hand.
			if (first)
				first = false;
			else
				writer.writeRaw(",");
			
			writer.writeRaw(cb.toJson());
		}
		writer.writeEndArray();
	}

    public List<FeatureTemplate> toTemplates(Geometry.Type geometryType)
	{
    	// One template is returned whatever the number of breaks, with an empty attribute map.
    	List<FeatureTemplate> templates = new ArrayList<FeatureTemplate>();
    	FeatureTemplate.DRAWING_TOOL drawingTool = GeometryJsonUtils.drawingToolForType(geometryType);
    	templates.add(new FeatureTemplate(fieldName, TYPE, new HashMap<>(), drawingTool));
    	return templates;
	}
	
	
	@Override
	public Symbol getSymbol(Feature feature) {
		// The default symbol stands when the attribute is missing or cannot be parsed as a number.
		Symbol symbol = defaultSymbol;
		Object val = feature.getAttributeValue(fieldName);

		if (val != null) {

			try {
				// Numbers and numeric strings both parse here; anything else throws and leaves the
				// default symbol.
				double value = Double.parseDouble(val.toString());

				switch (getNormalizationType()) {
				case ByLog:
					// A value of 0 gives -Infinity, which falls into the lowest break; a negative
					// value gives NaN, which Double ordering places above every key.
					value = Math.log10(value);
					break;
				case ByField:
					// A non-numeric divisor also throws NumberFormatException, so such a feature
					// keeps the default symbol too.
					Object totalValObj = feature
							.getAttributeValue(getNormalizationField());
					// With the divisor attribute missing, the raw value is used undivided; a
					// divisor of 0 yields Infinity or NaN.
					if (totalValObj != null)
						value /= Double.parseDouble(totalValObj.toString());
					break;
				case ByPercentOfTotal:
					// For example, 25 with a total of 200 becomes 12.5.
					value = value / getNormalizationTotal() * 100;
					break;
				default:
				}

				Double mapKey = null;

				// the first class break whose maximum is not below the value
				SortedMap<Double, ClassBreak> values = classBreakInfos
						.tailMap(value);

				ClassBreak classBreak = null;
				// With maxima 10, 20 and 30, a value of 20 picks the break at 20 and 20.5 picks
				// the break at 30.
				if (values != null && !values.isEmpty()) {
					mapKey = values.firstKey();
					classBreak = classBreakInfos.get(mapKey);
				}

				symbol = classBreak != null ? classBreak.getSymbol() : defaultSymbol;
			} catch (NumberFormatException ex) {
				// non-numeric values keep the default symbol
			}

		}

		return symbol;
	}
	
    public ClassBreaksRenderer(JsonNode node) throws IOException {
        super(node);
        
        // super(node) runs first even for null input; a null node then leaves every field at its
        // default.
        if (node == null)
            return;
		
		JsonNode fieldNameNode = node.get("field");
        if(fieldNameNode != null && !fieldNameNode.isNull())
        	this.fieldName = fieldNameNode.getTextValue();

        // An unrecognized type string becomes None through fromString.
        JsonNode normTypeNode = node.get("normalizationType");
        if(normTypeNode != null && !normTypeNode.isNull())
        	this.normalizationType = NormalizationType.fromString(normTypeNode.getTextValue());

        JsonNode normalizationFieldNode = node.get("normalizationField");
        if(normalizationFieldNode != null && !normalizationFieldNode.isNull())
        	this.normalizationField  = normalizationFieldNode.getTextValue();

        JsonNode normTotalNode = node.get("normalizationTotal");
        if(normTotalNode != null && !normTotalNode.isNull())
        	this.normalizationTotal  = normTotalNode.getDoubleValue();

        JsonNode minValueNode = node.get("minValue");
        if(minValueNode != null && !minValueNode.isNull())
        	this.minValue  = minValueNode.getDoubleValue();
        
        JsonNode defSymbolNode = node.get("defaultSymbol");
        if(defSymbolNode != null && !defSymbolNode.isNull())
        	this.defaultSymbol  = SymbolHelper.parseSymbol(defSymbolNode);

        JsonNode breaksNode = node.get("classBreakInfos");
        
        if(breaksNode != null && !breaksNode.isNull() && breaksNode.isArray())
        {
        	for(JsonNode cbn : breaksNode)
        	{
        		ClassBreak cb = new ClassBreak(cbn);
        		// Entries sharing a maximum overwrite each other, so the last one in the array
        		// wins.
        		classBreakInfos.put(cb.classMaxValue, cb);
        	}
        }
	}
	
	@Override
	protected String getType() {
		return TYPE;
	}

}
