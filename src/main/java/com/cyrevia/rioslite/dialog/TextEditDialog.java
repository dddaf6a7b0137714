/*
 * Dialog with up to two labelled text boxes. newInstance stores the title, labels, starting texts
 * and a description flag in the arguments, and onCreateView hides any line whose label is empty
 * and makes the second box either one line or multi-line. OK copies the box contents into static
 * fields through readEdits, then reports a two-text or one-text save depending on whether label2
 * is empty; Cancel reports the matching cancelled callback.
 */
package com.cyrevia.rioslite.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevia.rioslite.R;

public class TextEditDialog extends DialogFragment {

	/**
	 * Static, so every instance shares them and they keep the last OK values after the dialog is
	 * gone; the static getters read them.
	 */
	private static String line1Text = "";
	private static String line2Text = "";
	String title = "NameDesc";
	String edit1 = "edit1";
	String edit2 = "edit2";
	/**
	 * Non-empty labels decide which lines are shown, and label2 also picks the dual or single
	 * callbacks. Both must be non-null because length() is called on them; pass "" to hide a line.
	 */
	String label1 = "";
	String label2 = "";
	EditResultListener listener = null;
	int action = -1;
	int objectId = -1;
	/**
	 * True makes the second box multi-line; false squeezes it into one line beside its label.
	 */
	Boolean useDesc;
	
	private void readEdits() {
		
		// Without a dialog window the edit boxes cannot be found, so the static texts keep their
		// earlier values.
		if(getDialog() == null) return;
		
		// The boxes are looked up again through the dialog window because the class keeps no
		// reference to them.
		EditText editLine1 = (EditText) getDialog().findViewById(R.id.et_line1);
		if(editLine1 != null) {
			line1Text = editLine1.getText().toString();
		}
		
		EditText editLine2 = (EditText) getDialog().findViewById(R.id.et_line2);
		if(editLine2 != null) {
			line2Text = editLine2.getText().toString();
		}
	}
	
	public static String getLine1Text() {
		return line1Text;
	}
	
	public static String getLine2Text() {
		return line2Text;
	}

	public static TextEditDialog newInstance(EditResultListener listener, int action, int id, String title, String edit1, String edit2, boolean includeDesc, String label1, String label2) {
		
		TextEditDialog f = new TextEditDialog();
		f.setListener(listener);
		// Supply input text as an argument.
		Bundle args = new Bundle();
		args.putInt("action", action);
		args.putInt("id", id);
		args.putString("title", title);
		args.putString("label1", label1);
		args.putString("label2", label2);
		args.putString("edit1", edit1);
		args.putString("edit2", edit2);
		args.putBoolean("useDesc", includeDesc);
		f.setArguments(args);

		return f;
	}
	
	private void setListener(EditResultListener listener) {
		this.listener = listener;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		// After recreation the listener set by newInstance is gone; take it from the host.
		if (listener == null && getActivity() instanceof EditResultListener)
			listener = (EditResultListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.frag_dlg_edit_text, container, false);

		TextView label1v = (TextView) view.findViewById(R.id.label1);
		TextView label2v = (TextView) view.findViewById(R.id.label2);
		EditText line1Edit = (EditText) view.findViewById(R.id.et_line1);
		EditText line2Edit = (EditText) view.findViewById(R.id.et_line2);
		
		// Defaults to a multi-line second box if there are no arguments.
		useDesc = true;
		if(getArguments() != null) {
			title = getArguments().getString("title");
			edit1 = getArguments().getString("edit1");
			edit2 = getArguments().getString("edit2");
			useDesc = getArguments().getBoolean("useDesc");
			action = getArguments().getInt("action");
			objectId = getArguments().getInt("id");
			label1 = getArguments().getString("label1");
			label2 = getArguments().getString("label2");
		}
		
		// An empty label hides both the label and its box, and the starting text is only filled in
		// for shown lines.
		if(label1.length() > 0) {
			label1v.setText(label1);
			line1Edit.setText(edit1);
		} else {
			label1v.setVisibility(View.GONE);
			line1Edit.setVisibility(View.GONE);
		}
		
		if(label2.length() > 0) {
			label2v.setText(label2);
			line2Edit.setText(edit2);
		} else {
			label2v.setVisibility(View.GONE);
			line2Edit.setVisibility(View.GONE);

			label2v.setVisibility(View.GONE);
			line2Edit.setVisibility(View.GONE);

			// With the second line gone, the button row is anchored below et_line1 with a 30 px
			// top margin so it does not float over empty space.
			RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rparam.addRule(RelativeLayout.BELOW, R.id.et_line1);
			rparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rparam.setMargins(0, 30, 0, 10);

			LinearLayout buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);
			buttons.setLayoutParams(rparam);

		}
		
		// The new params put the second box to the right of label2, top-aligned with it, and
		// left-aligned with et_line1, at full remaining width.
		if(useDesc == false) {
			// resize the second edit box
			RelativeLayout.LayoutParams aboveParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			aboveParms.addRule(RelativeLayout.ALIGN_TOP, R.id.label2);
			aboveParms.addRule(RelativeLayout.RIGHT_OF, R.id.label2);
			aboveParms.addRule(RelativeLayout.ALIGN_LEFT, R.id.et_line1);
			line2Edit.setLayoutParams(aboveParms);
		} else {
			line2Edit.setInputType(InputType.TYPE_CLASS_TEXT | 
		            InputType.TYPE_TEXT_FLAG_MULTI_LINE); 
		}
		
		Dialog dialog = getDialog();
		if(dialog != null) {
			dialog.setTitle(title);
		}
		
		Button okButton = (Button)view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The text is read before dismissing, while the boxes still exist.
				readEdits();
				if(getDialog() != null) {
					getDialog().dismiss();
					if(listener != null) {
						// For example, label1 "Name" with label2 "" gives
						// onSingleTextSaved(action, objectId, line1 text); a non-empty label2
						// gives onDualTextSaved with both texts.
						if(label2.length() > 0) {
							listener.onDualTextSaved(action, objectId, getLine1Text(), getLine2Text());
						} else {
							listener.onSingleTextSaved(action, objectId, getLine1Text());
						}
					}
				}
			}
		});

		Button cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {

				if(getDialog() != null) {
					getDialog().dismiss();
					if(listener != null) {
						// Cancel branches on label2 in the same way as OK, so the host gets the
						// cancelled form that matches the dialog's shape.
						if(label2.length() > 0) {
							listener.onDualTextCancelled(action, objectId);
						} else {
							listener.onSingleTextCancelled(action, objectId);
						}
					}
				}
			}
		});

		return view;
	}
}
