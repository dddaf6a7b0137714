/*
 * Untitled confirmation dialog that shows the message from its arguments. Yes and No both call
 * onAnswered with the stored action and dataId plus true or false, then dismiss. The listener
 * comes from newInstance or, after recreation, from a ConfirmListener activity.
 */
package com.cyrevia.rioslite.dialog;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrevia.rioslite.R;

public class YesNoDialog extends DialogFragment {

	public static String TAG = "yes_no_dialog";
	View layout;

	/**
	 * Read from the arguments and passed back unchanged, so the host can tell which question was
	 * answered and about what.
	 */
	int action, dataId;
	ConfirmListener listener = null;
	public static YesNoDialog newInstance(ConfirmListener listener, String msg, int action, int dataId) {

		YesNoDialog f = new YesNoDialog();
		Bundle args = new Bundle();
		args.putInt("action", action);
		args.putInt("dataId", dataId);
		args.putString("msg", msg);

		f.setArguments(args);
		f.setListener(listener);

		return f;
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		// After recreation the listener set by newInstance is gone; take it from the host.
		if (listener == null && getActivity() instanceof ConfirmListener)
			listener = (ConfirmListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		layout = inflater.inflate(R.layout.frag_dlg_yes_no, container, false);
		Button yesButton = (Button) layout.findViewById(R.id.btn_yes);
		Button cancelButton = (Button) layout.findViewById(R.id.btn_no);

		TextView message = (TextView) layout.findViewById(R.id.tv_msg);

		Bundle incomingData = getArguments();

		if (incomingData != null) {

			action = incomingData.getInt("action");
			dataId = incomingData.getInt("dataId");

		}

		// msg is read outside the null check above, so the arguments from newInstance must be
		// present.
		String msg = incomingData.getString("msg");
		message.setText(msg);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The listener is called before dismissing; with no listener, the button only
				// closes the dialog.
				if (listener != null) {
					listener.onAnswered(action, true, dataId);
				}
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onAnswered(action, false, dataId);
				}
				dismiss();
			}
		});

		return layout;
	}
}
