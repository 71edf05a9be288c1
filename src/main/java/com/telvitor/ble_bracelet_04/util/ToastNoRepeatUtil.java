package com.telvitor.ble_bracelet_04.util;

import android.content.Context;
import android.widget.Toast;

public class ToastNoRepeatUtil {
	private static Toast mToast;

	/**
	 * Shows the text in one reused Toast: a new text replaces the one on screen instead of
	 * queueing another toast behind it. Called on the main thread.
	 */
	public static void show(Context context, String text, int duration) {
		if (mToast == null) {
			// The application context keeps the static Toast from holding an Activity.
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			// The duration is set again so each call's own duration applies.
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
