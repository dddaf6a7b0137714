package com.esri.core.tasks.ags.find;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.find.FindParams;
import com.esri.core.map.DynamicLayerInfo;
import com.esri.core.map.LayerInfo;

import java.util.Map;

/**
 * Defines the source locations and fields to search, geometry features to
 * return, and other optional settings when a <code>Find</code> task is
 * executed.
 */
public class FindParameters {

    /**
     * Created per instance and never replaced. All search settings except the raw dynamic layer
     * array live here.
     */
    private final FindParams _params = new FindParams();

    private DynamicLayerInfo[] dynamicLayerInfos;

    /**
     * Constructs an empty FindParameters.
     */
    public FindParameters() {

    }

    /**
     * Constructs a FindParameters using the provide search text and search
     * layers.
     * 
     * @param searchText
     *            A string containing text for which features will be searched.
     * @param searchLayers
     *            An array of layer IDs in an ArcGIS Map Service on which to
     *            perform the find.
     */
    public FindParameters(final String searchText, final int[] searchLayers) {
        // Same effect as calling setSearchText and then setLayerIds.
        this._params.setSearchText(searchText);
        this._params.setLayerIds(searchLayers);
    }

    /**
     * Get the dynamic layers.
     * 
     * @return the dynamicLayers - the dynamic layers for which features will
     *         be found.
     */
    public DynamicLayerInfo[] getDynamicLayers() {
        // Returns the array as last passed to setDynamicLayers, not the converted layer infos.
        return this.dynamicLayerInfos;
    }

    /**
     * Get the geodatabase version to find features.
     * 
     * @return The version.
     */
    public String getGdbVersion() {
        return this._params.getGdbVersion();
    }

    /**
     * Get the geometries's precision to the nearest integer.
     * 
     * @return The geometryPrecision.
     */
    public int getGeometryPrecision() {
        return this._params.getGeometryPrecision();
    }

    /**
     * Get the filter clauses returning only features in each layer that match
     * the layerDef string.
     * 
     * @return The layerDefs, keyed by layer ID.
     */
    public Map<Integer, String> getLayerDefs() {
        return this._params.getLayerDefs();
    }

    /**
     * Get the layers to perform the find operation on.
     * 
     * @return the IDs of the layers.
     */
    public int[] getLayerIds() {
        return this._params.getLayerIds();
    }

    /**
     * Get the poly/line geometry generalization allowance (for viewing)
     * 
     * @return The maxAllowableOffset.
     */
    public double getMaxAllowableOffset() {
        return this._params.getMaxAllowableOffset();
    }

    /**
     * Get the spatial reference of the output geometry.
     * 
     * @return The output spatial reference.
     */
    public SpatialReference getOutputSpatialRef() {
        return this._params.getSpatialReference();
    }

    /**
     * Package-private access for the task. It returns the live params object, so later setter
     * calls change what the next execute sends.
     */
    FindParams getParams() {
        return this._params;
    }

    /**
     * Get the fields to search over.
     * 
     * @return The searchFields.
     */
    public String[] getSearchFields() {
        return this._params.getSearchFields();
    }

    /**
     * Get the search text.
     * 
     * @return The searchText.
     */
    public String getSearchText() {
        return this._params.getSearchText();
    }

    /**
     * Get whether the search works with partial matches.
     * 
     * @return the contains - If false, the operation searches for an exact
     *         match of text.
     */
    public boolean isContainsSearchText() {
        return this._params.getContains();
    }

    /**
     * Get whether the resultset includes geometry of features found; if false,
     * only attribute information returns.
     * 
     * @return the returnGeometry.
     */
    public boolean isReturnGeometry() {
        return this._params.getReturnGeometry();
    }

    /**
     * Get whether to return M values, when present, along with geometry.
     * 
     * @return the returnM.
     */
    public boolean isReturnM() {
        return this._params.getReturnM();
    }

    /**
     * Get whether to return Z values, when present, along with geometry.
     * 
     * @return the returnZ.
     */
    public boolean isReturnZ() {
        return this._params.getReturnZ();
    }

