/*
 * Holds the description of a map or image service read from its JSON and answers queries about it.
 * fromJson walks one JSON object key by key and fills the package-private fields directly. It
 * hands nested values to the parsers of SpatialReference, LayerServiceInfo, Table, TileInfo,
 * TimeInfo and the geometry helpers, and turns an "error" key into an exception. The getters read
 * those fields, and some derive values: the initial extent is projected on demand, and the spatial
 * reference may fall back to the tile info. The url given at construction takes part in equals,
 * hashCode and that fallback.
 */
package com.esri.core.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.value.ServiceError;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.TimeInfo;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MapServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	String serviceDescription;

	String mapName;

	String description;

	String copyrightText;

	List<LayerServiceInfo> layers;

	List<Table> tables;

	SpatialReference spatialReference;

	boolean singleFusedMapCache;

	/**
	 * NaN stands for "no limit given"; it stays NaN when the key is missing or its JSON value is
	 * null.
	 */
	double minScale = Double.NaN;

	double maxScale = Double.NaN;

	TileInfo tileInfo;

	/**
	 * The envelope part of the "initialExtent" JSON, kept apart from its own spatial reference in
	 * the next field so getInitialExtent can project it later.
	 */
	Envelope initialExtent;

	SpatialReference initialExtentSpatialReference;

	/**
	 * Unlike initialExtent, this keeps geometry and spatial reference together; getFullExtent
	 * casts the geometry to Envelope.
	 */
	MapGeometry fullExtent;

	String units;

	String supportedImageFormatTypes;

	MapServiceCapabilities capabilities;

	/**
	 * Filled from the JSON key "maxRecordCount", so it stays 0 when the service omits that key.
	 */
	int maximumRecordCount;

	boolean hasVersionedData = false;

	TimeInfo timeInfo;

	boolean dynamicLayersSupported;

	boolean exportTilesAllowed = false;

	int maxExportTilesCount = 0;

	String url;

	/**
	 * Package-private, so instances come from fromJson or from other code in this package; the url
	 * is not read from the JSON.
	 */
	MapServiceInfo(String mapServerUrl) {
		this.url = mapServerUrl;
	}
	
	public static MapServiceInfo fromJson(JsonParser parser, String url)
			throws IOException, ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		// Returns null without consuming anything when GeometryJsonUtils.isStartObject rejects the
		// parser's current position.
		if (!GeometryJsonUtils.isStartObject(parser))
			return null;

		MapServiceInfo mapServer = new MapServiceInfo(url);

		// Each pass reads a field name and then advances once onto its value, so every branch
		// starts on the value token and must leave the parser on that value's last token for the
		// next nextToken call to land on the following name.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String currentName = parser.getCurrentName();
			parser.nextToken();

			if ("serviceDescription".equals(currentName)) {
				mapServer.serviceDescription = parser.getText();
			} else if ("mapName".equals(currentName)) {
				mapServer.mapName = parser.getText();
			} else if ("description".equals(currentName)) {
				mapServer.description = parser.getText();
			} else if ("copyrightText".equals(currentName)) {
				mapServer.copyrightText = parser.getText();
			} else if ("spatialReference".equals(currentName)) {
				SpatialReference sr = null;
				sr = SpatialReference.fromJson(parser);
				mapServer.spatialReference = sr;
			} else if ("singleFusedMapCache".equals(currentName)) {
				mapServer.singleFusedMapCache = parser.getBooleanValue();
			} else if ("units".equals(currentName)) {
				mapServer.units = parser.getText();
			} else if ("exportTilesAllowed".equals(currentName)) {
				mapServer.exportTilesAllowed = parser.getBooleanValue();
			} else if ("supportedImageFormatTypes".equals(currentName)) {
				mapServer.supportedImageFormatTypes = parser.getText();
			} else if ("fullExtent".equals(currentName)) {
				MapGeometry fullExtent = GeometryJsonUtils
						.readMapGeometry(parser);
				mapServer.fullExtent = fullExtent;
			} else if ("initialExtent".equals(currentName)) {
				// A null result leaves both initialExtent and its spatial reference unset;
				// otherwise the geometry is cast to Envelope.
				MapGeometry initialExtent = GeometryJsonUtils
						.readMapGeometry(parser);
				if (initialExtent != null) {
					mapServer.initialExtent = (Envelope) initialExtent
							.getGeometry();
					mapServer.initialExtentSpatialReference = initialExtent
							.getSpatialReference();
				}
			} else if ("layers".equals(currentName)) {
				JsonToken currentToken = parser.getCurrentToken();
				// A non-array value (for example null) leaves the list null rather than empty; an
				// empty array gives an empty list.
				if (currentToken == JsonToken.START_ARRAY) {
					mapServer.layers = new ArrayList<LayerServiceInfo>();
					// Each nextToken moves onto the start of the next element, which
					// LayerServiceInfo.fromJson reads up to its end; the loop stops on the closing
					// bracket.
					for (; parser.nextToken() != JsonToken.END_ARRAY;) {
						LayerServiceInfo layer = LayerServiceInfo
								.fromJson(parser);
						mapServer.layers.add(layer);
					}
				}
			} else if ("tables".equals(currentName)) {
				JsonToken currentToken = parser.getCurrentToken();
				if (currentToken == JsonToken.START_ARRAY) {
					mapServer.tables = new ArrayList<Table>();
					for (; parser.nextToken() != JsonToken.END_ARRAY;) {
						Table table = Table.fromJson(parser);
						mapServer.tables.add(table);
					}
				}
			} else if ("tileInfo".equals(currentName)) {
				mapServer.tileInfo = TileInfo.fromJson(parser);
			} else if ("capabilities".equals(currentName)) {
				// The capabilities arrive as a single text value that MapServiceCapabilities is
				// built from.
				mapServer.capabilities = new MapServiceCapabilities(parser
						.getText());
			} else if ("maxRecordCount".equals(currentName)) {
				mapServer.maximumRecordCount = parser.getIntValue();
			} else if ("maxExportTilesCount".equals(currentName)) {
				mapServer.maxExportTilesCount = parser.getIntValue();
			} else if ("supportsDynamicLayers".equals(currentName)) {
				mapServer.dynamicLayersSupported = parser.getBooleanValue();
			} else if ("timeInfo".equals(currentName)) {
				mapServer.timeInfo = TimeInfo.fromJson(parser);
			} else if ("minScale".equals(currentName)) {
				final JsonToken currentToken = parser.getCurrentToken();
				// A JSON null keeps the NaN default instead of calling getDoubleValue on it.
				if (currentToken != JsonToken.VALUE_NULL) {
					mapServer.minScale = parser.getDoubleValue();
				}
			} else if ("maxScale".equals(currentName)) {
				final JsonToken currentToken = parser.getCurrentToken();
				if (currentToken != JsonToken.VALUE_NULL) {
					mapServer.maxScale = parser.getDoubleValue();
				}
			} else if ("hasVersionedData".equals(currentName)) {
				mapServer.hasVersionedData = parser.getBooleanValue();
			} else if ("error".equals(currentName)) {
				// A service error reply ends parsing at once; the partly filled object is
				// discarded and the error code and details text go into the EsriServiceException.
				ServiceError error = ServiceError.parse(parser);
				throw new EsriServiceException(error.getCode(),
						error.getDetailsText());
			} else {
				// Unknown keys are skipped whole, including nested objects or arrays, so the loop
				// stays aligned on field names.
				parser.skipChildren();
			}

		}
		return mapServer;
	}
	
	void setUrl(String url){
		this.url = url;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses exact class equality, so an instance of any subclass never equals a MapServiceInfo.
		if (MapServiceInfo.class != obj.getClass())
			return false;
		MapServiceInfo other = (MapServiceInfo) obj;
		// Fields not compared here include capabilities, minScale, maxScale,
		// initialExtentSpatialReference, maximumRecordCount, hasVersionedData and
		// dynamicLayersSupported, so two infos differing only in those are equal.
		if (copyrightText == null) {
			if (other.copyrightText != null)
				return false;
		} else if (!copyrightText.equals(other.copyrightText))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (fullExtent == null) {
			if (other.fullExtent != null)
				return false;
		} else if (!fullExtent.equals(other.fullExtent))
			return false;
		if (initialExtent == null) {
			if (other.initialExtent != null)
				return false;
		} else if (!initialExtent.equals(other.initialExtent))
			return false;
		if (layers == null) {
			if (other.layers != null)
				return false;
		} else if (!layers.equals(other.layers))
			return false;
		if (mapName == null) {
			if (other.mapName != null)
				return false;
		} else if (!mapName.equals(other.mapName))
			return false;
		if (serviceDescription == null) {
			if (other.serviceDescription != null)
				return false;
		} else if (!serviceDescription.equals(other.serviceDescription))
			return false;
		if (singleFusedMapCache != other.singleFusedMapCache)
			return false;
		if (spatialReference == null) {
			if (other.spatialReference != null)
				return false;
		} else if (!spatialReference.equals(other.spatialReference))
			return false;
		if (supportedImageFormatTypes == null) {
			if (other.supportedImageFormatTypes != null)
				return false;
		} else if (!supportedImageFormatTypes
				.equals(other.supportedImageFormatTypes))
			return false;
		if (tables == null) {
			if (other.tables != null)
				return false;
		} else if (!tables.equals(other.tables))
			return false;
		if (tileInfo == null) {
			if (other.tileInfo != null)
				return false;
		} else if (!tileInfo.equals(other.tileInfo))
			return false;
		if (units == null) {
			if (other.units != null)
				return false;
		} else if (!units.equals(other.units))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (timeInfo == null) {
			if (other.timeInfo != null)
				return false;
		} else {
			if (!timeInfo.equals(other.timeInfo))
				return false;
		}
		if (this.exportTilesAllowed != other.exportTilesAllowed)
			return false;
		if (this.maxExportTilesCount != other.maxExportTilesCount)
			return false;
		return true;
	}

	public MapServiceCapabilities getCapabilities() {
		return capabilities;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public String getDescription() {
		return description;
	}

	public Envelope getFullExtent() {
		// Returns null when the JSON had no usable full extent.
		return fullExtent == null ? null : (Envelope) fullExtent.getGeometry();
	}

	public Envelope getInitialExtent() {
		Envelope initial = initialExtent;
		// Null or empty extents are returned as stored, without projection.
		if (initial != null && !initial.isEmpty()) {
			if (this.spatialReference != null) {
				// When the initial extent carries no spatial reference of its own, it is returned
				// unprojected.
				if (initialExtentSpatialReference != null
						&& !GeometryJsonUtils.isSameSpatialReference(
								spatialReference, initialExtentSpatialReference)) {
					// project the initial extent to the service's spatial
					// reference
					initial = (Envelope) GeometryEngine.project(initialExtent,
							initialExtentSpatialReference, spatialReference);
				}
			} else {
				// With no service spatial reference, the full extent's spatial reference becomes
				// the target; if either side lacks one, the stored envelope is returned.
				if (fullExtent != null
						&& fullExtent.getSpatialReference() != null
						&& initialExtentSpatialReference != null
						&& !GeometryJsonUtils.isSameSpatialReference(fullExtent
								.getSpatialReference(),
								initialExtentSpatialReference)) {
					// project to full extent spatial reference
					initial = (Envelope) GeometryEngine.project(initialExtent,
							initialExtentSpatialReference, fullExtent
									.getSpatialReference());
				}
			}
		}

		return initial;
	}

	public SpatialReference getInitialExtentSpatialReference() {
		// Falls back to the service spatial reference when the initial extent had none.
		return initialExtentSpatialReference != null ? initialExtentSpatialReference
				: spatialReference;
	}

	public String getMapName() {
		return mapName;
	}

	public LayerServiceInfo[] getMapServiceLayerInfos() {
		// Builds a new array from the list on each call, so changing the array does not change
		// this object; null when no layers array was parsed.
		return layers == null ? null : layers.toArray(new LayerServiceInfo[0]);
	}

	public int getMaxExportTilesCount() {
		return maxExportTilesCount;
	}

	public double getMaxScale() {
		return maxScale;
	}

	public int getMaximumRecordCount() {
		return maximumRecordCount;
	}

	public double getMinScale() {
		return minScale;
	}

	public String getServiceDescription() {
		return serviceDescription;
	}

	public SpatialReference getSpatialReference() {
		if (spatialReference == null && this.tileInfo != null) {
			// image services fall back to the tile info's spatial reference
			if (url.toLowerCase().endsWith("imageserver")) {
				return tileInfo.getSpatialReference();
			}
		}
		return spatialReference;
	}

	public String getSupportedImageFormatTypes() {
		return supportedImageFormatTypes;
	}

	public Table[] getTables() {
		// Like getMapServiceLayerInfos, returns a new array each call, or null when no tables
		// array was parsed.
		return tables == null ? null : tables.toArray(new Table[0]);
	}

	public TileInfo getTileInfo() {
		return tileInfo;
	}

	public TimeInfo getTimeInfo() {
		return timeInfo;
	}

	public String getUnits() {
		return units;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasVersionedData() {
		return hasVersionedData;
	}

	@Override
	public int hashCode() {
		// Combines only fields that equals also compares, so equal objects always hash alike even
		// though exportTilesAllowed and maxExportTilesCount are left out.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((copyrightText == null) ? 0 : copyrightText.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((fullExtent == null) ? 0 : fullExtent.hashCode());
		result = prime * result
				+ ((initialExtent == null) ? 0 : initialExtent.hashCode());
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		result = prime * result + ((mapName == null) ? 0 : mapName.hashCode());
		result = prime
				* result
				+ ((serviceDescription == null) ? 0 : serviceDescription
						.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (singleFusedMapCache ? 1231 : 1237);
		result = prime * result
				+ ((spatialReference == null) ? 0 : spatialReference.hashCode());
		result = prime
				* result
				+ ((supportedImageFormatTypes == null) ? 0
						: supportedImageFormatTypes.hashCode());
		result = prime * result + ((tables == null) ? 0 : tables.hashCode());
		result = prime * result
				+ ((tileInfo == null) ? 0 : tileInfo.hashCode());
		result = prime * result + ((units == null) ? 0 : units.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result
				+ ((timeInfo == null) ? 0 : timeInfo.hashCode());
		return result;
	}

	public boolean isDynamicLayersSupported() {
		return this.dynamicLayersSupported;
	}

	public boolean isExportTilesAllowed() {
		return exportTilesAllowed;
	}

	public boolean isSingleFusedMapCache() {
		return singleFusedMapCache;
	}

	public void setHasVersionedData(boolean hasVersionedData) {
		this.hasVersionedData = hasVersionedData;
	}

	public void setInitialExtentSpatialReference(
			SpatialReference initialExtentSpatialReference) {
		this.initialExtentSpatialReference = initialExtentSpatialReference;
	}



	@Override
	public String toString() {
		// Uses the label "MapServer" and prints only part of the state, leaving out, among others,
		// capabilities, the scales and the url.
		return "MapServer [serviceDescription=" + serviceDescription
				+ ", mapName=" + mapName + ", description=" + description
				+ ", copyrightText=" + copyrightText + ", layers="
				+ Arrays.toString(getMapServiceLayerInfos()) + ", tables="
				+ Arrays.toString(getTables()) + ", spatialReference="
				+ spatialReference + ", singleFusedMapCache="
				+ singleFusedMapCache + ", tileInfo=" + tileInfo
				+ ", initialExtent=" + initialExtent + ", fullExtent="
				+ fullExtent + ", units=" + units
				+ ", supportedImageFormatTypes=" + supportedImageFormatTypes
				+ ", timeInfo=" + timeInfo + ",exportTilesAllowed="
				+ exportTilesAllowed +",maxExportTilesCount="
				+ maxExportTilesCount +  "]";
	}
}
