package com.esri.core.ags;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.EditorTrackingInfo;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Contains information about a Feature Service resource
 * 
 * 
 */

public class FeatureServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/*
	 * These fields contain generic service information
	 */
	String serviceDescription;
	String description;
	String copyrightText;
	String units;
	String url;
	/**
	 * Kept whole with its spatial reference, while the initial extent is split into an envelope
	 * and a separate reference.
	 */
	MapGeometry fullExtent;
	Envelope initialExtent;
	SpatialReference initialSpatialReference;
	List<LayerServiceInfo> layerInfos;
	List<Table> tables;
	FeatureServiceCapabilities capabilities;
	/**
	 * Stays 0 when the response omits the key; the other primitive fields likewise keep their Java
	 * defaults.
	 */
	int maxRecordCount;
	private String version;
	private boolean disconnectedEditingSupported;
	boolean versionedData = false;
	private boolean staticData;
	private String supportedQueryFormats;
	private boolean allowGeometryUpdates;
	private boolean syncEnabled;
	private double defaultZ;
	private boolean zDefaultEnabled;
	private SyncCapabilities syncCapabilities;
	private EditorTrackingInfo editorTrackingInfo;
	SpatialReference spatialReference;

	/**
	 * Only the url is set; everything else keeps its default until fromJson fills it.
	 */
	FeatureServiceInfo(String url) {
		this.url = url;
	}

	/**
	 * Creates a FeatureServiceInfo object from a JSON representation.
	 * 
	 * @param jr
	 *            The JsonParser which is used to parse through the JSON
	 *            response
	 * @param url
	 *            The url of the Feature Service
	 * 
	 * @return FeatureServiceInfo object representing a FeatureServiceInfo which
	 *         can be found on a server
	 */
	public static FeatureServiceInfo fromJson(JsonParser jr, String url)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		// The parser must sit on the opening brace of the service object; otherwise nothing is
		// consumed and null is returned.
		if (jr.getCurrentToken() != JsonToken.START_OBJECT) {
			return null;
		}

		FeatureServiceInfo fsInfo = new FeatureServiceInfo(url);
		// Each branch must leave the parser on the last token of its value, so the next call lands
		// on the following field name or the closing brace.
		while (jr.nextToken() != JsonToken.END_OBJECT) {
			String varName = jr.getCurrentName();
			// Steps from the field name to its value, which the branch below reads.
			jr.nextToken();
			if ("currentVersion".equals(varName)) {
				fsInfo.version = jr.getText();
			} else if ("serviceDescription".equals(varName)) {
				fsInfo.serviceDescription = jr.getText();
			} else if ("description".equals(varName)) {
				fsInfo.description = jr.getText();
			} else if ("copyrightText".equals(varName)) {
				fsInfo.copyrightText = jr.getText();
			} else if ("spatialReference".equals(varName)) {
				// This service-level reference is the projection target used by getInitialExtent.
				fsInfo.spatialReference = SpatialReference.fromJson(jr);
			} else if ("units".equals(varName)) {
				fsInfo.units = jr.getText();
			} else if ("supportedQueryFormats".equals(varName)) {
				fsInfo.supportedQueryFormats = jr.getText();
			} else if ("fullExtent".equals(varName)) {
				fsInfo.fullExtent = GeometryJsonUtils.readMapGeometry(jr);
			} else if ("initialExtent".equals(varName)) {
				// The cast assumes the geometry is an envelope; any other type throws
				// ClassCastException.
				MapGeometry mge = GeometryJsonUtils.readMapGeometry(jr);
				if (mge != null) {
					fsInfo.initialExtent = (Envelope) mge.getGeometry();
					fsInfo.initialSpatialReference = mge.getSpatialReference();
				}
			} else if ("layers".equals(varName)) {
				// A non-array value leaves layerInfos null, and getLayerIds then returns an empty
				// array.
				if (jr.getCurrentToken() == JsonToken.START_ARRAY) {
					fsInfo.layerInfos = new ArrayList<LayerServiceInfo>();
					// Each element is handed over positioned on its own opening token; list order
					// follows the response.
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						fsInfo.layerInfos
								.add(LayerServiceInfo.fromJson(jr));
					}
				}
			} else if ("tables".equals(varName)) {
				if (jr.getCurrentToken() == JsonToken.START_ARRAY) {
					fsInfo.tables = new ArrayList<Table>();
					while (jr.nextToken() != JsonToken.END_ARRAY) {
						fsInfo.tables.add(Table.fromJson(jr));
					}
				}
			} else if ("capabilities".equals(varName)) {
				// The raw text is kept, and the flags are derived from it by substring matching.
				fsInfo.capabilities = new FeatureServiceCapabilities(jr.getText());
			} else if ("maxRecordCount".equals(varName)) {
				fsInfo.maxRecordCount = jr.getIntValue();
			} else if ("supportsDisconnectedEditing".equals(varName)) {
				fsInfo.disconnectedEditingSupported = jr.getBooleanValue();
			} else if ("hasVersionedData".equals(varName)) {
				fsInfo.versionedData = jr.getBooleanValue();
			} else if ("hasStaticData".equals(varName)) {
				fsInfo.staticData = jr.getBooleanValue();
			} else if ("allowGeometryUpdates".equals(varName)) {
				fsInfo.allowGeometryUpdates = jr.getBooleanValue();
			} else if ("syncEnabled".equals(varName)) {
				fsInfo.syncEnabled = jr.getBooleanValue();
			} else if ("zDefault".equals(varName)) {
				fsInfo.defaultZ = jr.getDoubleValue();
			} else if ("enableZDefaults".equals(varName)) {
				fsInfo.zDefaultEnabled = jr.getBooleanValue();
			} else if ("syncCapabilities".equals(varName)) {
				fsInfo.syncCapabilities = SyncCapabilities.fromJson(jr);
			} else if ("editorTrackingInfo".equals(varName)) {
				fsInfo.editorTrackingInfo = EditorTrackingInfo.fromJson(jr);
			} else {
				// Unknown keys: skipChildren jumps over a whole object or array and does nothing
				// for a scalar, keeping the loop aligned.
				jr.skipChildren();
			}
		}

		return fsInfo;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a FeatureServiceInfo.
		if (FeatureServiceInfo.class != obj.getClass()) {
			return false;
		}
		FeatureServiceInfo other = (FeatureServiceInfo) obj;
		// Every field takes part here and in hashCode; a new field must be added to both.
		if (allowGeometryUpdates != other.allowGeometryUpdates) {
			return false;
		}
		if (capabilities == null) {
			if (other.capabilities != null) {
				return false;
			}
		} else if (!capabilities.equals(other.capabilities)) {
			return false;
		}
		if (copyrightText == null) {
			if (other.copyrightText != null) {
				return false;
			}
		} else if (!copyrightText.equals(other.copyrightText)) {
			return false;
		}
		// Compared by bit pattern, so NaN equals NaN but 0.0 and -0.0 differ, matching hashCode.
		if (Double.doubleToLongBits(defaultZ) != Double.doubleToLongBits(other.defaultZ)) {
			return false;
		}
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		if (disconnectedEditingSupported != other.disconnectedEditingSupported) {
			return false;
		}
		if (editorTrackingInfo == null) {
			if (other.editorTrackingInfo != null) {
				return false;
			}
		} else if (!editorTrackingInfo.equals(other.editorTrackingInfo)) {
			return false;
		}
		if (fullExtent == null) {
			if (other.fullExtent != null) {
				return false;
			}
		} else if (!fullExtent.equals(other.fullExtent)) {
			return false;
		}
		if (staticData != other.staticData) {
			return false;
		}
		if (versionedData != other.versionedData) {
			return false;
		}
		if (initialExtent == null) {
			if (other.initialExtent != null) {
				return false;
			}
		} else if (!initialExtent.equals(other.initialExtent)) {
			return false;
		}
		if (initialSpatialReference == null) {
			if (other.initialSpatialReference != null) {
				return false;
			}
		} else if (!initialSpatialReference.equals(other.initialSpatialReference)) {
			return false;
		}
		if (zDefaultEnabled != other.zDefaultEnabled) {
			return false;
		}
		if (layerInfos == null) {
			if (other.layerInfos != null) {
				return false;
			}
		} else if (!layerInfos.equals(other.layerInfos)) {
			return false;
		}
		if (maxRecordCount != other.maxRecordCount) {
			return false;
		}
		if (serviceDescription == null) {
			if (other.serviceDescription != null) {
				return false;
			}
		} else if (!serviceDescription.equals(other.serviceDescription)) {
			return false;
		}
		if (spatialReference == null) {
			if (other.spatialReference != null) {
				return false;
			}
		} else if (!spatialReference.equals(other.spatialReference)) {
			return false;
		}
		if (supportedQueryFormats == null) {
			if (other.supportedQueryFormats != null) {
				return false;
			}
		} else if (!supportedQueryFormats.equals(other.supportedQueryFormats)) {
			return false;
		}
		if (syncCapabilities == null) {
			if (other.syncCapabilities != null) {
				return false;
			}
		} else if (!syncCapabilities.equals(other.syncCapabilities)) {
			return false;
		}
		if (syncEnabled != other.syncEnabled) {
			return false;
		}
		if (tables == null) {
			if (other.tables != null) {
				return false;
			}
		} else if (!tables.equals(other.tables)) {
			return false;
		}
		if (units == null) {
			if (other.units != null) {
				return false;
			}
		} else if (!units.equals(other.units)) {
			return false;
		}
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		if (version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!version.equals(other.version)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the operations that are possible on this resource
	 * 
	 * @return FeatureServiceCapabilities containing operations that are
	 *         possible on this resource
	 */
	public FeatureServiceCapabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * Returns the maintenance schedule or copyright information associated with
	 * the Feature service layer
	 * 
	 * @return copyrightText A string that indicates copyright information
	 */
	public String getCopyrightText() {
		return copyrightText;
	}

	/**
	 * Returns the assigned Z-value
	 * 
	 * @return Z-value
	 */
	public double getDefaultZ() {
		return defaultZ;
	}

	/**
	 * Returns the description for the Feature Service
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Return EditorTrackingInfo for the Feature Service
	 * 
	 * @return EditorTrackingInfo
	 */
	public EditorTrackingInfo getEditorTrackingInfo() {
		return editorTrackingInfo;
	}

	/**
	 * returns a list of layer infos for the service
	 * 
	 * @return List < LayerServiceInfo >
	 */
	public List<LayerServiceInfo> getFeatureServiceLayerInfos() {
		return layerInfos;
	}

	/**
	 * Returns the full map bounding region for the service as an Envelope
	 * 
	 * @return extent The full extent for the service as an Envelope
	 */
	public Envelope getFullExtent() {
		// The stored spatial reference is dropped; only the envelope is returned.
		return fullExtent == null ? null : (Envelope) fullExtent.getGeometry();
	}

	/**
	 * Returns - The initial rectangular area of the service projected from
	 * initialExtentSpatialReference (given by getInitialExtentSpatialReference)
	 * to spatialReference (given by getSpatialReference), or to the spatial
	 * reference of the full extent if spatialReference is not set.
	 * 
	 * @return The initial rectangular area of the service projected from
	 *         initialExtentSpatialReference (given by
	 *         getInitialExtentSpatialReference) to spatialReference (given by
	 *         getSpatialReference).
	 */
	public Envelope getInitialExtent() {
		// Null or empty extents come back as stored. Otherwise the target is the service
		// reference, or the full extent's reference when that is unset. Projection happens only if
		// the initial reference is known and differs. Example: initial extent in one reference and
		// service in another gives an envelope in the service reference. When they match, the
		// stored envelope itself is returned. Projection is redone on every call.
		Envelope ext = initialExtent;
		if (ext != null && !ext.isEmpty()) {
			if (spatialReference != null) {
				if (initialSpatialReference != null
						&& !GeometryJsonUtils.isSameSpatialReference(spatialReference, initialSpatialReference)) {
					ext = (Envelope) GeometryEngine.project(initialExtent, initialSpatialReference, spatialReference);
				}
			} else if (fullExtent != null && fullExtent.getSpatialReference() != null
					&& initialSpatialReference != null
					&& !GeometryJsonUtils.isSameSpatialReference(fullExtent.getSpatialReference(),
							initialSpatialReference)) {
				ext = (Envelope) GeometryEngine.project(initialExtent, initialSpatialReference,
						fullExtent.getSpatialReference());
			}
		}

		return ext;
	}

	/**
	 * Returns The spatial reference of the intial extent.
	 * 
	 * @return The spatial reference of the intial extent.
	 */
	public SpatialReference getInitialExtentSpatialReference() {
		// Falls back to the service reference when the initial extent carried none.
		return initialSpatialReference == null ? spatialReference : initialSpatialReference;
	}

	/**
	 * Returns the ids of the layers of this feature service
	 * 
	 * @return layerIds
	 */
	public int[] getLayerIds() {
		int[] idArray = null;

		// Never returns null; a missing layer list gives a zero-length array.
		if (layerInfos == null) {
			idArray = new int[0];

		} else {
			idArray = new int[layerInfos.size()];
			int counter = 0;
			// Ids keep the list order, e.g. layers with ids 0, 3, 5 give {0, 3, 5}.
			for (LayerServiceInfo lsi : layerInfos) {
				idArray[counter++] = lsi.getId();
			}
		}
		return idArray;
	}

	/**
	 * Returns the maximum number of records per request
	 * 
	 * @return records count
	 */
	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	/**
	 * Returns the description of the service
	 * 
	 * @return serviceDescription The service description
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}
	
	/**
	 * Returns the Spatial reference of the Feature Service
	 *  
	 * @return spatialReference
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * Returns the supported query formats
	 * 
	 * @return supportedQueryFormats
	 */
	public String getSupportedQueryFormats() {
		return supportedQueryFormats;
	}

	/**
	 * Return SyncCapabilities for the Feature Service
	 * 
	 * @return SyncCapabilities
	 */
	public SyncCapabilities getSyncCapabilities() {
		return syncCapabilities;
	}

	/**
	 * Returns the ids of the tables of this feature service
	 * 
	 * @return tableIds
	 */
	public int[] getTableIds() {
		int[] idArray = null;

		// Same rule as getLayerIds: missing tables give an empty array, and ids keep list order.
		if (tables == null) {
			idArray = new int[0];

		} else {
			idArray = new int[tables.size()];
			int counter = 0;
			for (Table tsi : tables) {
				idArray[counter++] = tsi.getId();
			}
		}
		return idArray;
	}

	/**
	 * Returns the list held by this object, or null when the response had no tables array.
	 */
	public List<Table> getTables() {
		return tables;
	}

	/**
	 * Returns the units of the Feature Service
	 * 
	 * @return units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Returns the url for this Feature Service
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the current version of the Feature Service
	 * 
	 * @return currentVersion
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Checks if the service has static data
	 * 
	 * @return hasStaticData
	 */
	public boolean hasStaticData() {
		return staticData;
	}

	/**
	 * Checks if the service has versioned data
	 * 
	 * @return hasVersionedData
	 */
	public boolean hasVersionedData() {
		return versionedData;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (allowGeometryUpdates ? 1231 : 1237);
		result = prime * result + ((capabilities == null) ? 0 : capabilities.hashCode());
		result = prime * result + ((copyrightText == null) ? 0 : copyrightText.hashCode());
		long temp;
		temp = Double.doubleToLongBits(defaultZ);
		// Folds the 64-bit pattern into an int, as Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + (disconnectedEditingSupported ? 1231 : 1237);
		result = prime * result + ((editorTrackingInfo == null) ? 0 : editorTrackingInfo.hashCode());
		result = prime * result + ((fullExtent == null) ? 0 : fullExtent.hashCode());
		result = prime * result + (staticData ? 1231 : 1237);
		result = prime * result + (versionedData ? 1231 : 1237);
		result = prime * result + ((initialExtent == null) ? 0 : initialExtent.hashCode());
		result = prime * result + ((initialSpatialReference == null) ? 0 : initialSpatialReference.hashCode());
		result = prime * result + (zDefaultEnabled ? 1231 : 1237);
		result = prime * result + ((layerInfos == null) ? 0 : layerInfos.hashCode());
		// Int overflow wraps around here, which is expected and harmless for hashing.
		result = prime * result + maxRecordCount;
		result = prime * result + ((serviceDescription == null) ? 0 : serviceDescription.hashCode());
		result = prime * result + ((spatialReference == null) ? 0 : spatialReference.hashCode());
		result = prime * result + ((supportedQueryFormats == null) ? 0 : supportedQueryFormats.hashCode());
		result = prime * result + ((syncCapabilities == null) ? 0 : syncCapabilities.hashCode());
		result = prime * result + (syncEnabled ? 1231 : 1237);
		result = prime * result + ((tables == null) ? 0 : tables.hashCode());
		result = prime * result + ((units == null) ? 0 : units.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	/**
	 * Checks whether the feature service allows geometry updates
	 * 
	 * @return allowGeometryUpdates
	 */
	public boolean isAllowGeometryUpdates() {
		return allowGeometryUpdates;
	}

	/**
	 * Checks whether the feature service supports disconnected editing
	 * 
	 * @return disconnectedEditingSupported
	 */
	public boolean isDisconnectedEditingSupported() {
		return disconnectedEditingSupported;
	}

	/**
	 * Checks whether sync is enabled for the feature service
	 * 
	 * @return syncEnabled
	 */
	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	/**
	 * Returns true if a Z-value is defined
	 * 
	 * @return true if Z-value is defined, false if not defined.
	 */
	public boolean isZDefaultEnabled() {
		return zDefaultEnabled;
	}

	@Override
	public String toString() {
		// Lists only scalar and capability fields; extents, spatial references, layers and tables
		// are left out.
		return "FeatureServer [serviceDescription=" + serviceDescription + ", description=" + description
				+ ", copyrightText=" + copyrightText + ", units=" + units + ", url=" + url + ", capabilities="
				+ capabilities + ", maxRecords=" + maxRecordCount + ", hasVersionedData=" + versionedData
				+ ", version=" + version + ", disconnectedEditingSupported=" + disconnectedEditingSupported
				+ ", hasStaticData=" + staticData + ", supportedQueryFormats=" + supportedQueryFormats
				+ ", allowGeometryUpdates=" + allowGeometryUpdates + ", syncEnabled=" + syncEnabled + ", defaultZ="
				+ defaultZ + ", isZDefaultEnabled=" + zDefaultEnabled + ", syncCapabilities=" + syncCapabilities
				+ ", editorTrackingInfo=" + editorTrackingInfo + "]";
	}

}
