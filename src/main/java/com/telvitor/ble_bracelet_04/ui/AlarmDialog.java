/*
 * Shows a title-less dialog with a message and an optional stop button. The back key and outside
 * touches cannot close it, so the stop button's cancel() or a dismiss call must be used. Dismiss
 * is ignored once the owning Activity is finishing.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;

public class AlarmDialog extends Dialog {
	private Activity context;
	private String message;
	private boolean ifCanCancel;// 是否可以使用停止按钮
	private RelativeLayout lay_line;
	private Button btn_cancel;
	private TextView tv_message;

	public AlarmDialog(Context context, String message, boolean ifCanCancel) {
		super(context);
		this.message = message;
		// The cast requires an Activity, so passing any other Context throws ClassCastException
		// here.
		this.context = (Activity) context;
		this.ifCanCancel = ifCanCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alarm);
		// With cancelable off, a dialog built with ifCanCancel false can only be closed by code
		// calling dismiss or cancel.
		setCancelable(false);
		initView();
	}

	private void initView() {
		lay_line = (RelativeLayout) findViewById(R.id.alarm_line);
		btn_cancel = (Button) findViewById(R.id.alarm_btn_stop_alarm);
		tv_message = (TextView) findViewById(R.id.alarm_tv_message);
		tv_message.setText(message);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// The line view is made INVISIBLE so it keeps its space, while the button is GONE and
		// takes no space.
		if (!ifCanCancel) {
			lay_line.setVisibility(View.INVISIBLE);
			btn_cancel.setVisibility(View.GONE);
		} else {
			lay_line.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		// If the Activity is finishing, the call does nothing, so the dialog is never detached
		// from a window that is being torn down.
		if (context != null && !context.isFinishing()) {
			super.dismiss();
		}
	}
}
