package com.esri.android.map.popup;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.esri.android.map.MapView;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A Popup displays the information of a Feature. Its content is arranged by a {@link PopupLayout}, which holds
 * a title view, an attributes view, a media view and an attachments view.
 * <p>
 * Views of the layout may implement {@link PopupRefreshable}, {@link PopupValid} and {@link PopupEditable}
 * to be refreshed, validated and switched into edit mode by the Popup.
 * </p>
 */
public class Popup {
	public static interface PopupListener {
		/**
		 * Invoked when any of the popup views has changed.
		 */
		void onPopupModified();

		/**
		 * Invoked with validity change notification
		 * 
		 * @param isValid
		 *            true means the Popup is valid for commit changes otherwise it's false
		 * @see PopupValid
		 */
		void onPopupValidityChanged(boolean isValid);
	}

	/**
	 * Package-level hook that lets the container react to edit mode changes. A Popup holds only
	 * one, so each set call replaces the previous one.
	 */
	interface InternalPopupListener {
		void onChangedEditMode(boolean isEditing);
	}

	// listener set by the application
	private PopupListener popupListener;

	private InternalPopupListener internalListener;

	PopupInfo popupInfo;

	Feature feature;

	protected FeatureType mFeatureType;

	/**
	 * Read by the package's views; stays null when no credentials are passed.
	 */
	UserCredentials credentials;

	// Indicates whether the Popup can be edited
	private boolean editable = false;

	// Indicates whether the Popup is in edit mode
	private boolean editMode = false;

	// Indicates whether the feature can be deleted
	private boolean deletable = false;

	// Indicates whether the feature's geometry can be modified
	private boolean allowGeometryUpdate = false;

	// used to create the default views and the scroll view
	private Context context;

	// scroll view that contains views of Popup's Layout
	private PopupScrollView scrollView = null;

	// popup's Layout
	private PopupLayout layout;

	/**
	 * Constructs a new Popup
	 * <p>
	 * Default layout will be used and default views will be attached.
	 * </p>
	 * 
	 * @param mapView
	 *            The MapView to which the Popup belongs
	 * @param feature
	 *            The Feature object selected from the map
	 */
	public Popup(MapView mapView, Feature feature) {
		// Passes a null PopupInfo; the default layout and default views are still used.
		this(mapView, null, feature);
	}

	/**
	 * Constructs a new Popup with the default layout and the default views.
	 * 
	 * @param mapView
	 *            The map view to which the Popup is associated
	 * @param popupInfo
	 *            The popupInfo object contains information being displayed
	 * @param feature
	 *            The Feature object selected from the map
	 */
	public Popup(MapView mapView, PopupInfo popupInfo, Feature feature) {
		// Always builds a fresh default layout, one per Popup, because the default views are
		// created with this Popup.
		this(mapView, popupInfo, feature, createDefaultLayout(mapView.getContext()), true);
	}

	/**
	 * Placeholders are set before any view is assigned. PopupLayoutInfo moves a view into its
	 * placeholder only if that placeholder already exists, so reversing this order would leave the
	 * default views unattached.
	 */
	private static PopupLayoutInfo createDefaultLayout(Context context) {
		PopupLayoutInfo layoutInfo = new PopupLayoutInfo();
		PopupDefaultLayout inflatableLayout = new PopupDefaultLayout(context);
		layoutInfo.setLayout(inflatableLayout);
		layoutInfo.setAttachmentsViewPlaceHolder(inflatableLayout.attachmentsLayout);
		layoutInfo.setAttributesViewPlaceHolder(inflatableLayout.attributesLayout);
		layoutInfo.setMediaViewPlaceHolder(inflatableLayout.mediaLayout);
		layoutInfo.setTitleViewPlaceHolder(inflatableLayout.titleLayout);

		return layoutInfo;
	}

	/**
	 * Constructs a new Popup with the given layout and the default views. If the layout is null, the default
	 * layout will be used.
	 * 
	 * @param mapView
	 *            The MapView to which the Popup belongs
	 * @param popupInfo
	 *            The popupInfo object
	 * @param feature
	 *            The Feature object selected from the map
	 * @param layout
	 *            The layout that has information being displayed and configurable
	 */
	public Popup(MapView mapView, PopupInfo popupInfo, Feature feature, PopupLayout layout) {
		// A null layout falls back to the default one, so this path never stores a null layout.
		this(mapView,  popupInfo, feature, layout != null ? layout : createDefaultLayout(mapView.getContext()), true);
	}

