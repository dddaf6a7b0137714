/*
 * Wraps a native message processor that turns messages into graphics on a layer and back. The
 * constructor creates the native object and keeps its handle, and every later call passes that
 * handle on. When the handle is -1, processMessage returns false, the two createMessage methods
 * return an empty Message and getDefaultSpatialReference returns null. getGraphic gets a string
 * array from native code holding geometry JSON, symbol JSON, attribute name-value text and, at
 * index 4, a symbol id, and rebuilds a Graphic from it. Message properties go to and from native
 * code as name-value strings through GeometryJsonUtils.
 */
package com.esri.core.internal.symbol.advanced;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureUtil;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.advanced.Message;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;

public class MessageProcessorInternal 
{
	private final static String IdSuffix = "_ID";
	private final static String WkidSuffix = "_WKID";
	private final static String WktSuffix = "_WKT";
	
	protected String messageSchema;
	
	/**
	 * -1 is the no-processor value that several methods check; the constructor replaces it with
	 * whatever the native create call returns.
	 */
	protected long handle = -1;
	
	private long featureClassId;
	
	private long layerId;
	
	private SpatialReference spatialReference = SpatialReference.create(4326);
	
	private String[] messageTypes;
	
	String processorType;
		
	public MessageProcessorInternal(String processorType, long layerId, long featureClassId, String messageSchema, double maxScale)
	{									
		this.processorType = processorType;
		this.layerId = layerId;
		this.messageSchema = messageSchema;
		this.featureClassId = featureClassId;
				
		this.handle = nativeCreateMessageProcessor(processorType,layerId,featureClassId,messageSchema, maxScale);
	}
		
	public boolean processMessage(Message message)
	{		
		if(handle == -1) return false;
		// The message ID is passed in the native messageType argument, and the properties are
		// flattened to a name-value JSON string.
		return nativeProcessMessage(handle, message.getID(), GeometryJsonUtils.toNameValueArrayJson(message.getProperties()));
	}
	
	public long getLayerId()
	{
		return layerId;
	}
	
	public String[] getMessageTypes()
	{
		// Native types are fetched once and cached; a null native result is fetched again on the
		// next call.
		if(messageTypes == null)
			messageTypes = nativeGetMessageTypes(handle);
			
		return messageTypes;
	}
	
	public Graphic getGraphic(String id) 
 	{
		int graphicId = nativeGetGraphicID(handle, id);
		
		// A native graphic id of 0 is treated as not found, so the graphic parts are never
		// fetched.
		if(graphicId == 0) return null;
								
		String[] graphicPartText = nativeGetGraphic(handle, id);
	
		// An empty array or empty geometry text also yields null, since the graphic is built
		// around its geometry.
		if(graphicPartText.length == 0) return null;

		//Geometry
		String graphicGeometry = graphicPartText[0];
		if(graphicGeometry == null || graphicGeometry.length() == 0) return null;
		
		JsonParser geometryParser = null;
		try
		{
			// A geometry parser that cannot be created makes the whole result null, while a
			// failure in the symbol or attribute parser below only drops that part.
			geometryParser = GeometryJsonUtils.createParser(graphicGeometry);
		}
		catch (IOException e1)
		{			
			e1.printStackTrace();
			return null;
		}
		
		Geometry geometry = GeometryEngine.jsonToGeometry(geometryParser).getGeometry();
		
		//Symbol
		Symbol symbol = null; 		
		
		String graphicSymbolText = graphicPartText[1];
		JsonParser symbolParser = null;
		
		if (graphicSymbolText != null) 
		{
			try 
			{
				symbolParser = GeometryJsonUtils.createParser(graphicSymbolText);						
			} 
			catch (IOException e)
			{				
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		// With no symbol text or a failed parser, symbol stays null and the graphic is built
		// without one.
		if (symbolParser != null)
			symbol = GeometryJsonUtils.readSymbolOrNull(symbolParser);
		
		//Attributes	
		String attributesText = graphicPartText[2];
		HashMap attributes = null;
		// keeps the symbol parser when no attributes parser gets created
		JsonParser attributesParser = symbolParser;
		if(attributesText != null)
		{
			try
			{
				attributesParser = GeometryJsonUtils.createParser(attributesText);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The attributes are parsed from the raw text and not through the parser; the parser only
		// decides between parsing and an empty map.
		if(attributesParser != null)
			attributes = (HashMap) GeometryJsonUtils.parseNameValueString(attributesText);
		else
			attributes = new HashMap<String,Object>();
		
		int _symbolId = 0;
		try
		{
			// A missing or non-numeric symbol id is logged and leaves the id at 0.
			_symbolId = Integer.parseInt(graphicPartText[4]);
		} catch (Exception e)
		{				
			e.printStackTrace();
		}					
		
		// The numeric graphicId from the native lookup, not the string key, becomes the new
		// Graphic's id.
		return FeatureUtil.newGraphic(graphicId, geometry, symbol, attributes, _symbolId);
	}
	
	public Message createMessageFromGraphic(Graphic g)
	{
		Message message = new Message();
		
		// Without a native processor an empty Message comes back instead of null.
		if(handle == -1) return message;

		// The graphic's uid is sent to native code, which returns the message properties as a
		// name-value string.
		String mpString = nativeCreateMessageFromGraphicID(handle, g.getUid());
		
		message.setProperties((HashMap) GeometryJsonUtils.parseNameValueString(mpString));
		return message;
	}
	
	public Message createMessageFromString(String s)
	{
		Message message = new Message();
		
		if(handle == -1) return message;
		
		String mpString = nativeCreateMessageFrom(handle, s);
		message.setProperties((HashMap) GeometryJsonUtils.parseNameValueString(mpString));
		
		return message;
	}
	
	public SpatialReference getDefaultSpatialReference() 
	{
		if (handle == -1) return null;

		SpatialReference sr = null;

		String[] spatialReferenceText = nativeGetDefaultSpatialReference(handle);
		
		if (spatialReferenceText != null) 
		{
			// A non-numeric wkid string throws NumberFormatException out of this method.
			int wkid = Integer.parseInt(spatialReferenceText[0]);
			String wkt = spatialReferenceText[1];
					
			// A wkid below 0 selects the WKT in slot 1: for ["4326", ...] the result is
			// SpatialReference.create(4326), and for ["-1", wkt] it is create(wkt).
			sr = (wkid > -1) ? SpatialReference.create(wkid) : SpatialReference.create(wkt); 										
		}

		return sr;
	}

	public void setDefaultSpatialReference(SpatialReference spatialReference) 
	{
		// The id and the WKT text are passed together; a null spatialReference throws
		// NullPointerException here.
		nativeSetDefaultSpatialReference(handle, spatialReference.getID(), spatialReference.getText());
	}	
	
	private static native long nativeCreateMessageProcessor(String processorType, long layerId, long featureClassId, String schema, double maxScale);
	
	private static native boolean nativeProcessMessage(long messageProcessorId, String messageType, String mpString);

	private static native int nativeGetGraphicID(long messageProcessorId, String graphicId);
	
	private static native String[] nativeGetGraphic(long messageProcessorId, String graphicId);

	private static native String nativeCreateMessageFrom(long handle, String messageString);
	
	private static native String nativeCreateMessageFromGraphicID(long handle, int uid);
	
	private static native String[] nativeGetMessageTypes(long handle);
	
	private static native String[] nativeGetDefaultSpatialReference(long handle);
	
	private static native void nativeSetDefaultSpatialReference(long handle, int id, String wkt);

}
