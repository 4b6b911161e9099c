/*
 * Shows a dialog with an editable field prefilled with the given score. OK hands the field's text
 * to the listener and closes, while Cancel just closes. Only the four-argument constructor sets a
 * listener, so with the other constructors OK only closes the dialog.
 */
package com.dralelia.positionshoe.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dralelia.shoe.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {
	Context context;
	private int Score;
	private ImageButton dialog_button_ok, dialog_button_cancel;
	private EditText dialog_edittext;

	public MyDialog(Context context, int Score) {
		super(context);
		this.context = context;
		this.Score = Score;
	}

	public MyDialog(Context context, int theme,int Score) {
		super(context, theme);
		this.context = context;
		this.Score = Score;
	}

	public MyDialog(Context context, OnSureClickListener Listener, int theme,int Score) {
		super(context, theme);
		this.context = context;
		this.mListener = Listener;
		this.Score = Score;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		initview();
		// Runs after initview, which finds its views in the layout set just above.
		dialog_edittext.setText(""+Score);
		// Moving focus to the cancel button keeps the edit field from taking the initial focus.
		dialog_button_cancel.setFocusable(true);
		dialog_button_cancel.setFocusableInTouchMode(true);
		dialog_button_cancel.requestFocus();
	}

	private void initview() {
		dialog_edittext = (EditText) findViewById(R.id.dialog_edittext);
		dialog_button_ok = (ImageButton) findViewById(R.id.dialog_button_ok);
		dialog_button_ok.setOnClickListener(this);
		dialog_button_cancel = (ImageButton) findViewById(R.id.dialog_button_cancel);
		dialog_button_cancel.setOnClickListener(this);
	}

	private OnSureClickListener mListener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			// The text is passed on exactly as typed, as a string.
			if (mListener != null) {
				mListener.getText(dialog_edittext.getText().toString());
			}
			dismiss();
			break;
		case R.id.dialog_button_cancel:
			dismiss();
			break;
		}

	}

	public interface OnSureClickListener {
		public void getText(String str);
	}

}