	/**
	 * Constructs a new Popup where views in a popup can be specified.
	 * 
	 * @param mapView
	 *            The mapView to display the Popup
	 * @param popupInfo
	 *            The popupInfo object
	 * @param feature
	 *            The feature object selected from the map
	 * @param layout
	 *            The layout that has information being displayed and configurable
	 * @param attachDefaultViews
	 *            Boolean value used for attach default views of the layout such as TitleView,
	 *            AttributeView...
	 */
	public Popup(MapView mapView, PopupInfo popupInfo, Feature feature, PopupLayout layout, boolean attachDefaultViews) {
		this(mapView, popupInfo, feature, layout, attachDefaultViews, null);
	}

	/**
	 * Constructs a new Popup where views in a popup can be specified.
	 * 
	 * @param mapView
	 *            The mapView to display the Popup
	 * @param popupInfo
	 *            The popupInfo object
	 * @param feature
	 *            The feature object selected from the map
	 * @param layout
	 *            The layout that has information being displayed and configurable; if null, the default
	 *            layout is used
	 * @param attachDefaultViews
	 *            Boolean value used for attach default views of the layout such as TitleView,
	 *            AttributeView...
	 * 
	 * @param credentials
	 *            User credential which will be used to access secure layer
	 */
	public Popup(MapView mapView, PopupInfo popupInfo, Feature feature, PopupLayout layout,
			boolean attachDefaultViews, UserCredentials credentials) {
		// Delegates to the Context constructor so all fields are set before any view is built.
		// Credentials are assigned before the default views are created, so they are already in
		// place while those views are constructed.
		this(mapView.getContext(), popupInfo, feature, layout != null ? layout : createDefaultLayout(mapView.getContext()));
		this.credentials = credentials;
		// With false, the layout keeps whatever views the caller has already put in it.
		if (attachDefaultViews)
			attachDefaultViews(mapView);
	}	
	
	/**
	 * Helper function to get a string from a given name/id. If not found, a default string is returned
	 * 
	 * @param name
	 *            The name of the string
	 * @param defaultString
	 *            The default string that is returned when a string with specified name cannot be found.
	 * @param context
	 *            The context with access to resources
	 * @return the string, the default string, or null if name or context is null
	 */
	public static String getPopupString(String name, String defaultString, Context context) {
		// A null name or context yields null, not the default string.
		if (name == null || context == null)
			return null;

		Resources resources = context.getApplicationContext().getResources();
		int id = resources.getIdentifier(name, "string", context.getApplicationContext().getPackageName());

		// getIdentifier returns 0 when no such string resource exists in the application package.
		// The default is returned then, and it may itself be null.
		if (id != 0) {
			return resources.getString(id);
		}
		return defaultString;
	}

	/**
	 * Helper function to get a string from a given name/id. If not found, null is returned
	 * 
	 * @param name
	 *            The name of the string
	 * @param context
	 *            The context with access to resources
	 */
	public static String getPopupString(String name, Context context) {
		return getPopupString(name, null, context);
	}

	/**
	 * Constructs a Popup. You can subclass this and override to customize a Popup.
	 * 
	 * @param context
	 *            The context with access to resources
	 * @param popupInfo
	 *            The popupInfo object
	 * @param feature
	 *            The Feature that has information being displayed
	 * @param layout
	 *            The layout that has information being displayed and configurable
	 */
	@Deprecated
	public Popup(Context context, PopupInfo popupInfo, Feature feature, PopupLayout layout) {
		// This constructor only stores references. No views are attached and credentials stay
		// null.
		this.context = context;
		this.popupInfo = popupInfo;
		this.feature = feature;
		this.layout = layout;
	}

