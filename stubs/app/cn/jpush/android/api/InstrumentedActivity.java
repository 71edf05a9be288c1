package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush push SDK's InstrumentedActivity (the push service is not rebuilt here).
 * The real class is an Activity base class that reports the activity's life to the push SDK; this
 * one is a plain Activity.
 */
public class InstrumentedActivity extends Activity {
}
