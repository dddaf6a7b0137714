package com.cyrevia.rioslite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.ChoiceDialogActivity;

/*
 * A simple dialog that displays a message.  The buttons are selected when the dialog is created.
 * parameters passed in a Bundle are:
 * 		num			the dialog id
 * 		title		the text to display in the dialog title
 * 		msg			the message itself
 * 		buttons		the buttons to include on this dialog:   1 = ok  2 = cancel  4 = retry  (i.e. "5" means an ok and a retry button)
 */
public class MessageDialog extends androidx.fragment.app.DialogFragment
{
	/*
	 * Static factory method for activities that need to display a message dialog.
	 */
	public static MessageDialog newInstance(int id, String title, String msg, int buttons)
	{
		MessageDialog f = new MessageDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("num", id);
		bundle.putString("title", title);
		bundle.putString("msg", msg);
		// buttons is a bit mask; for example, 3 shows ok and cancel and hides retry.
		bundle.putInt("buttons", buttons);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int style = STYLE_NORMAL;
		int useTheme = 0;
		
		useTheme = android.R.style.Theme_Holo_Light_Dialog;
		setStyle(style, useTheme);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
		TextView label = (TextView) rootView.findViewById(R.id.tv_label);
		TextView value = (TextView) rootView.findViewById(R.id.tv_value);
		Button btn;
		String t = "title", m = "msg", t2 = "";
		// With no arguments every bit is set, so all three buttons show under the placeholder
		// title and message.
		int mask = 0xffff;
		Bundle b = getArguments();
		if (b != null)
		{
			t = getArguments().getString("title");
			m = getArguments().getString("msg");
			mask = getArguments().getInt("buttons");
		}
		// The label is always blank; the message appears only in the value view.
		label.setText(t2);
		value.setText(m);
		Dialog d = getDialog();
		if (d != null)
			d.setTitle(t);
		btn = (Button) rootView.findViewById(R.id.btn_ok);
		// A clear bit hides the button with GONE, so the remaining buttons close up with no gap.
		if ((mask & 1) > 0)
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The host activity must be a ChoiceDialogActivity, or the cast fails on
					// click.
					MessageDialog.this.getDialog().dismiss();
					((ChoiceDialogActivity) getActivity()).onDialogOk(1);
				}
			});
		}
		else
		{
			btn.setVisibility(View.GONE);
		}
		btn = (Button) rootView.findViewById(R.id.btn_cancel);
		if ((mask & 2) > 0)
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					MessageDialog.this.getDialog().dismiss();
					((ChoiceDialogActivity) getActivity()).onDialogCancel(1);
				}
			});
		}
		else
		{
			btn.setVisibility(View.GONE);
		}
		btn = (Button) rootView.findViewById(R.id.btn_retry);
		if ((mask & 4) > 0)
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Retry reports through handleDialogResult. All three buttons pass 1, so only
					// the method called tells them apart.
					MessageDialog.this.getDialog().dismiss();
					((ChoiceDialogActivity) getActivity()).handleDialogResult(1);
				}
			});
		}
		else
		{
			btn.setVisibility(View.GONE);
		}	
		return rootView;
	}  
}