	/**
	 * Each view receives this Popup, so this must run after all fields are set. With a
	 * PopupLayoutInfo, each setter also places the view into its placeholder and replaces what was
	 * there.
	 */
	private void attachDefaultViews(MapView mapView) {
		ArcGISTitleView titleView = new ArcGISTitleView(context, this, mapView);
		layout.setTitleView(titleView);

		ArcGISAttributeView attributeView = new ArcGISAttributeView(context, this);
		layout.setAttributesView(attributeView);
		ArcGISMediaView mediaView = new ArcGISMediaView(context, this);
		layout.setMediaView(mediaView);

		ArcGISAttachmentsView attachmentsView = new ArcGISAttachmentsView(context, this);
		layout.setAttachmentsView(attachmentsView);		
	}

	/**
	 * Called when the pager destroys this page. Removing the layout root from the scroll view
	 * frees it from its parent, so a later getOrCreateScrollView can add it to a new scroll view;
	 * Android allows a view only one parent.
	 */
	void releaseScrollView() {
		scrollView.removeAllViews();
		scrollView = null;
	}

	/**
	 * Adds the selected file to the Popup's attachment collection, if the attachments view is an
	 * {@link AttachmentView}.
	 * 
	 * @param documentUri
	 *            The URI link to a document.
	 */
	public void addAttachment(Uri documentUri) {
		// Does nothing unless the attachments view implements AttachmentView.
		if (layout.getAttachmentsView() != null && layout.getAttachmentsView() instanceof AttachmentView)
			((AttachmentView) layout.getAttachmentsView()).addAttachment(documentUri);
	}

	/**
	 * Return a list of Files of the attachments added in the Popup.
	 * 
	 * @return A list of Files for the attachments added in the Popup, or null if the attachments view is not
	 *         an {@link AttachmentView}.
	 */
	public java.util.List<File> getAddedAttachments() {
		if (layout.getAttachmentsView() != null && layout.getAttachmentsView() instanceof AttachmentView)
			return ((AttachmentView) layout.getAttachmentsView()).getAddedAttachments();
		return null;
	}

	/**
	 * Return deleted attachment ids.
	 * 
	 * @return deleted attachment ids, or null if the attachments view is not an {@link AttachmentView}.
	 */
	public List<Integer> getDeletedAttachmentIDs() {
		if (layout.getAttachmentsView() != null && layout.getAttachmentsView() instanceof AttachmentView)
			return ((AttachmentView) layout.getAttachmentsView()).getDeletedAttachmentIDs();
		return null;
	}

	/**
	 * Gets the feature associated with this popup.
	 * 
	 * @return The feature associated with this popup.
	 */
	public Feature getFeature() {
		return feature;
	}

	/**
	 * Gets the associated graphic. If the feature associated with this popup is not a graphic, null will be
	 * returned.
	 * 
	 * @return The graphic associated with this popup.
	 * @see #getFeature()
	 */
	@Deprecated
	public Graphic getGraphic() {
		// Null for any feature that is not a Graphic.
		if (feature != null && feature instanceof Graphic)
			return (Graphic) feature;
		return null;
	}

	public PopupLayout getLayout() {
		return layout;
	}

	/**
	 * Gets the PopupInformation associated with this popup.
	 * 
	 * @return The popup information associated with this popup.
	 */
	public PopupInfo getPopupInfo() {
		return popupInfo;
	}

	/**
	 * Gets the listener to the Popup. This method can return {@code null} if a {@link PopupListener} is not
	 * set previously with {@link #setPopupListener(PopupListener)}.
	 * 
	 * @return The Popup listener or {@code null} if it was not initialized.
	 * 
	 * @see #setPopupListener(PopupListener)
	 */
	public PopupListener getPopupListener() {
		return popupListener;
	}

	/**
	 * Returns the updated attributes in the attribute view.
	 * 
	 * @return A hash table with updated values, or null if the attributes view is not an
	 *         {@link AttributeView}.
	 */
	public Map<String, Object> getUpdatedAttributes() {
		if (layout.getAttributesView() != null && layout.getAttributesView() instanceof AttributeView)
			return ((AttributeView) layout.getAttributesView()).getUpdatedAttributes();
		return null;
	}

	public boolean isAllowGeometryUpdate() {
		return allowGeometryUpdate;
	}

