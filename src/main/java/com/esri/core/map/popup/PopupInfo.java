package com.esri.core.map.popup;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.Graphic;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * PopupInfo represents a template. It contains the information needed to display a popup.
 *
 */
public class PopupInfo {
    protected String title;
    protected String description;
	/**
	 * Keyed by field name. Insertion order is kept, and toJson writes the array in that order.
	 */
	protected LinkedHashMap<String, PopupFieldInfo> fieldInfos = new LinkedHashMap<String, PopupFieldInfo>();

	protected double minScale;
	double maxScale;
	boolean showAttachments;
	private PopupMediaInfo[] mediaInfos;
	AttachmentInfo[] attachmentInfos;


    /**
     * Prints at most limit elements. With limit 3 and five entries it prints the first three, and
     * an empty collection gives "[]".
     */
    private String toLimitedString(Collection<?> col, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int i = 0;
        // The limit is checked before next(), so no element beyond the limit is consumed.
        for (Iterator<?> iterator = col.iterator(); iterator.hasNext() && i < limit; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            sb.append(iterator.next());
        }
        sb.append("]");
        return sb.toString();
    }

	/**
	 * Creates an PopupInfo initialized with JSON.
	 * @param data - the JsonParser
	 * @return Returns a PopupInfo.
	 * @throws JsonParseException
	 */
	public static PopupInfo fromJson(JsonParser data) throws IOException {
		// Only title, description, fieldInfos, showAttachments and mediaInfos are read. Other
		// keys, including scale values, are skipped and keep their defaults.
		if (!GeometryJsonUtils.isStartObject(data)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		PopupInfo info = new PopupInfo();

		while (data.nextToken() != JsonToken.END_OBJECT) {
			String name = data.getCurrentName();
			JsonToken tk = data.nextToken();

			if ("title".equals(name)) {
				info.setTitle(data.getText());
			} else if ("description".equals(name)) {
				info.setDescription(data.getText());
			} else if ("fieldInfos".equals(name) && !tk.equals(JsonToken.VALUE_NULL)) {
				while (data.nextToken() != JsonToken.END_ARRAY) {
					PopupFieldInfo fieldInfo = PopupFieldInfo.fromJson(data);
					// Each field info is keyed by its name, so a repeated name replaces the
					// earlier entry but keeps its original position.
					info.fieldInfos.put(fieldInfo.getFieldName(),fieldInfo);
				}
			} else if ("showAttachments".equals(name)) {
				info.showAttachments = data.getBooleanValue();
			} else if ("mediaInfos".equals(name) && !tk.equals(JsonToken.VALUE_NULL))	{
				ArrayList<PopupMediaInfo> minfos = new ArrayList<PopupMediaInfo>();
				 while(data.nextToken() != JsonToken.END_ARRAY) {
					PopupMediaInfo ms =  PopupMediaInfo.fromJson(data);
					minfos.add(ms);
				 }
				 // Stored as an array in the order read. An empty JSON array gives an empty array,
				 // not null.
				 info.setMediaInfos(minfos.toArray(new PopupMediaInfo[]{}));
			 } else {
				data.skipChildren();
			}
		}

		return info;
	}
	/**
	 * Gets the description for this PopupInfo
	 * @return Returns the description for this PopupInfo
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * Gets a specific PopupFieldInfo if present
	 * @param fieldName - the name of the field
	 * @return Returns the PopupFieldInfo associated with the provided field name or null if not found
	 */
	public PopupFieldInfo getFieldInfo(String fieldName) {
		return fieldInfos.get(fieldName);
	}
	/**
	 * Gets a copy of the HashMap storing the PopupFieldInfos represented by this PopupInfo
	 * @return Returns a copy of the HashMap storing the PopupFieldInfos represented by this PopupInfo
	 */
	public Map<String, PopupFieldInfo> getFieldInfos() {
		// A new map with the same entries. Changing it does not touch this PopupInfo, but the
		// PopupFieldInfo objects are shared.
		return new LinkedHashMap<String, PopupFieldInfo>(fieldInfos);
	}

	/**
	 * Gets the maximum scale at which this PopupInfo is visible
	 * @return Returns the maximum scale at which this PopupInfo is visible
	 */
	public double getMaxScale() {
		return maxScale;
	}
	/**
	 * Gets the array of PopupMediaInfos that are represented by this PopupInfo
	 * @return Returns the array of PopupMediaInfos that are represented by this PopupInfo
	 */
	public PopupMediaInfo[] getMediaInfos() {
		return mediaInfos;
	}
	/**
	 * Gets the minimum scale at which this PopupInfo is visible
	 * @return Returns the minimum scale at which this PopupInfo is visible
	 */
	public double getMinScale() {
		return minScale;
	}
	/**
	 * Gets the title of this PopupInfo
	 * @return Returns the title of this PopupInfo
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * Gets whether attachments are shown or not shown
	 * @return Returns whether attachments are shown or not shown
	 */
	public boolean isShowAttachments() {
		return showAttachments;
	}
	/**
	 * Sets the description of this PopupInfo
	 * @param description - the description to use
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Sets the PopupFieldInfos represented by this PopupInfo from the provided HashMap of PopupFieldInfos
	 * @param fieldInfos
	 */
	public void setFieldInfos(Map<String, PopupFieldInfo> fieldInfos) {
		// Merges into the existing map instead of replacing it. Entries with matching names are
		// overwritten and the others are kept.
		this.fieldInfos.putAll(fieldInfos);
	}
	/**
	 * Sets the maximum scale at which this PopupInfo is visible
	 * @param maxScale - the maximum scale at which this PopupInfo is visible
	 */
	public void setMaxScale(double maxScale) {
		this.maxScale = maxScale;
	}
	/**
	 * Sets the PopupMediaInfos represented by this PopupInfo from the provided array of PopupMediaInfos
	 * @param mediaInfos - the array of PopupMediaInfos represented by this PopupInfo
	 */
	public void setMediaInfos(PopupMediaInfo[] mediaInfos) {
		// Stored by reference, not copied.
		this.mediaInfos = mediaInfos;
	}
	/**
	 * Sets the minimum scale at which this PopupInfo is visible
	 * @param minScale - the minimum scale at which this PopupInfo is visible
	 */
	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}
	/**
	 * sets whether to show attachments or not
	 * @param showAttachments - whether to show attachments or not
	 */
	public void setShowAttachments(boolean showAttachments) {
		this.showAttachments = showAttachments;
	}
	/**
	 * Sets the title of this PopupInfo
	 * @param title - the title of this PopupInfo
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Creates a JSON representation of this PopupInfo.
	 * @return Returns a JSON representation of this PopupInfo.
	 */
	public String toJson() throws IOException {
		// Scale values are not written, so they are absent from this JSON.
		StringWriter s = new StringWriter();
		JsonGenerator g = GeometryJsonUtils.createGenerator(s);
		g.writeStartObject();

		if (title != null)
			g.writeStringField("title", title);

		if (description != null)
			g.writeStringField("description", description);

		if (fieldInfos!= null) {
			g.writeArrayFieldStart("fieldInfos");
			for (PopupFieldInfo p : fieldInfos.values()) {
				g.writeRawValue(p.toJson());
			}
			g.writeEndArray();
		}
		g.writeBooleanField("showAttachments", showAttachments);
		if (mediaInfos != null) {
			g.writeArrayFieldStart("mediaInfos");
			for (PopupMediaInfo m : mediaInfos)
				g.writeRawValue(m.toJson());
			g.writeEndArray();
		}

		g.writeEndObject();

		g.close();
		return s.toString();
	}

