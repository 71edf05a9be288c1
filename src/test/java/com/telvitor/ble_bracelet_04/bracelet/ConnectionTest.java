package com.telvitor.ble_bracelet_04.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.db.ClockDB;
import com.telvitor.ble_bracelet_04.db.CurrentSleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.db.TimeStepDB;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.Bracelet;

/** Binding, logging in to, reconnecting and unbinding the bracelet, through Tab, Settings and ScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	/** The phone's address as the app sends it to the bracelet (ShadowPhoneBluetoothAdapter's, without colons). */
	static final String PHONE = "a0b1c2d3e4f5";
	/**
	 * The bound address a bracelet holds when bound to no phone; unbinding leaves it there.
	 */
	static final String ZEROS = "000000000000";

	Bracelet bracelet;

	@Before
	public void setUp() {
		bracelet = Bracelet.reset();
	}

	@After
	public void tearDown() {
		// Closes every screen after each test so none runs into the next.
		Host.closeAll();
	}

	// ------------------------------------------------------------ the app's own path, shared by the tests here

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferenceUtil sp() {
		return new SharedPreferenceUtil(app());
	}

	static String str(int id) {
		return app().getString(id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/** Tab as LoginActivity starts it, with the account it stores; bound: the bracelet was bound to this phone before. */
	static Tab tab(boolean bound) {
		SharedPreferenceUtil sp = sp();
		sp.setFirst(1);
		sp.setPhoneNumber("13800138000");
		sp.setPassword("secret1");
		sp.setUserId("1");
		sp.setHeight(170);
		sp.setWeight(65);
		if (bound) {
			// Both sides must agree: the app holds the bracelet's address and the bracelet holds
			// this phone's.
			sp.setBoundMac(Bracelet.get().address);
			Bracelet.get().setBoundMac(PHONE);
		}
		Host.phone();
		return (Tab) Host.launch(new Intent(app(), Tab.class));
	}

	/** Tab with the bound bracelet in range, after its login and the sync that follows it. */
	static Tab connectedTab() {
		Tab tab = tab(true);
		// Waits, up to 300 s of phone time, for the "14:01" write, then a second more.
		assertTrue(until(() -> Bracelet.get().writeLog().contains("14:01"), 300000));
		Host.idle(1000);
		return tab;
	}

	/**
	 * Runs the app until the condition holds, for at most ms of the phone's time. Tab's and
	 * ScanActivity's scan timers run on real time (java.util.Timer), which passes at about 4 ms or
	 * more for each 100 ms here.
	 */
	static boolean until(BooleanSupplier condition, long ms) {
		// Steps of 100 ms of phone time; the result is checked once more, so a caller sees whether
		// the condition held at the end.
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
			Host.idle(100);
		}
		return condition.getAsBoolean();
	}

	/** Ticks the tab's radio button and shows its page. */
	static Activity page(Tab tab, int radioId) {
		((RadioGroup) tab.findViewById(R.id.tab_radiogroup)).check(radioId);
		return Host.currentTab(tab);
	}

	/** Presses a view and launches the screen it starts. */
	static Activity open(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		return Host.next(from, 1000);
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void scanAndBindFromSettings() {
		Tab tab = tab(false);
		Activity settings = page(tab, R.id.tab_radio_setting);
		assertEquals(str(R.string.setting_text_bound_unbound), text(settings, R.id.setting_tv_connect_status));

		Activity scan = open(settings, R.id.setting_lay_bound);
		ListView list = (ListView) scan.findViewById(R.id.scan_list_device);
		assertTrue(until(() -> list.getCount() == 2, 30000)); // the pull row and the bracelet
		assertTrue(Host.describe(scan), Host.describe(scan).contains("[TTC-B04] [D8:80:39:5A:C4:21]"));
		// Position 0 is the pull row, so 1 is the bracelet.
		list.performItemClick(null, 1, 0);
		scan.findViewById(R.id.scan_btn_complete).performClick();

		assertTrue(until(() -> bracelet.address.equals(sp().getBoundMac()), 5000));
		// The bracelet keeps the phone's address in upper case.
		assertEquals(PHONE.toUpperCase(Locale.US), bracelet.getBoundMac());
		List<String> log = bracelet.writeLog();
		// A bracelet bound to no phone gets write 9 with the phone, then write 10.
		assertEquals("9:" + PHONE, log.get(0));
		assertEquals("10:" + PHONE, log.get(1));
		assertEquals(bracelet.address, text(scan, R.id.scan_tv_device_mac));
		assertEquals(str(R.string.setting_text_ble_connected), text(settings, R.id.setting_tv_connect_status));
	}

	@Test
	public void bindTimesOutWithoutAnAnswerAndTakesOverABraceletBoundElsewhere() {
		bracelet.setBoundMac("112233445566");
		Tab tab = tab(false);
		Activity scan = open(page(tab, R.id.tab_radio_setting), R.id.setting_lay_bound);
		ListView list = (ListView) scan.findViewById(R.id.scan_list_device);
		assertTrue(until(() -> list.getCount() == 2, 30000));
		list.performItemClick(null, 1, 0);

		// Out of range, the bind gets no answer.
		bracelet.setInRange(false);
		scan.findViewById(R.id.scan_btn_complete).performClick();
		// Phone time past the bind's timeout; nothing may be stored after it.
		Host.idle(10500);
		assertEquals(str(R.string.scan_text_bind_timeout), ShadowToast.getTextOfLatestToast());
		assertNull(sp().getBoundMac());

		bracelet.setInRange(true);
		scan.findViewById(R.id.scan_btn_complete).performClick();
		assertTrue(until(() -> bracelet.address.equals(sp().getBoundMac()), 5000));
		List<String> log = bracelet.writeLog();
		// A bracelet bound to another phone is first cleared with zeros, then bound to this one.
		assertEquals("9:" + ZEROS, log.get(0));
		assertEquals("9:" + PHONE, log.get(1));
		assertEquals("10:" + PHONE, log.get(2));
	}

	@Test
	public void tabReconnectsLogsInAndSendsTheConnectedMessages() {
		sp().setTargetSteps(8000);
		tab(true);
		// Write 8 comes last of the connected messages; the wait covers reconnecting.
		assertTrue(until(() -> bracelet.written(8) != null, 300000));

		assertTrue(bracelet.isConnected());
		List<String> log = bracelet.writeLog();
		// Already bound, so the app starts with write 10 and sends no write 9.
		assertEquals("10:" + PHONE, log.get(0));
		// time: year LE, month, day, hour, minute, second, weekday
		assertTrue(log.get(1), log.get(1).startsWith("2:" + date()));
		// height 170, weight 65, 00 00, target 8000 LE, today's 3500 steps LE (read from 11 just before)
		assertEquals("1:aa410000401f0000ac0d0000", log.get(2));
		// four alarms, off, every day, 06:30
		assertEquals("3:027f061e027f061e027f061e027f061e", log.get(3));
		// no reminders, default screen "current"
		assertEquals("8:0080010000000000", log.get(4));
	}

	// today's date as the bracelet takes it: year LE, month, day
	private static String date() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence + 1; each field is two hex digits.
		return String.format(Locale.US, "%02x%02x%02x%02x", year & 0xff, year >> 8, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void afterALossTabFindsTheBraceletAgainAndBindsItIfItForgotThePhone() {
		Tab tab = connectedTab();
		Activity settings = page(tab, R.id.tab_radio_setting);
		bracelet.setInRange(false);
		Host.idle(500);
		assertEquals(str(R.string.setting_text_ble_disconnect), text(settings, R.id.setting_tv_connect_status));

		// The bracelet has forgotten the phone while out of range.
		bracelet.setBoundMac(ZEROS);
		int before = bracelet.writeLog().size();
		bracelet.setInRange(true);
		// More than four new writes; only the first three are checked for order.
		assertTrue(until(() -> bracelet.writeLog().size() > before + 4, 300000));
		List<String> log = bracelet.writeLog().subList(before, before + 3);
		assertEquals("9:" + PHONE, log.get(0));
		assertEquals("10:" + PHONE, log.get(1));
		assertTrue(log.get(2).startsWith("2:"));
		assertEquals(str(R.string.setting_text_ble_connected), text(settings, R.id.setting_tv_connect_status));
	}

	@Test
	public void unbindWhileConnected() {
		Tab tab = connectedTab();
		Activity settings = page(tab, R.id.tab_radio_setting);
		Activity scan = open(settings, R.id.setting_lay_bound);
		assertEquals(bracelet.address, text(scan, R.id.scan_tv_device_mac));

		scan.findViewById(R.id.scan_btn_remove_bound).performClick();
		confirm();
		assertTrue(until(() -> sp().getBoundMac() == null, 3000));
		assertEquals(str(R.string.scan_text_unbound_right), ShadowToast.getTextOfLatestToast());
		// Unbinding also drops the connection.
		assertTrue(until(() -> !bracelet.isConnected(), 1000));
		assertEquals(ZEROS.toUpperCase(Locale.US), bracelet.getBoundMac());
		assertEquals(str(R.string.setting_text_bound_unbound), text(settings, R.id.setting_tv_connect_status));
		// the list comes back and finds the bracelet, now unbound, again
		ListView list = (ListView) scan.findViewById(R.id.scan_list_device);
		assertTrue(until(() -> list.isShown() && list.getCount() == 2, 30000));
	}

	@Test
	public void unbindALostBraceletCleansUpLocally() {
		SharedPreferenceUtil sp = sp();
		// A value other than the 119 that unbinding sets, so the reset shows.
		sp.setAntiLostValue(50);
		Tab tab = connectedTab();
		// Switch set to 1 so the reset to 2 below shows.
		new ClockDB(app()).updateClockSwitch(1, 1);
		Activity scan = open(page(tab, R.id.tab_radio_setting), R.id.setting_lay_bound);
		// Synced data is present before the unbind that must wipe it.
		assertEquals(3000, new StepDB(app()).selectStepByDay(today()).getWalk_step());
		assertEquals(7, new CurrentSleepDB(app()).selectCurrentSleep().getTotal_hour());
		bracelet.setInRange(false);
		Host.idle(500);

		scan.findViewById(R.id.scan_btn_remove_bound).performClick();
		// A lost bracelet cannot be unbound normally; the stored address stays.
		assertEquals(str(R.string.scan_text_canot_unbound), ShadowToast.getTextOfLatestToast());
		assertEquals(bracelet.address, sp.getBoundMac());

		// The lost-bracelet path clears only the phone's side.
		scan.findViewById(R.id.scan_tv_device_lost_unbound).performClick();
		confirm();
		Host.idle(500);
		assertNull(sp.getBoundMac());
		assertEquals(PHONE.toUpperCase(Locale.US), bracelet.getBoundMac()); // the lost bracelet is not told
		assertFalse(sp.getAntiLostEnable());
		assertEquals(119, sp.getAntiLostValue());
		assertEquals(2, new ClockDB(app()).selectClock(1).getClock_switch());
		assertEquals(0, new StepDB(app()).selectStepByDay(today()).getWalk_step());
		assertEquals(0, new CurrentSleepDB(app()).selectCurrentSleep().getTotal_hour());
		assertTrue(new TimeStepDB(app()).selectTimeStepByDay(today()).isEmpty());
	}
}