	/**
	 * The feature associated with this popup is allowed to be deleted.
	 * 
	 * @return {@code true} if the feature associated with this popup is allowed to be deleted; {@code false}
	 *         otherwise.
	 * @see #setDeletable(boolean)
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/**
	 * True if the Popup is in edit mode.
	 * 
	 * @return {@code true} if the Popup is in edit mode.
	 */
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Returns True if the Popup has editable fields; otherwise returns false
	 * 
	 * @return {@code true} if the Popup has editable fields; {@code false} otherwise.
	 * @see #setEditable(boolean)
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Is the Popup data is valid.
	 * <p>
	 * All views in the layout will be checked if they implement PopupValid.
	 * </p>
	 * 
	 * @return {@code true} if the Popup data is valid; {@code false} otherwise.
	 * @see PopupValid
	 */
	public boolean isPopupValid() {
		
		// Views are checked in the order title, attributes, media, attachments, and the first
		// invalid one ends the check. A null view, or one without PopupValid, counts as valid.
		if (layout.getTitleView() instanceof PopupValid)
			if (!((PopupValid) layout.getTitleView()).isValid())
				return false;

		if (layout.getAttributesView() instanceof PopupValid)
			if (!((PopupValid) layout.getAttributesView()).isValid())
				return false;

		if (layout.getMediaView() instanceof PopupValid)
			if (!((PopupValid) layout.getMediaView()).isValid())
				return false;

		if (layout.getAttachmentsView() instanceof PopupValid)
			if (!((PopupValid) layout.getAttachmentsView()).isValid())
				return false;

		return true;
	}

	/**
	 * Refresh the Popup's Views only.
	 */
	public void refresh() {
		// notify the layout's instances to refresh themselves
		if (scrollView != null)
			scrollView.refreshPopupViews();
	}

	/**
	 * Set whether the geometry of the feature associated with this popup is allowed to be updated.
	 * 
	 * @param allowGeometryUpdate
	 *            {@code true} to allow the geometry, otherwise {@code false}
	 */
	public void setAllowGeometryUpdate(boolean allowGeometryUpdate) {
		this.allowGeometryUpdate = allowGeometryUpdate;
	}

	/**
	 * Set user credential from where the secure popup's media is accessed, if any.
	 * 
	 * @param credentials
	 *            The UserCredentials for the related feature table
	 */
	public void setCredentials(UserCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Set the feature associated with this popup is allowed to be deleted.
	 * 
	 * @param deletable
	 *            {@code true} if the feature associated with this popup allowed to be deleted; {@code false}
	 *            otherwise.
	 * @see #isDeletable()
	 */
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * Switches the Popup into or out of edit mode.
	 * 
	 * @param isInEditing
	 */
	public void setEditMode(boolean isInEditing) {
		// Nothing happens when the mode is unchanged, so listeners are not notified twice.
		if (editMode != isInEditing) {
			// The flag changes even when the Popup is not editable; only the views are held back
			// below.
			editMode = isInEditing;

			// The container is told first, so swiping is disabled before the views switch.
			if (internalListener != null)
				internalListener.onChangedEditMode(editMode);

			// Views enter edit mode only when the Popup is editable, but leaving edit mode always
			// reaches them. Without a scroll view, the mode is applied when one is created.
			if (scrollView != null && (!isInEditing || this.isEditable()))
				scrollView.setEditMode(isInEditing);
		}
	}

	/**
	 * Set true if the Popup has at least one editable field; otherwise it is false.
	 * 
	 * @param editable
	 *            true if the Popup has at least one editable field; otherwise it is false
	 * @see #isEditable()
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setLayout(PopupLayout layout) {
		this.layout = layout;
	}

	/**
	 * Sets a listener to the Popup that will be notified when any of the popup view is modified
	 * 
	 * @param listener
	 */
	public void setPopupListener(PopupListener listener) {
		popupListener = listener;
	}

	/**
	 * The scroll view is built lazily when the page is shown. It starts with the current edit mode
	 * and freshly refreshed views. For example, an editable Popup put into edit mode before it is
	 * shown opens with its PopupEditable views already in edit mode.
	 */
	PopupScrollView getOrCreateScrollView() {
		if (scrollView == null) {
			scrollView = new PopupScrollView(context, layout);
			scrollView.setEditMode(editMode && this.isEditable());
			scrollView.refreshPopupViews();
		}
		return scrollView;
	}

	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	void setInternalPopupListener(InternalPopupListener listener) {
		this.internalListener = listener;
	}
}
