package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.ArrayUtil;
import com.esri.core.internal.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

/**
 * Mosaic rules define how multiple rasters that share the same spatial reference, band arrangement, and pixel type can
 * be mosaicked together.
 */
public class MosaicRule implements Serializable
{
	/**
	 * Wire names for the mosaic methods and operations. parseMethod, parseOperation and toJson
	 * must map them to the same int constants.
	 */
	private final static String MOSAIC_NORTHWEST_NAME = "esriMosaicNorthwest";
	private final static String MOSAIC_SEAMLINE_NAME = "esriMosaicSeamline";
	private final static String MOSAIC_VIEWPOINT_NAME = "esriMosaicViewpoint";
	
	private final static String BLEND_OPERATION_NAME = "MT_BLEND";
	private final static String FIRST_OPERATION_NAME = "MT_FIRST";
	private final static String LAST_OPERATION_NAME = "MT_LAST";
	private final static String MAX_OPERATION_NAME = "MT_MAX";
	private final static String MEAN_OPERATION_NAME = "MT_MEAN";
	private final static String MIN_OPERATION_NAME = "MT_MIN";
	private final static String SUM_OPERATION_NAME = "MT_SUM";
	
	/**
     * Sorts rasters by attribute. The image service will check if the sort field of the SORT_FIELD parameter is in the attribute table.
     */
    public final static int METHOD_ATTRIBUTE = 1;
    /**
     * Sorts rasters by the distance between the corresponding raster's center to the view's center.
     * The image service will use the corresponding raster's center defined in the mosaic dataset.
     */
    public final static int METHOD_CENTER = 2;
    /**
     * Finds the raster to use based on the list of object IDs defined by the parameter LOCK_RASTER_IDS.
     */
    public final static int METHOD_LOCKRASTER = 3;
    /**
     * Sorts rasters by the distance between the raster's nadir, or center ground point, and the camera location.
     * Local distortion and avoiding obstructions are minimized.
     */
    public final static int METHOD_NADIR = 4;
    /**
     * Uses the default ordering in the mosaic dataset.
     */
    public final static int METHOD_NONE = 0;
    /**
     * Sorts the rasters northwest to southeast based on their center point.
     */
    public final static int METHOD_NORTHWEST = 5;
    /**
     * Sorts rasters based on the SeamlineShapeName field in the mosaic dataset attribute table.
     */
    public final static int METHOD_SEAMLINE = 6;
    /**
     * Sorts rasters by the distance between the corresponding raster's center to the from point defined by this parameter, FROM_POINT.
     */
    public final static int METHOD_VIEWPOINT = 7;
    /**
     * A set of values computed based on linear blend.
     */
    public final static int OPERATION_BLEND = 1;
    /**
     * Pick first value. If the Sorting Field parameter is specified, this option orders the mosaic. If no Sorting Field is specified, the mosaic will be ordered in mosaic default order.
     */
    public final static int OPERATION_FIRST = 2;
    /**
     * Pick last value. If the Sorting Field parameter is specified, this option orders the mosaic. If no Sorting Field is specified, the mosaic will be ordered in mosaic default order.
     */
    public final static int OPERATION_LAST = 3;
    /**
     * Calculate the maximum of the pixel values. For clipped images, the background is excluded.
     */
    public final static int OPERATION_MAX = 4;
    /**
     * Calculate the mean of the pixel values. For clipped images, the background is excluded.
     */
    public final static int OPERATION_MEAN = 5;
    /**
     * Calculate the minimum of the pixel values. For clipped images, the background is excluded.
     */
    public final static int OPERATION_MIN = 6;
    /**
     * Calculate the sum of the pixel values. For clipped images, the background is excluded.
     */
    public final static int OPERATION_SUM = 7;
    
    private static final long serialVersionUID = 1L;
    