    /**
     * Set whether the search works with partial matches.
     * 
     * @param contains
     *            If false, the operation searches for an exact match of text.
     */
    public void setContainsSearchText(final boolean contains) {
        this._params.setContains(contains);
    }

    /**
     * Set the dynamic layers.
     * 
     * @param dynamicLayerInfos
     *            the dynamic layers for which features will be found.
     */
    public void setDynamicLayers(final DynamicLayerInfo[] dynamicLayerInfos) {
        // The raw array is kept for the getter even when it is null.
        this.dynamicLayerInfos = dynamicLayerInfos;
        // A null array leaves the request's dynamic layers exactly as they were before this call.
        if (dynamicLayerInfos != null) {
            // The converted array has the same length and order as the input, so an empty input
            // gives an empty array.
            final LayerInfo[] layerInfos = new LayerInfo[dynamicLayerInfos.length];
            int i = 0;
            for (final DynamicLayerInfo dynamicLayerInfo : dynamicLayerInfos) {
                // Only the ID and layer source are carried over from each dynamic layer.
                layerInfos[i++] = new LayerInfo(dynamicLayerInfo.getId(), dynamicLayerInfo.getLayerSource());
            }
            this._params.setDynamicLayers(layerInfos);
        }
    }

    /**
     * Set the geodatabase version to find features.
     * 
     * @param version
     *            The gdbVersion.
     */
    public void setGdbVersion(final String version) {
        this._params.setGdbVersion(version);
    }

    /**
     * Set the geometries's precision to the nearest integer.
     * 
     * @param geometryPrecision
     *            The geometryPrecision.
     */
    public void setGeometryPrecision(final int geometryPrecision) {
        this._params.setGeometryPrecision(geometryPrecision);
    }

    /**
     * Set the filter clauses returning only features in each layer that match
     * the layerDef string.
     * 
     * @param layerDefs
     *            The layerDefs, keyed by layer ID.
     */
    public void setLayerDefs(final Map<Integer, String> layerDefs) {
        // The map is keyed by layer ID, for example {3 -> "POP > 1000"}.
        this._params.setLayerDefs(layerDefs);
    }

    /**
     * Set the layers to perform the find operation on.
     * 
     * @param layerSelection
     *            the IDs of the layers.
     */
    public void setLayerIds(final int[] layerSelection) {
        this._params.setLayerIds(layerSelection);
    }

    /**
     * Set the poly/line geometry generalization allowance (for viewing)
     * 
     * @param maxAllowableOffset
     *            The maxAllowableOffset.
     */
    public void setMaxAllowableOffset(final double maxAllowableOffset) {
        this._params.setMaxAllowableOffset(maxAllowableOffset);
    }

    /**
     * Set the spatial reference of the output geometry.
     * 
     * @param spatialReference
     *            The output spatial reference.
     */
    public void setOutputSpatialRef(final SpatialReference spatialReference) {
        this._params.setSpatialReference(spatialReference);
    }

    /**
     * Set whether the resultset includes geometry of features found; if false,
     * only attribute information returns.
     * 
     * @param returnGeometry
     *            the returnGeometry to set.
     */
    public void setReturnGeometry(final boolean returnGeometry) {
        this._params.setReturnGeometry(returnGeometry);
    }

    /**
     * Set whether to return M values, when present, along with geometry.
     * 
     * @param returnM
     *            the returnM to set.
     */
    public void setReturnM(final boolean returnM) {
        this._params.setReturnM(returnM);
    }

    /**
     * Set whether to return Z values, when present, along with geometry.
     * 
     * @param returnZ
     *            the returnZ to set.
     */
    public void setReturnZ(final boolean returnZ) {
        this._params.setReturnZ(returnZ);
    }

    /**
     * Set the fields to search over.
     * 
     * @param searchFields
     *            The searchFields.
     */
    public void setSearchFields(final String[] searchFields) {
        this._params.setSearchFields(searchFields);
    }

    /**
     * Set the search text.
     * 
     * @param searchText
     *            The searchText.
     */
    public void setSearchText(final String searchText) {
        this._params.setSearchText(searchText);
    }

}
