package com.telvitor.ble_bracelet_04.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.ui.LoginActivity;
import com.telvitor.ble_bracelet_04.ui.PersonalActivity;
import com.telvitor.ble_bracelet_04.ui.SplashActivity;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The user's part in the account tests (fingers on the app's views) and a look at what is stored. */
final class Screens {
	/**
	 * Eleven digits; the tests use it as the valid phone.
	 */
	static final String PHONE = "13800138000";
	static final String PASSWORD = "secret1";

	private Screens() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferenceUtil prefs() {
		// A new util on each call, reading what the app has stored.
		return new SharedPreferenceUtil(app());
	}

	static String text(int resId) {
		return app().getString(resId);
	}

	/** Runs the main looper, the phone's clock standing still, until the app's worker threads have answered. */
	static void await(BooleanSupplier done) {
		// Ten seconds of real time, so a worker thread that never answers ends the wait instead of
		// hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Runs posted work on the main looper; the 5 ms sleep gives worker threads time to
			// post.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Keeps the interrupt; later sleeps then throw at once and the loop runs until
				// done or the deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits for the toast and checks it. */
	static void assertToast(int resId) {
		final String expected = text(resId);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// await may time out; this then reports the toast actually shown.
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A finger's press: only on a view that is shown and enabled. */
	static void press(View view) {
		// Fails on a hidden or disabled view, unlike performClick().
		shadowOf(view).checkedPerformClick();
		// 100 ms of phone time for what the click posts.
		Host.idle(100);
	}

	static void click(Activity screen, int id) {
		press(screen.findViewById(id));
	}

	/** Presses the view and returns the screen that it opens. */
	static Activity open(Activity screen, int id) {
		press(screen.findViewById(id));
		return Host.next(screen, 1000);
	}

	/**
	 * Drags the wheel with a finger until the item is in the middle, lifts the finger and lets the
	 * wheel settle (a frame each 16 ms).
	 */
	static void dragTo(WheelView wheel, int item) {
		// All events share one down time, so the wheel sees a single gesture.
		long down = SystemClock.uptimeMillis();
		long t = down;
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 5000 && wheel.getCurrentItem() != item; i++) {
			// Eight pixels a move; at most 5000 moves, in case the wheel never reaches the item.
			y += wheel.getCurrentItem() < item ? -8 : 8; // a finger going up brings later items
			t += 20;
			wheel.onTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifted a second later at the same spot, so the lift carries no speed to fling on.
		wheel.onTouchEvent(MotionEvent.obtain(down, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		// Twenty frames of 16 ms, about 320 ms for the wheel to settle.
		for (int i = 0; i < 20; i++) {
			Host.idle(16);
			wheel.computeScroll();
		}
		assertEquals(item, wheel.getCurrentItem());
	}

	/**
	 * Fills the register screen: name, phone, code and password typed, then height 180, weight 72
	 * and birth date 1990-03-07 picked in their dialogs.
	 */
	static void fillRegistration(Activity register, String name, String phone, String code) {
		type(register, R.id.register_et_username, name);
		type(register, R.id.register_et_phone, phone);
		type(register, R.id.register_et_identify_code, code);
		type(register, R.id.register_et_password, "pw1234");
		type(register, R.id.register_et_password_confirm, "pw1234");
		click(register, R.id.register_tv_height);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Wheel index is value minus the wheel's minimum: 180 - 90 = 90.
		dragTo((WheelView) dialog.findViewById(R.id.dialog_height_wheelview), 180 - 90);
		press(dialog.findViewById(R.id.dialog_height_btn_sure));
		click(register, R.id.register_tv_weight);
		dialog = ShadowDialog.getLatestDialog();
		// 72 - 20 = 52.
		dragTo((WheelView) dialog.findViewById(R.id.dialog_weight_wheelview), 72 - 20);
		press(dialog.findViewById(R.id.dialog_weight_btn_sure));
		click(register, R.id.register_tv_borndate);
		dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.dialog_born_datepicker)).updateDate(1990, 2, 7);
		press(dialog.findViewById(R.id.dialog_born_btn_sure));
	}

	/** Registers an account through the app's own client: a code by SMS, then the registration. */
	static void registerAccount(standin.AppServer server, String phone, String password) {
		// The code must be requested first so the server has one for lastCode to return.
		HttpUtils.postGetIdentifyCodeMessage(phone, "1");
		String reply = HttpUtils.postRegisterMessage("Ann", phone, server.lastCode(phone), password, "1", "170",
				"65", "1990-03-07");
		// Status 0 is the only reply taken as success.
		assertTrue(reply, reply.contains("\"status\":0"));
	}

	/** The app started by a user who has set it up and logged in before: the wizard, the splash, then Tab. */
	static Tab startLoggedIn() {
		prefs().setFirst(1);
		prefs().setPhoneNumber(PHONE);
		prefs().setPassword(PASSWORD);
		Activity splash = Host.next(Host.launcher(), 100);
		assertTrue(splash instanceof SplashActivity);
		// The splash moves on only after its login, which stores the sign key.
		await(() -> prefs().getSignKey() != null);
		return (Tab) Host.next(splash, 2500);
	}

	/** The app started with no account stored, up to the login screen. */
	static LoginActivity startLoggedOut() {
		// Wizard marked done and no account stored, so the splash goes to the login screen.
		prefs().setFirst(1);
		Activity splash = Host.next(Host.launcher(), 100);
		return (LoginActivity) Host.next(splash, 3500);
	}

	/** Tab's settings tab, then its personal row. */
	static PersonalActivity openPersonal(TabActivity tab) {
		((RadioGroup) tab.findViewById(R.id.tab_radiogroup)).check(R.id.tab_radio_setting);
		Activity setting = Host.currentTab(tab);
		return (PersonalActivity) open(setting, R.id.setting_lay_personal);
	}
}