    /**
     * JSON keys read by fromJson and written by toJson.
     */
    private final static String ASCENDING_KEY = "ascending";
    private final static String FIDS_KEY = "fids";
    private final static String ITEM_RENDERING_RULE_KEY = "itemRenderingRule";
    private final static String LOCK_RASTER_IDS_KEY = "lockRasterIds";
    private final static String METHOD_KEY = "mosaicMethod";
    private final static String OPERATION_KEY = "mosaicOperation";
    private final static String SORT_FIELD_KEY = "sortField";
    private final static String SORT_VALUE_KEY = "sortValue";
    private final static String VIEWPOINT_KEY = "viewpoint";
    private final static String WHERE_KEY = "where";
   
    /**
     * Maps a service method name to its METHOD_ constant. Null, empty or unlisted names give -1,
     * the same value that marks an unset method.
     */
    private static int parseMethod(String name)
	{    	
    	int method = -1;
    	    	
    	if(StringUtil.isNotEmpty (name))
    	{ 
		    	if(name.equals(MOSAIC_ATTRIBUTE_NAME))
		    		method = METHOD_ATTRIBUTE;
		    	else if (name.equals(MOSAIC_CENTER_NAME))
		    		method = METHOD_CENTER;
		    	else if (name.equals(MOSAIC_NONE_NAME))
		    		method = METHOD_NONE;
		    	else if (name.equals(MOSAIC_LOCK_RASTER_NAME))
		    		method = METHOD_LOCKRASTER;
		    	else if (name.equals(MOSAIC_NADIR_NAME))
		    		method = METHOD_NADIR;
		    	else if (name.equals(MOSAIC_NORTHWEST_NAME))
		    		method = METHOD_NORTHWEST;
		    	else if (name.equals(MOSAIC_SEAMLINE_NAME))
		    		method = METHOD_SEAMLINE;
		    	else if (name.equals(MOSAIC_VIEWPOINT_NAME))
		    		method = METHOD_VIEWPOINT;
    	}
    	
    	return method;
	}
    
    /**
     * Maps a service operation name to its OPERATION_ constant, giving -1 for null, empty or
     * unlisted names.
     */
    private static int parseOperation(String name)
	{    	
    	int op = -1;
    	    	
    	if(StringUtil.isNotEmpty (name))
    	{ 
		    	if(name.equals(FIRST_OPERATION_NAME))
		    		op = OPERATION_FIRST;
		    	else if (name.equals(LAST_OPERATION_NAME))
		    		op = OPERATION_LAST;
		    	else if (name.equals(BLEND_OPERATION_NAME))
		    		op = OPERATION_BLEND;
		    	else if (name.equals(MAX_OPERATION_NAME))
		    		op = OPERATION_MAX;
		    	else if (name.equals(MEAN_OPERATION_NAME))
		    		op = OPERATION_MEAN;
		    	else if (name.equals(MIN_OPERATION_NAME))
		    		op = OPERATION_MIN;
		    	else if (name.equals(SUM_OPERATION_NAME))
		    		op = OPERATION_SUM;
		    	
    	}
    	
    	return op;
	}
    
    private final static String MOSAIC_ATTRIBUTE_NAME = "esriMosaicAttribute";
    private final static String MOSAIC_CENTER_NAME = "esriMosaicCenter";
    private final static String MOSAIC_LOCK_RASTER_NAME = "esriMosaicLockRaster";
    private final static String MOSAIC_NADIR_NAME = "esriMosaicNadir";
    private final static String MOSAIC_NONE_NAME = "esriMosaicNone";
    
