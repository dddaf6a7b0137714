/*
 * Holds the settings of a map service find request and turns them into the ordered name/value map
 * sent with it. generateRequestParams checks that search text is present, then emits each setting.
 * It leaves out optional ones still at their unset markers: null, empty, NaN or -1. equals and
 * hashCode compare the settings one by one, so two instances describing the same request match.
 */
package com.esri.core.internal.tasks.ags.find;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.map.LayerInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.io.IOException;

/**
 * Parameters for the query towards a map service's <code>{mapService}/find</code>
 * resource. The parameters are used to create a query request issued to the
 * map service represented by the url passed to the FindTask.
 * 
 */
public class FindParams extends ActionInput {

  private static final long serialVersionUID = 1L;

  /**
   * Required; generateRequestParams rejects null or empty text.
   */
  private String searchText;

  /**
   * Defaults to true and is always sent as the contains flag.
   */
  private boolean contains = true;

  private String[] searchFields;

  private SpatialReference spatialReference;

  /**
   * Keyed by layer id; each entry is sent as id:text inside the layerDefs parameter.
   */
  private Map<Integer, String> layerDefs;

  private int[] layerIds;

  /**
   * Defaults to true and is always sent as returnGeometry.
   */
  private boolean returnGeometry = true;

  /**
   * NaN marks the offset as unset, and an unset offset is not sent.
   */
  private double maxAllowableOffset = Double.NaN;

  /**
   * Any negative value, including the default -1, keeps geometryPrecision out of the request; 0
   * and above are sent.
   */
  private int geometryPrecision = -1;

  /**
   * Sent as one JSON array built from each LayerInfo's toJson when non-empty.
   */
  private LayerInfo[] dynamicLayers;

  /**
   * Both returnZ and returnM default to false and are always sent, as true or false.
   */
  private boolean returnZ;

  private boolean returnM;

  private String gdbVersion;

  public String getSearchText() {
    return searchText;
  }

  public boolean getContains() {
    return contains;
  }

  public String[] getSearchFields() {
    return searchFields;
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public Map<Integer, String> getLayerDefs() {
    return layerDefs;
  }
  
  
  
  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!super.equals(obj)) {
      return false;
    }

    // Requires the exact class, so an instance of a subclass never equals a FindParams.
    if (FindParams.class != obj.getClass()) {
      return false;
    }

    FindParams other = (FindParams) obj;
    if (contains != other.contains) {
      return false;
    }

    if (gdbVersion == null) {
      if (other.gdbVersion != null) {
        return false;
      }
    } else if (!gdbVersion.equals(other.gdbVersion)) {
      return false;
    }

    if (geometryPrecision != other.geometryPrecision) {
      return false;
    }

    // A null map equals only another null map; otherwise Map.equals compares the entries
    // regardless of the map implementation.
    if (layerDefs == null) {
      if (other.layerDefs != null) {
        return false;
      }
    } else if (!layerDefs.equals(other.layerDefs)) {
      return false;
    }

    // Arrays.equals compares contents and treats two null arrays as equal.
    if (!Arrays.equals(layerIds, other.layerIds)) {
      return false;
    }

    // Comparing bit patterns makes two unset (NaN) offsets equal, while 0.0 and -0.0 count as
    // different.
    if (Double.doubleToLongBits(maxAllowableOffset) != Double
        .doubleToLongBits(other.maxAllowableOffset)) {
      return false;
    }

    if (spatialReference == null) {
      if (other.spatialReference != null) {
        return false;
      }
    } else if (!spatialReference.equals(other.spatialReference)) {
      return false;
    }

    if (returnGeometry != other.returnGeometry) {
      return false;
    }

    if (returnM != other.returnM) {
      return false;
    }

    if (returnZ != other.returnZ) {
      return false;
    }

    if (!Arrays.equals(searchFields, other.searchFields)) {
      return false;
    }

    if (searchText == null) {
      if (other.searchText != null) {
        return false;
      }
    } else if (!searchText.equals(other.searchText)) {
      return false;
    }

