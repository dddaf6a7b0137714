package com.esri.android.map.ags;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.Legend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * ArcGIS Layer Info, such as id and visible, which is from ArcGIS Tiled Map
 * Service Layer info.
 */
public class ArcGISLayerInfo implements Serializable
{
  private static final long serialVersionUID = 1L;
  String name;
  int id;

  /* layer visible */
  boolean visible;

  List<Legend> legend;

  /* layer min scale */
  double minScale = 0;

  /* layer max scale */
  double maxScale = 0;

  String layerType;

  /**
   * The sub-layer list starts empty and is never replaced. addLayer appends in call order, and
   * getLayers returns a new array each time.
   */
  final ArrayList<ArcGISLayerInfo> layers = new ArrayList<ArcGISLayerInfo>();
  ArcGISLayerInfo parentLayer;
  
  /*from this property, we know if this layer support to show legend*/
  boolean showLegend = true;
  
  LayerServiceInfo layerServiceInfo;

  public ArcGISLayerInfo() {
  }

  public ArcGISLayerInfo(String name, int lid)
  {
    this.name = name;
    id = lid;
  }

  public ArcGISLayerInfo(String name, int lid, ArcGISLayerInfo pLayer)
  {
    this.name = name;
    id = lid;
    this.parentLayer = pLayer;
  }

  /**
   * Returns null unless the parser is at START_OBJECT, and reads up to the matching END_OBJECT.
   * Unknown fields are skipped with their children. Missing fields keep their defaults: id 0,
   * scales 0, visible false, showLegend true. Sub-layers and parent are not read from JSON.
   */
  public static ArcGISLayerInfo fromJson(JsonParser parser)
  throws IOException
  {
    if(!GeometryJsonUtils.isStartObject(parser)) return null;
    
    ArcGISLayerInfo layerInfo = new ArcGISLayerInfo();
    while(parser.nextToken() != JsonToken.END_OBJECT)
    {
      String field = parser.getCurrentName();
      parser.nextToken();
      
      if("layerId".equals(field)) 
      {
        layerInfo.id = parser.getIntValue();
      }
      else if ("layerName".equals(field)) 
      {
        layerInfo.name = parser.getText();
      }
      else if ("layerType".equals(field)) 
      {
        layerInfo.layerType = parser.getText();
      }
      else if ("minScale".equals(field)) 
      {
        layerInfo.minScale = parser.getDoubleValue();
      }
      else if ("maxScale".equals(field)) 
      {
        layerInfo.maxScale = parser.getDoubleValue();
      }
      else if ("legend".equals(field)) 
      {
        List<Legend> legend = new ArrayList<Legend>();
        // A legend value that is not an array yields an empty list, never null.
        if(parser.getCurrentToken() == JsonToken.START_ARRAY)
          while(parser.nextToken() != JsonToken.END_ARRAY)
          {
            Legend g = Legend.fromJson(parser);
            legend.add(g);
          }
        
        layerInfo.setLegend(legend);
      }
      else parser.skipChildren();
        
    }
    return layerInfo;
  }
  
  void addLayer(ArcGISLayerInfo sub)
  {
    layers.add(sub);
  }

  void setMaxScale(double maxScale)
  {
    this.maxScale = maxScale;
  }

  void setMinScale(double minScale)
  {
    this.minScale = minScale;
  }

  /**
   * 
   * @return the layer id.
   */
  public int getId()
  {
    return id;
  }

  /**
   * 
   * @return the layer service info
   */
  public LayerServiceInfo getLayerServiceInfo()
  {
    return layerServiceInfo;
  }

  /**
   * 
   * @return the sub layers.
   */
  public ArcGISLayerInfo[] getLayers()
  {
    if(layers==null)
      return null;
    return layers.toArray(new ArcGISLayerInfo[0]);
  }
  
  /**
   * 
   * @return The list of legend
   */
  public List<Legend> getLegend() {
    return legend;
  }


  /**
   * get the max scale of the layer
   * @return the max scale.
   */
  public double getMaxScale()
  {
    return maxScale;
  }

  /**
   * get the min scale of the layer
   * @return the min scale.
   */
  public double getMinScale()
  {
    return minScale;
  }

  /**
   * get the name of the layer
   * @return the layer name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * get the parent layer
   * @return the parent layer.
   */
  public ArcGISLayerInfo getParentLayer()
  {
    return parentLayer;
  }
  
	/**
	 * @return The boolean to let know if we have to add a legend for this
	 *         layer.
	 */
  public boolean isShowLegend() {
    // A legend is shown only if this layer and its topmost ancestor both allow it. The flags of
    // intermediate ancestors are not consulted.
    if(getParentLayer()!=null)
      return isShowLegendInAncestry(getParentLayer())&&showLegend;
      
    return showLegend;
  }


  /**
   * is layer visible
   * @return true if the layer is visible; false if the layer is invisible.
   */
  public boolean isVisible()
  {
    return visible;
  }

  /**
   * set legend of the layer
   * @param legend
   * 
   */
  public void setLegend(List<Legend> legend) {
    this.legend = legend;
  }
  /**
   * set the layer is visible or invisible.
   * @param visible
   */
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  @Override
  public String toString()
  {
	  return "ArcGISLayerInfo [name=" + name + ", id=" + id + ", visible="
			  + visible + ", minScale=" + minScale + ", maxScale=" + maxScale
			  + ",isShowLegend=" + showLegend + "]";
  }
  
  /* Returns the showLegend flag of the topmost ancestor. */
  private boolean isShowLegendInAncestry(ArcGISLayerInfo layer)
  {
    if(layer.getParentLayer()!=null)
      return isShowLegendInAncestry(layer.getParentLayer());
    return layer.showLegend;
  }
}
