/*
 * Collects logon credentials: an optional VPN password and a numeric PIN entered on an on-screen
 * keypad. The arguments from newInstance decide the layout. A non-empty riosPin prefills and hides
 * the PIN field and keypad and shows the separate btn_OK2, and useVPN false hides the VPN field.
 * Every keypad button goes through onKeyPressed, where digits append, BS deletes, and either OK
 * builds a LogonInfo, passes it to RiosSiteClient.notifyService, and dismisses.
 */
package com.cyrevia.rioslite.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import app.garteren.ConnectionController.LogonInfo;
import app.garteren.RiosSiteClient;

import com.cyrevia.rioslite.R;

public class LogonDialog extends androidx.fragment.app.DialogFragment
{
	// Layout and view
	EditText vpnPassField;
	EditText pinField;
	/**
	 * Each id must exist as a Button in the layout, because bindKeys casts and wires each one
	 * without a null check. btn_OK2 is wired even while hidden.
	 */
	int[] keypadIds = { R.id.btn_kp0, R.id.btn_kp1, R.id.btn_kp2, R.id.btn_kp3, R.id.btn_kp4, 
						R.id.btn_kp5, R.id.btn_kp6, R.id.btn_kp7, R.id.btn_kp8, R.id.btn_kp9, 
						R.id.btn_OK, R.id.btn_OK2, R.id.btn_BS, };
	
	// input key pad handling

	private void appendDigit(String digit)
	{
		// Rebuilds the text with the digit added, then moves the cursor to the end so the next
		// digit follows it.
		pinField.setText(pinField.getText() + digit);
		pinField.setSelection(pinField.getText().length());
	}
	private void deleteLast()
	{
		String t = pinField.getText().toString();
		// An empty field is left as is; "123" becomes "12".
		if (t.length() > 0)
		{
			t = t.substring(0, t.length() - 1);
			pinField.setText(t);
			pinField.setSelection(pinField.getText().length());
		}
	}
	/**
	 * Ids not matched by a case are ignored.
	 */
	public void onKeyPressed(View view)
	{
		switch(view.getId())
		{
		case R.id.btn_kp0:
			appendDigit("0");
			break;
		case R.id.btn_kp1:
			appendDigit("1");
			break;
		case R.id.btn_kp2:
			appendDigit("2");
			break;
		case R.id.btn_kp3:
			appendDigit("3");
			break;
		case R.id.btn_kp4:
			appendDigit("4");
			break;
		case R.id.btn_kp5:
			appendDigit("5");
			break;
		case R.id.btn_kp6:
			appendDigit("6");
			break;
		case R.id.btn_kp7:
			appendDigit("7");
			break;
		case R.id.btn_kp8:
			appendDigit("8");
			break;
		case R.id.btn_kp9:
			appendDigit("9");
			break;
		case R.id.btn_BS:
			deleteLast();
			break;
		case R.id.btn_OK:
		// submit reads both fields before dismiss tears the dialog down.
		case R.id.btn_OK2:
			submit();
			dismiss();
			break;
		}
	}
	protected void bindKeys(View view)
	{
		for (int id : keypadIds)
		{
			Button b = (Button) view.findViewById(id);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					onKeyPressed(v);
				}
			});
		}
	}
	/**
	 * A null riosPin still leads to keypad mode, because getString("riosPin", "") returns "" for a
	 * null value.
	 */
	public static LogonDialog newInstance(LogonCallback cb, boolean allowVpn, String riosPin)
	{
		LogonDialog ret = new LogonDialog();
		Bundle args = new Bundle();
		args.putBoolean("useVPN", allowVpn);
		args.putString("riosPin", riosPin);
		ret.setArguments(args);
		return ret;
	}
	protected void submit()
	{
		LogonInfo info = new LogonInfo();
		// A hidden VPN field is still read, giving its text, which is empty unless something
		// filled it.
		info.note = vpnPassField.getText() == null ? "" : vpnPassField.getText().toString();
		info.password = pinField.getText() == null ? "" : pinField.getText().toString();
		RiosSiteClient.notifyService(24, info);
	}
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int style = STYLE_NORMAL;
		int theme = 0;
		theme = android.R.style.Theme_Holo_Light_Dialog;
		setStyle(style, theme);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.logon_dialog_layout, container, false);
		vpnPassField = (EditText) rootView.findViewById(R.id.et_vpnpass);
		pinField = (EditText) rootView.findViewById(R.id.et_riospass);

		Bundle args = getArguments();
		// Assumes arguments from newInstance; with none, args is null and this line throws.
		boolean vpn_enabled = args.getBoolean("useVPN", false);
		String rios_pin = args.getString("riosPin", "");
		// An empty pin means the user must type one, so the keypad is shown.
		boolean useKeyPad = rios_pin.length() == 0;
		// A given pin hides the keypad and pin field
		if (!useKeyPad)
		{
			GridLayout gl = (GridLayout) rootView.findViewById(R.id.gl_keypad);
			TextView label2 = (TextView) rootView.findViewById(R.id.tv_label2);
			// The given pin goes into the hidden field so that submit still sends it.
			pinField.setText(rios_pin);
			pinField.setVisibility(View.GONE);
			label2.setVisibility(View.GONE);
			gl.setVisibility(View.GONE);
			Button b = (Button) rootView.findViewById(R.id.btn_OK2);
			b.setVisibility(View.VISIBLE);
		}
		else
		{
			Button b = (Button) rootView.findViewById(R.id.btn_OK2);
			b.setVisibility(View.GONE);
			pinField.setText(rios_pin);			
		}
		if (!vpn_enabled)
		{
			TextView label = (TextView) rootView.findViewById(R.id.tv_label1);
			label.setVisibility(View.GONE);
			vpnPassField.setVisibility(View.GONE);
		}
		
		Dialog d = getDialog();
		// Assumes the fragment is shown as a dialog; a null dialog would throw here.
		d.setTitle("Logon Credentials");
		// Runs after the visibility changes; hidden keys are still wired but cannot be tapped.
		bindKeys(rootView);
		return rootView;
	}  
}
