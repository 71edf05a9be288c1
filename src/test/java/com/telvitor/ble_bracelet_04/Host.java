package com.telvitor.ble_bracelet_04;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.service.BluetoothLeService;
import com.telvitor.ble_bracelet_04.service.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as the phone does it: Robolectric records the activities that the app starts
 * and the tabs that Tab adds, but launches neither; this launches them and lets the main looper
 * and the app's worker threads run.
 */
public class Host {

	/**
	 * Static, so it outlives a single test. closeAll has to run between tests to end what it
	 * holds.
	 */
	private static final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();
	private static SyncService syncService;

	/** Starts the activity of the intent as the system would, up to resumed. */
	public static Activity launch(Intent intent) {
		return started(Robolectric.buildActivity(activityClass(intent), intent).setup());
	}

	private static Activity started(ActivityController<? extends Activity> controller) {
		launched.add(controller);
		return controller.get();
	}

	/**
	 * Ends every activity launched here, newest first, as when the app's task is removed: each is
	 * paused, stopped and destroyed, so its timers and receivers stop before the next test; then SyncService.
	 */
	public static void closeAll() {
		// Copied and emptied first, so activities launched while others are destroyed go to a
		// fresh list.
		List<ActivityController<? extends Activity>> open = new ArrayList<ActivityController<? extends Activity>>(launched);
		launched.clear();
		// Newest first, so a tab's content activity ends before the TabActivity it belongs to.
		for (int i = open.size() - 1; i >= 0; i--) {
			Activity activity = open.get(i).get();
			// screens of an earlier test belong to an application that is gone
			if (activity.getApplication() == RuntimeEnvironment.getApplication() && !activity.isDestroyed()) {
				open.get(i).pause().stop().destroy();
			}
		}
		if (syncService != null) {
			syncService.onDestroy(); // unbound by Tab, it ends with the app
			syncService = null;
		}
	}

	/** The manifest's MAIN/LAUNCHER activity, started as the phone starts the app. */
	public static Activity launcher() {
		phone();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
	}

	/**
	 * The phone's part that Robolectric leaves out: it has Bluetooth LE, binding to the app's
	 * Bluetooth service hands over that service's binder, and binding to SyncService creates it.
	 */
	public static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The service is created in this test's Application. Its binder is what every bindService
		// to it receives.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		Intent intent = new Intent(app, BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		syncService = Robolectric.setupService(SyncService.class);
	}

	/** Lets the app run for ms of the phone's time: the main looper, its delayed posts, and the worker threads' posts. */
	public static void idle(long ms) {
		// Runs in 50 ms steps, rounded up: idle(120) runs three steps, or 150 ms.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// Gives the worker threads real time to post back between steps.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the app for up to ms until the activity starts another one, then launches that one; null if none. */
	public static Activity next(Activity current, long ms) {
		// Checks before each idle, so a start already recorded is found at once. next(x, 5000)
		// checks 51 times and runs the app for up to 5100 ms.
		for (long t = 0; t <= ms; t += 100) {
			// Each call takes the intent off the queue. One without a component, such as an
			// implicit intent, is dropped.
			Intent intent = shadowOf(current).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return launch(intent);
			}
			idle(100);
		}
		return null;
	}

	/** Starts the current tab's content activity, which the TabHost shadow does not. */
	public static Activity currentTab(TabActivity tab) {
		TabHost host = tab.getTabHost();
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
		// Makes the tab the activity's getParent(), as it is for a tab's content.
		shadowOf(controller.get()).setParent(tab);
		return started(controller.setup());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Needs an explicit component. A missing class is rethrown unchecked.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates the surfaces of the screen's SurfaceViews, as the window system does once it shows them. */
	public static void surfaces(Activity activity) {
		surfaces(activity.getWindow().getDecorView());
	}

	private static void surfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			// Copied so that a callback which adds or removes callbacks does not disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			// Uses the view's laid-out size, which is 0 by 0 if the screen has not been laid out.
			holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The screen's name and the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// Invisible and gone subtrees are skipped whole.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews, so their texts count too. Empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Saves a picture of the screen as target/screens/name.png. */
	public static File picture(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Fixed at 480 by 800 px, so every picture has the same size whatever display Robolectric
		// sets.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and an existing picture of the same name
		// is overwritten.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
