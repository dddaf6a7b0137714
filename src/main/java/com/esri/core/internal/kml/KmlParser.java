/*
 * Reads a JSON description of a KML document into folders, feature infos, network links, ground
 * overlays, a look-at extent and a version string. Features from each featureCollection layer
 * become graphics in an ArcGISFeatureLayer, which is created when the layer's first non-null
 * graphic is read. Each feature's id attribute is mapped to the graphic id that addGraphic
 * returns, and these maps are grouped by geometry type. New layers, ground overlays and network
 * links are handed to the callback as soon as they are built, so a caller can use them before
 * parsing ends. All methods advance one shared Jackson stream, and each branch must consume
 * exactly its own value so the enclosing loop stays on field names.
 */
package com.esri.core.internal.kml;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.value.KMLFeatureInfo;
import com.esri.core.internal.value.KMLFolder;
import com.esri.core.internal.value.KMLGroundOverlay;
import com.esri.core.internal.value.KMLNetworkLink;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

public class KmlParser {

	// KmlFolders
	List<KMLFolder> folders = null;
	// Graphic ids per geometry type, keyed by each feature's "id" attribute.
	Map<Geometry.Type, Map<Integer, Integer>> graphicIndexes = null;

	/**
	 * Null until a featureInfos array is read; it stays null when the field is absent.
	 */
	List<KMLFeatureInfo> featureInfos = null;

	// The collection of network links.
	List<KMLNetworkLink> networkLinks = null;

	/**
	 * Null unless a groundOverlays array is present.
	 */
	List<KMLGroundOverlay> groundOverlays = null;

	// The extent of the KML.
	Envelope lookAtExtent = null;

	/**
	 * Set only from a spatialReference field inside lookAtExtent; otherwise it stays null.
	 */
	SpatialReference lookAtSpatialReference = null;

	// String representing the version of KML
	String kmlVersion = null;

	/**
	 * Package-private, so instances come from parse. graphicIndexes starts as an empty map rather
	 * than null because parseLayer puts into it directly.
	 */
	KmlParser() {
		folders = null;
		graphicIndexes = new HashMap<Geometry.Type, Map<Integer, Integer>>();
	}

	public List<KMLFolder> getFolders() {
		return folders;
	}

	public Map<Geometry.Type, Map<Integer, Integer>> getGraphicIndexes() {
		return graphicIndexes;
	}

	public List<KMLFeatureInfo> getFeatureInfos() {
		return featureInfos;
	}

	public Envelope getLookAtExtent() {
		return lookAtExtent;
	}

	public SpatialReference getLookAtSpatialReference() {
		return lookAtSpatialReference;
	}

