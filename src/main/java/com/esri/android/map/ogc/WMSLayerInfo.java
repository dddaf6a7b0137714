package com.esri.android.map.ogc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.PortalRequestHandler;

import java.util.List;
import java.util.Map;

/**
 * Contains the information for a sub layer in a WMS service
 * 
 */
public class WMSLayerInfo {
	private List<WMSLayerInfo> subLayers = null;
	private String name = null;
	private String title = null;
	private String legendURL = null;
	private Envelope extent = null;
	private SpatialReference spatialReference = null;

	/**
	 * The constructor and setters are package-private, so only code in this package fills
	 * instances.
	 */
	WMSLayerInfo() {
	}

	void setSubLayers(List<WMSLayerInfo> subLayers) {
		this.subLayers = subLayers;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setLegendURL(String legendURL) {
		this.legendURL = legendURL;
	}

	/**
	 * Equality uses subLayers, name and title only. Extent, legend URL and spatial reference are
	 * ignored. Sub-layers are compared recursively through List.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof WMSLayerInfo))
			return false;

		WMSLayerInfo WMSLayerInfo = (WMSLayerInfo) obj;
		if (subLayers == null) {
			if (WMSLayerInfo.subLayers != null)
				return false;
		} else if (!subLayers.equals(WMSLayerInfo.subLayers))
			return false;

		if (name == null) {
			if (WMSLayerInfo.name != null)
				return false;
		} else if (!name.equals(WMSLayerInfo.name))
			return false;

		if (title == null) {
			if (WMSLayerInfo.title != null)
				return false;
		} else if (!title.equals(WMSLayerInfo.title))
			return false;
		return true;
	}

	/**
	 * Gets the extent in the layer's spatial reference.
	 * 
	 * @return the extent in the layer's spatial reference.
	 */
	public Envelope getExtent() {
		return this.extent;
	}

	/**
	 * Gets the URL of the legend.
	 * 
	 * @return the URL of the legend.
	 */
	public String getLegendURL() {
		return legendURL;
	}

	/**
	 * Gets the name of the layer.
	 * 
	 * @return the name of the layer.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the map sever layer's spatial reference.
	 * 
	 * @return the map sever layer's spatial reference.
	 */
	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/**
	 * Gets the list of sub layers
	 * 
	 * @return The list of the sub layers
	 */
	public List<WMSLayerInfo> getSubLayers() {
		return subLayers;
	}

	/**
	 * Gets the title of the layer
	 * 
	 * @return The title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Hashes the same three fields as equals, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((subLayers == null) ? 0 : subLayers.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	/**
	 * Gets the legend image
	 * 
	 * @return The legend image
	 */
	public Bitmap retrieveLegendImage() {
		// This fetches over the network on the calling thread.
		Bitmap bitmap = null;
		// A missing or empty URL returns null without any request.
		if (null == legendURL || legendURL.length() == 0) {
			return null;
		}
		try {
			byte[] data = PortalRequestHandler.fetchBytes(legendURL, (Map) null);
			// decodeByteArray returns null for bytes it cannot decode, so the result can be null
			// even after a successful fetch.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			// Any fetch or decode failure surfaces as an unchecked RuntimeException, so callers
			// that need to recover must catch it.
			throw new RuntimeException("Fails to retrive legend image");
		}
		return bitmap;
	}

	void setExtent(Envelope geEnvelope) {
		extent = geEnvelope;
	}

	void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	void setName(String name) {
		this.name = name;
	}

}
