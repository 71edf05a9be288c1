package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush push SDK's JPushInterface (the push service is not rebuilt here). The
 * app only reports its screen's resume and pause, for the SDK's usage statistics; this stand-in
 * logs them.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getPackageName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getPackageName());
	}
}
