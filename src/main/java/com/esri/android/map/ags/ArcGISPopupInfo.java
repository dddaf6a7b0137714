package com.esri.android.map.ags;

import android.util.Log;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Geometry;
import com.esri.core.internal.tasks.ags.LayerServiceInfoTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.EditFieldsInfo;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.portal.WebMapPopupInfo;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * ArcGISPopupInfo is a PopupInfo that also exposes the layer service info of
 * the layer it belongs to.
 */
public class ArcGISPopupInfo extends PopupInfo {
	
	/**
	 * Null until setLayer or fetchLayerInfo runs. Until then every layer getter returns its
	 * fallback: null, -1 for the id, or true for attachments.
	 */
	LayerServiceInfo layerServiceInfo;

	// variables added to support web maps
	boolean webMapFeatureCollection = false;
	/**
	 * Set only by the WebMapPopupInfo constructor. getLayerUrl does not read this field; it
	 * returns the URL from layerServiceInfo.
	 */
	String layerUrl;	

	/**
	 * Constructs a ArcGISPopupInfo from the given PopupInfo.
	 * 
	 * @param popupInfo
	 */
	public ArcGISPopupInfo(PopupInfo popupInfo) {
		super(popupInfo);
	}
	
	/**
	 * Constructs a ArcGISPopupInfo with given WebMapPopupInfo
	 * 
	 * @param webMapPopupInfo
	 */
	public ArcGISPopupInfo(WebMapPopupInfo webMapPopupInfo) {
		super(webMapPopupInfo.getPopupInfo());
		this.layerUrl = webMapPopupInfo.getLayerUrl();
	}

	
	/**
	 * Creates a symbol for given graphic.
	 * @param graphic the graphic to obtain symbol from
	 */
	public Symbol createSymbolFromGraphic(Graphic graphic) {
		Renderer renderer = getRenderer();
		if (renderer == null || graphic == null) {
			return null;
		} else {
			return renderer.getSymbol(graphic);
		}
	}
	
	/**
	 * Creates a symbol for the specified feature template.
	 * @param template The feature template to use in creating a symbol.
	 */
	public Symbol createSymbolFromTemplate(FeatureTemplate template) {

		// A null template still builds a graphic, so the renderer decides which symbol comes back.
		// With no renderer the result is null.
		return createSymbolFromGraphic(new Graphic(null, null, template == null ? null : template.getPrototype()));
	}

	/**
	 * Fetches LayerServiceInfo from given url and for given userCredentials.
	 * @param url the layer url to fetch LayerServiceInfo from
	 * @param userCredentials the user name and password
	 */
	@Deprecated
	public void fetchLayerInfo(String url, UserCredentials userCredentials) 
			throws Exception, ClassNotFoundException, IllegalAccessException, 
			InstantiationException, NoSuchMethodException, InvocationTargetException {
		
		LayerServiceInfoTask task = new LayerServiceInfoTask(url, userCredentials);
		// Blocking network fetch that replaces any layer info set before.
		layerServiceInfo = task.fetchLayerServiceInfo();
	}
	
	/**
	 * Gets the display field name defined in layer info.
	 * @return the displayFieldName layer's display field.
	 */
	public String getDisplayField() {
		return layerServiceInfo == null ? null : layerServiceInfo.getDisplayField();
	}
		
	/**
	 * Gets edit fields info if the layer supports editing.
	 * @return the EditFieldsInfo of the layer.
	 */
	public EditFieldsInfo getEditFieldsInfo() {
		return layerServiceInfo == null ? null : layerServiceInfo.getEditFieldsInfo();
	}
		
	/**
	 * Gets layer field with specified name.
	 * @param name the name of the field.
	 * @return the layer field with given name.
	 */
	public Field getField(String name) {
		// The name is lowercased before lookup. A null name throws only when layer info is set,
		// because the null check short-circuits first.
		return layerServiceInfo == null ? null : layerServiceInfo.getField(name.toLowerCase());
	}
	
	/**
	 * Gets fields defined for the layer.
	 * @return the fields defined for the layer.
	 */
	public Field[] getFields() {
		return layerServiceInfo == null ? null : layerServiceInfo.getFields();
	}
		