    /**
     * Reads a rule from the object the parser is on. On any other token it returns null without
     * consuming input. Fields not present keep the defaults of a new MosaicRule, so method and
     * operation stay -1.
     */
    public static MosaicRule fromJson(JsonParser parser) throws IOException
	{
    	
		MosaicRule mosaicRule = null;
		
		JsonToken tk = parser.getCurrentToken();
		
		if(tk != JsonToken.START_OBJECT)
			return null;
		
		mosaicRule = new MosaicRule ();
		
		while(parser.nextToken() != JsonToken.END_OBJECT)
		{
			 String fn = parser.getCurrentName();
			 // Steps from the field name onto its value, so every branch below starts on the value
			 // token.
			 parser.nextToken();
			 if(METHOD_KEY.equals(fn))
		     {
				 String s = parser.getText ();
				 mosaicRule.method = parseMethod (s);
		     }
		     else if(WHERE_KEY.equals(fn))
		     {
		    	 mosaicRule.where = parser.getText ();
		     }
		     else if(SORT_FIELD_KEY.equals(fn))
		     {
		    	 mosaicRule.sortField = parser.getText ();
		     }
		     else if(SORT_VALUE_KEY.equals(fn))
		     {
		    	 mosaicRule.sortValue = parser.getText ();
		     }
		     else if(ASCENDING_KEY.equals(fn))
		     {
		    	 mosaicRule.ascending = parser.getBooleanValue ();
		     }
		     else if(LOCK_RASTER_IDS_KEY.equals(fn))
		     {
		    	List<Integer>list = new ArrayList<Integer>(); 
		    	 
		    	// The current token is START_ARRAY, and each nextToken moves to the next element
		    	// until the closing bracket.
		    	while(parser.nextToken() != JsonToken.END_ARRAY)
		    	{
		    		int i = parser.getIntValue ();
		    		list.add (i);
		    	}
		    	mosaicRule.lockRasterIds = ArrayUtil.toIntArray (list);
		     }
		     else if(VIEWPOINT_KEY.equals(fn))
		     {
		    	 // Only a point is kept. Any other geometry type, or a null result, leaves
		    	 // viewpoint unchanged. The parsed spatial reference is not stored in
		    	 // viewpointSpatialReference.
		    	 MapGeometry mapGeom = GeometryEngine.jsonToGeometry (parser);
		    	 if(mapGeom != null)
		    	 {
		    		 Geometry geom = mapGeom.getGeometry();
		    		 if(geom instanceof Point)
		    		 {
		    			 mosaicRule.viewpoint = (Point)geom;
		    		 }
		    	 }
		     }
		     else if(FIDS_KEY.equals(fn))
		     {
		    	 List<Integer>list = new ArrayList<Integer>(); 
		    	 // toJson writes the ids as one string such as "[4,7]", which is read as an array of
		    	 // its own. An array value is read in place.
		    	 JsonParser ids = parser;
		    	 if(parser.getCurrentToken() == JsonToken.VALUE_STRING)
		    	 {
		    		 ids = new MappingJsonFactory().createJsonParser(parser.getText());
		    		 ids.nextToken();
		    	 }
		    	 
			    	while(ids.nextToken() != JsonToken.END_ARRAY)
			    	{
			    		int i = ids.getIntValue ();
			    		list.add (i);
			    	}
			    	mosaicRule.objectIds = ArrayUtil.toIntArray(list);
		     }
		     else if(OPERATION_KEY.equals(fn))
		     {
		    	 String s = parser.getText ();
		    	 mosaicRule.operation = parseOperation (s);
		     }
		     else if (ITEM_RENDERING_RULE_KEY.equals(fn))
		     {
		    	 mosaicRule.itemRenderingRule = RasterFunction.fromJson (parser);
		     }
		     else
		     {
		    	 // An unlisted key's object or array value is passed over whole.
		    	 parser.skipChildren();
		     }
		}
		
		return mosaicRule;
	}
    
    RasterFunction itemRenderingRule;
    
    boolean ascending;
    
    int[] lockRasterIds;
    
    /**
     * -1 marks the method as unset and keeps it out of toJson. 0 is METHOD_NONE, an explicit
     * choice rather than an unset value.
     */
    int method = -1;
    
    int[] objectIds;
    /**
     * -1 marks the operation as unset, and toJson writes only the seven OPERATION_ values.
     */
    int operation = -1;
    
    String sortField;
    
    String sortValue;
    
    SpatialReference viewpointSpatialReference;
    
