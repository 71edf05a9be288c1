/*
 * Runs each account job end to end under Robolectric. Each test gets a fresh server and a reset
 * bracelet, starts the app from its launcher or splash through Host, and does every step by
 * clicking, typing and dragging wheels on the app's own screens. Results are checked in three
 * places: the texts the screens show, the values in the shared preferences, and what the server
 * holds, read back directly or through the app's HTTP helpers. Work the app does off the main
 * thread is waited for by running the phone's clock or by polling until the expected value
 * appears.
 */
package com.telvitor.ble_bracelet_04.account;

import static com.telvitor.ble_bracelet_04.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.ui.LoginActivity;
import com.telvitor.ble_bracelet_04.ui.PersonalActivity;
import com.telvitor.ble_bracelet_04.ui.SplashActivity;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import standin.AppServer;
import standin.Bracelet;

/** The account jobs, each from the program's start through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * One server per test, started before it and stopped after it, so each test registers the
	 * accounts it needs.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		// The bracelet goes back to its starting state before the server starts.
		Bracelet.reset();
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstRunSetupStoresTheAnswersThenOpensTheSplash() {
		Activity wizard = Host.launcher();
		TextView next = (TextView) wizard.findViewById(R.id.first_tv_next);
		// The wizard's steps in order are sex, birth date, height, weight and target, and each
		// next moves one step on.
		click(wizard, R.id.first_sex_radio_female);
		click(wizard, R.id.first_tv_next);
		((DatePicker) wizard.findViewById(R.id.first_born_datepicker)).updateDate(1990, 2, 7);
		click(wizard, R.id.first_tv_next);
		// dragTo takes the wheel's item index, not the value: 180 - 90 is the row for 180 when the
		// height wheel starts at 90, since item i shows the first value plus i.
		dragTo((WheelView) wizard.findViewById(R.id.first_height_wheelview), 180 - 90);
		click(wizard, R.id.first_tv_next);
		// Likewise, 72 - 20 is the row for 72 on a weight wheel that starts at 20.
		dragTo((WheelView) wizard.findViewById(R.id.first_weight_wheelview), 72 - 20);
		// Going back from the weight page to the height page leaves the button reading next, and
		// two more nexts reach the target page.
		click(wizard, R.id.first_tv_last);
		assertEquals(text(R.string.first_text_next), next.getText().toString());
		click(wizard, R.id.first_tv_next);
		click(wizard, R.id.first_tv_next);
		// binarySearch needs TARGET_ARRAY in ascending order, and the index it returns is the
		// target wheel's row for 10000.
		int index = Arrays.binarySearch(Constants.TARGET_ARRAY, 10000);
		dragTo((WheelView) wizard.findViewById(R.id.first_target_wheelview), index);
		// Only on the target page does the button read complete, and pressing it stores the
		// answers.
		assertEquals(text(R.string.first_text_complete), next.getText().toString());
		click(wizard, R.id.first_tv_next);

		SharedPreferenceUtil sp = prefs();
		// Expected values are sex 2 (female), born 1990, month 3, day 7, 180 cm, 72 kg, 10000
		// steps and first flag 1.
		assertEquals(Arrays.asList(2, 1990, 3, 7, 180, 72, 10000, 1), Arrays.asList(sp.getSex(), sp.getBornYear(),
				sp.getBornMonth(), sp.getBornDay(), sp.getHeight(), sp.getWeight(), sp.getTargetSteps(), sp.getFirst()));
		// The splash must follow within 100 ms of phone time.
		assertTrue(Host.next(wizard, 100) instanceof SplashActivity);
	}

	@Test
	public void splashLogsInWithTheStoredAccountAndOpensTab() {
		// The registered account is Ann, sex 1, 170 cm, 65 kg, born 1990-03-07, as the assertions
		// below expect.
		registerAccount(server, PHONE, PASSWORD);
		// A local height that differs from the server's shows that logging in overwrites the
		// stored profile with the server's: 150 becomes 170.
		prefs().setHeight(150);
		Tab tab = startLoggedIn();
		assertNotNull(tab);
		SharedPreferenceUtil sp = prefs();
		assertNotNull(sp.getUserId());
		assertEquals(Arrays.asList("Ann", 1, 170, 65, 1990, 3, 7), Arrays.asList(sp.getUserName(), sp.getSex(),
				sp.getHeight(), sp.getWeight(), sp.getBornYear(), sp.getBornMonth(), sp.getBornDay()));
	}

	@Test
	public void loginWithPhoneAndPasswordOpensTab() {
		registerAccount(server, PHONE, PASSWORD);
		LoginActivity login = startLoggedOut();
		logIn(login, PHONE, PASSWORD);
		assertToast(R.string.login_text_login_success);
		// The login screen must start Tab within 100 ms, and the phone number, password and a sign
		// key must then be stored.
		assertTrue(Host.next(login, 100) instanceof Tab);
		assertEquals(PHONE, prefs().getPhoneNumber());
		assertEquals(PASSWORD, prefs().getPassword());
		assertNotNull(prefs().getSignKey());
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() {
		LoginActivity login = startLoggedOut();
		Activity register = open(login, R.id.login_tv_register);
		type(register, R.id.register_et_phone, PHONE);
		// Asking for a code needs the phone number typed first, and the server keeps the code it
		// sends, which lastCode reads back below.
		click(register, R.id.register_btn_identify_code);
		assertToast(R.string.register_get_identify_code_success);
		final Button code = (Button) register.findViewById(R.id.register_btn_identify_code);
		assertFalse(code.isEnabled());
		// The code button is disabled and counts down, and the wait ends at its first tick: 59
		// followed by the count-down suffix.
		await(() -> code.getText().toString().equals("59" + text(R.string.register_count_down_end)));
		assertEquals("59" + text(R.string.register_count_down_end), code.getText().toString());
		// The code the server last sent to this phone goes into the registration form.
		fillRegistration(register, "Bob", PHONE, server.lastCode(PHONE));
		assertEquals("180" + text(R.string.personal_text_height_cm), textOf(register, R.id.register_tv_height));
		assertEquals("72" + text(R.string.personal_text_weight_kg), textOf(register, R.id.register_tv_weight));
		assertEquals("1990-03-07", textOf(register, R.id.register_tv_borndate));
		// Toggling sex makes the profile's sex 2, as the server's record below shows.
		click(register, R.id.register_tbtn_sex);
		// Register stays disabled until the terms box is checked.
		assertFalse(register.findViewById(R.id.register_btn_register).isEnabled());
		click(register, R.id.register_checkbox); // the terms

		click(register, R.id.register_btn_register);
		assertToast(R.string.register_success);
		assertTrue(register.isFinishing());
		// The server's profile lists name, sex, height, weight and birth date as yyyyMMdd.
		assertEquals("Bob 2 180 72 19900307", server.profile(PHONE));
		// The login screen is still open under the finished registration, so the new account logs
		// in there with the password entered while registering.
		logIn(login, PHONE, "pw1234");
		assertToast(R.string.login_text_login_success);
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() {
		registerAccount(server, PHONE, PASSWORD);
		LoginActivity login = startLoggedOut();
		Activity forget = open(login, R.id.login_tv_password_forget);
		type(forget, R.id.password_forget_et_phone_number, PHONE);
		click(forget, R.id.password_forget_btn_get_identify_code);
		assertToast(R.string.register_get_identify_code_success);
		// The SMS code comes from the server, which keeps the last code sent to each phone.
		type(forget, R.id.password_forget_et_identify_code, server.lastCode(PHONE));
		type(forget, R.id.password_forget_et_new_password, "new5678");
		type(forget, R.id.password_forget_et_new_password_confirm, "new5678");
		click(forget, R.id.password_forget_btn_submit);
		assertToast(R.string.password_forget_reset_password_success);
		assertTrue(forget.isFinishing());

		// The reset password must now log in on the same login screen.
		logIn(login, PHONE, "new5678");
		assertToast(R.string.login_text_login_success);
	}

	@Test
	public void passwordIsChangedFromTheProfileScreen() {
		registerAccount(server, PHONE, PASSWORD);
		PersonalActivity personal = openPersonal(startLoggedIn());
		Activity change = open(personal, R.id.personal_lay_change_password);
		type(change, R.id.password_change_et_old_password, PASSWORD);
		type(change, R.id.password_change_et_new_password, "new5678");
		type(change, R.id.password_change_et_new_password_confirm, "new5678");
		click(change, R.id.password_change_btn_submit);
		assertToast(R.string.password_change_text_change_success);
		assertTrue(change.isFinishing());
		assertEquals("new5678", prefs().getPassword());
		// The server itself must accept the new password: a login posted directly through
		// HttpUtils has to come back with status 0.
		assertEquals(0, JsonUtil.parseHttpCallBack(HttpUtils.postLoginMessage(PHONE, "new5678")).getStatus());
	}

	@Test
	public void profileEditsAreShownAndSentToTheServer() {
		registerAccount(server, PHONE, PASSWORD);
		PersonalActivity personal = openPersonal(startLoggedIn());
		// Before any edit, the screen shows the registered 170 cm and 1990-03-07.
		assertEquals("170" + text(R.string.personal_text_height_cm), textOf(personal, R.id.personal_tv_height_value));
		assertEquals("1990-03-07", textOf(personal, R.id.personal_tv_borndate_value));

		Activity set = open(personal, R.id.personal_lay_sex);
		click(set, R.id.sexset_radio_female);
		click(set, R.id.sexset_btn_sure);
		// Each change reaches the server off the main thread, so the test polls the server's
		// profile for it before opening the next setting.
		await(() -> "Ann 2 170 65 19900307".equals(server.profile(PHONE)));
		set = open(personal, R.id.personal_lay_borndate);
		((DatePicker) set.findViewById(R.id.bornset_datepicker)).updateDate(1985, 11, 24);
		click(set, R.id.bornset_btn_sure);
		await(() -> "Ann 2 170 65 19851224".equals(server.profile(PHONE)));
		set = open(personal, R.id.personal_lay_height);
		dragTo((WheelView) set.findViewById(R.id.heightset_wheelview), 180 - 90);
		click(set, R.id.heightset_btn_sure);
		await(() -> "Ann 2 180 65 19851224".equals(server.profile(PHONE)));
		set = open(personal, R.id.personal_lay_weight);
		dragTo((WheelView) set.findViewById(R.id.weightset_wheelview), 72 - 20);
		click(set, R.id.weightset_btn_sure);
		await(() -> "Ann 2 180 72 19851224".equals(server.profile(PHONE)));
		assertEquals("Ann 2 180 72 19851224", server.profile(PHONE));
		set = open(personal, R.id.personal_lay_target);
		dragTo((WheelView) set.findViewById(R.id.targetset_wheelview), Arrays.binarySearch(Constants.TARGET_ARRAY, 10000));
		// The target is not part of the server's profile, so it is checked on the screen and in
		// the preferences instead.
		click(set, R.id.targetset_btn_sure);

		assertEquals(Arrays.asList("10000" + text(R.string.personal_text_target_steps),
				text(R.string.personal_text_sex_female), "1985-12-24", "180" + text(R.string.personal_text_height_cm),
				"72" + text(R.string.personal_text_weight_kg)), Arrays.asList(
				textOf(personal, R.id.personal_tv_target_steps_value), textOf(personal, R.id.personal_tv_sex_value),
				textOf(personal, R.id.personal_tv_borndate_value), textOf(personal, R.id.personal_tv_height_value),
				textOf(personal, R.id.personal_tv_weight_value)));
		assertEquals(10000, prefs().getTargetSteps());
	}

	@Test
	public void logOutUploadsForgetsPasswordAndBraceletAndShowsTheLogin() {
		registerAccount(server, PHONE, PASSWORD);
		// Binding the bracelet's address first lets the test see that the logout forgets it.
		prefs().setBoundMac(Bracelet.get().address);
		Tab tab = startLoggedIn();
		PersonalActivity personal = openPersonal(tab);
		// Yesterday is one day (86,400,000 ms) back from now, written as yyyy-MM-dd.
		final String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
				.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		StepDB steps = new StepDB(app());
		// A step record of 4321 for yesterday gives the logout something to upload.
		steps.insertSteps(yesterday, 4321, 0);
		steps.close();

		click(personal, R.id.personal_lay_login_exit);
		// The logout asks for confirmation first, and the positive button of the latest alert
		// dialog gives it.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The phone's clock runs on so the logout's posted and background work finishes before the
		// stored password and bracelet address are checked.
		Host.idle(3100);
		assertNull(prefs().getPassword());
		assertNull(prefs().getBoundMac());
		// Tab must start the splash, and the splash must start the login within 3.5 s.
		Activity splash = Host.next(tab, 100);
		assertTrue(splash instanceof SplashActivity);
		assertTrue(Host.next(splash, 3500) instanceof LoginActivity);
		// The sport query needs the sign the app uses: md5 of HTTP_SIGN_HEAD plus the stored sign
		// key. The month is yesterday's yyyyMM, so a yesterday at a month's end still finds its
		// own month.
		final String sign = HttpUtils.md5(Constants.HTTP_SIGN_HEAD + prefs().getSignKey());
		final String month = yesterday.replace("-", "").substring(0, 6);
		// Polls until the server's records for that month include yesterday's uploaded day.
		await(() -> HttpUtils.postGetSportMessage(prefs().getUserId(), sign, month).contains(yesterday));
		assertTrue(HttpUtils.postGetSportMessage(prefs().getUserId(), sign, month).contains(yesterday));
	}

	/**
	 * Types the phone number and password into the login screen and presses login, leaving the
	 * caller to check the outcome.
	 */
	private static void logIn(Activity login, String phone, String password) {
		type(login, R.id.login_et_phone_number, phone);
		type(login, R.id.login_et_password, password);
		click(login, R.id.login_btn_login);
	}

	private static String textOf(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
