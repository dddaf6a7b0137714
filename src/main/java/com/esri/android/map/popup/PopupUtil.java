package com.esri.android.map.popup;

import android.content.Context;

public class PopupUtil {

	/**
	 * Use this method to convert a DP size to pixel size. This is useful for setting the layout's height of the
	 * attachments or views in the Popup.
	 * 
	 * @param context
	 * @param value
	 *            - The size in DP you wish to convert to pixels
	 * @return The size in pixels
	 */
	public static int convertDpInPixels(Context context, int value) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 7 dp at density
		// 1.5 gives 10.5 + 0.5 = 11 px.
		return (int) (value * scale + 0.5f);
	}
}