    Point viewpoint;
    
    String where;

    /**
     * Creates a new instance of the MosaicRule class.
     */
    public MosaicRule()
    {
    	
    }
    
    /**
     * Compares this object to the specified object.
     * The result is true if and only if the argument
     * is a MosaicRule object with the same settings
     * as this MosaicRule object.
     * @param o to compare against
     * @return true if this object equals the
     * specified object. False otherwise.
     */
    @Override
    public boolean equals (Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		// Requires the exact class, so an instance of a subclass never equals a MosaicRule.
		Class<?> supposed = MosaicRule.class;
		Class<?> actual = o.getClass ();
		if (supposed != actual)
		{
			return false;
		}
		MosaicRule other = (MosaicRule) o;
		if (this.ascending != other.ascending)
		{
			return false;
		}
		// Arrays are compared by contents, and null equals only null.
		if (!Arrays.equals (this.lockRasterIds , other.lockRasterIds))
		{
			return false;
		}
		if (this.method != other.method)
		{
			return false;
		}
		if (!Arrays.equals (this.objectIds , other.objectIds))
		{
			return false;
		}
		if (this.operation != other.operation)
		{
			return false;
		}
		if (this.sortField == null)
		{
			if (other.sortField != null)
			{
				return false;
			}
		}
		else if (!this.sortField.equals (other.sortField))
		{
			return false;
		}
		if (this.sortValue == null)
		{
			if (other.sortValue != null)
			{
				return false;
			}
		}
		else if (!this.sortValue.equals (other.sortValue))
		{
			return false;
		}
		if (this.viewpoint == null)
		{
			if (other.viewpoint != null)
			{
				return false;
			}
		}
		else if (!this.viewpoint.equals (other.viewpoint))
		{
			return false;
		}
		if (this.viewpointSpatialReference == null)
		{
			if (other.viewpointSpatialReference != null)
			{
				return false;
			}
		}
		else if (!this.viewpointSpatialReference.equals (other.viewpointSpatialReference))
		{
			return false;
		}
		if (this.where == null)
		{
			if (other.where != null)
			{
				return false;
			}
		}
		else if (!this.where.equals (other.where))
		{
			return false;
		}
		// Every field compared here also feeds hashCode, so keep the two methods in step.
		if (this.itemRenderingRule == null)
		{
			if (other.itemRenderingRule != null)
			{
				return false;
			}
		}
		else if(!this.itemRenderingRule.equals(other.itemRenderingRule))
		{
			return false;
		}
		return true;
	}
    
    /**
     * Gets the item rendering rule.
     */
    public RasterFunction getItemRenderingRule() 
    {
		return itemRenderingRule;
	}

    /**
     * Gets the lock raster IDs array.
     */
	public int[] getLockRasterIds() 
	{
		return lockRasterIds;
	}
	
	/**
	 * Gets the mosaic method.
	 */
	public int getMethod() 
	{
		return method;
	}

	/**
	 * Retrieves object Ids of raster to use for mosaicking.
	 * You can use the object ID field value or the object ID field name and value
	 * when referencing records in the mosaic dataset's attribute table. If the mosaic method is set
	 * to None, Lock raster, or Viewpoint, ObjectIds are required.
	 * 
	 * @return an array of object Ids
	 */
	public int[] getObjectIds() 
	{
		return objectIds;
	}

	/**
	 * Gets the mosaic operation value. It can be OPERATION_BLEND, OPERATION_FIRST,
	 * OPERATION_LAST, OPERATION_MAX, OPERATION_MEAN, OPERATION_MIN, or OPERATION_SUM.
	 */
	public int getOperation() 
	{
		return operation;
	}

	/**
	 * Retrieves the field name that contains sort values defined as a string. It can only be
	 * specified if the mosaic method is specified as METHOD_ATTRIBUTE.
	 */
	public String getSortField() 
	{
		return sortField;
	}

