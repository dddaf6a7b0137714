/*
 * Builds a vertical, padded container of four empty frames, added in the order title, attributes,
 * media, attachments, so content placed in them stacks in that order.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PopupDefaultLayout extends LinearLayout {
	/**
	 * Package-private so Popup's default setup can register each frame as a placeholder.
	 */
	FrameLayout attachmentsLayout;
	FrameLayout attributesLayout;
	FrameLayout mediaLayout;
	FrameLayout titleLayout;

	public PopupDefaultLayout(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setPadding(10, 10, 10, 10);

		titleLayout = new FrameLayout(context);
		addView(titleLayout);

		attributesLayout = new FrameLayout(context);
		addView(attributesLayout);

		mediaLayout = new FrameLayout(context);
		addView(mediaLayout);

		attachmentsLayout = new FrameLayout(context);
		addView(attachmentsLayout);
	}
}