    return true;
  }

  public int[] getLayerIds() {
    return layerIds;
  }

  public boolean getReturnGeometry() {
    return returnGeometry;
  }

  @Override
  public Map<String, String> generateRequestParams() throws Exception {

    // LinkedHashMap keeps the parameters in the order they are added below: searchText, contains,
    // then the optional and fixed entries in turn.
    Map<String, String> parameters = new LinkedHashMap<String, String>();

    String currentParameter = null;
    String currentValue = null;

    StringBuilder sbResult = null;

    // Missing or empty search text fails here with an unchecked exception before any parameter is
    // built.
    if (searchText == null || searchText.length() == 0) {
      throw new RuntimeException("Search text is required for the Find task");
    }

    currentParameter = "searchText";
    currentValue = searchText;
    parameters.put(currentParameter, currentValue);
    
    currentParameter = "contains";
    currentValue = contains ? "true" : "false";
    parameters.put(currentParameter, currentValue);

    if (searchFields != null && searchFields.length > 0) {

      boolean first = true;
      currentParameter = "searchFields";
      sbResult = new StringBuilder();
      // Fields are joined with commas, so {NAME, STATE} becomes NAME,STATE.
      for (String field : searchFields) {
        if (first) {
          first = false;
        } else {
          sbResult.append(",");
        }
        sbResult.append(field);
      }
      currentValue = sbResult.toString();
      parameters.put(currentParameter, currentValue);
    }

    // Only the spatial reference's numeric ID is sent; an ID of 4326 becomes sr=4326.
    if (spatialReference != null) {
      // sr..................... spatial reference
      String value = new Integer(spatialReference.getID()).toString();
      currentParameter = "sr";
      currentValue = value;
      parameters.put(currentParameter, currentValue);
    }

    if (layerDefs != null && !layerDefs.isEmpty()) {
      boolean first = true;
      sbResult = new StringBuilder();
      // Entries are written as id:text and separated by semicolons in the map's own iteration
      // order, so {0 -> POP > 1000, 2 -> TYPE = 'A'} becomes 0:POP > 1000;2:TYPE = 'A'.
      for (Map.Entry<Integer, String> entry : layerDefs.entrySet()) {

        if (first) {
          first = false;
        } else {
          sbResult.append(";");
        }
        sbResult.append(entry.getKey().toString() + ":" + entry.getValue());
      }
      currentParameter = "layerDefs";
      currentValue = sbResult.toString();
      parameters.put(currentParameter, currentValue);
    }

    // Ids are joined with commas, so {0, 2} gives layers=0,2. With no ids the layers key is still
    // sent, with an empty value.
    if (layerIds != null && layerIds.length > 0) {

      boolean first = true;

      currentParameter = "layers";
      sbResult = new StringBuilder();
      for (int field : layerIds) {
        if (first) {
          first = false;
        } else {
          sbResult.append(",");
        }
        sbResult.append(field);
      }
      currentValue = sbResult.toString();
      parameters.put(currentParameter, currentValue);
    } else {
      currentParameter = "layers";
      currentValue = "";
      parameters.put(currentParameter, currentValue);
    }

    currentParameter = "returnGeometry";
    currentValue = returnGeometry ? "true" : "false";
    parameters.put(currentParameter, currentValue);

    if (!Double.isNaN(maxAllowableOffset)) {
      currentParameter = "maxAllowableOffset";
      // Double.toString formats the offset, so 10 is sent as 10.0.
      currentValue = new Double(maxAllowableOffset).toString();
      parameters.put(currentParameter, currentValue);
    }

    if (geometryPrecision > -1) {
      currentParameter = "geometryPrecision";
      currentValue = new Integer(geometryPrecision).toString();
      parameters.put(currentParameter, currentValue);
    }

    // Each layer's JSON goes into one JSON array, [first,second], with commas between entries.
    if (dynamicLayers != null && dynamicLayers.length > 0) {
      sbResult = new StringBuilder("[");
      boolean first = true;

      for (LayerInfo layerInfo : dynamicLayers) {
        if (first) {
          first = false;

        } else {
          sbResult.append(",");
        }

        sbResult.append(layerInfo.toJson());
      }
      sbResult.append(']');
      currentParameter = "dynamicLayers";
      currentValue = sbResult.toString();
      parameters.put(currentParameter, currentValue);
    }

    currentParameter = "returnZ";
    currentValue = returnZ ? "true" : "false";
    parameters.put(currentParameter, currentValue);

    currentParameter = "returnM";
    currentValue = returnM ? "true" : "false";
    parameters.put(currentParameter, currentValue);

    // gdbVersion is added unconditionally, so the key is present with a null value when no version
    // was set.
    currentParameter = "gdbVersion";
    currentValue = gdbVersion;
    parameters.put(currentParameter, currentValue);

    return parameters;
  }

  public double getMaxAllowableOffset() {
    return maxAllowableOffset;
  }

  @Override
  public int hashCode() {
    // Follows the usual 31-multiplier scheme; booleans add 1231 or 1237, and the offset's bits are
    // folded into an int the same way Double.hashCode does it.
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + (contains ? 1231 : 1237);
    result = prime * result + ((gdbVersion == null) ? 0 : gdbVersion.hashCode());
    result = prime * result + geometryPrecision;
    result = prime * result + ((layerDefs == null) ? 0 : layerDefs.hashCode());
    result = prime * result + Arrays.hashCode(layerIds);
    long temp;
    temp = Double.doubleToLongBits(maxAllowableOffset);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    // Only the spatial reference's ID feeds the hash, while equals compares references with
    // SpatialReference.equals.
    result = prime * result
        + ((spatialReference == null) ? 0 : spatialReference.getID());
    result = prime * result + (returnGeometry ? 1231 : 1237);
    result = prime * result + (returnM ? 1231 : 1237);
    result = prime * result + (returnZ ? 1231 : 1237);
    result = prime * result + Arrays.hashCode(searchFields);
    result = prime * result + ((searchText == null) ? 0 : searchText.hashCode());
    return result;
  }

  public int getGeometryPrecision() {
    return geometryPrecision;
  }

  public LayerInfo[] getDynamicLayers() {
    return dynamicLayers;
  }

  public boolean getReturnZ() {
    return returnZ;
  }

  public boolean getReturnM() {
    return returnM;
  }

  public String getGdbVersion() {
    return gdbVersion;
  }

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  public void setReturnGeometry(boolean returnGeometry) {
    this.returnGeometry = returnGeometry;
  }

  public void setReturnZ(boolean returnZ) {
    this.returnZ = returnZ;
  }

  public void setReturnM(boolean returnM) {
    this.returnM = returnM;
  }

  public void setContains(boolean contains) {
    this.contains = contains;
  }

  public void setGdbVersion(String gdbVersion) {
    this.gdbVersion = gdbVersion;
  }

  /**
   * The caller's array is kept by reference, so editing it afterwards changes the next generated
   * request and the hash.
   */
  public void setSearchFields(String[] searchFields) {
    this.searchFields = searchFields;
  }

  public void setSpatialReference(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  public void setLayerDefs(Map<Integer, String> layerDefs) {
    this.layerDefs = layerDefs;
  }

  public void setLayerIds(int[] layerIds) {
    this.layerIds = layerIds;
  }

  public void setMaxAllowableOffset(double maxAllowableOffset) {
    this.maxAllowableOffset = maxAllowableOffset;
  }

  public void setGeometryPrecision(int geometryPrecision) {
    this.geometryPrecision = geometryPrecision;
  }

  public void setDynamicLayers(LayerInfo[] dynamicLayers) {
    this.dynamicLayers = dynamicLayers;
  }

  @Override
  public boolean validate() {
    // Checked in generateRequestParams anyway
    return false;
  }
}
