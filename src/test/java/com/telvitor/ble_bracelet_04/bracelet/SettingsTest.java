/*
 * Drives the Settings page of a connected Tab through its sub-screens and checks, for each
 * setting, what is stored in preferences, what the page shows and what the bracelet receives. Each
 * test starts from a reset bracelet and ends with Host.closeAll. Most tests reach the page through
 * settings(), which opens the setting radio of connectedTab. Sub-screens are opened with open, and
 * finished ones hand their result back through returnResult. Host.idle lets posted work and
 * bracelet writes run before the received values are read with written.
 */
package com.telvitor.ble_bracelet_04.bracelet;

import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.app;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.connectedTab;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.open;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.page;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.sp;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.str;
import static com.telvitor.ble_bracelet_04.bracelet.ConnectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.ui.DefaultBraceletUIActivity;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Bracelet;

/** The bracelet's settings from the Settings page: find and anti-lost, reminders, alarms, sleep time, default screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reset in setUp for each test; its written values and finding or range flags are what the
	 * assertions read.
	 */
	Bracelet bracelet;
	MediaPlayer player; // the last sound the app made

	@Before
	public void setUp() {
		bracelet = Bracelet.reset();
		Tab.isInCameraActivity = false; // shared: only CameraActivity's back clears it
		// the phone can play the app's alarm tone
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Each MediaPlayer the app creates replaces player, so the alarm checks of isPlaying look
		// at the most recently created one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	@After
	public void tearDown() {
		// After Host.closeAll the settings page holds no receivers, as
		// closedSettingsNoLongerReceive checks, so none carries into the next test.
		Host.closeAll();
	}

	private Activity settings() {
		// Goes through connectedTab, so the bracelet has already logged in and synced when the
		// page opens.
		return page(connectedTab(), R.id.tab_radio_setting);
	}

	private static String message(Dialog dialog) {
		// The find-phone, lost and low-battery alarms all put their text in alarm_tv_message, so
		// one reader serves them all.
		return ((TextView) dialog.findViewById(R.id.alarm_tv_message)).getText().toString();
	}

	/** The screen finished with a result: the host hands it to the screen that asked for it. */
	private static void returnResult(Activity finished, Activity caller) {
		// Robolectric does not deliver a finished screen's result on its own, so this checks that
		// the screen finished and then feeds its intent, result code and result data to the caller
		// with receiveResult.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	@Test
	public void aNewStepTargetIsSentInTheProfileLayoutOfTheConnectedMessages() {
		Activity target = open(open(settings(), R.id.setting_lay_personal), R.id.personal_lay_target);
		((WheelView) target.findViewById(R.id.targetset_wheelview)).setCurrentItem(8);
		target.findViewById(R.id.targetset_btn_sure).performClick();
		// Gives the save time to reach the bracelet before its written value is read.
		Host.idle(300);
		assertEquals(10000, sp().getTargetSteps());
		// The target goes out inside the profile message that MessageUtil builds from the context
		// and preferences, so the expected value is rebuilt from the updated sp() instead of being
		// written out.
		assertEquals(MessageUtil.getHeightWeightData(target, sp()), bracelet.written(1));
	}

	@Test
	public void findTheBraceletAndSetAntiLost() {
		Activity find = open(settings(), R.id.setting_lay_lost_find);
		CompoundButton findButton = (CompoundButton) find.findViewById(R.id.find_tbtn_find);
		// Each click of the find toggle flips the bracelet's finding, first on and then off.
		findButton.performClick();
		assertTrue(bracelet.isFinding());
		findButton.performClick();
		assertFalse(bracelet.isFinding());

		SeekBar range = (SeekBar) find.findViewById(R.id.find_seekbar_range);
		// The range bar stays disabled while anti-lost is off and is enabled once the switch is
		// checked.
		assertFalse(range.isEnabled());
		((CompoundButton) find.findViewById(R.id.find_switch_on_off)).setChecked(true);
		Host.idle(300);
		assertTrue(sp().getAntiLostEnable());
		assertEquals("01", bracelet.written(5));
		assertTrue(range.isEnabled());
		range.setProgress(40);
		// setProgress does not end a drag, so the stop-tracking callback is called by hand; the
		// stored and sent values are checked after it.
		shadowOf(range).getOnSeekBarChangeListener().onStopTrackingTouch(range);
		// Progress 40 is stored as 50, so the stored value is not the raw bar position.
		assertEquals(50, sp().getAntiLostValue());
		assertEquals("a401010405", bracelet.written(1));
	}

	@Test
	public void antiLostAlarmsOnDisconnectAndStopsOnStopAndTheBraceletCanRingThePhone() {
		// Anti-lost is on before the screen opens, so the later loss of range raises the lost
		// alarm.
		sp().setAntiLostEnable(true);
		Activity find = open(settings(), R.id.setting_lay_lost_find);

		// the bracelet's button: ring the phone, then stop
		bracelet.findPhone(true);
		Host.idle(300);
		Dialog alarm = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.alarm_text_message_find), message(alarm));
		// One alarm both shows its dialog and plays the tone on the captured player.
		assertTrue(alarm.isShowing() && player.isPlaying());
		bracelet.findPhone(false);
		Host.idle(300);
		assertFalse(alarm.isShowing() || player.isPlaying());

		// Going out of range while anti-lost is on raises the lost alarm, which has its own
		// message.
		bracelet.setInRange(false);
		Host.idle(300);
		alarm = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.find_text_lost_notify_title), message(alarm));
		assertTrue(alarm.isShowing() && player.isPlaying());
		// The dialog's stop button ends both the dialog and the sound.
		alarm.findViewById(R.id.alarm_btn_stop_alarm).performClick();
		Host.idle(100);
		assertFalse(alarm.isShowing() || player.isPlaying());
		// After the alarm stops, the find screen still shows its disconnected line.
		assertTrue(find.findViewById(R.id.find_tv_disconnect).isShown());
	}

	@Test
	public void callAndSmsRemindersAreSentAsTheConfiguration() {
		Activity settings = settings();
		// With no reminder set, the phone status line reads off.
		assertEquals(str(R.string.tv_status_off), text(settings, R.id.setting_tv_phone_status));
		Activity calls = open(settings, R.id.setting_lay_phone);
		((CompoundButton) calls.findViewById(R.id.phone_switch_shake_remind)).setChecked(true);
		((CompoundButton) calls.findViewById(R.id.phone_switch_icon_remind)).setChecked(true);
		calls.findViewById(R.id.phone_tv_save).performClick();
		// Saving finishes the calls screen; the status line is checked only after its result is
		// handed back.
		returnResult(calls, settings);
		// With both switches on, the two labels are joined by a space, shake first.
		assertEquals(str(R.string.tv_status_shake) + " " + str(R.string.tv_status_icon),
				text(settings, R.id.setting_tv_phone_status));

		Activity sms = open(settings, R.id.setting_lay_sms);
		((CompoundButton) sms.findViewById(R.id.sms_switch_icon_remind)).setChecked(true);
		sms.findViewById(R.id.sms_tv_save).performClick();
		returnResult(sms, settings);
		assertEquals(str(R.string.tv_status_icon), text(settings, R.id.setting_tv_sms_status));
		// 1200 ms are let pass before the reminder bits are read from what was written on 8.
		Host.idle(1200);
		// bits 0, 4, 8: calls, shake, icon; 1, 9: SMS, icon; 15: default screen "current"; 16 always
		assertEquals("1383010000000000", bracelet.written(8));
	}

	@Test
	public void withoutTheBraceletServiceTheScreensThatSendToItStayUp() {
		Tab tab = connectedTab();
		Activity settings = page(tab, R.id.tab_radio_setting);
		// The static service field is cleared after the tab is up, so each following click meets a
		// null service.
		Tab.mBluetoothLeService = null; // not bound yet, or gone
		Activity find = open(settings, R.id.setting_lay_lost_find);
		find.findViewById(R.id.find_tbtn_find).performClick();
		// Back still closes the find screen after the find click met no service.
		find.findViewById(R.id.find_tv_back).performClick();
		assertTrue(find.isFinishing());
		Activity calls = open(settings, R.id.setting_lay_phone);
		((CompoundButton) calls.findViewById(R.id.phone_switch_shake_remind)).setChecked(true);
		calls.findViewById(R.id.phone_tv_save).performClick();
		returnResult(calls, settings);
		// The shake choice is still saved to preferences even though nothing could be sent.
		assertTrue(sp().getPhoneShakeRemindEnable());
		Activity sms = open(settings, R.id.setting_lay_sms);
		sms.findViewById(R.id.sms_tv_save).performClick();
		assertTrue(sms.isFinishing());
		// The sport page's sync is tapped with no service too; the test passes if none of these
		// clicks throws.
		page(tab, R.id.tab_radio_sport).findViewById(R.id.sport_tv_sync).performClick();
		Host.idle(300);
	}

	@Test
	public void closedSettingsNoLongerReceive() {
		Activity settings = page(ConnectionTest.tab(false), R.id.tab_radio_setting);
		// A page open in a tab has at least one of its own receivers registered.
		assertTrue(receivers(settings) > 0);
		Host.closeAll();
		assertEquals(0, receivers(settings));
	}

	private static int receivers(Activity activity) {
		int n = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
			// A receiver counts when its class name starts with the activity's class name plus
			// "$", which takes in inner and anonymous receiver classes of that activity.
			n += wrapper.getBroadcastReceiver().getClass().getName().startsWith(activity.getClass().getName() + "$") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void alarmsAreListedSwitchedSetAndSent() {
		Activity settings = settings();
		Activity clock = open(settings, R.id.setting_lay_clock);
		assertEquals(str(R.string.clock_text_time), text(clock, R.id.clock_tv_time4)); // none stored yet
		((CompoundButton) clock.findViewById(R.id.clock_switch_one)).setChecked(true);
		// Switching alarm one on sends all four alarms on 3: the first reads 03, 7f for all seven
		// day bits, 06 and 1e, so 06:30 every day; the three that are off start with 02.
		Host.idle(300);
		// [on/off][days: bit 0 Sunday .. bit 6 Saturday][hour][minute] for each of the four
		assertEquals("037f061e027f061e027f061e027f061e", bracelet.written(3));

		Activity set = open(clock, R.id.clock_lay_two);
		int[] days = { R.id.clock_set_checkbox_monday, R.id.clock_set_checkbox_tuesday, R.id.clock_set_checkbox_wednesday,
				R.id.clock_set_checkbox_thursday, R.id.clock_set_checkbox_friday, R.id.clock_set_checkbox_saturday,
				R.id.clock_set_checkbox_sunday };
		// With every day cleared, save is refused with a toast and the screen stays open.
		for (int day : days) {
			((CheckBox) set.findViewById(day)).setChecked(false);
		}
		set.findViewById(R.id.clock_set_tv_save).performClick();
		assertEquals(str(R.string.clock_set_text_unselect_cycle), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());

		TimePicker picker = (TimePicker) set.findViewById(R.id.clock_set_timepicker);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(45);
		// The first five entries of days are Monday to Friday.
		for (int i = 0; i < 5; i++) {
			((CheckBox) set.findViewById(days[i])).setChecked(true);
		}
		set.findViewById(R.id.clock_set_tv_save).performClick();
		Host.idle(300);
		assertTrue(set.isFinishing());
		// Alarm two becomes 03, 3e for bits 1 to 5 (Monday to Friday), 07 and 2d, so 07:45 on
		// workdays; the other three alarms are unchanged.
		assertEquals("037f061e033e072d027f061e027f061e", bracelet.written(3));

		// Reopening the clock screen reads the alarms back as stored: alarm one at its default
		// 06:30 and on, alarm two at 07:45 tagged workday.
		clock = open(settings, R.id.setting_lay_clock);
		assertEquals("06:30", text(clock, R.id.clock_tv_time1));
		assertTrue(((CompoundButton) clock.findViewById(R.id.clock_switch_one)).isChecked());
		assertEquals("07:45", text(clock, R.id.clock_tv_time2));
		assertEquals(" " + str(R.string.clock_set_text_cycle_workday), text(clock, R.id.clock_tv_tag2));
		assertTrue(((CompoundButton) clock.findViewById(R.id.clock_switch_two)).isChecked());
	}

	@Test
	public void sleepTimeIsSetOnlyWhileConnected() {
		Activity settings = settings();
		Activity sleepTime = open(settings, R.id.setting_lay_sleep_time);
		TimePicker start = (TimePicker) sleepTime.findViewById(R.id.sleep_time_timepicker_start);
		TimePicker stop = (TimePicker) sleepTime.findViewById(R.id.sleep_time_timepicker_stop);
		// With no sleep time stored, the pickers open at 20 and 8 hours.
		assertEquals(20, (int) start.getCurrentHour());
		assertEquals(8, (int) stop.getCurrentHour());
		start.setCurrentHour(22);
		start.setCurrentMinute(30);
		stop.setCurrentHour(22);
		stop.setCurrentMinute(30);
		sleepTime.findViewById(R.id.sleep_time_btn_save).performClick();
		// A start equal to the stop is refused with a toast.
		assertEquals(str(R.string.sleep_time_is_same), ShadowToast.getTextOfLatestToast());

		stop.setCurrentHour(7);
		stop.setCurrentMinute(0);
		sleepTime.findViewById(R.id.sleep_time_btn_save).performClick();
		assertTrue(sleepTime.isFinishing());
		// 22:30 to 07:00 is sent as the start hour and minute, then the stop hour and minute, in
		// hex: 0x16 = 22, 0x1e = 30, 07, 00.
		assertEquals("161e0700", bracelet.written(4));
		assertEquals(22, sp().getSleepStartHour());
		assertEquals(7, sp().getSleepStopHour());

		// Out of range, the page does not open the sleep time screen: open returns null and a
		// toast asks to connect first.
		bracelet.setInRange(false);
		Host.idle(300);
		assertNull(open(settings, R.id.setting_lay_sleep_time));
		assertEquals(str(R.string.connect_ble_first_please), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultScreenFromTheSettingsDialogAndItsOwnScreen() {
		Activity settings = settings();
		// The default screen starts as "current", the same setting the reminder test sends as bit
		// 15.
		assertEquals(str(R.string.tv_defaultui_current), text(settings, R.id.setting_tv_defaultui));
		settings.findViewById(R.id.setting_lay_default_ui).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.dialog_defaultui_rg)).check(R.id.dialog_defaultui_rbtn_step);
		// Checking a radio button in the dialog sends the choice without any confirm button being
		// pressed.
		Host.idle(300);
		assertEquals("0010010000000000", bracelet.written(8)); // bit 12: steps; bit 16
		assertEquals(str(R.string.tv_defaultui_step), text(settings, R.id.setting_tv_defaultui));

		// The standalone default-screen activity is launched directly, not through the settings
		// page.
		Activity screen = Host.launch(new Intent(app(), DefaultBraceletUIActivity.class));
		((RadioGroup) screen.findViewById(R.id.default_ui_radiogroup)).check(R.id.default_ui_rbtn_time);
		Host.idle(300);
		assertEquals("0000010000000000", bracelet.written(8)); // time: no screen bits
		// The settings label is read again through its Tab parent with page, so it shows the value
		// the other screen set.
		Tab tab = (Tab) settings.getParent();
		assertEquals(str(R.string.tv_defaultui_time), text(page(tab, R.id.tab_radio_setting), R.id.setting_tv_defaultui));
	}
}
