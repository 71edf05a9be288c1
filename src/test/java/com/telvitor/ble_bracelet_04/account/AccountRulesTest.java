/*
 * Drives the account screens of the app under Robolectric, with a local account server and the
 * bracelet state reset before each test. The tests cover login, the splash screen's automatic
 * login, the first-run wizard, registration and password change. Each test acts through the shared
 * Screens helpers by typing, clicking and opening screens. It then checks the resulting toast, the
 * next screen and what the preferences hold. Server failures come from stopping the server or from
 * making its next call fail, so the app's network-error branches run too.
 */
package com.telvitor.ble_bracelet_04.account;

import static com.telvitor.ble_bracelet_04.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.ui.FirstSetActivity;
import com.telvitor.ble_bracelet_04.ui.HeightSetActivity;
import com.telvitor.ble_bracelet_04.ui.LoginActivity;
import com.telvitor.ble_bracelet_04.ui.SplashActivity;
import com.telvitor.ble_bracelet_04.ui.WeightSetActivity;
import com.telvitor.ble_bracelet_04.util.ProgressDialogUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.AbstractWheelTextAdapter;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import standin.AppServer;
import standin.Bracelet;

/** The rules, branches and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	/**
	 * The server is started fresh for each test in setUp, and tearDown stops it, so no account
	 * carries over between tests.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		// The bracelet is reset first, so a test never sees bound addresses or write logs left by
		// an earlier test.
		Bracelet.reset();
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each click is checked in turn, and each check passes only when the expected toast appears,
	 * so the order of the app's checks is part of what is tested.
	 */
	@Test
	public void loginRefusesEmptyFieldsABadPhoneAndAWrongPassword() {
		registerAccount(server, PHONE, PASSWORD);
		LoginActivity login = startLoggedOut();
		click(login, R.id.login_btn_login);
		assertToast(R.string.login_text_phone_is_null);
		type(login, R.id.login_et_phone_number, PHONE);
		click(login, R.id.login_btn_login);
		assertToast(R.string.login_text_password_is_null);
		// This is a ten-digit number, one digit short of PHONE, so it fails the phone format check
		// before any request is sent.
		type(login, R.id.login_et_phone_number, "2380013800");
		type(login, R.id.login_et_password, PASSWORD);
		click(login, R.id.login_btn_login);
		assertToast(R.string.register_phone_wrong);
		type(login, R.id.login_et_phone_number, PHONE);
		type(login, R.id.login_et_password, "wrong");
		click(login, R.id.login_btn_login);
		assertToast(R.string.http_error_password_wrong);
		// After four refused attempts no new screen has been started, and no password has been
		// stored.
		assertNull(Host.next(login, 100));
		assertNull(prefs().getPassword());
	}

	@Test
	public void aProgressDialogClosedWithBackDoesNotKeepTheNextOneFromShowing() {
		registerAccount(server, PHONE, PASSWORD);
		LoginActivity login = startLoggedOut();
		ProgressDialogUtil.cancelProgressDialog(); // one of an earlier test's screens is gone with them
		type(login, R.id.login_et_phone_number, PHONE);
		type(login, R.id.login_et_password, "wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Backing out closes the first dialog while its request is still running; the reply still
		// arrives and shows the password toast.
		first.onBackPressed();
		assertToast(R.string.http_error_password_wrong);
		login.findViewById(R.id.login_btn_login).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		// A new dialog object must be created and shown for the second request, not the closed one
		// reused.
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		await(() -> !second.isShowing()); // closed by the reply
	}

	@Test
	public void splashWithABadOrEmptyStoredAccountSaysWhyAndOpensTheLogin() {
		// Setting first to 1 skips the wizard, so the launcher goes straight to the splash screen.
		prefs().setFirst(1);
		// The same ten-digit number as in the login test: the splash screen rejects it locally
		// with the phone format toast.
		prefs().setPhoneNumber("2380013800");
		prefs().setPassword(PASSWORD);
		Activity splash = Host.next(Host.launcher(), 100);
		assertToast(R.string.register_phone_wrong);
		assertTrue(Host.next(splash, 100) instanceof LoginActivity);

		prefs().setPhoneNumber(PHONE);
		// An empty stored password takes the same local branch as a missing one.
		prefs().setPassword("");
		splash = Host.next(Host.launcher(), 100);
		assertToast(R.string.login_text_password_is_null);
		assertTrue(Host.next(splash, 100) instanceof LoginActivity);
	}

	@Test
	public void splashWithAWrongStoredPasswordForgetsItAndOpensTheLogin() {
		registerAccount(server, PHONE, PASSWORD);
		prefs().setFirst(1);
		prefs().setPhoneNumber(PHONE);
		// This password does not match the registered one, so the server refuses it; the app then
		// clears the stored password but keeps the phone number for the login form.
		prefs().setPassword("changed elsewhere");
		Activity splash = Host.next(Host.launcher(), 100);
		assertTrue(splash instanceof SplashActivity);
		assertToast(R.string.login_text_login_wrong);
		assertNull(prefs().getPassword());
		// Longer wait than the other steps, since the login screen only opens after the splash
		// screen's delay.
		LoginActivity login = (LoginActivity) Host.next(splash, 2500);
		assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_et_phone_number)).getText().toString());
	}

	@Test
	public void splashStartsTabWhenTheServerCannotBeReached() {
		prefs().setFirst(1);
		prefs().setPhoneNumber(PHONE);
		prefs().setPassword(PASSWORD);
		// With the server stopped before launch, the login request fails. The splash screen still
		// opens Tab and keeps the stored password.
		server.stop();
		Activity splash = Host.next(Host.launcher(), 100);
		assertTrue(Host.next(splash, 2500) instanceof Tab);
		assertEquals(PASSWORD, prefs().getPassword());
	}

	@Test
	public void wizardGoesBackFromAFutureBirthDateToFixIt() {
		Activity wizard = Host.launcher();
		click(wizard, R.id.first_tv_next);
		DatePicker born = (DatePicker) wizard.findViewById(R.id.first_born_datepicker);
		// Next year's January 1st is always in the future, whatever today's date is.
		born.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		assertToast(R.string.setting_text_borndate_wrong);
		assertFalse(wizard.findViewById(R.id.first_tv_next).isEnabled());
		// Going back and forward again re-enters the date page. Its Next button is enabled once
		// the new date is valid.
		click(wizard, R.id.first_tv_last);
		click(wizard, R.id.first_tv_next);
		// DatePicker months are zero-based, so 2 is March and the date is 1990-03-07.
		born.updateDate(1990, 2, 7);
		click(wizard, R.id.first_tv_next);
		assertTrue(wizard.findViewById(R.id.first_height_wheelview).isShown());
		assertEquals(1990, prefs().getBornYear());
	}

	@Test
	public void wizardKeepsItsPageWhenTheScreenIsRecreated() {
		ActivityController<FirstSetActivity> controller = Robolectric.buildActivity(FirstSetActivity.class).setup();
		// Three Next presses reach the weight page, the fourth of the wizard's pages.
		click(controller.get(), R.id.first_tv_next);
		click(controller.get(), R.id.first_tv_next);
		click(controller.get(), R.id.first_tv_next);
		controller.recreate(); // e.g. the phone is turned
		Activity wizard = controller.get();
		assertTrue(wizard.findViewById(R.id.first_weight_wheelview).isShown());
		assertFalse(wizard.findViewById(R.id.first_sex_radiogroup).isShown());
		click(wizard, R.id.first_tv_last);
		assertTrue(wizard.findViewById(R.id.first_height_wheelview).isShown());
		click(wizard, R.id.first_tv_next);
		click(wizard, R.id.first_tv_next);
		// After height comes the weight page, then the final page, whose Next button reads
		// Complete.
		assertEquals(text(R.string.first_text_complete), ((TextView) wizard.findViewById(R.id.first_tv_next)).getText().toString());
		click(wizard, R.id.first_tv_next);
		assertTrue(Host.next(wizard, 100) instanceof SplashActivity);
		// Completing the wizard stores first = 1 and hands over to the splash screen.
		assertEquals(1, prefs().getFirst());
	}

	@Test
	public void wheelRowsShowTheirUnitAndMarkTheStoredValue() throws Exception {
		prefs().setHeight(170);
		prefs().setWeight(65);
		Activity wizard = Host.launcher();
		click(wizard, R.id.first_tv_next);
		click(wizard, R.id.first_tv_next);
		// Rows are indexed from the minimum, so for min 90 and stored 170 the checked indexes are
		// 79, 80 and 81.
		assertRows((WheelView) wizard.findViewById(R.id.first_height_wheelview), 90, 170, R.string.personal_text_height_cm);
		click(wizard, R.id.first_tv_next);
		// Same check for weight: min 20 and stored 65 give indexes 44, 45 and 46.
		assertRows((WheelView) wizard.findViewById(R.id.first_weight_wheelview), 20, 65, R.string.personal_text_weight_kg);

		// The standalone height and weight screens and the register dialog must use the same
		// range, unit and highlight as the wizard.
		Activity screen = Host.launch(new Intent(app(), HeightSetActivity.class));
		assertRows((WheelView) screen.findViewById(R.id.heightset_wheelview), 90, 170, R.string.personal_text_height_cm);
		screen = Host.launch(new Intent(app(), WeightSetActivity.class));
		assertRows((WheelView) screen.findViewById(R.id.weightset_wheelview), 20, 65, R.string.personal_text_weight_kg);
		LoginActivity login = startLoggedOut();
		Activity register = open(login, R.id.login_tv_register);
		click(register, R.id.register_tv_height);
		assertRows((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_height_wheelview), 90, 170,
				R.string.personal_text_height_cm);
	}

	@Test
	public void registrationFailuresShowTheirCause() {
		LoginActivity login = startLoggedOut();
		Activity register = open(login, R.id.login_tv_register);
		click(register, R.id.register_checkbox);
		click(register, R.id.register_btn_register);
		assertToast(R.string.register_username_is_null);
		// Code 000000 is not a code the server sent, so once the other fields pass, the server
		// refuses it.
		fillRegistration(register, "Bob", PHONE, "000000");
		type(register, R.id.register_et_password_confirm, "other");
		click(register, R.id.register_btn_register);
		assertToast(R.string.register_password_different);
		// This matches pw1234, the password fillRegistration types, so validation moves on to the
		// server.
		type(register, R.id.register_et_password_confirm, "pw1234");
		click(register, R.id.register_btn_register);
		assertToast(R.string.http_error_identify_code_wrong);
		// Only the next request fails, so the same filled form now reaches the network-error
		// branch.
		server.failNextCall();
		click(register, R.id.register_btn_register);
		assertToast(R.string.http_internet_error);
		assertFalse(register.isFinishing());
		// No attempt registered the phone, so the server holds no profile for it.
		assertNull(server.profile(PHONE));
	}

	@Test
	public void passwordChangeFailuresShowTheirCause() {
		registerAccount(server, PHONE, PASSWORD);
		Activity change = open(openPersonal(startLoggedIn()), R.id.personal_lay_change_password);
		type(change, R.id.password_change_et_old_password, "wrong");
		type(change, R.id.password_change_et_new_password, "new5678");
		// A confirm of new against new5678 is refused locally before any request.
		type(change, R.id.password_change_et_new_password_confirm, "new");
		click(change, R.id.password_change_btn_submit);
		assertToast(R.string.password_change_text_new_password_not_same);
		type(change, R.id.password_change_et_new_password_confirm, "new5678");
		click(change, R.id.password_change_btn_submit);
		assertToast(R.string.http_error_old_password_wrong);
		type(change, R.id.password_change_et_old_password, PASSWORD);
		server.failNextCall();
		// The old password is now right, but the request fails on the network, so the stored
		// password must stay unchanged.
		click(change, R.id.password_change_btn_submit);
		assertToast(R.string.http_internet_error);
		assertEquals(PASSWORD, prefs().getPassword());
	}

	/**
	 * The rows the wheel gets from its adapter for items it has not shown yet (the adapter is the
	 * wheel's own, read from its field): the value with its unit, red only for the stored value.
	 */
	private static void assertRows(WheelView wheel, int min, int stored, int unit) throws Exception {
		// The adapter is a private field of WheelView, read by reflection so the rows come from
		// the wheel's own adapter.
		Field field = WheelView.class.getDeclaredField("adapter");
		field.setAccessible(true);
		AbstractWheelTextAdapter adapter = (AbstractWheelTextAdapter) field.get(wheel);
		// Checks the stored value and one value on each side, so the highlight must fall on
		// exactly one of three neighbours.
		for (int value = stored - 1; value <= stored + 1; value++) {
			// A null convertView forces a new row to be built, with a fresh layout as its parent.
			View row = adapter.getItem(value - min, null, new LinearLayout(app()));
			TextView text = (TextView) row.findViewById(R.id.item_wheel_value);
			assertEquals(String.valueOf(value), text.getText().toString());
			assertEquals(text(unit), ((TextView) row.findViewById(R.id.item_wheel_unit)).getText().toString());
			// 0xFFFF0000 is opaque red in ARGB; only the stored value's row may have it.
			assertEquals("red at " + value, value == stored, text.getCurrentTextColor() == 0xFFFF0000);
		}
	}
}
