package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.StringUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * Pixel value to color mapping.
 */
public class Colormap {

    /**
     * Kept in insertion order; duplicate pixel values are not rejected.
     */
    private List<UniqueValue> uniqueValues = new ArrayList<UniqueValue>();

    public Colormap()
    {

    }

    /**
     * Adds a unique value to the colormap.
     * @param uniqueValue The UniqueValue to add.
     */
    public void addUniqueValue(UniqueValue uniqueValue) {
        uniqueValues.add(uniqueValue);
    }


    /**
     * Returns the max pixel value in the colormap. If no
     * unique values exist the max value is Integer.MAX_VALUE
     */
    public int getMaxValue()
    {
        // An empty colormap reports MAX_VALUE here and MIN_VALUE from getMinValue, so the pair
        // spans every int rather than an empty range.
        if (uniqueValues == null || uniqueValues.isEmpty())
            return Integer.MAX_VALUE;

        // Starting from MIN_VALUE lets any entry replace it; for pixel values 3, 7 and 1 the
        // result is 7.
        int max = Integer.MIN_VALUE;
        for (UniqueValue uv : uniqueValues) {
            if (uv.getPixelValue() > max) {
                max = uv.getPixelValue();
            }
        }
        return max;
    }

    /**
     * Returns the min pixel value in the colormap. If no
     * unique values exist the min value is Integer.MIN_VALUE
     */
    public int getMinValue()
    {
        if (uniqueValues == null || uniqueValues.isEmpty())
            return Integer.MIN_VALUE;

        int min = Integer.MAX_VALUE;
        for (UniqueValue uv : uniqueValues) {
            if (uv.getPixelValue() < min) {
                min = uv.getPixelValue();
            }
        }
        return min;
    }

    /**
     * Returns the unique values that make up the colormap.
     *
     * @return uniqueValues
     */
    public List<UniqueValue> getUniqueValues() {
        // The live list is returned, so changes made through it change the colormap.
        return this.uniqueValues;
    }


    /**
     * Removes a unique value from the colormap.
     *
     * @param uniqueValue The UniqueValue to remove.
     */
    public void removeUniqueValue(UniqueValue uniqueValue) {
        // UniqueValue does not override equals, so only the same instance is removed, not one with
        // equal fields.
        this.uniqueValues.remove(uniqueValue);
    }

    /**
     * Sets the unique values used in the colormap
     *
     * @param uniqueValues
     */
    public void setUniqueValues(List<UniqueValue> uniqueValues) {
        // The list is kept by reference, so later changes by the caller show up here.
        this.uniqueValues = uniqueValues;
    }

    /**
     * Returns a string representation of the colormap in JSON format,
     * with "values", "colors" and "names" arrays.
     *
     * @return The JSON string.
     */
    public String toJson() throws IOException {
        StringWriter symbolWriter = new StringWriter();
        JsonGenerator writer = GeometryJsonUtils.createGenerator(symbolWriter);
        writer.writeStartObject();
        toJson(writer);
        writer.writeEndObject();
        writer.close();
        return symbolWriter.toString();
    }


    /**
     * Structure defining a colormap.
     *
     * @param uniqueValues A list of unique values
     */
    public Colormap(List<UniqueValue> uniqueValues) {
        this.uniqueValues = uniqueValues;
    }

    /*
     * Writes three parallel arrays:
     *
     * "values" : Array of values that match each index of colors
     * "colors" : Array of RGB Values
     * "names" : Array of Strings that match each index of colors
     */
    protected void toJson(JsonGenerator gen) throws IOException {
        // With no list, only the fields the caller writes remain, such as the renderer type.
        if(uniqueValues == null)
            return;

        int count = uniqueValues.size();
        int[] values = new int[count];
        int[] colors = new int[count];
        String[] names = new String[count];

        // The three arrays share indices, so entry i of each describes the same unique value.
        for (int i = 0; i < count; i++) {
            UniqueValue symbol = uniqueValues.get(i);

            values[i] = symbol.getPixelValue();
            colors[i] = symbol.getColor();
            // A null or empty label is written as an empty string so names keeps one entry per
            // value.
            names[i] = StringUtil.isNullOrEmpty(symbol.getLabel()) ? "" : symbol.getLabel();
        }

        GeometryJsonUtils.writeIntArrayField(gen, "values", values);
        GeometryJsonUtils.writeIntArrayField(gen, "colors", colors);
        GeometryJsonUtils.writeStringArrayField(gen, "names", names);
    }

    /**
     * The UniqueValue object provides a way to define the information
     * needed for a pixel value / color combination in the colormap.
     */
    public static class UniqueValue {
        private int pixelValue;
        //rgb:
        private int color;
        private String label;

        /**
         * Constructor
         *
         * @param pixelValue int pixel value in image.
         * @param color The RGB color the pixel value should represent.
         * @param label The pixel value label. Can be null
         */
        public UniqueValue(int pixelValue, int color, String label) {
            this.pixelValue = pixelValue;
            this.color = color;
            this.label = label;
        }

        /**
         * The color of the unique value.
         * @return The color assigned to the unique value.
         */
        public int getColor() {
            return color;
        }

        /**
         * The label for the unique value.
         * @return The label name for the unique value.
         */
        public String getLabel() {
            return label;
        }

        /**
         * The pixel value the unique value applies to.
         * @return The pixel value applied to the unique value.
         */
        public int getPixelValue() {
            return pixelValue;
        }


        /**
         * Sets the color associated with the unique value.
         * @param color The RGB color the pixel value should represent.
         */
        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Sets the label associated with the unique value.
         * @param label The unique value label.
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Sets the pixel value the unique value applies to.
         * @param pixelValue The int value.
         */
        public void setPixelValue(int pixelValue) {
            this.pixelValue = pixelValue;
        }
    }
}
