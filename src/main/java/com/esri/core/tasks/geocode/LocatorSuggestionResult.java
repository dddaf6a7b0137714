/*
 * Parses a suggestion response into a list of entries, each holding display text, a magic key and
 * a collection flag. fromJson expects an object whose "suggestions" array holds one object per
 * entry, and it skips every other member. It never throws: any failure during parsing returns the
 * entries read so far.
 */
package com.esri.core.tasks.geocode;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LocatorSuggestionResult {

    private String mText;
    /**
     * Stays false when an entry has no isCollection member.
     */
    private boolean mIsCollection = false;
    /**
     * Read from "magicKey" and exposed only within the package.
     */
    private String mMagicKey;

    // keys in Json.
    private final static String JSON_ERROR = "Invalid Json.";
    private final static String SUGGESTIONS_KEY = "suggestions";
    private final static String TEXT_KEY = "text";
    private final static String MAGIC_KEY_KEY = "magicKey";
    private final static String COLLECTION_KEY = "isCollection";

    /**
     * Package-private, so code outside the package gets instances only from fromJson.
     */
    LocatorSuggestionResult() {

    }

    public static List<LocatorSuggestionResult> fromJson(JsonParser jp) {

        List<LocatorSuggestionResult> suggestions = new ArrayList<LocatorSuggestionResult>();
        try {
            // This exception is caught below, so input that is not an object yields an empty list.
            if (!GeometryJsonUtils.isStartObject(jp)) {
                throw new IllegalArgumentException(JSON_ERROR);
            }

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String currentName = jp.getCurrentName();
                jp.nextToken();
                if (SUGGESTIONS_KEY.equals(currentName)) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {

                        // Each array element becomes one result even if it carries none of the
                        // known keys, in which case text and magic key stay null.
                        LocatorSuggestionResult result = new LocatorSuggestionResult();
                        while (jp.nextToken() != JsonToken.END_OBJECT) {
                            String currentSectionName = jp.getCurrentName();
                            jp.nextToken();
                            if (TEXT_KEY.equals(currentSectionName)) {
                                result.mText = jp.getText();
                            } else if (MAGIC_KEY_KEY.equals(currentSectionName)) {
                                result.mMagicKey = jp.getText();
                            } else if (COLLECTION_KEY.equals(currentSectionName)) {
                                Boolean isCollection = jp.getBooleanValue();
                                result.mIsCollection = (isCollection == null) ? false : isCollection.booleanValue();
                            } else {
                                jp.skipChildren();
                            }
                        }
                        suggestions.add(result);
                    }
                } else {
                    jp.skipChildren();
                }
            }

        } catch (Exception ex) {
            // Malformed or truncated JSON ends parsing early; e.g. if the third element fails,
            // only the first two are returned, because an entry is added only after its object
            // closes.
            return suggestions;
        }

        return suggestions;
    }

    String getMagicKey() {
        return mMagicKey;
    }

    /**
     * Suggestion text containing feature description.
     * 
     * @return the suggestion text.
     */
    public String getText() {
        return mText;
    }

    /**
     * Is suggestion a collection?
     * 
     * @return true if suggestion is collection, otherwise false.
     */
    public boolean isCollection() {
        return mIsCollection;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns just the text, which is null when the entry had no text member.
        return mText;
    }

}
