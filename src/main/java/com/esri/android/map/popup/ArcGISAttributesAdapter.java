package com.esri.android.map.popup;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.popup.ArcGISPopupStyle.IPopupStylable;
import com.esri.android.map.popup.ArcGISPopupStyle.STYLE_ELEMENT;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.RangeDomain;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Adapter responsible for managing the display of attributes for a field-based
 * popup
 */
public abstract class ArcGISAttributesAdapter implements Adapter {

	/**
	 * Every default LayoutResource uses these two ids for its label view and its value view.
	 */
	protected static final int FIELD_LABEL_ID = 1;
	protected static final int FIELD_VALUE_ID = 2;
	/**
	 * Negative ids select built-in layouts. createLayout inflates only ids above zero and sends
	 * these to createDefaultLayout.
	 */
	protected static final int DEFAULT_CODED_VALUE_LAYOUT = -2;
	protected static final int DEFAULT_RANGE_VALUE_LAYOUT = -3;
	protected static final int DEFAULT_DATE_LAYOUT = -4;
	protected static final int DEFAULT_EDIT_TEXT_LAYOUT = -5;

	private ArrayList<String> attributeNames;
	protected FeatureType mFeatureType;
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	protected Map<String, Object> mAttributes;
	protected ArcGISValueFormat mValueFormat;
	protected Context mContext;
	protected Popup mPopup;
	protected int mDatePickerResourceId;
	protected LayoutResource mRangeValueResource;
	protected LayoutResource mCodedValueResource;
	protected LayoutResource mDateResource;
	protected LayoutResource mEditTextResource;

	protected static enum FIELD_TYPE {
		CODED_VALUE_DOMAIN, RANGE_DOMAIN, DATE, TEXT, UNSUPPORTED
	};

	/**
	 * Pairs a layout id with the ids of the label and value views inside it.
	 */
	protected class LayoutResource {
		public int mId;
		public int mLabelViewId;
		public int mValueViewId;

		public LayoutResource(int Id, int labelViewId, int valueViewId) {
			mId = Id;
			mLabelViewId = labelViewId;
			mValueViewId = valueViewId;
		}

		/**
		 * An id above zero is inflated as a layout resource, which requires mContext to be an
		 * Activity. Zero, or a non-positive id not listed below, falls back to the default text
		 * layout.
		 */
		public ViewGroup createLayout() {

			ViewGroup view;
			if (mId > 0) {
				view = (ViewGroup) ((Activity) (mContext)).getLayoutInflater()
						.inflate(mId, null);
				return view;
			}
			switch (mId) {
			case DEFAULT_CODED_VALUE_LAYOUT:
				view = createDefaultLayout(FIELD_TYPE.CODED_VALUE_DOMAIN);
				break;
			case DEFAULT_DATE_LAYOUT:
				view = createDefaultLayout(FIELD_TYPE.DATE);
				break;
			case DEFAULT_EDIT_TEXT_LAYOUT:
				view = createDefaultLayout(FIELD_TYPE.TEXT);
				break;
			case DEFAULT_RANGE_VALUE_LAYOUT:
				view = createDefaultLayout(FIELD_TYPE.RANGE_DOMAIN);
				break;
			default:
				view = createDefaultLayout(FIELD_TYPE.TEXT);
			}

			return view;
		}

	}

	/** The padding in DP */
	private int paddingDp = 48;

	/**
	 * Applies the style rules from the givens style template to the views in
	 * this popup adapter
	 */
	public abstract void refresh();

	/**
	 * Creates a new default popup adapter layout for the attributes of this
	 * popup based on the attribute field domain type
	 * 
	 * @param domainType
	 *            the domain type of the attribute field
	 * @return
	 */
	protected abstract ViewGroup createDefaultLayout(FIELD_TYPE domainType);

	/**
	 * reset() must run last because it reads mPopup. It fills attributeNames, mAttributes and
	 * mFeatureType before any adapter method is called, so popup must not be null.
	 */
	ArcGISAttributesAdapter(Context context, Popup popup) {
		this.mContext = context;
		this.mPopup = popup;
		mValueFormat = new ArcGISValueFormat(popup);
		reset();
	}

