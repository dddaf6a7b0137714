package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.renderer.Renderer;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Contains rendering information associated with each layer or sublayer. This
 * information may also include rendering information associated with its
 * sublayers.
 * <p>
 * A DrawingInfo object contains the following members:
 * <ul>
 * <li>labelingInfo - one or more LabelingInfo objects (mainly for feature
 * layers).</li>
 * <li>renderer - the layer's Renderer information.</li>
 * <li>scaleSymbols - indicates whether the symbols of an object (point,
 * polygon, or polyline) change on scale.</li>
 * <li>showLabels - indicates whether to show labels for features in
 * dynamic/tiled layers.</li>
 * <li>transparency - indicates the uniform transparency value for a dynamic or
 * tiled layer.</li>
 * </ul>
 * 
 */
public class DrawingInfo implements Serializable {

	private static final String SHOW_LABELS_KEY = "showLabels";
	private static final String SCALE_SYMBOLS_KEY = "scaleSymbols";
	private static final String LABELING_INFO_KEY = "labelingInfo";
	private static final String TRANSPARENCY_KEY = "transparency";
	private static final String RENDERER_KEY = "renderer";
	private static final long serialVersionUID = 1L;

	LabelingInfo[] labelingInfo;
	Renderer renderer;
	boolean scaleSymbols;
	boolean showLabels;
	/**
	 * Written to JSON as a plain integer. A missing key leaves it at 0.
	 */
	int transparency;

	public DrawingInfo() {
	}

	public DrawingInfo(Renderer renderer, int transparency) {
		this.renderer = renderer;
		this.transparency = transparency;
	}

	/**
	 * Reads a DrawingInfo from the given parser.
	 * 
	 * @param jp
	 *            a parser positioned at the start of a JSON object
	 * @return the drawing info, or null if the parser is not at the start of
	 *         an object.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static DrawingInfo fromJson(JsonParser jp) throws IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		DrawingInfo result = null;

		JsonToken currentToken = jp.getCurrentToken();
		// Any token other than an object start yields null, and the parser is left where it was.
		if (currentToken == JsonToken.START_OBJECT) {
			// ok
		} else {
			return result;
		}

		result = new DrawingInfo();

		while (true) {
			JsonToken token = jp.nextToken();
			if (token == JsonToken.END_OBJECT)
				break;

			String name = jp.getCurrentName();
			jp.nextToken();

			if (RENDERER_KEY.equals(name)) {
				result.renderer = GeometryJsonUtils.readFeatureRenderer(jp);
			} else if (TRANSPARENCY_KEY.equals(name)) {
				// The value is read as text and parsed as an int, so a fractional value such as
				// "50.5" throws NumberFormatException.
				result.transparency = Integer.parseInt(jp.getText());
			} else if (LABELING_INFO_KEY.equals(name)) {
				ArrayList<LabelingInfo> list = new ArrayList<LabelingInfo>();

				// If the value is not an array, labelingInfo becomes an empty array rather than
				// null.
				if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
					while (true) {
						JsonToken t = jp.nextToken();
						if (t == JsonToken.END_ARRAY)
							break;

						// Each element is parsed with the parser on its own first token. Null
						// results from LabelingInfo.fromJson are still added to the list.
						LabelingInfo li = LabelingInfo.fromJson(jp);
						list.add(li);
					}
				}

				result.labelingInfo = list.toArray(new LabelingInfo[] {});
			} else if (SCALE_SYMBOLS_KEY.equals(name)) {
				result.scaleSymbols = jp.getBooleanValue();
			} else if (SHOW_LABELS_KEY.equals(name)) {
				result.showLabels = jp.getBooleanValue();
			} else {
				// Unknown keys are skipped whole, nested content included, so the next token read
				// is a field name.
				jp.skipChildren();
			}
		}

		return result;
	}

	/**
	 * Returns one or more LabelingInfo objects (mainly for feature layers).
	 * 
	 * @return an array of LabelingInfo objects.
	 */
	public LabelingInfo[] getLabelingInfo() {
		return labelingInfo;
	}

	/**
	 * Returns the layer's Renderer information.
	 * 
	 * @return a Renderer object.
	 */
	public Renderer getRenderer() {
		return renderer;
	}

	/**
	 * Indicates whether the symbols of an object (point, polygon, or polyline)
	 * change on scale.
	 * 
	 * @return true if symbols change on scale; otherwise false.
	 */
	public boolean getScaleSymbols() {
		return scaleSymbols;
	}

	/**
	 * Indicates whether to show labels for features in dynamic/tiled layers.
	 * 
	 * @return true if labels are shown for features in dynamic/tiled layers;
	 *         otherwise false.
	 */
	public boolean getShowLabels() {
		return showLabels;
	}

	/**
	 * Indicates the uniform transparency value for a dynamic or tiled layer.
	 * 
	 * @return the transparency value for a dynamic or tiled layer.
	 */
	public int getTransparency() {
		return transparency;
	}

	/**
	 * Sets one or more LabelingInfo objects (mainly for feature layers).
	 * 
	 * @param labelingInfo
	 *            the LabelingInfo objects
	 */
	public void setLabelingInfo(LabelingInfo[] labelingInfo) {
		this.labelingInfo = labelingInfo;
	}

	/**
	 * Sets the layer's Renderer information.
	 * 
	 * @param renderer
	 */
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Sets whether the symbols of an object (point, polygon, or polyline)
	 * change on scale.
	 * 
	 * @param scaleSymbols
	 */
	public void setScaleSymbols(boolean scaleSymbols) {
		this.scaleSymbols = scaleSymbols;
	}

	/**
	 * Sets whether to show labels for features in dynamic/tiled layers.
	 * 
	 * @param showLabels
	 */
	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	/**
	 * Sets the uniform transparency value for a dynamic or tiled layer.
	 * 
	 * @param transparency
	 */
	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}
	
	/**
	 * Exports the <code>DrawingInfo</code> to JSON format
	 * @return the <code>DrawingInfo</code> in JSON format.
	 */
	public String toJson() throws Exception {
		StringWriter writer = new StringWriter();
		JsonGenerator jg = GeometryJsonUtils.createGenerator(writer);

		jg.writeStartObject();

		// The renderer and labeling infos are written only when set. Transparency, scaleSymbols
		// and showLabels are always written, using their defaults when unset.
		if (renderer != null) {
			jg.writeFieldName("renderer");
			// The renderer's own JSON text is inserted verbatim as the field value.
			jg.writeRawValue(renderer.toJson());
		}

		jg.writeNumberField("transparency", transparency);
		jg.writeBooleanField("scaleSymbols", scaleSymbols);
		jg.writeBooleanField("showLabels", showLabels);
		if (labelingInfo != null) {
			jg.writeFieldName("labelingInfo");
			jg.writeStartArray();

			for (LabelingInfo li : labelingInfo) {
				// Each element's JSON is inserted unchanged; a null element here throws
				// NullPointerException.
				jg.writeRawValue(li.toJson());
			}

			jg.writeEndArray();
		}

		jg.writeEndObject();
		jg.close();

		return writer.toString();
	}


	@Override
	public String toString() {
		return "DrawingInfo [renderer=" + renderer + ", transparency="
				+ transparency + ", labelingInfos="
				+ (labelingInfo != null ? Arrays.asList(labelingInfo).subList(0, Math.min(labelingInfo.length, 5)) : null)
				+ ", scaleSymbols=" + scaleSymbols + ", showLabels="
				+ showLabels + "]";
	}

}
