package com.esri.android.map.event;

import com.esri.core.geometry.Geometry;

import java.util.Map;

/**
 * 
 * An interface that may be implemented by the call-back User Interface (UI) for
 * a popup, to react to adding attachments, deleting, editing geometry and
 * saving or cancelling edits of the feature in the popup.
 * 
 */
public interface PopupEditingListener {

    /**
     * Called when a user clicks the edit button in a popup.
     */
    public void onStartEditing();

    /**
     * Called when a user clicks the cancel button in a popup.
     */
    public void onCancel();

    /**
     * Called when a user clicks the save button.
     * 
     * @param updated
     *            a map of attribute values to be saved.
     */
    public void onSave(Map<String, Object> updated);

    /**
     * Enables a user to handle geometry editing of the selected feature.
     * 
     * @param geom
     *            the geometry of the selected feature.
     */
    public void onGeometryEditing(Geometry geom);

    /**
     * Called when a user clicks the delete button.
     * 
     * @return true if the delete was successful, false otherwise
     */
    public boolean onDelete();

    /**
     * Called when a user clicks the Add/Edit Attachment button.
     */
    public void onAddAttachment();

}
