/*
 * Prompts for three text values, prefilled from defaults that newInstance puts into the arguments
 * Bundle. OK copies the three fields into static strings shared by every instance, dismisses, and
 * passes those strings to an EditResultListener. Cancel only dismisses. The listener comes from
 * newInstance or, failing that, from the host activity in onCreate.
 */
package com.cyrevia.rioslite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrevia.rioslite.R;

/**
 * Show three text inputs, filled with the given default string values
 */
public class DownloadRspDialog extends androidx.fragment.app.DialogFragment
{
	/**
	 * Static, so the last confirmed values outlive each dialog and are overwritten on every OK
	 * press.
	 */
	private static String savedIp = "";
	private static String savedUser = "";
	private static String savedTel = "";
	/**
	 * Overwritten from the arguments in onCreateView; a Bundle with no such key yields null here.
	 */
	private String defaultIp = "";
	private String defaultUser = "";
	private String defaultTel = "";
	String title = "Download RSP";

	EditResultListener listener = null;
	
	/**
	 * Reads the fields from the live dialog; with no dialog it returns early and the static values
	 * keep their last contents.
	 */
	private void saveInputs()
	{
		if (getDialog() == null)
			return;
		EditText et = (EditText) getDialog().findViewById(R.id.et_line1);
		if (et != null)
			savedIp = et.getText().toString();
		EditText userEt = (EditText) getDialog().findViewById(R.id.et_line2);
		if (userEt != null)
			savedUser = userEt.getText().toString();
		et = (EditText) getDialog().findViewById(R.id.et_line3);
		if (userEt != null)
			savedTel = et.getText().toString();
	}
	/**
	 * Defaults go into the arguments, which the fragment keeps across recreation; the listener is
	 * only a field.
	 */
	public static DownloadRspDialog newInstance(EditResultListener l, String ip, String user, String tel)
	{
		DownloadRspDialog ret = new DownloadRspDialog();
		ret.setListener(l);
		
		Bundle args = new Bundle();
		args.putString("defaultIP", ip);
		args.putString("defaultUser", user);
		args.putString("defaultTel", tel);
		
		ret.setArguments(args);
		return ret;
	}
	private void setListener(EditResultListener l)
	{
		listener = l;
	}
	/**
	 * Has effect only once the view exists; before onCreateView it does nothing. It touches just
	 * the first two fields and not the saved statics.
	 */
	public void setInputs(String ip, String user)
	{
		View dialogView = getView();
		if (dialogView != null)
		{
			EditText t = (EditText) dialogView.findViewById(R.id.et_line1);
			t.setText(ip);
			t = (EditText) dialogView.findViewById(R.id.et_line2);
			t.setText(user);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int style = STYLE_NORMAL, theme = 0;
		theme = android.R.style.Theme_Holo_Light_Dialog;
		setStyle(style, theme);
		// After recreation the listener set by newInstance is gone; take it from the host.
		if (listener == null && getActivity() instanceof EditResultListener)
			listener = (EditResultListener) getActivity();
	}    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.frag_dlg_getrsp_prompt, container, false);
		TextView label1 = (TextView) rootView.findViewById(R.id.label1);
		TextView label2 = (TextView) rootView.findViewById(R.id.label2);
		EditText ip = (EditText) rootView.findViewById(R.id.et_line1);
		EditText user = (EditText) rootView.findViewById(R.id.et_line2);
		EditText tel = (EditText) rootView.findViewById(R.id.et_line3);
		// Load the inputs, if given
		Bundle args = getArguments();
		if (args != null)
		{
			// Keys must match those written in newInstance.
			defaultIp = args.getString("defaultIP");
			defaultUser = args.getString("defaultUser");
			defaultTel = args.getString("defaultTel");
		}
		ip.setText(defaultIp);
		user.setText(defaultUser);
		tel.setText(defaultTel);
		
		// Null when the fragment is embedded rather than shown as a dialog, so the title is then
		// skipped.
		Dialog d = getDialog();
		if (d != null)
			d.setTitle(title);
		Button btn = (Button) rootView.findViewById(R.id.btn_ok);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Captures the typed text before dismissing, so the listener receives the values
				// as they were on screen.
				saveInputs();
				if (getDialog() != null)
				{
					getDialog().dismiss();
					if (listener != null)
						listener.onEntrySaved(savedIp, savedUser, savedTel);
				}
			}
		});
		btn = (Button) rootView.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (getDialog() != null)
					getDialog().dismiss();
			}
		});
		return rootView;
	}
}
