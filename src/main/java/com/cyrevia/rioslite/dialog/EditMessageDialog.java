/*
 * Lets the user type a text message and send it as an ObjectMessage. newInstance keeps a reference
 * to the caller's message and listener. Send writes the typed text into that same object,
 * dismisses, and hands the object to OnSendListener.onSend. The input always starts empty, and
 * Cancel just dismisses.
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

import app.settings.ToastHelper;

import com.cyrevia.rioslite.R;

public class EditMessageDialog extends androidx.fragment.app.DialogFragment
{
	public interface OnSendListener
	{
		void onSend(ObjectMessage result);
	}
	TextView titleView;
	EditText messageInput;
	Button sendButton;
	Button cancelButton;
	private ObjectMessage message;
	private String savedIp = "";
	private String savedUser = "";
	private String savedTel = "";
	String title = "Instant Message";
	OnSendListener listener = null;
	/**
	 * Copies the typed text into the ObjectMessage passed to newInstance; when there is no dialog
	 * or no message, nothing is changed.
	 */
	private void saveMessage()
	{
		if (getDialog() == null || message == null)
			return;
		message.text = messageInput.getText().toString();
	}
	/**
	 * m must not be null, since its fields are read for the arguments.
	 */
	public static EditMessageDialog newInstance(OnSendListener listener, ObjectMessage m, ToastHelper toaster)
	{
		EditMessageDialog ret = new EditMessageDialog();
		ret.setFields(listener, m, toaster);
		
		Bundle args = new Bundle();
		args.putInt("sourceAssetId", m.objectId);
		args.putInt("destAssetId", m.kind);
		args.putString("instantMessage", m.text);
		ret.setArguments(args);
		return ret;
	}
	private void setFields(OnSendListener listener, ObjectMessage m, ToastHelper toaster)
	{
		this.message = m;
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int style = STYLE_NORMAL;
		int theme = 0;
		// Uses the Material dialog theme, unlike the Holo theme of the sibling dialogs.
		theme = android.R.style.Theme_Material_Dialog;
		setStyle(style, theme);
	}    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.frag_dlg_edit_message, container, false);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		messageInput = (EditText) rootView.findViewById(R.id.et_multiline_message);
		sendButton = (Button) rootView.findViewById(R.id.btn_send_im);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_im);
		Bundle args = getArguments();
		// Cleared on every view creation, so text typed earlier is not restored.
		messageInput.setText("");
		
		Dialog d = getDialog();
		if (d != null)
			d.setTitle(title);
		sendButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Mutates the caller's ObjectMessage in place; if message is null, the listener
				// receives null.
				saveMessage();
				if (getDialog() != null)
				{
					getDialog().dismiss();
					if (listener != null)
						listener.onSend(message);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() 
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
