/*
 * Builds the editable rows of a popup. getView turns each editable, visible attribute into a row
 * with a label, a separator and a value view chosen by field type: a spinner for coded value and
 * range domains, a button that opens DateTimePickerDialog for dates, and a watched EditText for
 * everything else. Edits are written into the inherited mAttributes map and reported through the
 * popup listener's onPopupModified; getAttributes hands out a copy. Views of non-nullable fields
 * are tagged Boolean.TRUE and routed through setRequiredState, which keeps the shared
 * pendingRequiredCount in step so that isValid holds only when no tagged view is flagged empty.
 * Choosing a new value in the type-id field's spinner runs applyFeatureType, which may first ask
 * whether to keep the current values.
 */
package com.esri.android.map.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.InheritedDomain;
import com.esri.core.map.RangeDomain;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Adapter class providing list of views as Popup attributes. These views display
 * the field name and value for editing. Coded value domains and range domains
 * are edited with spinners, dates with a date-time picker and other values with
 * edit text.
 * 
 */
public class ArcGISEditAttributesAdapter extends ArcGISAttributesAdapter implements PopupValid {

    /**
     * Display text for a null coded value.
     */
    protected static final String NULL = "<No value>";

    /**
     * Interface for views of fields that may be required.
     */
    public interface Required {
        /**
         * Returns whether the field is required to be populated prior to saving the updates.
         *
         * @return whether the field is required to be populated prior to saving the updates.
         */
        boolean getRequiredState();

        /**
         * Sets the field as required. The field is required to be populated
         * prior to saving the updates.
         *
         * @param required whether the field is required.
         */
        void setRequiredState(boolean required);
    }

    /**
     * Vertical stack of a DatePicker above a TimePicker, built in code. DateTimePickerDialog uses
     * it when mDatePickerResourceId is not positive and then reads the two public picker fields
     * directly, so they must be set by the time the constructor returns.
     */
    private class DateTimePickerLayout extends LinearLayout {

        /**
         * The Date portion of the DateTime field.
         */
        public DatePicker datePicker;

        /**
         * The Time portion of the DateTime field.
         */
        public TimePicker timePicker;

