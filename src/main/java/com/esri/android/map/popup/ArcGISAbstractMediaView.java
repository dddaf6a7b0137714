/*
 * Shows a vertical block made of a header label, a separator line and a grid of media cells. The
 * grid sizes its own columns when it is measured. The grid also sets its height to fit all of its
 * rows, so an enclosing scroll view scrolls the whole block instead of the grid scrolling inside
 * itself. Subclasses give the grid an adapter and read `mAdjustedColumnWidth` after measuring, so
 * they can size their cells to match.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArcGISAbstractMediaView extends LinearLayout {

	/**
	 * Used for both the vertical and horizontal gaps between cells, and again in the column-width
	 * sum, so the computed widths match the real gaps.
	 */
	protected static final int VERTICAL_SPACING = 5;
	protected static final int COLUMN_WIDTH = 150;
	/**
	 * Left package-private so that subclasses in this package can read the popup's info.
	 */
	Popup popup;
	protected TextView mHeader;
	protected ExpandableHeightGridView mGrid;
	protected int mAdjustedColumnWidth;
	protected int mNumberOfColumns;
	protected View mSeparator;

	public ArcGISAbstractMediaView(Context context, Popup popup, String headerText) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.popup = popup;
		ArcGISPopupStyle mStyle = (ArcGISPopupStyle) (popup.getLayout().getStyle());
		mHeader = new ArcGISAttributesAdapter.FieldLabelView(getContext(), headerText, mStyle);
		this.addView(mHeader);

		// A separator view supplied by the style takes precedence over the default one, while it
		// has no other parent.
		if (mStyle.getCustomFieldSeparator() != null && mStyle.getCustomFieldSeparator().getParent() == null) {
			mSeparator = mStyle.getCustomFieldSeparator();
		} else {
			mSeparator = new ArcGISAttributesAdapter.SeparatorView(getContext(), mStyle);
		}
		this.addView(mSeparator);

		// Main container for all the widgets
		mGrid = new ExpandableHeightGridView(getContext());
		// The top padding leaves room below the separator, and `setClipToPadding(false)` lets
		// cells draw into that space.
		mGrid.setPadding(0, 30, 0, 0);
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		margin.gravity = Gravity.CENTER;

		mGrid.setLayoutParams(margin);
		mGrid.setGravity(Gravity.CENTER);
		mGrid.setVerticalSpacing(VERTICAL_SPACING);
		mGrid.setHorizontalSpacing(VERTICAL_SPACING);
		mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGrid.setNumColumns(GridView.AUTO_FIT);

		mGrid.setClipToPadding(false);
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gridParams.gravity = Gravity.CENTER;
		addView(mGrid, gridParams);
	}

	public class ExpandableHeightGridView extends GridView {

		public ExpandableHeightGridView(Context context) {
			super(context);
		}

		public ExpandableHeightGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ExpandableHeightGridView(Context context, AttributeSet attrs,
										int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Largest size a MeasureSpec can hold, so the grid is measured at its full height
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			mAdjustedColumnWidth = PopupUtil.convertDpInPixels(getContext(), COLUMN_WIDTH);
			// `Math.max(1, …)` keeps at least one column when the grid is narrower than one base
			// column, so the division below never divides by zero columns.
			mNumberOfColumns = Math.max(1, getMeasuredWidth() / mAdjustedColumnWidth);
			// Spreads the leftover width evenly over the columns, allowing for the gaps between
			// them. For example, if the base width is 300 px and the measured width is 1000 px,
			// there are 3 columns, the leftover is 1000 − (900 + 2·5) = 90 px, and each column
			// becomes 300 + 30 = 330 px.
			mAdjustedColumnWidth = mAdjustedColumnWidth + (getMeasuredWidth() - (mNumberOfColumns * mAdjustedColumnWidth + (mNumberOfColumns - 1) * VERTICAL_SPACING)) / mNumberOfColumns;
			mGrid.setColumnWidth(mAdjustedColumnWidth);
			// Writing the measured height into the layout params fixes the grid at its full
			// content height. This relies on layout params having been set, which the constructor
			// does.
			getLayoutParams().height = this.getMeasuredHeight();
		}
	}
}
