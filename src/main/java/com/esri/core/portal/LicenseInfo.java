/*
 * Produces license info JSON in one of two ways. fromJson(String) keeps the given text, replacing
 * null or empty text with "Invalid", and toJson returns that text unchanged. The PortalInfo
 * constructor leaves json null, readFromJson then fills expirationDate, and the first toJson call
 * generates the text through LicenseImpl and caches it. readFromJson must therefore run before
 * that first toJson call.
 */
package com.esri.core.portal;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.runtime.LicenseImpl;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class LicenseInfo {

    private long expirationDate;
    private LicenseImpl license;
    private String json;

    private LicenseImpl getLicense() {
        if (license == null) {
            license = new LicenseImpl();
        }
        return license;
    }

    private LicenseInfo(String json) {
        expirationDate = 0;

        if (json == null || json.isEmpty()) {
            this.json = "Invalid";
        } else {
            this.json = json;
        }
    }

    public static LicenseInfo fromJson(String json) {
        return new LicenseInfo(json);
    }

    private final static String expDateKey = "expDate";

    void readFromJson(JsonParser jr) throws IOException{
        if (!GeometryJsonUtils.isStartObject(jr))
            return;

        // These lenient features stay enabled on the caller's parser after this method returns.
        jr.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
        jr.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);

        while (jr.nextToken() != JsonToken.END_OBJECT) {
            String pieceName = jr.getCurrentName();
            jr.nextToken();

            // Comparing in this order throws NullPointerException if there is no current field
            // name.
            if (pieceName.equals(expDateKey)) {
                // expirationDate keeps the 0 set by the String constructor, or Java's default 0,
                // until an expDate field is read.
                expirationDate = jr.getLongValue();
            } else {
                // unknown field, skip
                jr.skipChildren();
            }
        }
    }

    public String toJson() {
        if (json == null || json.length() == 0) {
            // Once generated, the text is cached, so later changes to portalInfo or expirationDate
            // do not affect it.
            json = getLicense().generateLicenseInfo(isPortalValid(), expirationDate);
        }
        return json;
    }

    private PortalInfo portalInfo = null;
    LicenseInfo(PortalInfo portalInfo) {
        this.portalInfo = portalInfo;
    }

    private boolean isPortalValid() {
        // Without PortalInfo, the portal flag passed to generateLicenseInfo is false.
        if (portalInfo == null)
            return false;
        return portalInfo.isPortal();
    }
}
