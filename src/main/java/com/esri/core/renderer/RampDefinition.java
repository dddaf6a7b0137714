package com.esri.core.renderer;

import com.esri.core.internal.util.GeometryJsonUtils;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * A class for defining the color gradient of minimum color to maximum color.
 */
public class RampDefinition
{
    private int fromColor;
    private int toColor;
    /**
     * May be null here and through the setter, but it must be set before toJson is called.
     */
    private Algorithm algorithm;

    /**
     * Create a ramp definition with the colors and algorithm set.
     *
     * @param fromColor start color
     * @param toColor end color
     * @param algorithm the ramp algorithm
     */
    public RampDefinition(int   fromColor,
                          int   toColor,
                          Algorithm algorithm)
    {
        this.fromColor = fromColor;
        this.toColor   = toColor;
        this.algorithm = algorithm;
    }

    /**
     * Return the algorithm.
     *
     * @return Algorithm
     */
    public Algorithm getAlgorithm()
    {
        return algorithm;
    }

    /**
     * Return the start color for the Ramp.
     *
     * @return start color for the Ramp.
     */
    public int getFromColor()
    {
        return fromColor;
    }

    /**
     * Return the end color for the ramp.
     *
     * @return end color for the ramp.
     */
    public int getToColor()
    {
        return toColor;
    }

    /**
     * Set the algorithm for the ramp.
     *
     * @param algorithm the ramp algorithm
     */
    public void setAlgorithm(Algorithm algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * Set the start color for the ramp.
     *
     * @param fromColor start color for the color ramp
     */
    public void setFromColor(int fromColor)
    {
        this.fromColor = fromColor;
    }

    /**
     * Set the end color for the color ramp.
     *
     * @param toColor end color for the color ramp
     */
    public void setToColor(int toColor)
    {
        this.toColor = toColor;
    }

    /**
     * Serialize the ramp definition to JSON.
     *
     * @param jsonGen the JSON generator
     */
    protected void toJson(JsonGenerator jsonGen) throws IOException
    {
        GeometryJsonUtils.writeColorField(jsonGen, "fromColor", fromColor);
        GeometryJsonUtils.writeColorField(jsonGen, "toColor", toColor);

        // The wire string from getValue is written, not the constant name, and algorithm must not
        // be null at this point.
        jsonGen.writeStringField("algorithm", algorithm.getValue());
    }

    @Override
    public String toString() {
        // Algorithm.toString returns the wire value, so this prints for example
        // "Algorithm=esriHSVAlgorithm".
        return "RampDefinition [fromColor=" + fromColor + ", toColor="
                + toColor + ", Algorithm=" + algorithm + "]";
    }

    /**
     * The color ramp algorithm enumeration.
     */
    public enum Algorithm
    {
        HSV("esriHSVAlgorithm"),
        CIELab("esriCIELabAlgorithm"),
        LabLCh("esriLabLChAlgorithm");

        String value;

        Algorithm(String s) {
            this.value = s;
        }

        /**
         * Matching is exact and case-sensitive against the wire strings. Unknown input and null
         * both return null rather than throwing.
         */
        public static Algorithm fromString(String s)
        {
            if ("esriHSVAlgorithm".equals(s))
            {
                return HSV;
            }
            else if ("esriCIELabAlgorithm".equals(s))
            {
                return CIELab;
            }
            else if ("esriLabLChAlgorithm".equals(s))
            {
                return LabLCh;
            }
            else
            {
                return null;
            }

        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
