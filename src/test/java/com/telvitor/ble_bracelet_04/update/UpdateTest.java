/*
 * Robolectric tests that run the app from its launcher through the splash screen to Tab against a
 * local AppServer and a Bracelet. They cover the Settings tab's app-version check, the firmware
 * revision and advertised version it shows, the firmware Downloader, and firmware programming
 * through OadActivity, started either from Settings or by Tab itself. startApp first registers a
 * user on the server and stores the login, and optionally the binding, in SharedPreferenceUtil, so
 * the app starts logged in. until polls a condition while letting the app idle, so the tests wait
 * on the app's real-time timers. CameraTest reuses startApp and until. serverGone makes later HTTP
 * requests fail by stopping the server and routing traffic through its freed port.
 */
package com.telvitor.ble_bracelet_04.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.oad.Downloader;
import com.telvitor.ble_bracelet_04.oad.OadActivity;
import com.telvitor.ble_bracelet_04.util.HttpUtils;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.AppServer;
import standin.Bracelet;
import standin.ShadowPhoneBluetoothAdapter;

/** App update, the bracelet's firmware revision and firmware update (OAD), from the start of the program. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Firmware is published under this product name, and the download URL built from it in
	 * aFirmwareFileThatCannotBeWrittenIsNoDownload must match.
	 */
	private static final String PRODUCT = "A2_OLED_BRACELET";
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		Bracelet.reset();
		server = AppServer.start();
	}

	@After
	public void tearDown() {
		Host.closeAll();
		server.stop();
	}

	@Test
	public void appVersionOffersTheDownloadOfANewerApp() {
		Activity settings = settings(startApp(server, false));
		// Version 2 is offered as an update, while version 1 in the next test gives no update.
		server.publishApp(settings.getPackageName(), 2, "http://downloads.example/bracelet-2.apk");

		settings.findViewById(R.id.setting_lay_app_version).performClick();
		// Waits up to 5000 ms, since the version check runs over HTTP.
		until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);

		// The positive button hands the published URL to an ACTION_VIEW intent; the shadow records
		// it instead of starting a browser.
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://downloads.example/bracelet-2.apk", view.getDataString());
	}

	@Test
	public void appVersionSaysWhenThereIsNoUpdateOrNoServer() {
		Activity settings = settings(startApp(server, false));
		server.publishApp(settings.getPackageName(), 1, "http://downloads.example/bracelet-1.apk");
		settings.findViewById(R.id.setting_lay_app_version).performClick();
		until("no update", () -> toast(settings, R.string.setting_text_update_no_update), 5000);

		serverGone();
		settings.findViewById(R.id.setting_lay_app_version).performClick();
		until("server unreachable", () -> toast(settings, R.string.http_time_out), 5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsShowTheFirmwareRevisionAndTheAdvertisedVersion() {
		// The bracelet reports version byte 0x14, and the test expects revision "1.400" in one
		// field and "V1.4" in the other.
		Bracelet.get().setVersion(0x14);
		Activity settings = settings(startApp(server, true));
		until("firmware revision", () -> "1.400".equals(text(settings, R.id.setting_tv_firmware_revision)), 10000);
		assertEquals("V1.4", text(settings, R.id.setting_tv_bracelet_version_value));
	}

	@Test
	public void aVersionByteWithALetterDigitIsReadDigitByDigit() {
		// 0x1A has hex digits 1 and A. Read digit by digit as 1 and 10, it becomes 1 + 10/10, so
		// the expected text is V2.0 rather than V1.A.
		Bracelet.get().setVersion(0x1A);
		Activity settings = settings(startApp(server, true));
		until("advertised version", () -> "V2.0".equals(text(settings, R.id.setting_tv_bracelet_version_value)), 10000);
	}

	@Test
	public void aFirmwareFileThatCannotBeWrittenIsNoDownload() throws Exception {
		server.publishFirmware(PRODUCT, "1.300", 0x13);
		String url = "http://api.firmware-server.example/firmware/" + PRODUCT + "-1.300.bin";
		Downloader downloader = new Downloader();
		// download returns the saved file's path. The published image is 32 * 16 = 512 bytes,
		// which the OAD test later receives as 32 blocks of 16 bytes.
		File file = new File(downloader.download(url, RuntimeEnvironment.getApplication()));
		assertEquals(32 * 16, file.length());
		File folder = file.getParentFile();
		// Removes the file and then its now-empty folder, so the downloader has to create the
		// folder again on the next call.
		assertTrue(file.delete() && folder.delete());
		// A plain file now takes the folder's name, so the folder cannot be created and download
		// must return null instead of a path.
		assertTrue(folder.createNewFile()); // the storage takes no folder there
		try {
			assertNull(downloader.download(url, RuntimeEnvironment.getApplication()));
		} finally {
			// Removes the blocking file even when an assertion fails, so later downloads can
			// create the folder.
			folder.delete();
		}
	}

	@Test
	public void braceletVersionUpdatesTheFirmwareFromTheServer() {
		server.publishFirmware(PRODUCT, "1.300", 0x13);
		Activity settings = settings(startApp(server, true));
		// The Bracelet reports 1.200 before the update, older than the published 1.300, so the
		// press below leads to programming.
		until("firmware revision", () -> "1.200".equals(text(settings, R.id.setting_tv_firmware_revision)), 10000);

		settings.findViewById(R.id.setting_lay_bracelet_version).performClick();
		Activity oad = Host.next(settings, 5000);
		assertTrue(oad instanceof OadActivity);
		// the bracelet restarts in OAD mode while a "switching" dialog shows
		until("bracelet back in OAD mode", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& oad.getString(R.string.oad_connected).equals(text(oad, R.id.txt_connection_state)), 10000);
		assertTrue(Bracelet.get().isOadMode());
		program(oad);

		// 512 bytes in 16-byte blocks gives 32 blocks, and the bracelet ends on version 0x13.
		assertEquals(32, Bracelet.get().getReceivedBlocks());
		assertEquals(0x13, Bracelet.get().getVersion());
		// Settings shows the new revision only after the bracelet has restarted and reported it.
		until("new revision shown", () -> "1.300".equals(text(settings, R.id.setting_tv_firmware_revision)), 10000);
	}

	@Test
	public void braceletVersionSaysWhenTheServerFailsOrTheBraceletIsAway() throws Exception {
		// The bracelet is out of range, so the app never connects to it in this test.
		Bracelet.get().setInRange(false);
		Activity settings = settings(startApp(server, true));
		serverGone();
		settings.findViewById(R.id.setting_lay_bracelet_version).performClick();
		// With the server gone, the press fails at the network step with http_internet_error.
		until("network error", () -> toast(settings, R.string.http_internet_error), 5000);

		server = AppServer.start();
		server.publishFirmware(PRODUCT, "1.300", 0x13);
		settings.findViewById(R.id.setting_lay_bracelet_version).performClick();
		until("not connected", () -> toast(settings, R.string.oad_toast_unconnected), 5000);
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void tabProgramsTheBundledImageIntoABraceletFoundInOadMode() throws Exception {
		Bracelet.get().enterOadMode(); // e.g. an update that was cut off
		Tab tab = startApp(server, true);
		// Tab notices the OAD-mode bracelet only after connecting, and then opens OadActivity on
		// its own.
		until("connected", () -> Bracelet.get().isConnected(), 10000);
		Activity oad = Host.next(tab, 1000);
		assertTrue(oad instanceof OadActivity);
		program(oad);

		// The image sent must be byte-for-byte the asset bundled with the app, and the bracelet
		// then reports 0x19.
		byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/CMSH-SR-01-20160216-V1.9.4.bin"));
		assertArrayEquals(asset, Bracelet.get().getLastImage());
		assertEquals(0x19, Bracelet.get().getVersion());
	}

	// presses Start and waits until the screen closes after the last block
	private static void program(Activity oad) {
		Host.idle(500);
		oad.findViewById(R.id.oad_btn_start).performClick();
		// The button label changes as soon as programming starts, before any block is sent.
		assertEquals(oad.getString(R.string.oad_programing), text(oad, R.id.oad_btn_start));
		// The screen finishes itself after the last block; up to 20000 ms is allowed for this.
		until("programmed", () -> oad.isFinishing(), 20000);
		assertTrue(Host.describe(oad).contains("[100%]"));
		assertEquals(oad.getString(R.string.oad_programing_finished), text(oad, R.id.oad_btn_start));
	}

	// the server is gone from its address: the phone's requests find nothing there
	private void serverGone() {
		int port = server.getPort();
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	private static boolean toast(Activity activity, int id) {
		return activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A user who registered on the server and logged in before (stored as LoginActivity stores it),
	 * bound or not to the bracelet (stored as ScanActivity stores it); the program from its launcher up to Tab.
	 */
	static Tab startApp(AppServer server, boolean bound) {
		String phone = "13812345678";
		String password = "secret1";
		// Requests a verification code, which the server records. lastCode then supplies it to the
		// registration, so the stored phone and password are a real account on this server.
		HttpUtils.postGetIdentifyCodeMessage(phone, "1");
		HttpUtils.postRegisterMessage("Li", phone, server.lastCode(phone), password, "1", "170", "65", "1990-05-01");
		SharedPreferenceUtil sp = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
		sp.setFirst(1);
		sp.setPhoneNumber(phone);
		sp.setPassword(password);
		if (bound) {
			// Both sides are bound: the app stores the Bracelet's address, and the Bracelet stores
			// the phone adapter's address with its colons removed.
			sp.setBoundMac(Bracelet.get().address);
			Bracelet.get().setBoundMac(ShadowPhoneBluetoothAdapter.PHONE_ADDRESS.replace(":", ""));
		}
		// The launcher starts the splash screen within 1000 ms, and the splash screen starts Tab
		// within 5000 ms.
		Activity splash = Host.next(Host.launcher(), 1000);
		return (Tab) Host.next(splash, 5000);
	}

	/** The Settings tab, chosen with its radio button. */
	static Activity settings(Tab tab) {
		tab.findViewById(R.id.tab_radio_setting).performClick();
		// The radio button switches the tab content, and Host.currentTab returns the activity now
		// shown inside Tab.
		return Host.currentTab(tab);
	}

	/** Lets the app run until the condition holds, for at most ms of real time (the app's timers run in real time). */
	static void until(String what, BooleanSupplier condition, long ms) {
		// The deadline is on the wall clock. The condition is checked before any idling, so a
		// condition that already holds returns at once. Each miss idles the app 50 ms, so a 5000
		// ms limit allows about 100 rounds before fail.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Host.idle(50);
		}
	}
}