        /**
         * Constructor.
         * 
         * @param context The view's context.
         */
        public DateTimePickerLayout(Context context) {
            super(context);

            this.setOrientation(LinearLayout.VERTICAL);

            // Both pickers use the layout's own context and fill the width; the dialog wires
            // listeners to them later, in setTime.
            datePicker = new DatePicker(this.getContext());
            timePicker = new TimePicker(this.getContext());

            this.addView(datePicker, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            this.addView(timePicker, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * 
     * Dialog for displaying date-time picker that handles min/max values.
     * 
     * 
     */
    public class DateTimePickerDialog extends Dialog implements DatePicker.OnDateChangedListener {

        /**
         * The Date portion of the date-time field.
         */
        private DatePicker datePicker;

        /**
         * The Time portion of the date-time field.
         */
        private TimePicker timePicker;

        /**
         * The listener for the ok button.
         */
        private View.OnClickListener okListener;

        /**
         * The ok button.
         */
        private Button okButton;

        /**
         * The cancel button.
         */
        private Button cancelButton;

        /**
         * The listener for the cancel button.
         */
        private View.OnClickListener cancelListener;

        /**
         * The Calendar representing the currently selected date/time in the
         * picker.
         */
        private Calendar calendar;

        /**
         * The layout holding the date-time picker.
         */
        private View contentView;

        /**
         * The minimum date of the field.
         */
        private long minDate;

        /**
         * The maximum date of the field.
         */
        private long maxDate;

        /**
         * Long.MIN_VALUE and Long.MAX_VALUE act as "no bound" markers: onDateChanged checks a
         * bound only when it differs from these extremes, so a dialog that never gets setMinDate
         * or setMaxDate accepts any date.
         */
        public DateTimePickerDialog(Context context, String title) {
            super(context);
            minDate = Long.MIN_VALUE;
            maxDate = Long.MAX_VALUE;
            super.setTitle(title);
        }

        /**
         * Returns minimum date.
         * 
         * @return Min date
         */
        long getMinDate() {
            return minDate;
        }

        /**
         * Returns maximum date.
         * 
         * @return Max date
         */
        long getMaxDate() {
            return maxDate;
        }

        /**
         * Gets the date represented by the DateTimepicker as the number of
         * milliseconds since January 1, 1970 00:00:00 GMT.
         * 
         * @return The date represented by the DateTimepicker as the number of
         *         milliseconds since January 1, 1970 00:00:00 GMT.
         */
        public long getTime() {
            // The date part comes from the calendar, which only onDateChanged and setTime update;
            // the DatePicker itself is never read here. Only hour and minute are copied from the
            // TimePicker, so seconds and milliseconds carry over from the last setTime value, or
            // from the current time if the calendar was just created.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            return calendar.getTimeInMillis();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            ScrollView scroller = new ScrollView(this.getContext());
            LinearLayout layout = new LinearLayout(this.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            // A positive resource id selects a caller-supplied layout in place of
            // DateTimePickerLayout.
            if (mDatePickerResourceId > 0) {
                // Inflating through the Activity's layout inflater means the adapter's context
                // must be an Activity whenever a custom layout id is set.
                contentView = ((Activity) mContext).getLayoutInflater()
                        .inflate(mDatePickerResourceId, null);

                // Only the direct children of the inflated root are scanned, so pickers nested
                // deeper are not found; if several pickers of one kind are present, the last one
                // wins.
                if (contentView instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) contentView)
                            .getChildCount(); i++) {
                        View child = ((ViewGroup) contentView).getChildAt(i);
                        if (child instanceof DatePicker) {
                            datePicker = (DatePicker) child;
                        } else if (child instanceof TimePicker) {
                            timePicker = (TimePicker) child;
                        }
                    }
                }
            } else {
                contentView = new DateTimePickerLayout(this.getContext());
                datePicker = ((DateTimePickerLayout) contentView).datePicker;
                timePicker = ((DateTimePickerLayout) contentView).timePicker;

            }

            // The picker content goes first and the OK/Cancel row below it; the whole column is
            // placed in a ScrollView before becoming the dialog's content.
            layout.addView(contentView, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout buttonLayout = new LinearLayout(this.getContext());
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

            okButton = new Button(this.getContext());
            okButton.setText(android.R.string.ok);
            // The listeners are read once, here in onCreate, which runs on the first show();
            // setOkOnClickListener and setCancelOnClickListener must therefore be called before
            // that first show, and later calls do not reach the buttons.
            okButton.setOnClickListener(okListener);

            cancelButton = new Button(this.getContext());
            cancelButton.setText(android.R.string.cancel);
            cancelButton.setOnClickListener(cancelListener);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights with the same params give the two buttons equal halves of the row
            // width.
            buttonParams.weight = 1;
            buttonLayout.addView(okButton, buttonParams);
            buttonLayout.addView(cancelButton, buttonParams);
            layout.addView(buttonLayout, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            scroller.addView(layout);

            this.setContentView(scroller);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            // Only year, month and day are replaced, so the calendar keeps its existing time of
            // day; the bound check below compares that combined instant. DatePicker and Calendar
            // both count months from zero, so monthOfYear passes straight through.
            calendar.set(year, monthOfYear, dayOfMonth);
            long time = calendar.getTimeInMillis();
            // test for bounds
            if (maxDate < Long.MAX_VALUE && maxDate < time) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(maxDate);
                Toast.makeText(
                        getContext(),
                        Popup.getPopupString("ags_cannot_exceed_maximum_date", mContext)
                                + ": " + ArcGISValueFormat.DATE_FORMAT.format(c.getTime()),
                        Toast.LENGTH_SHORT).show();

                // Re-initialising the DatePicker registers this dialog as its listener again, so
                // clamping does not detach date tracking; the calendar is set as well so getTime
                // returns the clamped date.
                this.datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH), this);
                calendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
            } else if (minDate > Long.MIN_VALUE && minDate > time) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(minDate);
                Toast.makeText(
                        getContext(),
                        Popup.getPopupString("ags_cannot_exceed_minimum_date", mContext)
                                + ": " + ArcGISValueFormat.DATE_FORMAT.format(c.getTime()),
                        Toast.LENGTH_SHORT).show();

                this.datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH), this);
                calendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
            }

        }

        /**
         * Sets the <code>OnClickListener</code> to be invoked when a cancel
         * button is clicked.
         * 
         * @param listener the callback that will be invoked.
         */
        public void setCancelOnClickListener(View.OnClickListener listener) {
            // Only stored here; the button picks it up in onCreate.
            cancelListener = listener;
        }

        /**
         * Sets the <code>OnClickListener</code> to be invoked when a ok button
         * is clicked.
         * 
         * @param listener the callback that will be invoked.
         */
        public void setOkOnClickListener(View.OnClickListener listener) {
            // Only stored here; the button picks it up in onCreate.
            okListener = listener;
        }

        /**
         * Set the date represented by the DateTimepicker as the number of
         * milliseconds since January 1, 1970 00:00:00 GMT.
         * 
         * @param date The date represented by the DateTimepicker as the number
         *            of milliseconds since January 1, 1970 00:00:00 GMT.
         */
        public void setTime(long date) {
            // Loads a stored instant into both pickers. datePicker and timePicker are created in
            // onCreate, so this must run after the dialog has been shown at least once;
            // DateButtonOnClickListener calls show() before setTime for this reason.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.setTimeInMillis(date);
            // init also registers this dialog as the date-change listener; without a setTime call,
            // date changes made in the picker would not reach the calendar that getTime reads.
            datePicker.init(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), this);

            // The calendar already holds the full instant from setTimeInMillis, so only the time
            // picker needs updating to match.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        /**
         * Sets min date.
         * 
         * @param min the min date
         */
        void setMinDate(long min) {
            // The bounds are read on every onDateChanged call, so changing them takes effect on
            // the next date change.
            minDate = min;
        }

        /**
         * Sets max date.
         * 
         * @param max the max date.
         */
        void setMaxDate(long max) {
            maxDate = max;
        }

    }

    /**
     * Button to display date-time picker.
     * 
     * 
     */
    protected class DateButtonOnClickListener implements View.OnClickListener {

        /**
         * Constructor.
         * 
         * @param attributeInfo the info for the attribute.
         * @param date the date value for the attribute.
         * @param min the min value of the attribute.
         * @param max the max value of the attribute.
         */
        @Deprecated
        public DateButtonOnClickListener(AttributeInfo attributeInfo,
                long date, long min, long max) {
            mAttributeInfo = attributeInfo;
            mDate = date;
            mMin = min;
            mMax = max;
        }

        /**
         * Constructor.
         * 
         * @param attributeInfo the info for the attribute.
         * @param min the min value of the attribute.
         * @param max the max value of the attribute.
         */
        public DateButtonOnClickListener(AttributeInfo attributeInfo,
                long min, long max) {
            // Stores the attribute and its date bounds; the current value is read from the
            // attribute map each time the dialog opens rather than fixed here.
            mAttributeInfo = attributeInfo;
            mMin = min;
            mMax = max;
        }

        /**
         * The info for the attribute.
         */
        protected AttributeInfo mAttributeInfo;

        /**
         * The minimum date of the field.
         */
        protected long mMin;

        /**
         * The maximum date of the field.
         */
        protected long mMax;

        /**
         * The date value of the field.
         */
        protected long mDate;

        /**
         * The dialog is created on the first click and then reused, so its title, its bounds and
         * its OK handler stay tied to the attribute and bounds given to this listener.
         */
        public void onClick(final View v) {
            if (dateTimeDialog == null) {
                dateTimeDialog = new DateTimePickerDialog(mContext,
                        mAttributeInfo.fieldInfo.getLabel());

                dateTimeDialog.setMinDate(mMin);
                dateTimeDialog.setMaxDate(mMax);

                dateTimeDialog.setOkOnClickListener(new View.OnClickListener() {

                    public void onClick(View dateButton) {
                        // getTime combines the date last chosen in the picker with the hour and
                        // minute now showing in the time picker.
                        long date = dateTimeDialog.getTime();

                        // Read before the new value is put into mAttributes, so the comparison
                        // below is against the old value. toMillis maps a null or non-integral
                        // value to the current time, so a field without a date compares against
                        // "now".
                        long currentValue = toMillis(getAttributeValue(mAttributeInfo.fieldInfo
                                .getFieldName()));
                        // The new date is stored as a Long of epoch milliseconds, whatever type
                        // the attribute held before.
                        outerAdapter().mAttributes
                                .put(mAttributeInfo.fieldInfo.getFieldName(),
                                        Long.valueOf(date));

                        ((TextView) v).setText(mValueFormat.formatValue(
                                mFeatureType, date, outerAdapter().mPopup.popupInfo
                                        .getFieldInfo(mAttributeInfo.fieldInfo
                                                .getFieldName())));
                        // Choosing a date clears the required flag; setRequiredState acts only if
                        // this button is tagged as belonging to a non-nullable field.
                        setRequiredState(v, false);

                        // The modification is reported only when the chosen instant differs from
                        // the stored one; pressing OK without changing anything stays silent.
                        if (mPopup.getPopupListener() != null
                                && date != currentValue) {
                            mPopup.getPopupListener().onPopupModified();
                        }
                        dateTimeDialog.dismiss();
                    }
                });
                dateTimeDialog
                        .setCancelOnClickListener(new View.OnClickListener() {

                            public void onClick(View date) {
                                dateTimeDialog.dismiss();
                            }
                        });
            }

            // show() must come before setTime because the pickers are created in onCreate during
            // the first show. Reloading the stored value on every open discards picker changes
            // that were cancelled earlier.
            dateTimeDialog.show();
            long time = toMillis(getAttributeValue(mAttributeInfo.fieldInfo
                    .getFieldName()));
            dateTimeDialog.setTime(time);

        }

        /**
         * Returns outer adapter object.
         * 
         * @return the Adapter.
         */
        final ArcGISEditAttributesAdapter outerAdapter() {
            // Gives the anonymous OK handler a reference to the enclosing adapter, whose
            // mAttributes and mPopup it updates.
            return ArcGISEditAttributesAdapter.this;
        }

        /**
         * The dialog to display the DateTimePicker.
         */
        public DateTimePickerDialog dateTimeDialog;
    }

    /**
     * Default attribute value view for edit attribute.
     * 
     * 
     */
    protected class DefaultAttributeValueEditText extends EditText implements Required, ArcGISPopupStyle.IPopupStylable {

        /**
         * Constructor.
         * 
         * @param context The view's context
         */
        public DefaultAttributeValueEditText(Context context) {
            // The required flag lives in the background drawable, which draws the field red and
            // adds a "!" while the flag is set. Registering with the style lets later style
            // changes reach applyStyle for the elements listed in getRegisteredStyle.
            super(context);
            ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
                    .getStyle();

            background = new EditTextBackgroundDrawable();

            setBackgroundDrawable(background);
            // Ten density-independent pixels of padding on every side, converted to pixels for the
            // current screen.
            int padding = PopupUtil.convertDpInPixels(mContext, 10);
            setPadding(padding, padding, padding, padding);
            applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);

            style.registerStylable(this);
        }

        /**
         * A new EditTextBackgroundDrawable starts with required set to false, so replacing it in
         * applyStyle for EDIT_FIELD changes what getRequiredState reports without touching
         * pendingRequiredCount.
         */
        EditTextBackgroundDrawable background;

        @Override
        public boolean getRequiredState() {
            return background.required;
        }

        /**
         * Updates the shared counter, and the listener hears only the transitions. Example: two
         * required fields empty give a count of 2 and a single onPopupValidityChanged(false) on
         * the step from 0 to 1; filling one brings the count to 1 with no call; filling the other
         * brings it to 0 and sends onPopupValidityChanged(true).
         */
        @Override
        public void setRequiredState(boolean required) {
            background.required = required;
            if (required) {
                synchronized (pendingRequiredCount) {
                    if (pendingRequiredCount.incrementAndGet() == 1) {
                        if (mPopup.getPopupListener() != null) {
                            mPopup.getPopupListener().onPopupValidityChanged(
                                    false);
                        }
                    }
                }
            } else {
                // The check for a positive count and the decrement share one synchronized block,
                // so the count cannot fall below zero even when an unflagging call arrives after
                // refresh has reset the counter.
                synchronized (pendingRequiredCount) {
                    if (pendingRequiredCount.get() > 0
                            && pendingRequiredCount.decrementAndGet() == 0) {
                        if (mPopup.getPopupListener() != null) {
                            mPopup.getPopupListener().onPopupValidityChanged(
                                    true);
                        }
                    }
                }
            }
        }

        @Override
        public void applyStyle(ArcGISPopupStyle style,
                ArcGISPopupStyle.STYLE_ELEMENT styleElement) {
            // FIELD_VALUE restyles the text; EDIT_FIELD swaps in a fresh background drawable so it
            // draws with the current style.
            switch (styleElement) {
            case FIELD_VALUE:
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        style.getFieldValueFontSize());
                setTypeface(style.getFieldValueFontType(),
                        style.getFieldValueFontStyle());
                setTextColor(style.getFieldValueColor());
                break;
            case EDIT_FIELD:
                background = new EditTextBackgroundDrawable();
                setBackgroundDrawable(background);
                break;
            }
        }

        @Override
        public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
            // Tells the style which element changes to forward to applyStyle for this view.
            return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE, ArcGISPopupStyle.STYLE_ELEMENT.EDIT_FIELD);
        }
    }

    /**
     * Abstract base watcher class for EditText views.
     * 
     * 
     */
    private abstract class ValueTextWatcher implements TextWatcher {

        /**
         * Constructor.
         * 
         * @param editText the view being watched.
         * @param attributeName the name of the view attribute.
         * @param valueType the type of data for the attribute.
         */
        public ValueTextWatcher(EditText editText, String attributeName,
                int valueType) {
            // Shared state for the two concrete watchers: the view, the attribute key under which
            // parsed values are stored, and the field type code that chooses how text is parsed.
            this.valueType = valueType;
            this.attributeName = attributeName;
            this.editText = editText;
        }

        /**
         * The view being watched.
         */
        protected EditText editText;

        int valueType;

        /**
         * The name of the view's attribute.
         */
        private String attributeName;

        /**
         * Set so the first onTextChanged, which comes from getView filling the view with the
         * stored value, is not reported as a user modification.
         */
        private boolean ignoreInitialChange = true;

        /**
         * Updates the attribute represent by the view that is being watched.
         * 
         * @param text the new value of the attribute.
         */
        protected void updateAttribute(String text) {
            // Parses the text for the field type: 10 and 20 become Integer, 30 and 40 become
            // Double, and any other type stores the raw string. Text that does not parse, such as
            // an empty string, a lone "-" or digits beyond the int range, is stored as null.
            Object value = null;
            try {
                // integer field types
                if (valueType == 10
                        || valueType == 20) {
                    value = Integer.valueOf(text);
                // floating point field types
                } else if (valueType == 30 ||
                        valueType == 40) {
                    value = Double.valueOf(text);
                } else {
                    value = text;
                }
            } catch (NumberFormatException e) {
                value = null;
            }
            mAttributes.put(attributeName, value);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // after == 0 means characters are being removed with nothing inserted, for example a
            // delete key press. The view is flagged required up front, and afterTextChanged clears
            // the flag again if any text is left.
            if (after == 0) {
                setRequiredState(editText, true);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The first call only clears ignoreInitialChange; later calls report onPopupModified
            // when a listener is set. Without a listener each call just clears the flag.
            if (mPopup.getPopupListener() != null && !ignoreInitialChange) {
                mPopup.getPopupListener().onPopupModified();
            } else {
                ignoreInitialChange = false;
            }
        }
    }

    /**
     * Watcher class for EditText views that display string values.
     * 
     * 
     */
    private class PlainTextWatcher extends ValueTextWatcher {

        /**
         * Constructor
         * 
         * @param editText the view being watched.
         * @param attributeName the name of the view attribute.
         * @param valueType the type of data for the attribute.
         */
        public PlainTextWatcher(EditText editText, String attributeName,
                int valueType) {
            super(editText, attributeName, valueType);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the text first and then sets the required state from emptiness; for
            // non-nullable fields an emptied view counts toward pendingRequiredCount.
            super.updateAttribute(s.toString());
            if (s.length() > 0) {
                setRequiredState(editText, false);
            } else {
                setRequiredState(editText, true);
            }

        }

    }

    /**
     * Watcher class for EditText views that display numeric attribute values.
     * 
     * 
     */
    private class RangeTextWatcher extends ValueTextWatcher {

        /**
         * The range if available.
         */
        RangeDomain range;

        /**
         * Constructor.
         * 
         * @param editText the view being watched.
         * @param attributeName the name of the view attribute.
         * @param valueType the type of data for the attribute.
         */
        public RangeTextWatcher(EditText editText, String attributeName,
                int valueType) {
            super(editText, attributeName, valueType);
        }

        /**
         * Corrects out-of-range input in place before storing it. Each setText below re-enters
         * this method with the replacement text, which then passes the checks, and the outer call
         * then stores the replaced text.
         */
        @Override
        public void afterTextChanged(Editable s) {

            // small integer: clamp to the short range
            if (valueType == 20 && s.length() > 0) {
                try {
                    Integer value = Integer.valueOf(s.toString());
                    if (value - value.shortValue() != 0) {
                        // A lone "-" is left alone so the user can go on typing a negative number;
                        // only a longer negative entry is replaced with the minimum.
                        if (s.toString().startsWith("-")) {
                            if (s.length() > 1) {
                                editText.setText(Short.toString(Short.MIN_VALUE));
                            }
                        } else {
                            editText.setText(Short.toString(Short.MAX_VALUE));
                        }
                    }
                } catch (NumberFormatException e) {
                    if (s.toString().startsWith("-")) {
                        if (s.length() > 1) {
                            editText.setText(Short.toString(Short.MIN_VALUE));
                        }
                    } else {
                        editText.setText(Short.toString(Short.MAX_VALUE));
                    }
                }

            } else if (valueType == 10 && s.length() > 0) {
                // For type 10 the parse only tests that the text fits an int; text that fits is
                // left as typed.
                try {
                    @SuppressWarnings("unused")
                    Integer value = Integer.valueOf(s.toString());

                } catch (NumberFormatException e) {
                    if (s.toString().startsWith("-")) {
                        if (s.length() > 1) {
                            editText.setText(Short.toString(Short.MIN_VALUE));
                        }
                    } else {
                        editText.setText(Short.toString(Short.MAX_VALUE));
                    }
                }
            } else if (valueType == 30 && s.length() > 0) {
                if (range != null) {
                    try {
                        double value = Double.valueOf(s.toString());
                        if (value < range.getMinValue()) {
                            editText.setText(Double.toString(range
                                    .getMinValue()));
                        } else if (value > range.getMaxValue()) {
                            editText.setText(Double.toString(range
                                    .getMaxValue()));
                        }
                    } catch (NumberFormatException e) {
                        if (s.toString().startsWith("-")) {
                            if (s.length() > 1) {
                                editText.setText(Double.toString(range
                                        .getMinValue()));
                            }
                        } else {
                            editText.setText(Double.toString(range
                                    .getMaxValue()));
                        }
                    }

                }
            }

            // Emptiness alone decides the required flag, whatever clamping happened above.
            if (s.length() > 0) {
                setRequiredState(editText, false);
            } else {
                setRequiredState(editText, true);

            }

            // Stored after any replacement above, from the text the view now holds.
            super.updateAttribute(editText.getText().toString());

        }

    }

    /**
     * Spinner for attribute values with coded value or range domains.
     * 
     * 
     */
    private class RequiredSpinner extends Spinner implements Required,ArcGISPopupStyle.IPopupStylable {
        /**
         * Holds the required flag that setRequiredState sets and that SpinnerBackgroundDrawable
         * draws red.
         */
        SpinnerBackgroundDrawable background;

        /**
         * The 40dp right padding keeps the spinner text clear of the arrow that
         * SpinnerBackgroundDrawable draws in the bottom-right corner; the minimum height comes
         * from the inherited getPaddingInPixels.
         */
        public RequiredSpinner(Context context) {
            super(context);
            int padding1 = PopupUtil.convertDpInPixels(context, 1);
            int padding40 = PopupUtil.convertDpInPixels(context, 40);
                    
            setPadding(padding1,padding1, padding40, padding1);
            setMinimumHeight(getPaddingInPixels());
            background = new SpinnerBackgroundDrawable();
            setBackgroundDrawable(background);
            ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
            .getStyle();
            style.registerStylable(this);
        }

        @Override
        public boolean getRequiredState() {
            return background.required;
        }

        /**
         * Same counting rules as DefaultAttributeValueEditText.setRequiredState: only the
         * transitions between zero and one flagged view reach onPopupValidityChanged.
         */
        @Override
        public void setRequiredState(boolean required) {
            background.required = required;
            if (required) {
                synchronized (pendingRequiredCount) {
                    if (pendingRequiredCount.incrementAndGet() == 1) {
                        if (mPopup.getPopupListener() != null) {
                            mPopup.getPopupListener().onPopupValidityChanged(
                                    false);
                        }
                    }
                }
            } else {
                synchronized (pendingRequiredCount) {
                    if (pendingRequiredCount.get() > 0
                            && pendingRequiredCount.decrementAndGet() == 0) {
                        if (mPopup.getPopupListener() != null) {
                            mPopup.getPopupListener().onPopupValidityChanged(
                                    true);
                        }
                    }
                }
            }
        }

        @Override
        public void applyStyle(ArcGISPopupStyle style,
                ArcGISPopupStyle.STYLE_ELEMENT styleElement) {

            // The element is not checked because only EDIT_FIELD is registered; each call replaces
            // the drawable, which starts with required set to false.
            background = new SpinnerBackgroundDrawable();
            setBackgroundDrawable(background);
        }

        @Override
        public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
            return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.EDIT_FIELD);
        }
    }

    /**
     * Button displaying a date-time attribute value.
     * 
     */
    private class RequiredDateButton extends Button implements
            Required, ArcGISPopupStyle.IPopupStylable {

        /**
         * The button shows the formatted date, or the "Enter a date" hint when no value is set;
         * the later setGravity call replaces the LEFT gravity set just before it. Both registered
         * style elements are applied once here, before registering for later changes.
         */
        public RequiredDateButton(Context context) {
            super(context);
            ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
                    .getStyle();
            setGravity(Gravity.LEFT);
            int padding = PopupUtil.convertDpInPixels(mContext, 10);
            setPadding(padding, 0, 0, 0);
            setGravity(Gravity.CENTER_VERTICAL);
            setHint(Popup.getPopupString("ags_enter_a_date", "Enter a date", getContext()));
            applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
            applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);
            style.registerStylable(this);
        }

        /**
         * Unlike the other two Required views, the flag is held on the button itself, because the
         * button keeps its own background and only tints it.
         */
        private boolean required;

        public boolean getRequiredState() {
            return required;
        }

        @Override
        public void setRequiredState(boolean required) {
            this.required = required;
            if (required) {
                synchronized (pendingRequiredCount) {
                    if (pendingRequiredCount.incrementAndGet() == 1) {
                        if (mPopup.getPopupListener() != null) {
                            mPopup.getPopupListener().onPopupValidityChanged(
                                    false);
                        }
                    }
                }
            } else {
                synchronized (pendingRequiredCount) {
                    if (pendingRequiredCount.get() > 0
                            && pendingRequiredCount.decrementAndGet() == 0) {
                        if (mPopup.getPopupListener() != null) {
                            mPopup.getPopupListener().onPopupValidityChanged(
                                    true);
                        }
                    }
                }
            }
        }

        @Override
        public void applyStyle(ArcGISPopupStyle style,
                ArcGISPopupStyle.STYLE_ELEMENT styleElement) {

            switch (styleElement) {
            case FIELD_VALUE:
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        style.getFieldValueFontSize());
                setTypeface(style.getFieldValueFontType(),
                        style.getFieldValueFontStyle());
                setTextColor(style.getFieldValueColor());
                break;
            case POPUP_BACKGROUND:
                // A SRC-mode colour filter paints the button's existing background drawable in the
                // popup background colour.
                getBackground().setColorFilter(style.getPopupBackgroundColor(),
                        PorterDuff.Mode.SRC);
                break;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
            return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE, 
                    ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);
        }
    }

    /**
     * The adapter for the Spinner which displays range domain values.
     * 
     * 
     */
    protected class RangeSpinnerAdapter extends BaseAdapter {

        /**
         * 
         * @param values array of strings which are the available values.
         */
        public RangeSpinnerAdapter(String[] values) {
            // Fixed-list mode: the given strings are copied, and null gives an empty list.
            // minValue and maxValue stay zero and are not used while a list is present.
            setValues(values);
        }

        /**
         * Constructor. Will default to an integer value in the range.
         * 
         * @param minValue the minimum value.
         * @param maxValue the maximum value.
         */
        public RangeSpinnerAdapter(double minValue, double maxValue) {
            // Range mode: the bounds are truncated to int, so a 2.7 to 5.9 range offers 2, 3, 4
            // and 5. A minimum above the maximum collapses the range to the single value of the
            // minimum.
            this.minValue = (int) minValue;
            this.maxValue = (int) maxValue;

            if (this.minValue > this.maxValue) {
                this.maxValue = this.minValue;
            }
        }

        /**
         * The minimum value of the range.
         */
        private int minValue;

        /**
         * The maximum value of the range.
         */
        private int maxValue;

        /**
         * The available values.
         */
        private String[] values;

        /**
         * In range mode the count includes both ends; for example, 2 to 5 gives 5 - 2 + 1 = 4
         * items.
         */
        public int getCount() {
            if (values != null) {
                return values.length;
            }
            return maxValue - minValue + 1;
        }

        /**
         * The position itself serves as the id; positions past the end get -1.
         */
        public long getItemId(int position) {
            if (position >= getCount()) {
                return -1;
            }
            return position;
        }

        /**
         * Reuses convertView only when it is already a TextViewSpinner; each row shows getItem's
         * text for its position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewSpinner view = null;
            if (convertView != null && convertView instanceof TextViewSpinner) {
                view = (TextViewSpinner) convertView;
            } else {
                view = new TextViewSpinner(mContext);
            }

            view.setText(getItem(position));
            return view;
        }

        @Deprecated
        public void setValues(String[] values) {

            // The caller's array is copied into a new one, so later changes to it do not affect
            // the spinner.
            if (values != null) {
                this.values = new String[values.length];
                System.arraycopy(values, 0, this.values, 0, values.length);
            } else {
                this.values = new String[0];
            }
        }

        @Override
        public String getItem(int position) {

            // In range mode the item is computed as minValue plus position, without a bounds
            // check; for example, position 3 with a minimum of 2 yields "5". Spinner selections
            // store this string in the attribute map.
            if (values != null) {
                if (position >= getCount()) {
                    return null;
                }
                return values[position];
            } else {
                return Integer.toString(minValue + position);
            }

        }

    }

    /**
     * Adapter for spinners which display coded value domains.
     * 
     * 
     */
    protected class CodedValueSpinnerAdapter implements SpinnerAdapter {

        /**
         * Convenience structure.
         */
        LinkedHashMap<String, String> keyValues;

        /**
         * Convenience structure.
         */
        private String[] keys;

        /**
         * Constructor.
         * 
         * @param mapping maps of values
         */
        public CodedValueSpinnerAdapter(Map<String, String> mapping) {
            // A null mapping yields an empty map; a non-null mapping goes through setKeyValues,
            // which also builds the keys array.
            if (mapping == null) {
                keyValues = new LinkedHashMap<String, String>(0);
            } else {
                setKeyValues(mapping);
            }
        }

        /**
         * Copies the mapping into a LinkedHashMap and snapshots its keys in that order; spinner
         * positions index this keys array, so the iteration order of the given map fixes each
         * entry's position. The map can hold a null key, which getView uses for the no-value
         * choice of a nullable field.
         */
        public void setKeyValues(Map<String, String> mapping) {
            if (keyValues == null) {
                keyValues = new LinkedHashMap<String, String>(mapping == null ? 0
                        : mapping.size());
            } else {
                keyValues.clear();
            }

            if (mapping != null) {
                keyValues.putAll(mapping);
            }

            Set<String> keySet = keyValues.keySet();
            keys = keySet.toArray(new String[0]);

        }

        /**
         * Observers are not stored, so no data-change notifications are ever sent; the content is
         * meant to be set before the adapter is attached.
         */
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        /**
         * Relies on keys having been built by setKeyValues.
         */
        public int getCount() {
            return keys.length;
        }

        @Override
        public String getItem(int position) {
            if (position >= getCount()) {
                return null;
            }
            return keys[position];

        }

        public long getItemId(int position) {
            if (position >= getCount()) {
                return -1;
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * A new view gets 10dp padding, and the text shown is the description mapped to the code
         * at this position. A position past the end, such as the count that getPosition returns
         * for an unknown value, shows empty text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            TextViewSpinner view = null;
            if (convertView != null && convertView instanceof TextViewSpinner) {
                view = (TextViewSpinner) convertView;
            } else {
                view = new TextViewSpinner(mContext);
                int padding = PopupUtil.convertDpInPixels(mContext, 10);
                view.setPadding(padding, padding, padding, padding);
            }

            if (position >= getCount()) {
                view.setText(null);
            } else {
                view.setText(keyValues.get(this.getItem(position)));
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {

            return false;
        }

        public boolean isEmpty() {

            return getCount() == 0;
        }

        /**
         * Returns the mapping position of an attribute value.
         * 
         * @param attr the attribute info.
         * @return the position of the value, or the number of keys if not found.
         */
        public int getPosition(AttributeInfo attr) {

            // Starting at -1 and incrementing before each comparison makes position equal the
            // key's index. A null key matches a null value. For field type 30, non-empty strings
            // are also compared as Doubles, so a key "1.0" matches a value "1". When nothing
            // matches, the result is the key count; for example, with keys "1.0" and "2.0" and the
            // value "3", it returns 2.
            int position = -1;
            String value = attr.value == null ? null : attr.value.toString();

            // compare numerically only for field type 30
            boolean supportsNonIntValue = false;
            if (attr.field != null && attr.field.getFieldType() == 30) {
                supportsNonIntValue = true;
            }

            for (String key : keyValues.keySet()) {
                position++;
                if (key == value
                        || (key != null && key.equals(value))) {
                    return position;
                } else if (!StringUtil.isNullOrEmpty(key)
                        && !StringUtil.isNullOrEmpty(value)) {
                    if (supportsNonIntValue) {
                        if (Double.valueOf(key).equals(Double.valueOf(value))) {
                            return position;
                        }
                    }
                }
            }
            return ++position;
        }

        /**
         * Drop-down rows show the same description text as getView but keep the default padding of
         * TextViewSpinner.
         */
        public View getDropDownView(int position, View convertView,
                ViewGroup parent) {
            TextViewSpinner view = null;
            if (convertView != null && convertView instanceof TextViewSpinner) {
                view = (TextViewSpinner) convertView;
            } else {
                view = new TextViewSpinner(mContext);
            }
            view.setText(keyValues.get(this.getItem(position)));
            return view;

        }

    }

    /**
     * Background drawable for Spinner with Domain values.
     * 
     * 
     */
    protected class SpinnerBackgroundDrawable extends
            EditTextBackgroundDrawable {
        /**
         * Inherits the required flag and the bottom-bracket drawing and adds a filled arrow in the
         * corner.
         */
        protected SpinnerBackgroundDrawable() {

        }

        @Override
        public void draw(Canvas canvas) {
            // The base draw paints the background and the bracket first, then the triangle is
            // filled on top, red when required and in the edit-field colour otherwise. Example:
            // for bounds 60 pixels high, tick = 60 / 3 - 2 = 18, giving corners at (right-2,
            // bottom-2), (right-2, bottom-18) and (right-18, bottom-2).
            int strokeWidth = 2;
            ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
                    .getStyle();
            Paint paint = new Paint();
            Rect r = getBounds();

            // draw background

            super.draw(canvas);

            // draw the arrow

            Path path = new Path();
            paint.setStyle(Paint.Style.FILL);
            if (required) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(style.getEditFieldColor());
            }
            int tick = (r.bottom - r.top) / 3 - strokeWidth;
            path.moveTo(r.right - strokeWidth, r.bottom - strokeWidth);
            path.lineTo(r.right - strokeWidth, r.bottom - tick);
            path.lineTo(r.right - tick, r.bottom - strokeWidth);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Background drawable for attribute value views.
     * 
     * 
     */
    protected class EditTextBackgroundDrawable extends ShapeDrawable {
        /**
         * Rectangular drawable whose draw method paints the whole look itself, reading the popup
         * style on every draw so style changes show at the next redraw.
         */
        public EditTextBackgroundDrawable() {
            super(new RectShape());
        }

        /**
         * True, if the field is required.
         */
        boolean required = false;

        /**
         * Stroke width in pixels for the bracket lines; it is not scaled for screen density.
         */
        public static final int STROKE_WIDTH = 2;

        /**
         * Fills the bounds with the popup background colour, then draws a bottom line with short
         * upturned ends at both sides. Example: for bounds 80 pixels high, tick = 80 / 8 = 10, so
         * each end rises 10 pixels, and the required "!" is drawn 20 pixels high, 20 pixels in
         * from the right edge.
         */
        @Override
        public void draw(Canvas canvas) {
            ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
                    .getStyle();
            Paint paint = new Paint();
            Rect r = getBounds();
            RectF rect = new RectF(r.left, r.top, r.right, r.bottom);

            // draw background

            paint.setAntiAlias(true);
            paint.setColor(style.getPopupBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);

            // draw vertical lines

            paint.setStrokeWidth(STROKE_WIDTH);

            paint.setAntiAlias(true);
            if (required) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(style.getEditFieldColor());
            }
            paint.setStyle(Paint.Style.STROKE);
            int tick = (r.bottom - r.top) / 8;
            canvas.drawLine(r.left, r.bottom - tick, r.left, r.bottom, paint);
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
            canvas.drawLine(r.right, r.bottom, r.right, r.bottom - tick, paint);

            // draw "required" icon
            if (required) {
                Paint requiredPaint = new Paint();
                requiredPaint.setColor(Color.RED);
                requiredPaint.setAntiAlias(true);
                requiredPaint.setStyle(Paint.Style.STROKE);
                requiredPaint.setTextAlign(Paint.Align.LEFT);
                requiredPaint.setTextSize(tick * 2);
                requiredPaint.setTypeface(Typeface.create(Typeface.SERIF,
                        Typeface.BOLD));
                canvas.drawText("!", r.right - 20, r.bottom - tick,
                        requiredPaint);
            }
        }
    }

    /**
     * Sets up one value EditText: single line, a length limit when a positive length is given,
     * links for web URLs, and then input type and watcher by field type. Types 10 and 20 also get
     * a focus listener; types 30 and 40 get the range domain when there is one; any other type
     * stores plain text. Setting the filters replaces any input filters already on the view.
     */
    private void configureEditText(final EditText editText,
            final String attributeName, int length, int valueType,
            Domain domain) {
        editText.setSingleLine();

        if (length > 0) {
            // limit input to the field length
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(
                    length);
            editText.setFilters(new InputFilter[] { lengthFilter });
        }

        Linkify.addLinks(editText, Linkify.WEB_URLS);

        switch (valueType) {
        // integer field types
        case 10:
        case 20:
            editText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.addTextChangedListener(new RangeTextWatcher(editText,
                    attributeName, valueType));
            // On losing focus, a lone "-" that never became a number is cleared and the attribute
            // set to null. Non-blank text clears the required flag, which covers text the watcher
            // left flagged.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (editText.getText().length() == 1
                                && editText.getText().charAt(0) == '-') {
                            // Clearing the text re-enters the watcher, which stores null and flags
                            // the view as required when its field is non-nullable.
                            editText.setText("");
                            mAttributes.put(attributeName, null);
                        }
                        if ((editText.getText() != null)
                                && (editText.getText().toString().trim()
                                        .length() > 0)) {
                            setRequiredState(editText, false);
                        }

                    }

                }
            });

            break;
        // floating point field types
        case 30:
        case 40:
            // The watcher is created first so the range domain can be attached before it is added
            // to the view; for type 40 the watcher does not use the range.
            RangeTextWatcher rangeWatcher = new RangeTextWatcher(editText,
                    attributeName, valueType);
            if (domain != null && domain instanceof RangeDomain) {
                rangeWatcher.range = (RangeDomain) domain;
            }
            editText.addTextChangedListener(rangeWatcher);

            editText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            break;
        default:
            editText.addTextChangedListener(new PlainTextWatcher(editText,
                    attributeName, valueType));
        }

    }

    /**
     * Textview with defaults for displaying attribute value choices.
     * 
     * 
     */
    protected class TextViewSpinner extends TextView implements ArcGISPopupStyle.IPopupStylable {

        /**
         * Constructor
         * 
         * @param context the view's context.
         */
        public TextViewSpinner(Context context) {
            // Used as spinner rows, so layout params come from AbsListView, with the row height
            // set to getPaddingInPixels. Applying both style elements at once and then registering
            // keeps the rows in step with later style changes.
            super(context);
            ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout()
                    .getStyle();
            int padding = PopupUtil.convertDpInPixels(mContext, 10);
            setPadding(padding, 0, padding, 0);
            setHeight(getPaddingInPixels());
            setGravity(Gravity.CENTER_VERTICAL);
            setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, getPaddingInPixels()));

            applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE);
            applyStyle(style, ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);
            style.registerStylable(this);
        }

        @Override
        public void applyStyle(ArcGISPopupStyle style,
                ArcGISPopupStyle.STYLE_ELEMENT styleElement) {
            switch (styleElement) {
            case FIELD_VALUE:
                setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        style.getFieldValueFontSize());
                setTypeface(style.getFieldValueFontType(),
                        style.getFieldValueFontStyle());
                setTextColor(style.getFieldValueColor());
                break;
            case POPUP_BACKGROUND:
                setBackgroundColor(style.getPopupBackgroundColor());
                break;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public Set<ArcGISPopupStyle.STYLE_ELEMENT> getRegisteredStyle() {
            return EnumSet.of(ArcGISPopupStyle.STYLE_ELEMENT.FIELD_VALUE, 
                    ArcGISPopupStyle.STYLE_ELEMENT.POPUP_BACKGROUND);
        }
    }

    /**
     * Installs the selection handling for one attribute's spinner. A plain PopupInfo is wrapped in
     * an ArcGISPopupInfo so that fields, types and the type-id field can be looked up; the prompt
     * is the field alias, or the attribute name when no field matches.
     */
    private void bindSpinner(final Spinner spinner, final String attributeName) {

        PopupInfo info = mPopup.popupInfo;
        final ArcGISPopupInfo popInfo;
        if (!(info instanceof ArcGISPopupInfo)) {
            popInfo = new ArcGISPopupInfo(info);
        } else {
            popInfo = (ArcGISPopupInfo) info;
        }

        Field f = popInfo == null ? null : popInfo.getField(attributeName);
        spinner.setPrompt(f == null ? attributeName : f.getAlias());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Captured when the listener is created, which getView does before setting the
            // adapter, so it can start at -1; the -1 checks below fall back to position 0.
            private int selectedPosition = spinner.getSelectedItemPosition();
            private boolean ignoreNextSelection = true;

            public void onItemSelected(AdapterView<?> parent, View view,
                    final int position, long id) {

                // The first callback comes from the initial selection made in getView; it records
                // the position without storing a value or reporting a change.
                if (ignoreNextSelection) {
                    selectedPosition = position;
                    ignoreNextSelection = false;
                    return;
                }

                // Reselecting the current item, including the revert made by the Cancel button,
                // returns here without further work.
                if (selectedPosition == position) {
                    return;
                }

                // The type-id field's spinner switches feature types: the selected code looks up
                // the FeatureType, the template whose name matches the type's name (ignoring case)
                // supplies default values, and a JUST_CHECK pass reports whether anything would
                // change. The one-element array lets the dialog callback read the template found
                // here.
                if (popInfo != null && attributeName.equals(popInfo.getTypeIdField())) {

                    final Object o = spinner.getAdapter().getItem(position);
                    final FeatureType ft = popInfo.getType((String) o);
                    final FeatureTemplate[] templates = new FeatureTemplate[1];

                    boolean haschanged = false;
                    if (ft != null) {
                        FeatureTemplate[] featureTemplates = ft.getTemplates();
                        for (FeatureTemplate ftmp : featureTemplates) {
                            if (ftmp.getName().equalsIgnoreCase(ft.getName())) {
                                templates[0] = ftmp;
                                break;
                            }
                        }
                        if (templates[0] != null) {
                            haschanged = applyFeatureType(templates[0], ft,
                                    popInfo, o, UPDATE_TYPE.JUST_CHECK);
                        }
                    }

                    // Keep Current Values runs UPDATE_SUBTYPE, which clears only fields whose
                    // domain changes; Reset to Default Values runs UPDATE_SUBTYPE_AND_ATTRIBUTES;
                    // Cancel selects the previous position again, and the resulting callback ends
                    // early because that position equals selectedPosition.
                    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int buttonId) {

                            switch (buttonId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                setRequiredState(spinner, false);
                                selectedPosition = position;
                                applyFeatureType(templates[0], ft, popInfo, o,
                                        UPDATE_TYPE.UPDATE_SUBTYPE);
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                setRequiredState(spinner, false);
                                selectedPosition = position;
                                applyFeatureType(templates[0], ft, popInfo, o,
                                        UPDATE_TYPE.UPDATE_SUBTYPE_AND_ATTRIBUTES);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                if (selectedPosition == -1) {
                                    selectedPosition = 0;
                                }
                                spinner.setSelection(selectedPosition);

                                break;
                            }
                        }

                    };
                    // The dialog appears only when the switch would alter values or domains;
                    // otherwise the type is applied at once. When no type matches the code,
                    // applyFeatureType returns immediately, so neither the attribute nor
                    // selectedPosition changes.
                    if (haschanged) {
                        // prompt user to keep current values or reset to
                        // type defaults.

                        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setTitle(
                                        Popup.getPopupString(
                                                "ags_changing_feature_type",
                                                "Changing Feature Type",
                                                mContext))
                                .setMessage(
                                        Popup.getPopupString(
                                                "ags_apply_feature_type_change",
                                                "You are changing the feature type. Would you like to keep your current values (where possible) or reset to defaults?",
                                                mContext))
                                .setPositiveButton(
                                        Popup.getPopupString(
                                                "ags_current_values",
                                                "Keep Current Values", mContext),
                                        l)
                                .setNeutralButton(
                                        Popup.getPopupString(
                                                "ags_default_values",
                                                "Reset to Default Values", mContext),
                                        l)
                                .setNegativeButton(
                                        Popup.getPopupString("ags_cancel",
                                                "Cancel", mContext), l).show();
                        // Touches outside the dialog do not close it, so it closes only through a
                        // button or the back key; the key listener reverts the spinner on back and
                        // returns false so the dialog's own back handling still dismisses it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog,
                                    int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    spinner.setSelection(selectedPosition == -1 ? 0
                                            : selectedPosition);

                                }
                                return false;
                            }

                        });

                    } else {
                        applyFeatureType(templates[0], ft, popInfo, o,
                                UPDATE_TYPE.UPDATE_SUBTYPE_AND_ATTRIBUTES);
                    }

                } else {
                    // Ordinary spinners store the selected item at once: the code for coded value
                    // domains, or the number as a string for range domains.
                    setRequiredState(spinner, false);
                    selectedPosition = position;

                    Object o = spinner.getAdapter().getItem(position);
                    mAttributes.put(attributeName, o);
                    if (mPopup.getPopupListener() != null) {
                        mPopup.getPopupListener().onPopupModified();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * JUST_CHECK only reports whether a change would occur; UPDATE_SUBTYPE switches the type and
     * clears values whose domain changes; UPDATE_SUBTYPE_AND_ATTRIBUTES switches the type and
     * writes the template's values.
     */
    enum UPDATE_TYPE {
        JUST_CHECK, UPDATE_SUBTYPE, UPDATE_SUBTYPE_AND_ATTRIBUTES
    }

    /**
     * 
     * @param template associated template for the type
     * @param type the new feature type
     * @param popInfo the owning popupinfo
     * @param typeIdValue the value for the type id field
     * @param updateType whether to only check, update the type, or update the
     *            type and the attribute values
     * @return true if attribute values or domains differ for the new type
     */
    boolean applyFeatureType(FeatureTemplate template, FeatureType type,
            ArcGISPopupInfo popInfo, Object typeIdValue, UPDATE_TYPE updateType) {

        // A null type means no change and no update, whatever the mode.
        if (type == null) {
            return false;
        }
        // JUST_CHECK leaves mFeatureType as it is; the other modes switch it before the loop,
        // while original keeps the old type for the domain comparison.
        FeatureType original = mFeatureType;
        if (updateType != UPDATE_TYPE.JUST_CHECK) {
            mFeatureType = type;
        }

        // A null template gives an empty prototype, so only domain differences can then count as a
        // change.
        Field[] fields = popInfo.getFields();
        Map<String, Object> prototypes = (template != null) ? template
                .getPrototype() : Collections
                .<String, Object> emptyMap();
        boolean foundChange = false;
        for (Field f : fields) {
            // The type-id field itself is skipped; the update modes write it after the loop.
            if (!f.getName().equalsIgnoreCase(popInfo.getTypeIdField()) ) {
                Object attributeValue = prototypes.get(f.getName());
                Object currentValue = mAttributes.get(f.getName());
                Domain domain = null;
                // The old domain comes from the previous type, or from the field itself when no
                // type was set.
                if (original != null) {
                    domain = original.getDomains().get(f.getName());
                } else {
                    domain = f.getDomain();
                }

                Domain newDomain = type.getDomains().get(f.getName());;
                boolean domainInheritedAndNotChange = false;
                // An inherited domain defers to the field's own domain; if the current value is
                // still acceptable there, the domain is not counted as changed. For coded values
                // the current value must be one of the map's values; for a range it must be a
                // Double within the bounds, and any other value type is caught as a
                // ClassCastException and still counts as changed.
                if (newDomain instanceof InheritedDomain){
                    Domain modifyable = f.getDomain();
                    if (modifyable instanceof CodedValueDomain) {
                        domainInheritedAndNotChange = ((CodedValueDomain) modifyable)
                                .getCodedValues().containsValue(currentValue);
                    } else if (modifyable instanceof RangeDomain) {
                        RangeDomain range = (RangeDomain) modifyable;
                        try {
                            if (currentValue != null) {
                                double d = (Double) currentValue;
                                domainInheritedAndNotChange =  (d >= range
                                        .getMinValue() && d <= range
                                        .getMaxValue());
                            }
                        } catch (ClassCastException e) {

                        }

                    }
                }

                // A field counts as changed when the new type brings a different domain that is
                // not an inherited one still holding the value, or when the template supplies a
                // non-null default that differs from the current value. Example: a prototype value
                // of 1 against a current 2 counts; a null prototype value never does.
                if ((newDomain != null && !newDomain.equals(domain) && !domainInheritedAndNotChange )
                        || (attributeValue != null && !attributeValue
                                .equals(currentValue))) {
                    foundChange = true;
                    if (updateType == UPDATE_TYPE.UPDATE_SUBTYPE_AND_ATTRIBUTES) {
                        // When only the domain differs, the prototype value is null, so the field
                        // is cleared.
                        mAttributes.put(f.getName(), attributeValue);
                    } else if (updateType == UPDATE_TYPE.JUST_CHECK) {
                        return true;

                    } else if (updateType == UPDATE_TYPE.UPDATE_SUBTYPE) {
                        if (newDomain != null && !newDomain.equals(domain) && !domainInheritedAndNotChange) {
                            mAttributes.put(f.getName(), null);
                        }
                    }

                }
            }
        }
        // After an update the type-id value is stored, the title symbol is rebuilt from the
        // template, the attribute views are refreshed, and one modification is reported.
        if (updateType != UPDATE_TYPE.JUST_CHECK) {
            mAttributes.put(popInfo.getTypeIdField(), typeIdValue);

            // refresh the header;

            View titleView = mPopup.getLayout().getTitleView();
            if (titleView instanceof ArcGISTitleView) {
                ArcGISTitleView view = (ArcGISTitleView) titleView;
                view.mSymbol = popInfo.createSymbolFromTemplate(template);
                view.refresh();
            }

            // refresh the attribute views.
            View attrView = mPopup.getLayout().getAttributesView();
            if (attrView instanceof PopupRefreshable) {
                ((PopupRefreshable) attrView).refresh();
            }

            if (mPopup.getPopupListener() != null) {
                mPopup.getPopupListener().onPopupModified();
            }
        }

        return foundChange;
    }

    /**
     * Integer and Long values are read as epoch milliseconds; null and every other type fall back
     * to the current time. Example: Integer 1500 becomes 1500L, while a Double or a String gives
     * the current time.
     */
    private long toMillis(Object value) {

        long time = System.currentTimeMillis();

        if (value instanceof Integer) {
            time = ((Integer) value).longValue();

        } else if (value instanceof Long) {
            time = ((Long) value).longValue();
        }
        return time;

    }

    /**
     * The number of tagged views currently flagged as required and empty; it is shared by all
     * three Required view classes and guarded with synchronized blocks where it is changed. Zero
     * means isValid is true.
     */
    AtomicInteger pendingRequiredCount = new AtomicInteger(0);

    /**
     * The current resource id of the optional view to use for date button.
     */
    public int mDateTimeViewId;


    /**
     * All state comes from the base adapter; the required counter starts at zero.
     */
    public ArcGISEditAttributesAdapter(Context context, Popup popup) {
        super(context, popup);

    }

    /**
     * Builds the default row: label, separator, then the value view for the field type. Both
     * domain types use RequiredSpinner, DATE uses RequiredDateButton, and every other type gets
     * DefaultAttributeValueEditText.
     */
    @Override
    protected ViewGroup createDefaultLayout(FIELD_TYPE key) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        ArcGISPopupStyle style = (ArcGISPopupStyle) mPopup.getLayout().getStyle();

        TextView fieldLabel = new ArcGISAttributesAdapter.FieldLabelView(mContext, "", style);
        // The label gets id 1 and the value view id 2 within its row.
        fieldLabel.setId(1);
        root.addView(fieldLabel);

        // The custom separator can have one parent only: the first row shows it.
        View separator = style.getCustomFieldSeparator() == null
                || style.getCustomFieldSeparator().getParent() != null ? new SeparatorView(
                mContext, style) : style.getCustomFieldSeparator();
        // The separator sits between the label and the value view.
        root.addView(separator);

        View fieldValue = null;

        switch (key) {
        case CODED_VALUE_DOMAIN:
        case RANGE_DOMAIN:
            fieldValue = new RequiredSpinner(mContext);
            break;
        case DATE:
            fieldValue = new RequiredDateButton(mContext);
            break;
        default:
            fieldValue = new DefaultAttributeValueEditText(mContext);
            break;
        }

        fieldValue.setId(2);
        root.addView(fieldValue);
        return root;
    }

    public Map<String, Object> getAttributes() {
        // Returns a new map holding the same values, so callers cannot add or remove entries in
        // the adapter's own map.
        return new LinkedHashMap<String, Object>(mAttributes);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Returning null leaves no row for a field that is read-only, hidden or not editable in
        // its field info.
        AttributeInfo attr = getAttributeInfo(position);
        {
            // check we can update it

            if (attr.field != null) {
                if (!attr.field.isEditable()) {
                    return null;
                }
            }

            PopupFieldInfo fi = attr.fieldInfo;
            if (fi != null && (!fi.isVisible() || !fi.isEditable())) {
                return null;
            }
        }

        PopupInfo info = mPopup.popupInfo;
        final ArcGISPopupInfo popInfo;
        if (!(info instanceof ArcGISPopupInfo)) {
            popInfo = new ArcGISPopupInfo(info);
        } else {
            popInfo = (ArcGISPopupInfo) info;
        }

        // Fields of unsupported type get no row either.
        FIELD_TYPE key = determineFieldType(attr);

        switch (key) {
        case UNSUPPORTED:
            return null;

        }

        LayoutResource layoutResource = getLayoutResource(key);

        // A new row is built on every call and convertView is never reused, so each call creates
        // new value views and registers them with the style again.
        ViewGroup fieldContainer = layoutResource.createLayout();
        TextView fieldLabel = (TextView) fieldContainer
                .findViewById(layoutResource.mLabelViewId);

        // make sure there is a label for the field
        if (attr.field == null && attr.fieldInfo == null) {
            fieldLabel.setText("");
        } else {
            PopupFieldInfo fi = attr.fieldInfo;
            // The label prefers the field info's label, upper-cased in the default locale; without
            // field info the raw field name is shown as it is.
            fieldLabel.setText(fi == null ? attr.field.getName() : fi
                    .getLabel().toUpperCase(Locale.getDefault()));
        }

        String text = null;
        switch (key) {

        case DATE: {
            final Button dateButton = (Button) fieldContainer
                    .findViewById(layoutResource.mValueViewId);

            if (attr.field != null) {
                // The TRUE tag marks a non-nullable field; setRequiredState ignores views without
                // it, so nullable fields never count toward pendingRequiredCount.
                dateButton
                        .setTag(attr.field.isNullable() ? Boolean.FALSE : Boolean.TRUE);
            }

            // Without a range domain the bounds stay at the extreme values that
            // DateTimePickerDialog treats as unbounded; with one, the domain's bounds are cast to
            // epoch milliseconds.
            long minDate = Long.MIN_VALUE;
            long maxDate = Long.MAX_VALUE;

            if (attr.domain != null && attr.domain instanceof RangeDomain) {
                minDate = (long) ((RangeDomain) attr.domain).getMinValue();
                maxDate = (long) ((RangeDomain) attr.domain).getMaxValue();
            }
            long oneDay = System.currentTimeMillis();

            Object value = attr.value;
            if (value != null) {
                try {
                    // The stored value is read as whole milliseconds from its text; text that does
                    // not parse as a long, such as a decimal, leaves the button showing its hint.
                    long milliseconds = Long.parseLong(value.toString());
                    if (attr.field != null) {
                        dateButton.setText(mValueFormat.formatValue(mFeatureType,
                                milliseconds, mPopup.popupInfo
                                        .getFieldInfo(attr.field.getName())));
                    }
                } catch (NumberFormatException e) {
                }

            } else {
                if (attr.field != null) {
                    // An empty date on a non-nullable field is flagged at once, so the popup
                    // reports itself invalid until a date is chosen.
                    setRequiredState(dateButton, !attr.field.isNullable());
                }
            }

            dateButton.setOnClickListener(new DateButtonOnClickListener(attr,
                    minDate, maxDate));

            break;
        }

        case RANGE_DOMAIN: {
            final Spinner spinner = (Spinner) fieldContainer
                    .findViewById(layoutResource.mValueViewId);
            if (attr.field != null) {
                spinner.setTag(attr.field.isNullable() ? Boolean.FALSE
                        : Boolean.TRUE);
                // The listener is bound before the adapter is set, which is why its
                // selectedPosition can start at -1.
                bindSpinner(spinner, attr.field.getName());

            }

            double minValue = (attr.domain == null) ? Double.MIN_VALUE
                    : ((RangeDomain) attr.domain).getMinValue();
            double maxValue = (attr.domain == null) ? Double.MAX_VALUE
                    : ((RangeDomain) attr.domain).getMaxValue();

            RangeSpinnerAdapter adapter = new RangeSpinnerAdapter(minValue,
                    maxValue);
            spinner.setAdapter(adapter);

            Object value = attr.value;
            if (value != null) {
                // Selection is the offset from the range minimum, truncated to int; for example, a
                // minimum of 2 and a value of 5 select index 3, whose item is "5".
                int index = (int) (Double.parseDouble(value.toString()) - minValue);
                spinner.setSelection(index);
            } else {
                if (attr.field != null) {
                    setRequiredState(spinner, !attr.field.isNullable());
                }
            }
        }
            break;
        case CODED_VALUE_DOMAIN: {
            final Spinner spinner = (Spinner) fieldContainer
                    .findViewById(layoutResource.mValueViewId);
            if (attr.field != null) {
                spinner.setTag(attr.field.isNullable() ? Boolean.FALSE
                        : Boolean.TRUE);
                bindSpinner(spinner, attr.field.getName());
            }
            Map<String, String> liStrings = ((CodedValueDomain) attr.domain)
                    .getCodedValues();

            // Nullable fields other than the type-id field get a null key shown as NULL, so the
            // user can clear the value; the type-id field never offers an empty choice.
            if (attr.field != null
                    && !attr.field.getName().equals(popInfo.getTypeIdField())) {
                if (attr.field.isNullable()) {
                    liStrings.put(null, NULL);
                }
            }

            CodedValueSpinnerAdapter adapter = new CodedValueSpinnerAdapter(
                    liStrings);
            spinner.setAdapter(adapter);

            // A value that matches no key selects the index one past the last item.
            int index = adapter.getPosition(attr);
            spinner.setSelection(index);
            // An empty string counts as no value, so such a non-nullable field is flagged as
            // required.
            if (attr.value == null || String.valueOf(attr.value).length() == 0) {
                if (attr.field != null) {
                    setRequiredState(spinner, !attr.field.isNullable());
                }
            }

            break;
        }
        default: {
            final EditText editText = (EditText) fieldContainer
                    .findViewById(layoutResource.mValueViewId);

            if (attr.field != null) {
                editText.setTag(attr.field.isNullable() ? Boolean.FALSE
                        : Boolean.TRUE);
            }
            // The field name doubles as the key under which the watchers store the value; without
            // a field, no length limit applies and type 60 selects the plain text watcher.
            String attributeValue = attr.field == null ? "" : attr.field
                    .getName();
            int length = attr.field == null ? -1 : attr.field.getLength();
            int type = attr.field == null ? 60 : attr.field
                    .getFieldType();

            configureEditText(editText, attributeValue, length, type,
                    attr.domain);

            Object value = attr.value;
            if (value != null) {
                text = String.valueOf(value);
            }

            // The watchers are already attached, so this first setText stores the parsed value and
            // sets the required state, while ignoreInitialChange keeps it from being reported as a
            // modification.
            editText.setText(text);

            if (attr.fieldInfo != null) {
                // An empty tooltip counts as missing; the hint then falls back to the field label.
                editText.setHint((attr.fieldInfo.getTooltip() != null && !attr.fieldInfo
                        .getTooltip().equals("")) ? attr.fieldInfo.getTooltip()
                        : attr.fieldInfo.getLabel());
            }
            // Flags a non-nullable field that has no text; since the watcher may already have
            // flagged it, setRequiredState's no-change check keeps it from being counted twice.
            if (text == null || text.length() == 0) {
                if (attr.field != null) {
                    setRequiredState(editText, !attr.field.isNullable());

                }
            }
        }
            break;
        }

        return fieldContainer;

    }

    @Override
    public boolean isValid() {
        // Valid exactly when no tagged view is flagged as required and empty.
        return pendingRequiredCount.get() == 0;
    }

    @Override
    public void refresh() {
        // Resets the counter and reports the popup as valid. Views keep their own flags, and rows
        // built afterwards count again through setRequiredState.
        pendingRequiredCount.set(0);
        if (mPopup.getPopupListener() != null) {
            mPopup.getPopupListener().onPopupValidityChanged(true);
        }
    }

    /**
     * Updates default behavior of the editview.
     * 
     * @param editText the view to configure.
     * @param attributeName the name of the attribute.
     * @param length the maximum text length.
     * @param type the field type.
     */
    protected void setBehavior(EditText editText, String attributeName,
            int length, int type) {
        // Passes no domain, so a view set up this way never clamps type 30 input to a range.
        configureEditText(editText, attributeName, length, type, null);
    }

    /**
     * Sets a view as required. A view marked as required must be populated with
     * data prior to saving.
     * 
     * @param editText The view to mark as required.
     * @param required True to mark the field as required.
     */
    protected void setRequiredState(View editText, boolean required) {
        // Acts only on Required views tagged Boolean.TRUE, meaning non-nullable fields, and only
        // when the state actually changes, so each view adds at most one to pendingRequiredCount.
        // Example: flagging the same empty view twice increments the counter once.
        if (editText instanceof Required
                && Boolean.TRUE.equals(editText.getTag())) {
            Required v = (Required) editText;
            if (v.getRequiredState() != required) {

                v.setRequiredState(required);
            }
        }
    }

}
