/*
 * Robolectric tests of the camera screen opened from Tab's camera icon: taking photos, browsing
 * them page by page, using the bracelet's button as a remote shutter, and switching between rear
 * and front cameras. Each test gets a reset Bracelet, a fresh AppServer and a phone with only a
 * rear camera at id 0. openCamera reuses UpdateTest.startApp to bring the app up to Tab, then
 * opens the camera screen and lets Host create its preview surface. tearDown calls Host.closeAll
 * and stops the server.
 */
package com.telvitor.ble_bracelet_04.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.Host;
import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.ui.BrowseImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.AppServer;
import standin.Bracelet;
import standin.ShadowCameraDevice;

/** The camera remote and the picture browser, from Tab's camera icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
public class CameraTest {

	/**
	 * Created in setUp and stopped in tearDown, so each test talks to its own server.
	 */
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		Bracelet.reset();
		server = AppServer.start();
		// ShadowCamera's camera list is static, so it is cleared before the rear camera is
		// registered. Each test then starts with the same one-camera phone, whatever camera an
		// earlier test added.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK); // a phone with a rear camera only
	}

	@After
	public void tearDown() {
		Host.closeAll();
		server.stop();
	}

	@Test
	public void photosAreSavedAndBrowsedPageByPage() throws Exception {
		Activity camera = openCamera(false);
		assertTrue(Tab.isInCameraActivity);
		// The screen keeps its Camera in a private field named "camera"; reflection reads it so
		// the test can ask the shadow whether a preview is running.
		Camera device = ReflectionHelpers.getField(camera, "camera");
		assertTrue(shadowOf(device).isPreviewing());

		camera.findViewById(R.id.ibtn_takephoto).performClick();
		// Lets the app run between the two shots; with two clicks the folder must end up holding
		// exactly two files.
		Host.idle(100);
		camera.findViewById(R.id.ibtn_takephoto).performClick();
		File[] photos = new File(Environment.getExternalStorageDirectory() + Constants.IMAGES_PATH).listFiles();
		assertEquals(2, photos.length);
		for (File photo : photos) {
			assertTrue(photo.getName().endsWith(".jpg"));
			byte[] jpeg = Files.readAllBytes(photo.toPath());
			// Java bytes are signed, so 0xFF reads as -1; masking with 0xff gives 255 and 216.
			// Then (255 << 8) | 216 = 0xFFD8, the JPEG start-of-image marker.
			assertEquals(0xFFD8, (jpeg[0] & 0xff) << 8 | (jpeg[1] & 0xff)); // a JPEG's start of image
		}
		assertNotNull(((ImageView) camera.findViewById(R.id.img_preview)).getDrawable());
		// Taking a photo must leave the preview running for the next shot.
		assertTrue(shadowOf(device).isPreviewing());

		camera.findViewById(R.id.img_preview).performClick();
		// The thumbnail click starts the browser, which Host.next returns within 1000 ms.
		Activity browser = Host.next(camera, 1000);
		assertTrue(browser instanceof BrowseImageActivity);
		TextView title = (TextView) browser.findViewById(R.id.browse_images_title);
		// The title counts from 1 while ViewPager items count from 0, so item 1 of the two photos
		// shows "2/2".
		assertEquals("1/2", title.getText().toString());
		((ViewPager) browser.findViewById(R.id.viewPager)).setCurrentItem(1);
		assertEquals("2/2", title.getText().toString());

		camera.findViewById(R.id.camera_tv_back).performClick();
		assertFalse(Tab.isInCameraActivity);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void theBraceletsButtonTakesAPhotoInsteadOfRingingThePhone() {
		// Bound, so the app connects to the Bracelet and receives its button presses.
		openCamera(true);
		UpdateTest.until("logged in and synced", () -> Bracelet.get().writeLog().contains("14:01"), 10000);
		int dialogs = ShadowDialog.getShownDialogs().size();
		Bracelet.get().findPhone(true);
		Host.idle(100);
		Bracelet.get().findPhone(true);
		Host.idle(100);
		// Two presses give two photo files.
		assertEquals(2, new File(Environment.getExternalStorageDirectory() + Constants.IMAGES_PATH).listFiles().length);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void switchingCamerasNeedsAFrontCamera() {
		Activity camera = openCamera(false);
		// Id 0 is the only camera registered in setUp, the rear one.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.camera_btn_change).performClick();
		// With no front camera, the switch button only shows the camera_no_front toast and keeps
		// camera 0.
		assertEquals(camera.getString(R.string.camera_no_front), ShadowToast.getTextOfLatestToast());

		// The front camera is registered while the screen is already open. The next press opens id
		// 1 and the press after that goes back to id 0.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		camera.findViewById(R.id.camera_btn_change).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.camera_btn_change).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	// the app from its start; the camera icon on Tab opens the camera screen, whose preview surface the phone then creates
	private Activity openCamera(boolean bound) {
		Tab tab = UpdateTest.startApp(server, bound);
		tab.findViewById(R.id.tab_iv_camera).performClick();
		Activity camera = Host.next(tab, 1000);
		Host.surfaces(camera);
		return camera;
	}

	/**
	 * Only facing is set; the other CameraInfo fields keep their defaults.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}
}