	/**
	 * Retrieves the value to use with the sort field and mosaic method. It can only be
	 * specified if the mosaic method is specified as METHOD_ATTRIBUTE.
	 */
	public String getSortValue() 
	{
		return sortValue;
	}

	/**
	 * Gets the viewpoint geometry. A viewpoint is a point that is used for distance calculations to sort
	 * the mosaicked rasters. If the mosaic method is METHOD_VIEWPOINT and you want
	 * to locate the raster that is closest to the from point, the viewpoint can be specified in the
	 * geoJSON format.
	 */
	public Point getViewpoint() 
	{
		return viewpoint;
	}

	public SpatialReference getViewpointSpatialReference() 
	{
		return viewpointSpatialReference;
	}

	/**
	 * Retrieves a where clause sql where clause data type for the query operation.
	 * 
	 * @return definition expression that filters the rasters of an image service
	 */
	public String getWhere() 
	{
		return where;
	}

	/**
	 * Gets the hash code.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (ascending ? 1231 : 1237);
		result = prime * result + Arrays.hashCode(lockRasterIds);
		result = prime * result + method;		
		result = prime * result + Arrays.hashCode(objectIds);
		result = prime * result + operation;
		result = prime * result + ((sortField == null) ? 0 : sortField.hashCode());
		result = prime * result + ((sortValue == null) ? 0 : sortValue.hashCode());		
		result = prime * result + ((viewpoint == null) ? 0 : viewpoint.hashCode());
		result = prime * result + ((viewpointSpatialReference == null) ? 0 : viewpointSpatialReference.hashCode());
		result = prime * result + ((where == null) ? 0 : where.hashCode());
		result = prime * result + ((itemRenderingRule == null) ? 0 : itemRenderingRule.hashCode());
		return result;
	}

	/**
	 * Is ascending order.
	 */
	public boolean isAscending() 
	{
		return ascending;
	}

	/**
	 * Sets the ascending order flag.
	 * 
	 * @param ascending Ascending order flag.
	 */
	public void setAscending(boolean ascending) 
	{
		this.ascending = ascending;
	}

	/**
	 * Sets the item rendering rule.
	 * 
	 * @param itemRenderingRule
	 */
	public void setItemRenderingRule(RasterFunction itemRenderingRule) 
	{
		this.itemRenderingRule = itemRenderingRule;
	}

	/**
	 * Sets the lock raster IDs array.
	 * 
	 * @param lockRasterIds
	 */
	public void setLockRasterIds(int[] lockRasterIds) 
	{
		this.lockRasterIds = lockRasterIds;
	}

	/**
	 * Sets the mosaic method.
	 * 
	 * @param method
	 */
	public void setMethod(int method) 
	{
		this.method = method;
	}

	/**
	 * Sets the object IDs of raster to use for mosaicking.
	 * 
	 * @param objectIds The object ID array.
	 */
	public void setObjectIds(int[] objectIds) {
		this.objectIds = objectIds;
	}

	/**
	 * Sets the mosaic operation.
	 * 
	 * @param operation
	 */
	public void setOperation(int operation) {
		this.operation = operation;
	}

	/**
	 * Sets the sort field.
	 * 
	 * @param sortField The name of the sort field.
	 */
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	
	/**
	 * Sets a value to use in conjunction with the sort field.
	 * 
	 * @param sortValue
	 */
	public void setSortValue(String sortValue) {
		this.sortValue = sortValue;
	}

	/**
	 * Sets viewpoint a point that is used for distance calculations to sort the mosaicked rasters.
	 * 
	 * @param viewpoint
	 */
	public void setViewpoint(Point viewpoint) {
		this.viewpoint = viewpoint;
	}

	/**
	 * Sets the spatial reference of the viewpoint geometry. A spatial reference contains a coordinate system
	 * of the viewpoint to be specified in the geoJSON format.
	 * 
	 * @param viewpointSpatialReference The spatial reference
	 */
	public void setViewpointSpatialReference(SpatialReference viewpointSpatialReference) {
		this.viewpointSpatialReference = viewpointSpatialReference;
	}

