package com.esri.core.portal;

import com.esri.core.map.popup.PopupInfo;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Web map pop-up information: the PopupInfo that defines the popup and the
 * URL of the layer it applies to.
 */
public class WebMapPopupInfo {
    
    WebMapPopupInfo() {
        
    }
    
    /**
     * Returns null unless the parser is on START_OBJECT. The layer URL is left unset here; the
     * enclosing WebMapLayer parse assigns it. Failures become PortalException.
     */
    protected static WebMapPopupInfo fromJson(JsonParser parser) throws PortalException{
        try{
            if (parser.getCurrentToken() != JsonToken.START_OBJECT)
                return null;
            WebMapPopupInfo obj = new WebMapPopupInfo();
            PopupInfo info = PopupInfo.fromJson(parser);
            obj.popupInfo = info;
            return obj;
        } catch (Exception e){
            throw new PortalException("Unable to construct a WebMapPopupInfo.", e);
        }
    }

    /**
     * Return the URL of the layer this popup applies to.
     * 
     * @return Layer URL
     */
    public String getLayerUrl() {
        return layerUrl;
    }

    /**
     * Return PopupInfo, which defines the popup.
     * 
     * @return PopupInfo
     */
    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    /**
     * Set the URL of the layer this popup applies to
     * @param url Layer URL
     */
    public void setLayerUrl(String url) {
        layerUrl = url;
    }

    /**
     * Set the PopupInfo that defines the popup
     * @param popupInfo PopupInfo
     */
    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    /**
     * Null until setLayerUrl. WebMapLayer fills it from the sub-layer URL, the service URL plus
     * the layer id, or popupInfoLayerUrl.
     */
    String layerUrl;
    PopupInfo popupInfo;
}
