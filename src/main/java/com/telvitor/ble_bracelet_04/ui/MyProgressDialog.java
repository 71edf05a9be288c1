package com.telvitor.ble_bracelet_04.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;

/**
 * A small dialog with a spinning progress bar and a message (R.layout.dialog_progress), shown
 * while the app waits for the server. ProgressDialogUtil creates, shows and cancels it.
 */
public class MyProgressDialog extends Dialog {

	/**
	 * Read only in onCreate, which runs once per dialog, so the text is fixed when the dialog is
	 * first shown.
	 */
	private String message;

	public MyProgressDialog(Context context, String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; Android refuses a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		TextView tv_message = (TextView) findViewById(R.id.dialog_progress_tv_message);
		tv_message.setText(message);
	}
}