	/**
	 * Sets the where clause.
	 * 
	 * @param where
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * Writes only the fields that are set: method and operation when they hold a known constant,
	 * where and sortField when non-empty, and sortValue whenever non-null, even if empty.
	 * ascending is always written.
	 */
	public String toJson() throws IOException
	{
		StringWriter writer = new StringWriter ();
	    // MappingJsonFactory supplies the object codec that writeObjectField needs to write the
	    // int array.
	    JsonGenerator g = new MappingJsonFactory().createJsonGenerator(writer);
	    
	    g.writeStartObject();
	    	    
	    // A method value outside the eight constants matches no case and writes nothing.
	    if(method >= 0)
	    {
	    	switch (method)
	    	{
	    	case METHOD_ATTRIBUTE:
	    		g.writeStringField(METHOD_KEY, MOSAIC_ATTRIBUTE_NAME);
	    		break;
	    	case METHOD_CENTER:
	    		g.writeStringField(METHOD_KEY, MOSAIC_CENTER_NAME);
	    		break;
	    	case METHOD_LOCKRASTER:
	    		g.writeStringField(METHOD_KEY, MOSAIC_LOCK_RASTER_NAME);
	    		break;
	    	case METHOD_NADIR:
	    		g.writeStringField(METHOD_KEY, MOSAIC_NADIR_NAME);
	    		break;
	    	case METHOD_NONE:
	    		g.writeStringField(METHOD_KEY, MOSAIC_NONE_NAME);
	    		break;
	    	case METHOD_NORTHWEST:
	    		g.writeStringField(METHOD_KEY, MOSAIC_NORTHWEST_NAME);
	    		break;
	    	case METHOD_SEAMLINE:
	    		g.writeStringField(METHOD_KEY, MOSAIC_SEAMLINE_NAME);
	    		break;
	    	case METHOD_VIEWPOINT:
	    		g.writeStringField(METHOD_KEY, MOSAIC_VIEWPOINT_NAME);
	    		break;
	    	}    	
	    }    
	    
	    if(StringUtil.isNotEmpty (where))
	    	g.writeStringField(WHERE_KEY, where);
	    
	    if(StringUtil.isNotEmpty (sortField))	    	
	    	g.writeStringField(SORT_FIELD_KEY, sortField);
	    
	    if(sortValue != null)
	    	g.writeStringField(SORT_VALUE_KEY, sortValue);
	    
	    g.writeBooleanField(ASCENDING_KEY, ascending);
	    
	    // An empty lock list is omitted, as is a null one.
	    if(lockRasterIds != null && lockRasterIds.length > 0)
	    {
	    	g.writeObjectField(LOCK_RASTER_IDS_KEY, lockRasterIds);
	    }
	    
	    // Unlike lockRasterIds, the ids go out as one JSON string, not an array: {4, 7} becomes
	    // "[4,7]", and an empty array becomes "[]".
	    if(objectIds != null)
	    {
	    	 boolean first = true;
	    	 StringBuilder sb = new StringBuilder ();
	    	 sb.append ('[');
	    	 
	    	 for(int id: objectIds)
	    	 {
	    		 if(first)
	    			 first = false;
	    		 else
	    			 sb.append (',');
	    		 
	    		 sb.append (id);
	    	 }
	    	 
	    	 sb.append (']');
	    	 
	    	 g.writeStringField(FIDS_KEY, sb.toString ());
	    }
	    
	    // An empty point is not written. The spatial reference passed along may be null.
	    if (viewpoint != null && !viewpoint.isEmpty())
	    {
	    	g.writeFieldName(VIEWPOINT_KEY);
	    	String json = GeometryEngine.geometryToJson(viewpointSpatialReference, 
	    			viewpoint);
	    	g.writeRawValue(json);
	    } 
	    
	    if(operation >= 0)
	    {
	    	switch (operation)
	    	{
	    	case OPERATION_BLEND:
	    		g.writeStringField(OPERATION_KEY, BLEND_OPERATION_NAME);
	    		break;
	    	case OPERATION_FIRST:
	    		g.writeStringField(OPERATION_KEY, FIRST_OPERATION_NAME);
	    		break;
	    	case OPERATION_LAST:
	    		g.writeStringField(OPERATION_KEY, LAST_OPERATION_NAME);
	    		break;
	    	case OPERATION_MAX:
	    		g.writeStringField(OPERATION_KEY, MAX_OPERATION_NAME);
	    		break;
	    	case OPERATION_MEAN:
	    		g.writeStringField(OPERATION_KEY, MEAN_OPERATION_NAME);
	    		break;
	    	case OPERATION_MIN:
	    		g.writeStringField(OPERATION_KEY, MIN_OPERATION_NAME);
	    		break;
	    	case OPERATION_SUM:
	    		g.writeStringField(OPERATION_KEY, SUM_OPERATION_NAME);
	    		break;
	    	}    	
	    }	    	    	    
	   
	    if(itemRenderingRule != null)
	    {
	    	g.writeFieldName(ITEM_RENDERING_RULE_KEY);
	    	// The rule's own JSON is inserted unchanged as the field value.
	    	g.writeRawValue(itemRenderingRule.toJson());
	    }	 	    		   	      
	    	    
	    g.writeEndObject();	    
	    g.close();	    
		return writer.getBuffer().toString();
	}
	
