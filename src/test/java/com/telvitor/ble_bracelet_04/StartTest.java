/*
 * Checks start-up through Host, which launches whatever the app starts. On a first run the
 * launcher opens the setup screen, and once setup is stored the launcher goes through the splash
 * to the login. A second test launches every activity the manifest lists and then shows each
 * dialog over a registration screen, so a layout that fails to inflate fails the test.
 */
package com.telvitor.ble_bracelet_04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.ui.AlarmDialog;
import com.telvitor.ble_bracelet_04.ui.BornSetDialog;
import com.telvitor.ble_bracelet_04.ui.FirstSetActivity;
import com.telvitor.ble_bracelet_04.ui.HeightSetDialog;
import com.telvitor.ble_bracelet_04.ui.LoginActivity;
import com.telvitor.ble_bracelet_04.ui.MyProgressDialog;
import com.telvitor.ble_bracelet_04.ui.RegisterActivity;
import com.telvitor.ble_bracelet_04.ui.SplashActivity;
import com.telvitor.ble_bracelet_04.ui.WeightSetDialog;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.view.SetDefaultUiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher as the phone starts it, and every screen's layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheSetupAndAStoredSetupGoesOnToTheLogin() {
		Activity first = Host.launcher();
		assertTrue(first instanceof FirstSetActivity);
		// The setup screen's next button must show the first_text_next string.
		assertEquals(first.getString(R.string.first_text_next), ((TextView) first.findViewById(R.id.first_tv_next)).getText().toString());
		assertNotNull(first.findViewById(R.id.first_sex_radiogroup));

		// Storing the first flag as 1 marks setup done, so the next launch opens the splash
		// instead of the setup screen.
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setFirst(1);
		Activity splash = Host.next(Host.launcher(), 1000);
		assertTrue(splash instanceof SplashActivity);
		// The splash must start the login within 5 s of phone time.
		assertTrue(Host.next(splash, 5000) instanceof LoginActivity);
	}

	@Test
	public void everyScreenAndDialogInflatesItsLayout() throws Exception {
		// Bluetooth LE and the service bindings must be in place before any screen binds to them.
		Host.phone();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// Each activity starts from an intent naming only its class, plus a clock_id extra of
			// 1.
			Intent intent = new Intent().setClassName(info.packageName, info.name).putExtra("clock_id", 1);
			Activity activity = Host.launch(intent);
			// The activity's class name is the assertion message, so a failure names the screen
			// whose content view is missing.
			assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
		// The dialogs each take an activity to show over, and one registration screen built
		// outside Host serves for all of them.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		new HeightSetDialog(register).show();
		new WeightSetDialog(register).show();
		new BornSetDialog(register).show();
		new AlarmDialog(register, "alarm", true).show();
		new MyProgressDialog(register, "wait").show();
		new SetDefaultUiDialog(register, new SetDefaultUiDialog.OnDefaultUiChangeListener() {
			@Override
			public void onDefaultUiChange(int number) {
			}
		}).show();
	}
}
