/*
 * Pairs a layer id with its TimeOptions and writes them as one JSON field whose name is the id and
 * whose value is the options' own JSON.
 */
package com.esri.core.map;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * This class defines the time options for any layer within the map.
 * 
 */
public class LayerTimeOptions implements LayerInfoItem
{
    private int id;
    private TimeOptions timeOptions;
    
    public LayerTimeOptions(int layerId)
    {
    	// Starts with a default TimeOptions, so toJson has a value to write.
    	this(layerId, new TimeOptions());
    }
    
    @Override
	public int getId() {
		return id;
	}

    public TimeOptions getTimeOptions() {
		return timeOptions;
	}

    @Override
	public void setId(int id) {
		this.id = id;
	}

	public void setTimeOptions(TimeOptions timeOptions) {
		this.timeOptions = timeOptions;
	}

	/**
     * This method serializes the object to JSON string.
     * @return string containing the string-serialized object.
     */
    @Override
	public String toJson() throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
        toJson(g);
        g.close();

        return writer.toString();
    }
    
	public LayerTimeOptions(int id, TimeOptions timeOptions)
    {
        this.setId(id);
        this.setTimeOptions(timeOptions);
    }
    
    /**
     * Writes only a field name and value, so the generator must already be inside an open object.
     */
    public void toJson(JsonGenerator g) throws IOException {

    	// The name is the id in decimal text, so id 3 gives the field "3".
    	g.writeFieldName(((Integer) id).toString());
    	// The options' JSON is inserted unparsed, so timeOptions must not be null here.
    	g.writeRawValue(timeOptions.toJson());
        	
    }
	
}