	/**
	 * Returns null when GeometryJsonUtils.isStartObject rejects the parser's position. The ground
	 * overlay and network link branches call the callback without a null check, so a listener is
	 * needed when those fields occur.
	 */
	public static KmlParser parse(JsonParser jasonParser, CallbackListener<Object> callback) throws IOException {
		if (!GeometryJsonUtils.isStartObject(jasonParser))
			return null;

		KmlParser kmlParser = new KmlParser();

		while (jasonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jasonParser.getCurrentName();
			// Moves from the field name onto its value, so every branch below begins on the value
			// token.
			jasonParser.nextToken();
			if ("featureCollection".equals(fieldName)) {
				parseFeatureCollection(jasonParser, kmlParser.graphicIndexes, callback);
			} else if ("featureInfos".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					kmlParser.featureInfos = new ArrayList<KMLFeatureInfo>();
					while (jasonParser.nextToken() != JsonToken.END_ARRAY) {
						KMLFeatureInfo featureInfo = KMLFeatureInfo.parse(jasonParser);
						kmlParser.featureInfos.add(featureInfo);
					}
				}
			} else if ("folders".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					kmlParser.folders = new ArrayList<KMLFolder>();
					while (jasonParser.nextToken() != JsonToken.END_ARRAY) {
						KMLFolder folder = KMLFolder.parse(jasonParser);
						kmlParser.folders.add(folder);
					}
				} else {
					jasonParser.skipChildren();
				}
			} else if ("groundOverlays".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					kmlParser.groundOverlays = new ArrayList<KMLGroundOverlay>();
					while (jasonParser.nextToken() != JsonToken.END_ARRAY) {
						KMLGroundOverlay groundOverlay = KMLGroundOverlay.parse(jasonParser);
						kmlParser.groundOverlays.add(groundOverlay);
						// Each overlay reaches the listener as soon as it is parsed, before the
						// rest of the document.
						callback.onCallback(groundOverlay);
					}
				} else {
					jasonParser.skipChildren();
				}
			} else if ("screenOverlays".equals(fieldName)) {
				// Screen overlays are not supported, so the whole value is skipped.
				jasonParser.skipChildren();
			} else if ("networkLinks".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					kmlParser.networkLinks = new ArrayList<KMLNetworkLink>();
					while (jasonParser.nextToken() != JsonToken.END_ARRAY) {
						KMLNetworkLink link = KMLNetworkLink.parse(jasonParser);
						kmlParser.networkLinks.add(link);
						callback.onCallback(link);
					}
				} else {
					jasonParser.skipChildren();
				}
			} else if ("lookAtExtent".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_OBJECT) {
					// Bounds missing from the JSON stay NaN in the envelope. For example,
					// {"xmin":1,"ymin":2,"xmax":3,"ymax":4} gives Envelope(1, 2, 3, 4).
					double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;
					while (jasonParser.nextToken() != JsonToken.END_OBJECT) {
						fieldName = jasonParser.getCurrentName();
						jasonParser.nextToken();

						if ("spatialReference".equals(fieldName)) {
							kmlParser.lookAtSpatialReference = SpatialReference.fromJson(jasonParser);
						} else if ("xmax".equals(fieldName)) {
							xmax = jasonParser.getDoubleValue();
						} else if ("xmin".equals(fieldName)) {
							xmin = jasonParser.getDoubleValue();
						} else if ("ymax".equals(fieldName)) {
							ymax = jasonParser.getDoubleValue();
						} else if ("ymin".equals(fieldName)) {
							ymin = jasonParser.getDoubleValue();
						} else {
							jasonParser.skipChildren();
						}
					}
					kmlParser.lookAtExtent = new Envelope(xmin, ymin, xmax, ymax);
				} else {
					jasonParser.skipChildren();
				}
			} else if ("kmlVersion".equals(fieldName)) {
				// Reads the value as text whatever its JSON type.
				kmlParser.kmlVersion = jasonParser.getText();
			} else {
				// unrecognized
				jasonParser.skipChildren();
			}
		}
		return kmlParser;
	}

	/**
	 * Only "layers" is read. Every other field is skipped whole.
	 */
	private static void parseFeatureCollection(JsonParser jasonParser, Map<Geometry.Type, Map<Integer, Integer>> indexes,
			CallbackListener<Object> callback) throws IOException {
		// Only the indexes map and the callback receive results; nothing is returned.
		if (!GeometryJsonUtils.isStartObject(jasonParser))
			return;

		while (jasonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jasonParser.getCurrentName();
			jasonParser.nextToken();
			if ("layers".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_ARRAY) {
					while (jasonParser.nextToken() != JsonToken.END_ARRAY) {
						parseLayer(jasonParser, indexes, callback);
					}
				} else {
					jasonParser.skipChildren();
				}
			} else {
				jasonParser.skipChildren();
			}
		}
	}

	/**
	 * Field order matters here. layerDefinition must come before featureSet, or the layer is built
	 * with null JSON. popupInfo is applied only if the layer already exists, that is, after
	 * features that yielded a graphic.
	 */
	private static void parseLayer(JsonParser jasonParser, Map<Geometry.Type, Map<Integer, Integer>> indexes,
			CallbackListener<Object> callback) throws IOException {
		if (jasonParser == null || jasonParser.getCurrentToken() != JsonToken.START_OBJECT){
			return;
		}
		ArcGISFeatureLayer layer = null;
		Map<Integer, Integer> graphicsIndexes = null;
		String layerJson = null;
		while (jasonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jasonParser.getCurrentName();
			jasonParser.nextToken();
			if ("popupInfo".equals(fieldName)) {
				ArcGISPopupInfo info = new ArcGISPopupInfo(PopupInfo.fromJson(jasonParser));
				info.setWebMapFeatureCollection(true);
				// The popup info is registered under sublayer key 0 as the only entry.
				Map<Integer, ArcGISPopupInfo> infos = new HashMap<Integer, ArcGISPopupInfo>();
				infos.put(0, info);
				if (layer != null) {
					layer.setPopupInfos(infos);
				}
			} else if ("featureSet".equals(fieldName)) {
				if (jasonParser.getCurrentToken() == JsonToken.START_OBJECT) {
					// Stays null until a geometryType field is read. Because the put happens after
					// the featureSet loop, geometryType may come before or after features.
					Geometry.Type geometryType = null;
					 while(jasonParser.nextToken() != JsonToken.END_OBJECT){
						String featureSetValueName = jasonParser.getCurrentName();
						jasonParser.nextToken();
						if("features".equals(featureSetValueName)){
							if (jasonParser.getCurrentToken() == JsonToken.START_ARRAY) {
							    while (jasonParser.nextToken() != JsonToken.END_ARRAY) {
									Graphic graphic = Graphic.fromJson(jasonParser);
									if(graphic != null){
										if (layer == null) {
											// The layer is created lazily on the first non-null
											// graphic, so a featureSet without graphics creates no
											// layer and no callback.
											layer = new ArcGISFeatureLayer(layerJson, null, null, null, true);
											graphicsIndexes = new HashMap<Integer, Integer>();
											if(callback != null) {
											    callback.onCallback(layer );
											}
										}
										// A missing id gives a null key, and a repeated id keeps
										// only the last graphic id. An id attribute that is not an
										// Integer throws ClassCastException.
										graphicsIndexes.put((Integer) graphic.getAttributeValue("id"), layer.addGraphic(graphic));
									}
								}
							}
						}  else if("geometryType".equals(featureSetValueName)){
							geometryType = GeometryJsonUtils.geometryTypeFromName(jasonParser.getText());
						} else {
							jasonParser.skipChildren();
						}
					}
					 // If no graphic was read, graphicsIndexes is null and null is stored. A later
					 // layer with the same geometry type replaces this entry.
					 indexes.put(geometryType, graphicsIndexes);
				} else {
					jasonParser.skipChildren();
				}
			}else if("layerDefinition".equals(fieldName)){
				// readTree consumes the whole layerDefinition value and turns it back into a JSON
				// string for the layer constructor.
				layerJson = (new ObjectMapper().readTree(jasonParser)).toString();
			}else {
				jasonParser.skipChildren();
			}
		}
	} 

}