	/**
	 * Maps a numeric field type code to a row kind: 50 gives DATE, 70 through 130 give
	 * UNSUPPORTED, and any other code gives TEXT. Domains are handled in determineFieldType, not
	 * here.
	 */
	private FIELD_TYPE toFieldType(int fieldT) {
		FIELD_TYPE result = FIELD_TYPE.TEXT;
		switch (fieldT) {
		case 50:
			result = FIELD_TYPE.DATE;
			break;
		case 70:
		case 80:
		case 90:
		case 100:
		case 110:
		case 120:
		case 130:
			result = FIELD_TYPE.UNSUPPORTED;
			break;
		}
		return result;
	}

	/**
	 * Reports only fields that exist, have a supported type, and are both editable and visible. A
	 * non-null value counts as changed when it is not equals() to the feature's current value. A
	 * null value is always reported for a nullable field, even if the feature value was already
	 * null. The map is empty when nothing qualifies.
	 */
	Map<String, Object> getChangedAttributes() {
		Map<String, Object> changedAttributes = new HashMap<String, Object>();
		PopupInfo popupInfo = mPopup.popupInfo;
		ArcGISPopupInfo arcGISPopupInfo;
		// A plain PopupInfo is wrapped so that getField and getFieldInfo can be called.
		if (!(popupInfo instanceof ArcGISPopupInfo)) {
			arcGISPopupInfo = new ArcGISPopupInfo(popupInfo);
		} else {
			arcGISPopupInfo = (ArcGISPopupInfo) popupInfo;
		}

		// mAttributes must be set here, and reset only sets it when the popup has a feature with
		// attributes.
		Set<String> fieldNames = mAttributes.keySet();
		for (String name : fieldNames) {
			Field field = arcGISPopupInfo.getField(name);
			if (field == null) {
				continue;
			}
			// ignore unsupported types
			int fieldType = field.getFieldType();
			if (toFieldType(fieldType) == FIELD_TYPE.UNSUPPORTED) {
				continue;
			}
			PopupFieldInfo fieldInfo = arcGISPopupInfo.getFieldInfo(name);
			if ((fieldInfo != null) && fieldInfo.isEditable()
					&& fieldInfo.isVisible()) {
				Object value = mAttributes.get(name);
				Object origValue = mPopup.feature.getAttributeValue(name);
				if ((value != null && !value.equals(origValue))
						|| (value == null && arcGISPopupInfo.getField(name) != null
								&& arcGISPopupInfo.getField(name).isNullable())) {
					changedAttributes.put(name, value);
				}
			}

		}
		return changedAttributes;
	}

	/**
	 * Rebuilds the whole change map on every call.
	 */
	boolean hasChangedAttributes() {
		Map<String, Object> changedAttributes = getChangedAttributes();
		return !changedAttributes.isEmpty();
	}

	/**
	 * Precedence: no field gives TEXT, then a coded-value domain, then a range domain (only for
	 * type codes 10 or 20), then toFieldType. A range domain on any other code falls through to
	 * toFieldType.
	 */
	protected FIELD_TYPE determineFieldType(AttributeInfo info) {
		if (info.field == null) {
			return FIELD_TYPE.TEXT;
		}

		// Check if the current field is typeIDField. If that's the case, we'll
		// skip the advance domain checks.
		// If we do not have a feature type from the host layer or we do not
		// have any domains, we'll pass all domain checks.
		boolean passDomainTest = true;
		// Without a feature type, passDomainTest stays true, so info.domain alone decides.
		if (mFeatureType != null) {
			PopupInfo popupInfo = this.mPopup.popupInfo;
			ArcGISPopupInfo arcGISPopupInfo;
			if (!(popupInfo instanceof ArcGISPopupInfo)) {
				arcGISPopupInfo = new ArcGISPopupInfo(popupInfo);
			} else {
				arcGISPopupInfo = (ArcGISPopupInfo) popupInfo;
			}

			// The type-id comparison ignores case. A null field name also leaves the test passing.
			String fieldName = info.field.getName();
			if (fieldName != null
					&& !fieldName
							.equalsIgnoreCase(arcGISPopupInfo.getTypeIdField())) {
				if (mFeatureType.getDomains() == null
						|| mFeatureType.getDomains().isEmpty()) {
					passDomainTest = false;
				}
			}
		}

		int fieldType = info.field.getFieldType();
		if (passDomainTest
				&& info.domain != null
				&& (info.domain instanceof CodedValueDomain)) {
			return FIELD_TYPE.CODED_VALUE_DOMAIN;
		} else if (passDomainTest
				&& info.domain != null
				&& (info.domain instanceof RangeDomain)
				&& (fieldType == 10 || fieldType == 20)) {
			return FIELD_TYPE.RANGE_DOMAIN;
		} else {
			return toFieldType(fieldType);
		}
	}