    @Override
    public String toString() {
        // Field, media and attachment lists are cut to their first three items to keep the string
        // short.
        return "PopupInfo [" + "title=" + title + ", description=" + description + ", fieldInfos="
                + (fieldInfos != null ? toLimitedString(fieldInfos.entrySet(), 3) : null) + ", minScale="
                + minScale + ", showAttachments=" + showAttachments + ", mediaInfos="
                + (mediaInfos != null ? Arrays.asList(mediaInfos).subList(0, Math.min(mediaInfos.length, 3)) : null)
                + ", attachmentInfos="
                + (attachmentInfos != null ? Arrays.asList(attachmentInfos).subList(0, Math.min(attachmentInfos.length, 3)) : null)
                + ", maxScale=" + maxScale + "]";
    }
    
    /**
     * Constructor that makes a new PopupInfo with the same contents as the PopupInfo passed in
     * 
     * @param p - a PopupInfo to copy
     */
    public PopupInfo(PopupInfo p) {
        title = p.title;
        description = p.description;

        // Copies the map entries only. The PopupFieldInfo objects and the media and attachment
        // arrays are shared with p.
        fieldInfos.putAll(p.getFieldInfos());

        minScale = p.minScale;
        maxScale = p.maxScale;
        showAttachments = p.showAttachments;
        mediaInfos = p.mediaInfos;
        attachmentInfos = p.attachmentInfos;
    }

    /**
     * Constructor that makes a new PopupInfo from the given Graphic
     * 
     * @param graphic - the given Graphic
     */
    public PopupInfo(Graphic graphic) {
        // A null graphic gives an empty PopupInfo. Each attribute becomes a field labeled with its
        // own name, with visible and editable at their defaults.
        if (graphic != null) {
            LinkedHashMap<String, PopupFieldInfo> fi = new LinkedHashMap<String, PopupFieldInfo>();
            for (String attrkey : graphic.getAttributeNames()) {
                PopupFieldInfo popupFieldInfo = new PopupFieldInfo();
                popupFieldInfo.setFieldName(attrkey);
                popupFieldInfo.setLabel(attrkey);
                fi.put(attrkey, popupFieldInfo);
            }

            // setFieldInfos merges into the still empty map, so the order from getAttributeNames
            // is kept.
            setFieldInfos(fi);
        }
    }

    /**
     * Constructor for making an empty PopupInfo
     */
    public PopupInfo() {
    }
}
