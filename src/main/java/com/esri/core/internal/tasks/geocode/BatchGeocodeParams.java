package com.esri.core.internal.tasks.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonGenerator;
import java.io.IOException;

/**
 * An internal class that implements an action input, or parameters for geocode
 * operations.
 * 
 */
public class BatchGeocodeParams extends ActionInput {

    private static final long serialVersionUID = 1L;

    /**
     * A list of address attributes to use as the input address fields in the
     * request operation.
     */
    public List<Map<String, String>> records;
    /**
     * The spatial reference requested for the output geometries.
     */
    public SpatialReference outSR = null;

    /**
     * Builds {"records":[{"attributes":{"OBJECTID":n, ...}}, ...]}. Returns null when records is
     * null, so the request then carries a null "addresses" value.
     */
    private String buildAddressesJson() throws IOException {
        if (records == null) {
            return null;
        }
        // Counts only records that lack an OBJECTID key. For example, records without an id, with
        // "7", then without an id are written as 0, 7, 1.
        int index = 0;
        StringWriter writer = new StringWriter();
        JsonGenerator generator = GeometryJsonUtils
                .createGenerator(writer);
        generator.writeStartObject();
        generator.writeArrayFieldStart("records");
        for (Map<String, String> r : records) {
            generator.writeStartObject();// record
            generator.writeFieldName("attributes");
            generator.writeStartObject();// attributes
            generator.writeFieldName("OBJECTID");
            // Like the skip below, this lookup matches the OBJECTID key in any letter case.
            String idKey = null;
            for (String k : r.keySet()) {
                if ("OBJECTID".equalsIgnoreCase(k)) {
                    idKey = k;
                    break;
                }
            }
            if (idKey == null) {
                generator.writeNumber(index);
                index++;
            } else {
                // Throws NumberFormatException if the value is null or not a decimal int.
                int id = Integer.parseInt(r.get(idKey));
                generator.writeNumber(id);
            }
            Set<String> keySets = r.keySet();
            Iterator<String> iterator = keySets.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // OBJECTID has already been written above, so skip it in any letter case.
                if (!"OBJECTID".equalsIgnoreCase(key)) {
                    generator.writeFieldName(key);
                    String d = r.get(key);
                    generator.writeString(d);
                }
            }
            generator.writeEndObject();// attributes
            generator.writeEndObject();// record
        }
        generator.writeEndArray();// record-array
        generator.writeEndObject();
        // Closing flushes the generator, so the writer holds the full JSON before it is read.
        generator.close();
        return writer.toString();
    }

    @Override
    public Map<String, String> generateRequestParams() throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String adds = buildAddressesJson();

        params.put("addresses", adds);
        if (outSR != null)
            params.put("outSR", String.valueOf(outSR.getID()));
        return params;
    }

    @Override
    public boolean validate() {
        return true;
    }

}