	/**
	 * Gets the attribute field info for the given attribute at the given item
	 * position.
	 */
	protected AttributeInfo getAttributeInfo(int position) {

		// Without an ArcGISPopupInfo, only fieldInfo and value are filled. field and domain stay
		// null, so determineFieldType returns TEXT.
		PopupInfo info = mPopup.popupInfo;
		AttributeInfo fieldInfo = new AttributeInfo();
		String attributeName = getAttributeName(position);

		if (info != null) {
			fieldInfo.fieldInfo = info.getFieldInfo(attributeName);
			if (info instanceof ArcGISPopupInfo) {
				fieldInfo.field = ((ArcGISPopupInfo) info)
						.getField(attributeName);
				PopupFieldInfo fi = fieldInfo.fieldInfo;
				// The domain is looked up only when a field info exists for the name.
				fieldInfo.domain = fi == null ? null : this.mValueFormat
						.getDomain(mFeatureType, fi, fieldInfo.field);
			}

		}

		fieldInfo.value = getAttributeValue(attributeName);
		return fieldInfo;
	}

	/**
	 * Gets the attribute name at the given item position.
	 */
	public String getAttributeName(int position) {
		// A position at or past getCount() yields null instead of throwing.
		return (position >= getCount()) ? null : this.attributeNames
				.get(position);
	}

	/**
	 * Gets the attribute value for the given attribute name.
	 */
	public Object getAttributeValue(String attributeName) {
		return (mAttributes == null) ? null : mAttributes.get(attributeName);
	}

	@Override
	public int getCount() {
		return (this.attributeNames == null) ? 0 : this.attributeNames.size();
	}

	@Override
	public Object getItem(int position) {
		return getAttributeValue(getAttributeName(position));
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself.
		return position;
	}

	/**
	 * Creates the default resource for each kind on first use and caches it. A resource set
	 * through the setters replaces the cached one. UNSUPPORTED fields share the edit-text layout.
	 */
	protected LayoutResource getLayoutResource(FIELD_TYPE fieldType) {
		switch (fieldType) {
		case CODED_VALUE_DOMAIN:
			if (mCodedValueResource == null) {
				mCodedValueResource = new LayoutResource(
						DEFAULT_CODED_VALUE_LAYOUT, FIELD_LABEL_ID,
						FIELD_VALUE_ID);
			}
			return mCodedValueResource;
		case RANGE_DOMAIN:
			if (mRangeValueResource == null) {
				mRangeValueResource = new LayoutResource(
						DEFAULT_RANGE_VALUE_LAYOUT, FIELD_LABEL_ID,
						FIELD_VALUE_ID);
			}
			return mRangeValueResource;
		case DATE:
			if (mDateResource == null) {
				mDateResource = new LayoutResource(DEFAULT_DATE_LAYOUT,
						FIELD_LABEL_ID, FIELD_VALUE_ID);
			}
			return mDateResource;
		case UNSUPPORTED:
		case TEXT:
		default:
			if (mEditTextResource == null) {
				mEditTextResource = new LayoutResource(
						DEFAULT_EDIT_TEXT_LAYOUT, FIELD_LABEL_ID,
						FIELD_VALUE_ID);
			}
			return mEditTextResource;
		}
	}

