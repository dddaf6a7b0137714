/*
 * Lists a popup's fields inside a vertical layout by asking an adapter for each row's view and
 * adding it directly as a child. No list view is used. There are two adapters: one for reading,
 * which shows either the description or the plain attribute list, and one for editing. The edit
 * mode flag chooses which adapter builds the rows. Any data change from either adapter rebuilds
 * all the rows.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

public class ArcGISAttributeView extends LinearLayout implements
		AttributeView, PopupEditable, PopupRefreshable, PopupValid {

	Popup popup;
	private boolean editMode = false;
	private ArcGISAttributesAdapter readOnlyAdapter, editAdapter;
	/**
	 * This observer is registered on both adapters, so a change in the inactive adapter also
	 * triggers a rebuild.
	 */
	private DataSetObserver changeObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			ArcGISAttributeView.this.refresh();
		}
	};

	public ArcGISAttributesAdapter getEditAdapter() {
		return editAdapter;
	}

	public ArcGISAttributesAdapter getReadOnlyAdapter() {
		return readOnlyAdapter;
	}

	@Override
	public Map<String, Object> getUpdatedAttributes() {
		return editAdapter != null ? editAdapter.getChangedAttributes() : null;
	}

	@Override
	public boolean isAttributesUpdated() {
		return editAdapter != null ? editAdapter.hasChangedAttributes() : false;
	}

	@Override
	public boolean isValid() {
		if (editMode && editAdapter != null)
			return ((PopupValid) editAdapter).isValid();
		return true;
	}

	public ArcGISAttributeView(Context context, Popup popup) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams margin = generateDefaultLayoutParams();
		margin.setMargins(0, 10, 0, 10);
		this.setLayoutParams(margin);
		this.popup = popup;

		// A missing description, or the literal text "null" in any letter case, falls back to the
		// plain attribute list. So does a description adapter whose constructor throws.
		if (popup.popupInfo == null
				|| (popup.popupInfo.getDescription() == null || popup.popupInfo
						.getDescription().equalsIgnoreCase("null"))) {
			setReadOnlyAdapter(new ArcGISReadOnlyAttributesAdapter(context,
					popup));
		} else
			try {
				setReadOnlyAdapter(new ArcGISDescriptionAdapter(context, popup));
			} catch (Exception e) {
				e.printStackTrace();
				setReadOnlyAdapter(new ArcGISReadOnlyAttributesAdapter(context,
						popup));
			}

		// This is set after the read-only adapter, so while `editMode` is still false only
		// `setReadOnlyAdapter` triggers a build.
		setEditAdapter(new ArcGISEditAttributesAdapter(context, popup));
	}

	/**
	 * Refreshes the view.
	 */
	@Override
	public void refresh() {
		// Every row is rebuilt from scratch. `getView` gets no view to recycle, and rows that come
		// back null are skipped.
		this.removeAllViews();
		ArcGISAttributesAdapter adapter = editMode ? editAdapter : readOnlyAdapter;
		adapter.refresh();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, this);

			if (view != null) {
				addView(view);
			}
		}
	}

	public void setEditAdapter(ArcGISAttributesAdapter adapter) {
		if (this.editAdapter != null)
			this.editAdapter.unregisterDataSetObserver(changeObserver);
		this.editAdapter = adapter;
		// The new adapter must not be null, because it is registered straight away.
		this.editAdapter.registerDataSetObserver(changeObserver);
		if (editMode)
			refresh();
	}

	/**
	 * Sets view mode:</P> {@code true} - editable mode</P> {@code false} -
	 * read-only mode
	 */
	@Override
	public void setEditMode(boolean editMode) {
		// If the mode has not changed, nothing is rebuilt.
		if (this.editMode != editMode) {
			this.editMode = editMode;
			refresh();
		}
	}

	public void setReadOnlyAdapter(ArcGISAttributesAdapter adapter) {
		if (this.readOnlyAdapter != null)
			this.readOnlyAdapter.unregisterDataSetObserver(changeObserver);
		this.readOnlyAdapter = adapter;
		this.readOnlyAdapter.registerDataSetObserver(changeObserver);
		if (!editMode)
			refresh();
	}
}
