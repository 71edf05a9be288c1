/*
 * Checks what the app does with the data the bracelet sends: syncs started from the tab's button
 * or by the hourly poll, live status updates, the sport and sleep pages, low-battery warnings and
 * a resend of the time after a clock change. Results are read back from today's StepDB, SleepDB
 * and TimeStepDB rows, from screen text, from toasts and from the ACTION_SYNC_SUCCESS broadcasts
 * the app has sent. Counts of toasts, broadcasts and writes are taken before each action, since
 * earlier ones stay recorded. clockBeforeTheHour replaces the default time zone, so the zone in
 * force when the test instance is made is restored in tearDown.
 */
package com.telvitor.ble_bracelet_04.bracelet;

import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.app;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.connectedTab;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.page;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.sp;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.str;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.text;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.today;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.db.TimeStepDB;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.info.TimeStepInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.Bracelet;

/** What the bracelet sends: syncs, live status, the sport and sleep screens, low battery, the clock. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	Bracelet bracelet;
	/**
	 * Taken when the test instance is made, before any test changes it, and put back in tearDown.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		bracelet = Bracelet.reset();
	}

	@After
	public void tearDown() {
		Host.closeAll();
		TimeZone.setDefault(zone);
	}

	/** Sets the phone's clock, by its time zone, to the given seconds before the next full hour. */
	private static void clockBeforeTheHour(int seconds) {
		// The milliseconds since the last full UTC hour; an offset of 3600000 - seconds * 1000 -
		// intoTheHour moves local time to just before the hour, for example 20 min in and 5 s
		// gives 2395000 ms, so 12:20:00 UTC reads 12:59:55.
		long intoTheHour = System.currentTimeMillis() % 3600000;
		TimeZone.setDefault(new SimpleTimeZone((int) (3600000 - seconds * 1000 - intoTheHour), "phone"));
	}

	private int stepsAt(String time) {
		// Returns the step count of today's hourly row stamped at time, or -1 if there is none, so
		// a missing row and a zero row can be told apart.
		for (TimeStepInfo info : new TimeStepDB(app()).selectTimeStepByDay(today())) {
			if (info.getTime().equals(today() + " " + time)) {
				return info.getStep();
			}
		}
		return -1;
	}

	private int syncSuccesses() {
		int n = 0;
		// Counts every ACTION_SYNC_SUCCESS broadcast sent so far; callers compare against a count
		// taken before their sync.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			n += Constants.ACTION_SYNC_SUCCESS.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void syncFromTheTabButtonStoresTheDataAndRefreshesTheScreens() {
		Tab tab = connectedTab(); // its login ended with a sync
		SleepInfo night = new SleepDB(app()).selectSleepByDay(today());
		// The login's sync stored 150 deep and 270 light minutes for today.
		assertEquals(150, night.getDeep_hour() * 60 + night.getDeep_minute());
		assertEquals(270, night.getLight_hour() * 60 + night.getLight_minute());
		Activity sport = Host.currentTab(tab);
		assertEquals("3500", text(sport, R.id.sport_tv_all_steps));

		// Clears the day's totals, puts 5000 walk and 1000 run steps into hour 9, and sets 200
		// deep and 280 light minutes of sleep.
		bracelet.setSteps(0, 0);
		bracelet.setHourSteps(9, 5000, 1000);
		bracelet.setSleep(200, 280);
		int toasts = ShadowToast.shownToastCount();
		int successes = syncSuccesses();
		tab.findViewById(R.id.tab_tv_sync).performClick();
		// 2000 ms lets the whole exchange, hourly history packets included, arrive.
		Host.idle(2000);

		StepInfo day = new StepDB(app()).selectStepByDay(today());
		assertEquals(5000, day.getWalk_step());
		assertEquals(1000, day.getRun_step());
		assertEquals(6000, stepsAt("10:00:00")); // the history packet of 09:00-10:00: the day's running total
		assertEquals(0, stepsAt("09:00:00"));
		// The 11:00 row repeats 6000, because each hour keeps the day's running total even when it
		// has no steps.
		assertEquals(6000, stepsAt("11:00:00"));
		assertEquals("6000", text(sport, R.id.sport_tv_all_steps));
		Activity sleep = page(tab, R.id.tab_radio_sleep);
		// 200 + 280 = 480 minutes, shown as 8 hours.
		assertEquals("8", text(sleep, R.id.sleep_tv_today_total_hours));
		// shown on the tap, and again once the 24th history packet is in
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(str(R.string.tab_text_sync_complete), ShadowToast.getTextOfLatestToast());
		// One tap, one success broadcast.
		assertEquals(successes + 1, syncSuccesses());
	}

	@Test
	public void theHourlySyncIsSilentAndASyncWithoutTheBraceletSaysSo() {
		Tab tab = connectedTab();
		bracelet.setSteps(0, 0);
		bracelet.setHourSteps(9, 7000, 0);
		int toasts = ShadowToast.shownToastCount();
		int successes = syncSuccesses();
		// Moves local time to 5 s before the hour; until then waits up to 600000 ms for a new
		// success broadcast.
		clockBeforeTheHour(5); // SyncService's poll syncs at minute 0
		assertTrue(until(() -> syncSuccesses() > successes, 600000));
		assertEquals(7000, new StepDB(app()).selectStepByDay(today()).getWalk_step());
		assertEquals(7000, stepsAt("10:00:00"));
		// No new toast is what makes the hourly sync silent.
		assertEquals(toasts, ShadowToast.shownToastCount());

		bracelet.setInRange(false);
		Host.idle(500);
		// The write count is taken before the tap, so the assertion shows that the sync sent
		// nothing to the out-of-range bracelet.
		int writes = bracelet.writeLog().size();
		tab.findViewById(R.id.tab_tv_sync).performClick();
		Host.idle(1000);
		assertEquals(str(R.string.tab_text_not_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(writes, bracelet.writeLog().size());
	}

	@Test
	public void sportAndSleepScreensShowWhatTheBraceletSent() {
		// A 4000 target against 3000 walk plus 1000 run steps gives 100% and the "equals" saying.
		sp().setTargetSteps(4000);
		bracelet.setSteps(3000, 1000);
		bracelet.setSleep(150, 270);
		bracelet.setNightBefore(300, 120);
		Tab tab = connectedTab();

		Activity sport = Host.currentTab(tab);
		assertEquals("4000", text(sport, R.id.sport_tv_all_steps));
		assertEquals("3000" + str(R.string.sport_manager_total_steps_unit), text(sport, R.id.sport_tv_walk_steps));
		// 0.33 m a walking step and 0.49 m a running step per metre of height (170 cm); kcal = kg x km x 1.036 (65 kg)
		assertEquals("1.68" + str(R.string.sport_manager_total_mileage_unit), text(sport, R.id.sport_tv_walk_mileage));
		// Walking 3000 x 0.33 x 1.70 = 1683 m shows as 1.68 and 65 x 1.683 x 1.036 = 113.33 kcal;
		// running 1000 x 0.49 x 1.70 = 833 m gives 0.83 and 56.09 kcal.
		assertEquals("113.33" + str(R.string.sport_manager_total_calorie_unit), text(sport, R.id.sport_tv_walk_calorie));
		assertEquals("0.83" + str(R.string.sport_manager_total_mileage_unit), text(sport, R.id.sport_tv_run_mileage));
		assertEquals("56.09" + str(R.string.sport_manager_total_calorie_unit), text(sport, R.id.sport_tv_run_calorie));
		assertEquals("4000", text(sport, R.id.sport_tv_target_steps));
		assertEquals("100%", text(sport, R.id.sport_tv_percent));
		assertEquals(str(R.string.sport_text_says_equals), text(sport, R.id.sport_tv_says));

		// the bracelet counts on and sends its status
		bracelet.setSteps(6000, 3000);
		// sendStatus pushes the new counts without a sync, and the page updates from it.
		bracelet.sendStatus();
		Host.idle(500);
		assertEquals("9000", text(sport, R.id.sport_tv_all_steps));
		// 9000 steps against the 4000 target is 225%.
		assertEquals("225%", text(sport, R.id.sport_tv_percent));
		assertEquals(str(R.string.sport_text_says_more), text(sport, R.id.sport_tv_says));

		Activity sleep = page(tab, R.id.tab_radio_sleep);
		String h = str(R.string.sleep_text_hours);
		String min = str(R.string.sleep_text_minutes);
		// Today 150 + 270 = 420 minutes is 7 h 0 min; the night before, 300 + 120, is also 7 h,
		// yet it rates high where today rates low.
		assertEquals("7", text(sleep, R.id.sleep_tv_today_total_hours));
		assertEquals("0", text(sleep, R.id.sleep_tv_today_total_minutes));
		assertEquals("2" + h + "30" + min, text(sleep, R.id.sleep_tv_today_deep_time));
		assertEquals("4" + h + "30" + min, text(sleep, R.id.sleep_tv_today_light_time));
		assertEquals(str(R.string.sleep_quality_low), text(sleep, R.id.sleep_tv_today_sleep_quality));
		assertEquals("7", text(sleep, R.id.sleep_tv_yesterday_total_hours));
		assertEquals("5" + h + "0" + min, text(sleep, R.id.sleep_tv_yesterday_deep_time));
		assertEquals("2" + h + "0" + min, text(sleep, R.id.sleep_tv_yesterday_light_time));
		assertEquals(str(R.string.sleep_quality_high), text(sleep, R.id.sleep_tv_yesterday_sleep_quality));
	}

	@Test
	public void lowBatteryWarnsUnlessChargingAndAClockChangeResendsTheTime() {
		connectedTab();
		int dialogs = ShadowDialog.getShownDialogs().size();
		bracelet.setBattery(1);
		bracelet.setCharging(true);
		bracelet.sendStatus();
		Host.idle(300);
		// Battery level 1 while charging raises no dialog: the count of shown dialogs is
		// unchanged.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		bracelet.setCharging(false);
		bracelet.sendStatus();
		Host.idle(300);
		// The same level without charging raises the low-battery dialog.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals(str(R.string.alarm_text_low_battery_message),
				((TextView) warning.findViewById(R.id.alarm_tv_message)).getText().toString());
		warning.findViewById(R.id.alarm_btn_stop_alarm).performClick();
		assertFalse(warning.isShowing());

		int times = timeWrites();
		// ACTION_TIME_CHANGED makes the app write the time once more, seen as one more log entry
		// starting with "2:".
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		Host.idle(300);
		assertEquals(times + 1, timeWrites());
	}

	private int timeWrites() {
		int n = 0;
		for (String write : bracelet.writeLog()) {
			n += write.startsWith("2:") ? 1 : 0;
		}
		return n;
	}
}