	@Override
	public int getItemViewType(int position) {

		// All rows report one view type, matching getViewTypeCount.
		return 0;
	}

	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return (getCount() == 0);
	}

	/**
	 * Notifies the attached observers that the underlying data has been changed
	 * and any View reflecting the data set should refresh itself.
	 */
	public void notifyDataSetChanged() {
		dataSetObservable.notifyChanged();
	};

	/**
	 * Notifies the attached observers that the underlying data is no longer
	 * valid or available. Once invoked this adapter is no longer valid and
	 * should not report further data set changes.
	 */
	public void notifyDataSetInvalidated() {
		dataSetObservable.notifyInvalidated();
	};

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#registerDataSetObserver(android.database.
	 * DataSetObserver)
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver
	 * )
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	/**
	 * Order matters. Names come from the popup field infos, and from the feature's attribute keys
	 * only when no names are set yet. Values are then copied from the feature in name order. The
	 * feature type is resolved last because it reads the type-id value from mAttributes. Calling
	 * this again re-reads values from the feature and drops edits. attributeNames is never
	 * cleared, so earlier names survive when neither source supplies new ones.
	 */
	public void reset() {
		PopupInfo popupInfo = mPopup.popupInfo;

		if (popupInfo != null) {
			// getFieldInfos() must return a LinkedHashMap or this cast throws. Its key order
			// becomes the row order.
			LinkedHashMap fields = (LinkedHashMap) popupInfo.getFieldInfos();
			if (fields != null && !fields.isEmpty())
				this.attributeNames = new ArrayList<String>(fields.keySet());
		}

		Feature feature = mPopup.feature;
		if (feature != null && feature.getAttributes() != null) {
			if (this.attributeNames == null)
				this.attributeNames = new ArrayList<String>(mPopup.feature
						.getAttributes().keySet());

			if (this.attributeNames != null) {
				mAttributes = new LinkedHashMap<String, Object>(
						this.attributeNames.size());
				for (String name : this.attributeNames) {
					mAttributes.put(name, mPopup.feature
							.getAttributeValue(name));
				}
			} else {
				mAttributes = new LinkedHashMap<String, Object>(0);
			}

		}

		// get feature type information
		PopupInfo popupInfo1 = mPopup.popupInfo;
		if (popupInfo1 != null && popupInfo1 instanceof ArcGISPopupInfo) {
			ArcGISPopupInfo arcGISPopupInfo = (ArcGISPopupInfo) popupInfo1;
			String typeIDField = arcGISPopupInfo.getTypeIdField();
			if ((typeIDField != null) && !typeIDField.equals("")) {
				// String.valueOf turns a missing value into the text "null", which is passed to
				// getType unchanged.
				String typeIDValue = String.valueOf(getAttributeValue(typeIDField));
				mFeatureType = arcGISPopupInfo.getType(typeIDValue);
			}
		}
	}

	/**
	 * Sets a id and resource, and view identifier as a custom view layout for
	 * coded fields in the attributes view
	 * 
	 * @param id
	 * @param labelViewId
	 * @param valueViewId
	 */
	public void setCodedValueLayoutResourceId(int id, int labelViewId,
			int valueViewId) {
		// As with the other setters, an id above zero is inflated. A non-positive id picks a
		// built-in layout. The new resource is used from the next getLayoutResource call.
		mCodedValueResource = new LayoutResource(id, labelViewId, valueViewId);
	}

	/**
	 * Sets the id and resource, and view identifier as a custom view layout for
	 * date fields in the attributes view
	 * 
	 * @param id
	 * @param labelViewId
	 * @param valueViewId
	 */
	public void setDateLayoutResourceId(int id, int labelViewId, int valueViewId) {
		mDateResource = new LayoutResource(id, labelViewId, valueViewId);
	}

	/**
	 * Sets a custom date picker resource layout for the attributes view
	 * 
	 * @param datePickerResourceId
	 */
	public void setDatePickerLayoutResourceId(int datePickerResourceId) {
		mDatePickerResourceId = datePickerResourceId;
	}

	/**
	 * Sets the id and resource, and view identifier for a custom edit text
	 * layout in the attributes view
	 * 
	 * @param id
	 * @param labelViewId
	 * @param valueViewId
	 */
	public void setEditTextLayoutResourceId(int id, int labelViewId,
			int valueViewId) {
		mEditTextResource = new LayoutResource(id, labelViewId, valueViewId);
	}

	/**
	 * Sets the id and resource, and view identifier for a custom range value
	 * layout in the attributes view
	 * 
	 * @param id
	 * @param labelViewId
	 * @param valueViewId
	 */
	public void setRangeValueLayoutResourceId(int id, int labelViewId,
			int valueViewId) {
		mRangeValueResource = new LayoutResource(id, labelViewId, valueViewId);
	}

	/**
	 * A holder for the attribute field and domain information
	 */
	protected class AttributeInfo {
		public Field field;
		public Domain domain;
		public Object value;
		public PopupFieldInfo fieldInfo;
	};

	public boolean isEnabled(int index) {
		return true;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * A line that draws a separator
	 *
	 */
	public static class SeparatorView extends View implements
			IPopupStylable {
		/**
		 * Creates an instance of this class for the given context
		 * 
		 * @param context
		 */
		public SeparatorView(Context context, ArcGISPopupStyle popupStyle) {
			super(context);
			// Styles the view first, then registers it so later style changes reach it.
			applyStyle(popupStyle,STYLE_ELEMENT.SEPARATOR);
			popupStyle.registerStylable(this);

		}

		@Override
		public void applyStyle(ArcGISPopupStyle popupStyle,STYLE_ELEMENT element) {
			setVisibility(popupStyle.isShowFieldSeparator() ? View.VISIBLE
					: View.GONE);
			View customFieldSeparator = popupStyle.getCustomFieldSeparator();
			// With a custom separator, this view unregisters and puts the custom view at its own
			// index in the parent. During construction it has no parent yet and registers
			// afterwards, so the swap happens on a later applyStyle call. The custom view can have
			// one parent only, so once it is shown, other separators keep their own line.
			if (customFieldSeparator != null) {
				popupStyle.unregisterStylable(this);
				final ViewGroup parent = (ViewGroup) getParent();
				if (parent != null && customFieldSeparator.getParent() == null) {
					int idx = parent.indexOfChild(this);
					parent.removeView(this);
					parent.addView(popupStyle.getCustomFieldSeparator(), idx);
					parent.postInvalidate();
				}
			} else {
				setBackgroundColor(popupStyle.getFieldSeparatorColor());
				LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						popupStyle.getFieldSeparatorWidth());
				this.setLayoutParams(lp);
			}
		}

		@Override
		public Set<STYLE_ELEMENT> getRegisteredStyle() {
			return EnumSet.of(STYLE_ELEMENT.SEPARATOR);
		}
	}

	public static class FieldLabelView extends TextView implements IPopupStylable{

		public FieldLabelView(Context context,String label, ArcGISPopupStyle popupStyle) {
			super(context);
			// Padding is left 0, top 15 dp, right 10 dp and bottom 5 dp, converted to pixels for
			// this context.
			setPadding(0,
					PopupUtil.convertDpInPixels(context,15), PopupUtil.convertDpInPixels(context,10),
					PopupUtil.convertDpInPixels(context,5));
			applyStyle(popupStyle,STYLE_ELEMENT.FIELD_LABEL);
			setText(label);
			popupStyle.registerStylable(this);
		}

		@Override
		public void applyStyle(ArcGISPopupStyle popupStyle,STYLE_ELEMENT element) {
			// The style's font size is read as dip.
			setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					popupStyle.getFieldLabelFontSize());
			setTypeface(popupStyle.getFieldLabelFontType(),
					popupStyle.getFieldLabelFontStyle());
			setTextColor(popupStyle.getFieldLabelColor());
			
		}

		@Override
		public Set<STYLE_ELEMENT> getRegisteredStyle() {
			return EnumSet.of(STYLE_ELEMENT.FIELD_LABEL);
		}
	}

	int getPaddingInPixels() {
		// Converts paddingDp (48) to pixels for the current context.
		return PopupUtil.convertDpInPixels(mContext, paddingDp);
	}

}