	/**
	 * Gets the geometry type of the layer.
	 * @return the geometry type of the layer.
	 */
	public Geometry.Type getGeometryType() {
		return layerServiceInfo == null ? null : layerServiceInfo.getGeometryType();
	}
		
	/**
	 * Gets identifying feature layer id.
	 * @return identifying feature layer id.
	 */
	public int getLayerId() {
		// -1 stands for no layer info.
		return layerServiceInfo == null ? -1 : layerServiceInfo.getId();
	}
	
	/**
	 * Gets identifying feature layer name.
	 * @return identifying feature layer name.
	 */
	public String getLayerName() {
		return layerServiceInfo == null ? null : layerServiceInfo.getName();
	}
	
	/**
	 * Gets identifying feature layer url.
	 * @return identifying feature layer url.
	 */
	public String getLayerUrl() {
		return layerServiceInfo == null ? null : layerServiceInfo.getURL();
	}
	
	/**
	 * Gets the object id field name defined in layer info.
	 * @return the objectIdFieldName.
	 */
	public String getObjectIdField() {
		return layerServiceInfo == null ? null : layerServiceInfo.getObjectIdField();
	}
	
	/**
	 * Gets the default Renderer for the layer.
	 * @return the renderer the layer should use to render all the features in it.
	 */
	public Renderer getRenderer() {
		// Null is returned when layer info, drawing info or renderer is missing.
		if (layerServiceInfo == null || layerServiceInfo.getDrawingInfo() == null
				|| layerServiceInfo.getDrawingInfo().getRenderer() == null) {
			return null;
		}
		
		Renderer myRenderer = null;
		try {
				myRenderer = layerServiceInfo.getDrawingInfo().getRenderer();
			
		} catch (ClassCastException e) {
			Log.e("ArcGIS", "The symbol cannot be created.", e);
		}

		return myRenderer;
	}
		
		/**
		 * Gets identifying feature FeatureType.
		 * @param typeName
		 *            the string name or type id.
		 *            @return FeatureType the FeatureType defining the type within the feature layer
		 */

		public FeatureType getType(String typeName) {
			return layerServiceInfo == null ? null : layerServiceInfo.getSubType(typeName);
		}
		
		/**
		 * Gets the field in the features that stores the type information.
		 * @return the field in the features that stores the type information.
		 */
		public String getTypeIdField() {
			return layerServiceInfo == null ? null : layerServiceInfo.getTypeIdField();
		}
			
		/**
		 * Gets the feature types defined for the layer.
		 * @return the feature types defined for the layer.
		 */
		public FeatureType[] getTypes() {
			FeatureType[] types = null;
			// The array is copied, so changes to the returned array do not reach the layer info.
			// The FeatureType elements themselves are shared.
			if (layerServiceInfo != null && layerServiceInfo.getSubTypes() != null) {
				types = new FeatureType[layerServiceInfo.getSubTypes().length];
				System.arraycopy(layerServiceInfo.getSubTypes(), 0, types, 0, layerServiceInfo.getSubTypes().length);
			}
			
			return types;
		}
		
		/**
		 * Gets if the layer has attachments or not.
		 * @return true if layer has attachments or no layer info is set, false otherwise.
		 */
		public boolean isHasAttachments() {
			// With no layer info set, attachments are assumed to be present.
			return layerServiceInfo == null ? true : layerServiceInfo.isHasAttachments();
		}

		/**
		 * Gets boolean if layer is FeatureCollection
		 *
		 * @return is the layer a feature collection
		 */
		public boolean isWebMapFeatureCollection()
		{
			return webMapFeatureCollection;
		}

		/**
		 * Sets parsed LayerServiceInfo
		 *
		 * @param layerServiceInfo The parsed LayerServiceInfo
		 */
		public void setLayer(LayerServiceInfo layerServiceInfo)
		{
			// Replaces the layer info as a whole. Passing null restores every getter's fallback.
			this.layerServiceInfo = layerServiceInfo;
		}

		/**
		 * Sets the layer as FeatureCollection
		 *
		 * @param webMapFeatureCollection boolean for webMapFeatureCollection
		 */
		public void setWebMapFeatureCollection(boolean webMapFeatureCollection)
		{
			this.webMapFeatureCollection = webMapFeatureCollection;
		}

		
		
}
