/*
 * Reaches the Manager tab as a user would and checks its sport and sleep charts, totals and dates,
 * plus the downloads and uploads between the local db and an AppServer running on this machine.
 * setUp fixes the clock, starts the server, registers an account through HttpUtils with the code
 * the server issued, and fills preferences so the launcher goes through login to Tab. Charts are
 * judged by drawing them into a 960 x 480 bitmap and measuring runs of one colour, so bar heights
 * are compared as ratios of the values, not in pixels. Network results come from worker threads,
 * so waitUntil idles the main looper while it polls a condition.
 */
package com.telvitor.ble_bracelet_04.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.JsonUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AppServer;
import standin.Bracelet;
import standin.ShadowPhoneBluetoothAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Manager tab's sport and sleep charts, reached as the program reaches them: the first-run
 * flag and a registered account in preferences, the launcher, Splash's login, Tab, the manager
 * radio button. The app's classes are instrumented so that the phone's clock reads Wednesday
 * 2016-02-17 15:20 (its week runs Sunday 02-14 to Saturday 02-20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.telvitor.ble_bracelet_04")
public class ManagerChartsTest {

	private static final int ORANGE = 0xFFFF8C00; // R.color.bar_color: walk steps, light sleep

	private AppServer server;
	private Context context;
	private SharedPreferenceUtil sp;

	@Before
	public void setUp() throws Exception {
		SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2016-02-17 15:20").getTime());
		server = AppServer.start();
		Bracelet.reset();
		context = RuntimeEnvironment.getApplication();
		String phone = "13800138000";
		HttpUtils.postGetIdentifyCodeMessage(phone, "1");
		// Registration needs the identify code the server issued for this phone, read back with
		// lastCode.
		HttpUtils.postRegisterMessage("Ann", phone, server.lastCode(phone), "secret", "1", "170", "60", "1990-01-01");
		sp = new SharedPreferenceUtil(context);
		// The first-run flag plus the stored phone and password let the launcher get through
		// Splash's login on its own.
		sp.setFirst(1);
		sp.setPhoneNumber(phone);
		sp.setPassword("secret");
	}

	@After
	public void tearDown() {
		Host.closeAll();
		server.stop();
	}

	@Test
	public void sportChartsByHourDayWeekAndMonthWithTotals() throws Exception {
		StepDB steps = new StepDB(context);
		steps.insertSteps("2016-02-01", 800, 0);
		steps.insertSteps("2016-02-14", 1000, 800);
		steps.insertSteps("2016-02-16", 3000, 0);
		steps.close();
		// Today on the bound bracelet, hour by hour (an hour's record is stamped with its end):
		// 09:00 120, 10:00 300, 12:00 180, 15:00 500; walk 500 and run 600 in all.
		Bracelet bracelet = Bracelet.get();
		bracelet.setSteps(0, 0);
		bracelet.setHourSteps(8, 120, 0);
		bracelet.setHourSteps(9, 200, 100);
		bracelet.setHourSteps(11, 0, 180);
		bracelet.setHourSteps(14, 180, 320);
		// The app is bound to the bracelet's address and the bracelet to the phone's address
		// without colons, so the login during openTab reaches this bracelet.
		sp.setBoundMac(bracelet.address);
		bracelet.setBoundMac(ShadowPhoneBluetoothAdapter.PHONE_ADDRESS.replace(":", ""));
		Activity tab = openTab();
		// Runs the looper in 100 ms steps, up to 300000 ms, until the write log holds the entry
		// "14:01", then 1000 ms more.
		for (int t = 0; t < 300000 && !bracelet.writeLog().contains("14:01"); t += 100) {
			Host.idle(100); // the bracelet's login, then the sync that follows it
		}
		Host.idle(1000);
		Activity manager = manager(tab);

		// Today: the 8-hour window opens on the first hour with steps (09:00).
		assertSport(manager, "2016-02-17", "500", "600");
		List<int[]> bars = bars(manager, R.id.sport_manager_lay_table, ORANGE);
		assertHeights(bars, 120, 300, 180, 500);
		// 10:00 to 12:00 is two hours, so that gap should be twice the 09:00 to 10:00 gap, within
		// 3 pixels; bars sit at their hour, not side by side.
		assertEquals(2 * (bars.get(1)[0] - bars.get(0)[0]), bars.get(2)[0] - bars.get(1)[0], 3);
		// Paging right from today does not move into the future: the date and totals stay the
		// same.
		click(manager, R.id.sport_manager_ibtn_right);
		assertSport(manager, "2016-02-17", "500", "600");

		// A past day: a walk bar; the run bar of a day without running is not drawn.
		click(manager, R.id.sport_manager_ibtn_left);
		assertSport(manager, "2016-02-16", "3000", "0");
		// One walk bar for 3000 and no run bar for 0.
		assertEquals(1, bars(manager, R.id.sport_manager_lay_table, ORANGE).size());
		assertEquals(0, bars(manager, R.id.sport_manager_lay_table, Color.BLUE).size());

		// The week Sunday 02-14 to Saturday 02-20: walk on Sunday, Tuesday, Wednesday; run on Sunday, Wednesday.
		click(manager, R.id.sport_manager_week);
		// Walk 1000 + 3000 + 500 = 4500 and run 800 + 600 = 1400; the date line keeps the day
		// shown before, 02-16.
		assertSport(manager, "2016-02-16", "4500", "1400");
		bars = bars(manager, R.id.sport_manager_lay_table, ORANGE);
		assertHeights(bars, 1000, 3000, 500);
		// Sunday to Tuesday is two days and Tuesday to Wednesday is one, so the first gap is twice
		// the second.
		assertEquals(2 * (bars.get(2)[0] - bars.get(1)[0]), bars.get(1)[0] - bars.get(0)[0], 3);
		assertHeights(bars(manager, R.id.sport_manager_lay_table, Color.BLUE), 800, 600);
		click(manager, R.id.sport_manager_ibtn_right);
		assertSport(manager, "2016-02-16", "4500", "1400");

		// The month: totals of all its days; the chart opens on its first week.
		click(manager, R.id.sport_manager_month);
		// Adds 02-01's 800 walk steps, giving 5300.
		assertSport(manager, "2016-02-16", "5300", "1400");
		// Only 02-01 falls in the month's first week, so there is a single walk bar.
		assertEquals(1, bars(manager, R.id.sport_manager_lay_table, ORANGE).size());
		click(manager, R.id.sport_manager_ibtn_right);
		assertSport(manager, "2016-02-16", "5300", "1400");
	}

	@Test
	public void sleepChartsByDayWeekAndMonthInHoursWithTotals() throws Exception {
		SleepDB sleep = new SleepDB(context);
		sleep.insertSleep("2016-02-02", 30, 300, 0);
		sleep.insertSleep("2016-02-14", 100, 420, 0);
		sleep.insertSleep("2016-02-16", 95, 310, 0);
		sleep.close();
		Activity manager = manager(openTab());
		click(manager, R.id.manager_radio_sleep);

		// Today has no sleep yet: no bars, zero totals.
		assertSleep(manager, "2016-02-17", "0 0", "0 0", "0 0");
		assertEquals(0, bars(manager, R.id.sleep_manager_lay_table, ORANGE).size());
		assertEquals(0, bars(manager, R.id.sleep_manager_lay_table, Color.BLUE).size());
		click(manager, R.id.sleep_manager_ibtn_right);
		assertSleep(manager, "2016-02-17", "0 0", "0 0", "0 0");

		// Yesterday: light 5.2 h and deep 1.6 h.
		click(manager, R.id.sleep_manager_ibtn_left);
		// 95 deep and 310 light minutes make 405 = 6 h 45, 1 h 35 and 5 h 10; the bars stand as
		// 310/60 = 5.2 to 95/60 = 1.6.
		assertSleep(manager, "2016-02-16", "6 45", "1 35", "5 10");
		int light = bars(manager, R.id.sleep_manager_lay_table, ORANGE).get(0)[1];
		int deep = bars(manager, R.id.sleep_manager_lay_table, Color.BLUE).get(0)[1];
		assertEquals(5.2 / 1.6, light / (double) deep, 0.1);

		click(manager, R.id.sleep_manager_week);
		// Adds 02-14's 100 and 420: deep 195 = 3 h 15, light 730 = 12 h 10, total 15 h 25; the
		// bars are 7.0 and 5.2 light, 1.7 and 1.6 deep.
		assertSleep(manager, "2016-02-16", "15 25", "3 15", "12 10");
		assertHeights(bars(manager, R.id.sleep_manager_lay_table, ORANGE), 7.0, 5.2);
		assertHeights(bars(manager, R.id.sleep_manager_lay_table, Color.BLUE), 1.7, 1.6);

		click(manager, R.id.sleep_manager_month);
		// Adds 02-02's 30 and 300: deep 225 = 3 h 45, light 1030 = 17 h 10, total 20 h 55.
		assertSleep(manager, "2016-02-16", "20 55", "3 45", "17 10");
		assertEquals(1, bars(manager, R.id.sleep_manager_lay_table, ORANGE).size());
		click(manager, R.id.sleep_manager_ibtn_right);
		// Paging right in month view keeps the date at 02-16.
		assertEquals("2016-02-16", text(manager, R.id.sleep_manager_tv_date));
	}

	@Test
	public void pagingIntoAnotherMonthDownloadsItsPastDays() throws Exception {
		StepDB steps = new StepDB(context);
		steps.insertSteps("2016-02-17", 500, 0);
		steps.close();
		Activity tab = openTab();
		// Days that the account's other phone uploaded; the server's today is not taken over.
		serverHolds(Constants.HTTP_URL_POST_SPORT, "2016-02-10", "step_walk", "2500");
		serverHolds(Constants.HTTP_URL_POST_SPORT, "2016-02-17", "step_walk", "7777");
		serverHolds(Constants.HTTP_URL_POST_SPORT, "2016-01-20", "step_walk", "4000");
		serverHolds(Constants.HTTP_URL_POST_SLEEP, "2016-01-20", "deep_sleep", "90", "light_sleep", "300");
		Activity manager = manager(tab);

		click(manager, R.id.sport_manager_month);
		// The month total is the local 500 plus the downloaded 2500; the server's 7777 for today
		// is not taken.
		waitFor(manager, R.id.sport_manager_tv_total_walk_steps, "3000");
		click(manager, R.id.sport_manager_ibtn_left);
		// Paging left in month view moves back one month from 02-17 to 01-17 and downloads
		// January.
		assertEquals("2016-01-17", text(manager, R.id.sport_manager_tv_date));
		waitFor(manager, R.id.sport_manager_tv_total_walk_steps, "4000");

		click(manager, R.id.manager_radio_sleep);
		click(manager, R.id.sleep_manager_month);
		click(manager, R.id.sleep_manager_ibtn_left);
		waitFor(manager, R.id.sleep_manager_tv_total_sleep_hours, "6");
		// January's 90 + 300 minutes make 6 h 30, 1 h 30 and 5 h 0.
		assertSleep(manager, "2016-01-17", "6 30", "1 30", "5 0");

		// Downloaded days count as uploaded; today's local row stays as the bracelet gave it.
		StepDB db = new StepDB(context);
		assertEquals(500, db.selectStepByDay("2016-02-17").getWalk_step());
		// selectStepByNotUpload lists the days before the given date that are not yet uploaded;
		// the downloaded 02-10 is not among them.
		assertEquals(0, db.selectStepByNotUpload("2016-02-17").size());
		db.close();
	}

	@Test
	public void downloadErrorsShowTheirToastsAndTheLocalDays() throws Exception {
		Activity manager = manager(openTab());
		// The server holds nothing for February, so opening the chart already brings this toast.
		waitForToast(R.string.http_error_no_data_by_this_month);

		StepDB steps = new StepDB(context);
		steps.insertSteps("2016-01-05", 1234, 0);
		steps.close();
		// The server stops answering; the phone still sends to its address.
		int port = server.getPort();
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		click(manager, R.id.sport_manager_month);
		click(manager, R.id.sport_manager_ibtn_left);
		waitForToast(R.string.http_time_out);
		// The local 1234 for 2016-01-05 is still shown after the failed download.
		waitFor(manager, R.id.sport_manager_tv_total_walk_steps, "1234");

		// Reset so that the next wait sees only the sleep page's own toast.
		ShadowToast.reset();
		click(manager, R.id.manager_radio_sleep);
		waitForToast(R.string.http_time_out);
	}

	@Test
	public void downloadsThatEndAfterTheScreenIsLeftAreDropped() throws Exception {
		Activity manager = manager(openTab());
		waitForToast(R.string.http_error_no_data_by_this_month);
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")); // takes calls, answers none
		// accept gives up after 5 s instead of blocking the test forever.
		slow.setSoTimeout(5000);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(slow.getLocalPort()));
		click(manager, R.id.sport_manager_month);
		click(manager, R.id.sport_manager_ibtn_left);
		click(manager, R.id.manager_radio_sleep);
		// Two connections are taken and held open unanswered: the January sport download and the
		// sleep page's download.
		Socket sport = slow.accept();
		Socket sleep = slow.accept();
		int toasts = ShadowToast.shownToastCount();

		Host.closeAll(); // the user leaves
		// The sockets are closed only after the screens are gone, so both downloads fail late; the
		// loop then runs the main looper for about a second so any result they post gets handled.
		sport.close();
		sleep.close();
		slow.close();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Neither failed download showed a toast after the screens were left.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void tabStartUploadsThePastDaysNotYetUploaded() throws Exception {
		StepDB steps = new StepDB(context);
		steps.insertSteps("2016-02-10", 2000, 300);
		steps.insertSteps("2016-02-17", 500, 0);
		steps.close();
		SleepDB sleep = new SleepDB(context);
		sleep.insertSleep("2016-02-10", 80, 200, 1);
		sleep.close();
		// Opening Tab starts the upload of the past days.
		openTab();

		final StepDB stepDb = new StepDB(context);
		final SleepDB sleepDb = new SleepDB(context);
		// Waits until only today's step row is left unsent and no sleep row is.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return stepDb.selectStepByNotUpload("2016-02-18").size() == 1
						&& sleepDb.selectSleepByNotUpload("2016-02-18").isEmpty();
			}
		});
		// Today is not sent while it is still being counted.
		assertEquals(1, stepDb.selectStepByNotUpload("2016-02-18").size());
		assertEquals("2016-02-17", stepDb.selectStepByNotUpload("2016-02-18").get(0).getDate());
		assertEquals(0, sleepDb.selectSleepByNotUpload("2016-02-18").size());
		stepDb.close();
		sleepDb.close();

		// The same sign as serverHolds uses: the md5 of HTTP_SIGN_HEAD and the account's sign key.
		String sign = HttpUtils.md5(Constants.HTTP_SIGN_HEAD + sp.getSignKey());
		List<StepInfo> stepDays = JsonUtil.parseSportMessage(JsonUtil.parseHttpCallBack(
				HttpUtils.postGetSportMessage(sp.getUserId(), sign, "201602")).getData());
		// Reading February back from the server shows the uploaded 02-10 with its walk and run
		// steps, and no 02-17.
		assertEquals(1, stepDays.size());
		assertEquals("2016-02-10", stepDays.get(0).getDate());
		assertEquals(2000, stepDays.get(0).getWalk_step());
		assertEquals(300, stepDays.get(0).getRun_step());
		List<SleepInfo> sleepDays = JsonUtil.parseSleepMessage(JsonUtil.parseHttpCallBack(
				HttpUtils.postGetSleepMessage(sp.getUserId(), sign, "201602")).getData());
		assertEquals(1, sleepDays.size());
		assertEquals(80, sleepDays.get(0).getDeep_minute());
		assertEquals(200, sleepDays.get(0).getLight_minute());
	}

	/** Launcher, first-run screen, Splash's login, then Tab. */
	private Activity openTab() {
		// Two Host.next steps, each allowed 5000, go from the launcher through Splash's login to
		// Tab.
		Activity tab = Host.next(Host.next(Host.launcher(), 5000), 5000);
		assertTrue(tab instanceof TabActivity);
		return tab;
	}

	private Activity manager(Activity tab) {
		tab.findViewById(R.id.tab_radio_manager).performClick();
		Activity manager = Host.currentTab((TabActivity) tab);
		// Idling after the click lets the manager screen finish its first load before it is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	/** A day stored on the server for this account, as another phone would have uploaded it. */
	private void serverHolds(String call, String date, String... values) {
		// Every field is sent as 0 first, then the key and value pairs given overwrite some of
		// them; values must come in pairs.
		Map<String, String> p = new HashMap<String, String>();
		p.put("product_key", Constants.HTTP_PRODUCT_KEY);
		p.put("user_id", sp.getUserId());
		p.put("sign", HttpUtils.md5(Constants.HTTP_SIGN_HEAD + sp.getSignKey()));
		p.put("date", date);
		String[] zeros = {"step_walk", "mileage_walk", "calorie_walk", "step_run", "mileage_run", "calorie_run",
				"deep_sleep", "light_sleep", "quality"};
		for (String key : zeros) {
			p.put(key, "0");
		}
		for (int i = 0; i < values.length; i += 2) {
			p.put(values[i], values[i + 1]);
		}
		// Status 0 in the reply means the server took the day.
		assertTrue(HttpUtils.submitPostData(Constants.HTTP_URL_MAIN + call, p, "utf-8").contains("\"status\":0"));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idles the main looper so the click's work has shown before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void assertSport(Activity screen, String date, String walk, String run) {
		assertEquals(date, text(screen, R.id.sport_manager_tv_date));
		assertEquals(walk, text(screen, R.id.sport_manager_tv_total_walk_steps));
		assertEquals(run, text(screen, R.id.sport_manager_tv_total_run_steps));
	}

	/** Each of total, deep and light as "hours minutes". */
	private static void assertSleep(Activity screen, String date, String total, String deep, String light) {
		assertEquals(date, text(screen, R.id.sleep_manager_tv_date));
		assertEquals(total, text(screen, R.id.sleep_manager_tv_total_sleep_hours) + " " + text(screen, R.id.sleep_manager_tv_total_sleep_minutes));
		assertEquals(deep, text(screen, R.id.sleep_manager_tv_total_deep_hours) + " " + text(screen, R.id.sleep_manager_tv_total_deep_minutes));
		assertEquals(light, text(screen, R.id.sleep_manager_tv_total_light_hours) + " " + text(screen, R.id.sleep_manager_tv_total_light_minutes));
	}

	/** Lets the main looper take the worker threads' posts (without moving the clock) until the condition holds, or 5 s. */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 10 ms come to about 5 s of real time, while the Robolectric clock does not
		// move.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void waitFor(final Activity screen, final int id, final String expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(screen, id));
			}
		});
		// Asserted after the wait, so a timeout fails showing the expected and the actual text.
		assertEquals(expected, text(screen, id));
	}

	private void waitForToast(int resId) throws Exception {
		final String expected = context.getString(resId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The chart in the layout as the user sees it, drawn 960 x 480: the bars of one colour, left to
	 * right, each as {centre x, height} in pixels. Text and the legend's square are too short to count.
	 */
	private static List<int[]> bars(Activity screen, int layoutId, int color) {
		// The chart is the layout's first child; it is measured and laid out at a fixed size so
		// pixel runs are the same from run to run.
		View chart = ((ViewGroup) screen.findViewById(layoutId)).getChildAt(0);
		int w = 960, h = 480;
		chart.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		List<int[]> bars = new ArrayList<int[]>();
		int start = -1, height = 0;
		// x runs one past the last column, where longest stays 0, so a bar touching the right edge
		// is still closed and added.
		for (int x = 0; x <= w; x++) {
			int longest = 0;
			for (int y = 0, run = 0; x < w && y < h; y++) {
				// Tracks the column's longest unbroken vertical run of exactly this colour; any
				// other pixel resets the run.
				run = pixels[y * w + x] == color ? run + 1 : 0;
				longest = Math.max(longest, run);
			}
			// 25 pixels or more marks a bar column; text and the legend's square in the same
			// colour are shorter.
			if (longest >= 25) {
				start = start < 0 ? x : start;
				height = Math.max(height, longest);
			} else if (start >= 0) {
				// A bar spans columns start to x - 1: columns 100 to 139 give centre 119, with the
				// tallest run as its height.
				bars.add(new int[]{(start + x - 1) / 2, height});
				start = -1;
				height = 0;
			}
		}
		return bars;
	}

	/** The bars' heights stand to each other as the values do (to a pixel or two of the tallest). */
	private static void assertHeights(List<int[]> bars, double... values) {
		assertEquals(values.length, bars.size());
		double value = 0, height = 0;
		for (int i = 0; i < values.length; i++) {
			// Values and heights are each scaled by their own maximum: 120, 300, 180 and 500
			// become 0.24, 0.6, 0.36 and 1.0, and each bar must match within 0.01.
			value = Math.max(value, values[i]);
			height = Math.max(height, bars.get(i)[1]);
		}
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i] / value, bars.get(i)[1] / height, 0.01);
		}
	}
}
