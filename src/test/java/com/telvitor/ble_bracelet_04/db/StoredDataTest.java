/*
 * Exercises StepDB, SleepDB, TimeStepDB and ClockDB directly on the Robolectric application
 * context, with no screens. The tests cover how a second insert for the same day or hour replaces
 * or adds to the first, and which rows the day, week and month selects return. They also check the
 * daily cap on sleep minutes and how alarms are padded to four.
 */
package com.telvitor.ble_bracelet_04.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvitor.ble_bracelet_04.info.ClockInfo;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.info.TimeStepInfo;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the sport and sleep jobs rest on, through the db classes on DBHelper's schema. */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		new SharedPreferenceUtil(context).setPhoneNumber("13800138000");
	}

	@Test
	public void stepsOfADayAreOverwrittenAndSelectedByWeekAndMonth() {
		StepDB db = new StepDB(context);
		db.insertSteps("2016-02-10", 1000, 200);
		// A second insert for a day replaces the first instead of adding to it.
		db.insertSteps("2016-02-10", 1500, 300);
		StepInfo day = db.selectStepByDay("2016-02-10");
		assertEquals(1500, day.getWalk_step());
		assertEquals(300, day.getRun_step());

		db.insertSteps("2016-02-03", 10, 0);
		db.insertSteps("2016-02-04", 20, 0);
		db.insertSteps("2016-03-01", 30, 0);
		// The week is the seven days ending on the given date, 02-04 to 02-10, so 02-03 falls out
		// and the older day comes first.
		List<StepInfo> week = db.selectStepByWeek("2016-02-10");
		assertEquals(2, week.size());
		assertEquals("2016-02-04", week.get(0).getDate());
		// The month of 2016-02-29 holds 02-03, 02-04 and 02-10, but not 03-01.
		assertEquals(3, db.selectStepByMonth("2016-02-29").size());
		db.close();
	}

	@Test
	public void sleepMinutesAddUpForADayAndAreCappedAtADay() {
		SleepDB db = new SleepDB(context);
		db.insertSleep("2016-02-10", 100, 200, 0);
		// Unlike steps, sleep inserts for one day add up: deep 100 + 35 = 135 = 2 h 15, total 300
		// + 45 = 345 = 5 h 45.
		db.insertSleep("2016-02-10", 35, 10, 0);
		SleepInfo day = db.selectSleepByDay("2016-02-10");
		assertEquals(2, day.getDeep_hour());
		assertEquals(15, day.getDeep_minute());
		assertEquals(5, day.getTotal_hour());
		assertEquals(45, day.getTotal_minute());

		// Another 1200 minutes would make 1545, past a day's 1440; the total still reads 5 h, so
		// that insert is not added.
		db.insertSleep("2016-02-10", 1000, 200, 0);
		assertEquals(5, db.selectSleepByDay("2016-02-10").getTotal_hour());
		// 1500 minutes in one insert are over a day as well, and the week ending 02-11 still lists
		// only 02-10.
		db.insertSleep("2016-02-11", 1000, 500, 0);
		assertEquals(1, db.selectSleepByWeek("2016-02-11").size());
		db.close();
	}

	@Test
	public void timeStepsAreKeptOnePerHour() {
		TimeStepDB db = new TimeStepDB(context);
		db.insertTimeStep("2016-02-10 08:00:00", 100);
		db.insertTimeStep("2016-02-10 09:00:00", 250);
		// The later 300 replaces 250 for the same hour, and the other day's row is left out; rows
		// come in time order.
		db.insertTimeStep("2016-02-10 09:00:00", 300);
		db.insertTimeStep("2016-02-11 09:00:00", 999);
		List<TimeStepInfo> hours = db.selectTimeStepByDay("2016-02-10");
		assertEquals(2, hours.size());
		assertEquals(300, hours.get(1).getStep());
		db.close();
	}

	@Test
	public void clocksArePaddedToFourInTheirPlaces() {
		ClockDB db = new ClockDB(context);
		// Stores alarm 3 switched on (1) at 07:30.
		db.insertClock(3, 1, 7, 30, 1, 1, 1, 1, 1, 0, 0, "");
		List<ClockInfo> clocks = db.selectAllClock();
		// selectAllClock fills in the alarms that are not stored, so four come back, with alarm 3
		// at index 2 and the others at switch value 2.
		assertEquals(4, clocks.size());
		assertEquals(3, clocks.get(2).getId());
		assertEquals(1, clocks.get(2).getClock_switch());
		assertEquals(7, clocks.get(2).getHour());
		assertEquals(2, clocks.get(0).getClock_switch());
		db.close();
	}
}
