/*
 * Shows a grid of 40 colour swatches and a preview square, and reports the chosen colour for one
 * asset. newInstance stores the starting colour, asset id and listener in plain fields, so they
 * must be set before onCreateView paints the preview. Tapping a swatch only updates the preview
 * and selectedColor. OK dismisses and then passes assetId and selectedColor to
 * listener.onSizeChanged, while Cancel just dismisses.
 */
package com.cyrevia.rioslite.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import app.log.AppLog;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.SizeListener;

import java.util.Locale;

public class ColorPickerDialog extends androidx.fragment.app.DialogFragment
{
	private SizeListener listener;
	public int assetId;
	private View rootView;

	/**
	 * Nothing goes into an arguments Bundle here; all three values live only in fields.
	 */
	public static ColorPickerDialog newInstance(SizeListener listener, int assetId, int currentColor) {
		ColorPickerDialog ret = new ColorPickerDialog();
		ret.setSelectedColor(currentColor);
		ret.assetId = assetId;
		ret.setListener(listener);
		return ret;
	}
	private void setListener(SizeListener listener) { this.listener = listener;	}
	// Setup palette
	public final static int[] PALETTE = { 0xFF993366, 0xFFFF99CC, 0xFFFF00FF, 0xFF800080,
		0xFFCC99FF, 0xFF0000FF, 0xFF000080, 0xFF333399,
		0xFF666699, 0xFF3366FF, 0xFF003366, 0xFF99CCFF, 
		0xFF00CCFF, 0xFF00FFFF, 0xFF008080, 0xFF33CCCC,
		0xFFCCFFFF, 0xFF339966, 0xFF00FF00, 0xFF008000,
		0xFF003300, 0xFFCCFFCC, 0xFF99CC00, 0xFFFFFF00,
		0xFF808000, 0xFF333300, 0xFFFFFF99, 0xFFFFCC00,
		0xFFFF9900, 0xFFFFCC99, 0xFFFF6600, 0xFF993300,
		0xFFFF0000, 0xFF800000, 0xFFFFFFFF, 0xFFC0C0C0, 
		0xFF969696, 0xFF808080, 0xFF333333, 0xFF000000 };
	
	/**
	 * ARGB value used for the preview until newInstance or a swatch tap replaces it.
	 */
	int selectedColor = 0xFF0000FF;
	/**
	 * Stays null until onCreateView finds the preview view; the swatch listener dereferences it,
	 * and swatches get that listener only in onCreateView.
	 */
	ImageView selectedSwatch = null;
	/**
	 * Entry i is paired with PALETTE[i] in bindSwatches; both hold 40 entries, so reordering one
	 * array without the other changes which colour a button gives.
	 */
	int[] swatchIds = { R.id.btn_clr1,  R.id.btn_clr2,  R.id.btn_clr3,  R.id.btn_clr4,  R.id.btn_clr5,
						R.id.btn_clr6,  R.id.btn_clr7,  R.id.btn_clr8,  R.id.btn_clr9,  R.id.btn_clr10,
						R.id.btn_clr11, R.id.btn_clr12, R.id.btn_clr13, R.id.btn_clr14, R.id.btn_clr15,
						R.id.btn_clr16, R.id.btn_clr17, R.id.btn_clr18, R.id.btn_clr19, R.id.btn_clr20,
						R.id.btn_clr21, R.id.btn_clr22, R.id.btn_clr23, R.id.btn_clr24, R.id.btn_clr25,
						R.id.btn_clr26, R.id.btn_clr27, R.id.btn_clr28, R.id.btn_clr29, R.id.btn_clr30,
						R.id.btn_clr31, R.id.btn_clr32, R.id.btn_clr33, R.id.btn_clr34, R.id.btn_clr35,
						R.id.btn_clr36, R.id.btn_clr37, R.id.btn_clr38, R.id.btn_clr39, R.id.btn_clr40, };
	View.OnClickListener swatchClickListener = new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													// The tag is the boxed palette int set in
													// bindSwatches, so a tap on btn_clr1 yields
													// 0xFF993366 and logs "Picked Color: FF993366".
													Integer c = (Integer) v.getTag();
													AppLog.info("ColorPick", String.format(Locale.US, "Picked Color: %X", c));
													selectedSwatch.setBackgroundColor(c);
													selectedColor = c;
												}
											};
	/**
	 * Every id in swatchIds must resolve to a Button under the given view, since the result is
	 * cast and used without a null check.
	 */
	protected void bindSwatches(View view)
	{
		int i = 0;
		for(i = 0; i < swatchIds.length; i++)
		{
			Button b = (Button) view.findViewById(swatchIds[i]);
			b.setOnClickListener(swatchClickListener);
			// The colour travels with the button as its tag, so one shared listener serves all 40
			// swatches.
			b.setTag(PALETTE[i]);
		}
	}
	public void setSelectedColor(int color)
	{
		selectedColor = color;
	}
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int style = STYLE_NORMAL;
		int theme = android.R.style.Theme_Holo_Light_Dialog;
		setStyle(style, theme);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.map_color_picker, container, false);
		selectedSwatch = (ImageView) rootView.findViewById(R.id.selected_color);
		selectedSwatch.setBackgroundColor(selectedColor);
		GridLayout gl =  (GridLayout) rootView.findViewById(R.id.grd_map_color);
		// Only the grid is searched, so every swatch button must sit inside grd_map_color.
		bindSwatches(gl);
		
		Button btn = (Button) rootView.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v)
									{
										// Dismisses first, then reports; without a listener the
										// choice is dropped.
										ColorPickerDialog.this.dismiss();
										if (listener != null)
											listener.onSizeChanged(assetId, selectedColor);
									}
								});
		btn = (Button) rootView.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v)
									{
										ColorPickerDialog.this.dismiss();
									}
								});
		// Assumes the fragment is shown as a dialog, since getDialog() is used without a null
		// check.
		getDialog().setTitle("Map Drawings");
		return rootView;
	}  
}