	@Override
    public String toString() 
	{
		// Each array is cut to its first three entries, e.g. {5, 6, 7, 8} prints as [5, 6, 7].
		// itemRenderingRule is not included.
		return "MosaicRule [ascending=" + ascending + ", lockRasterIds=" + (lockRasterIds != null ? Arrays.toString(Arrays.copyOf(lockRasterIds, Math.min(lockRasterIds.length, 3))) : null) + ", method=" + method
        		+ ", objectIds=" + (objectIds != null ? Arrays.toString(Arrays.copyOf(objectIds, Math.min(objectIds.length, 3))) : null) + ", operation=" + operation
                + ", sortField=" + sortField + ", sortValue=" + sortValue + ", viewpoint=" + viewpoint
                + ", where=" + where + ", viewpointSpatialReference=" + viewpointSpatialReference + "]";
    }
	
	public MosaicRule(MosaicRule source)
	{
		// Field initializers have already run, so a null source gives the same state as new
		// MosaicRule(), with method and operation at -1.
		if(source == null)
		{
			return;
		}
		
		ascending = source.ascending;
		
		if(source.lockRasterIds != null)
		{
			// Arrays are copied, so later changes to the source's arrays do not reach this rule.
			lockRasterIds = new int[source.lockRasterIds.length];
			System.arraycopy (source.lockRasterIds, 0, lockRasterIds, 0, lockRasterIds.length);
		}
		else
		{
			lockRasterIds = null;
		}
				
		method = source.method;
		
		if(source.objectIds != null)
		{
			objectIds = new int[source.objectIds.length];
			System.arraycopy (source.objectIds, 0, objectIds, 0, objectIds.length);
		}
		else
		{
			objectIds = null;
		}
		
		operation = source.operation;
		// Strings and the spatial reference are assigned, not copied.
		sortField = source.sortField;
		sortValue = source.sortValue;
		
		// An empty viewpoint is not copied and this rule holds null instead, so equals treats the
		// two as different.
		if(source.viewpoint != null && !source.viewpoint.isEmpty())
		{
			viewpoint = (Point)source.viewpoint.copy ();
		}
		else
		{
			viewpoint = null;
		}
		
		where = source.where;
		viewpointSpatialReference = source.viewpointSpatialReference;
		
		if (source.itemRenderingRule != null)
		{
			// The rendering rule is rebuilt through RasterFunction's copy constructor instead of
			// being shared.
			itemRenderingRule = new RasterFunction(source.itemRenderingRule);
		}
	}
}
