package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.ToastNoRepeatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera remote screen, opened from Tab's camera icon. It shows the camera preview, takes photos
 * into Constants.IMAGES_PATH on external storage, switches between the rear and the front camera,
 * and opens BrowseImageActivity from the last photo's thumbnail; the bracelet's button takes a photo
 * too. Leaving it clears Tab.isInCameraActivity.
 */
public class CameraActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

	private static final String TAG = "CameraActivity";

	private TextView tv_back;
	private ImageButton ibtn_change;
	private ImageButton ibtn_takephoto;
	private ImageView img_preview;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private Camera camera;
	/** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);

		tv_back = (TextView) findViewById(R.id.camera_tv_back);
		ibtn_change = (ImageButton) findViewById(R.id.camera_btn_change);
		ibtn_takephoto = (ImageButton) findViewById(R.id.ibtn_takephoto);
		img_preview = (ImageView) findViewById(R.id.img_preview);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);

		tv_back.setOnClickListener(this);
		ibtn_change.setOnClickListener(this);
		ibtn_takephoto.setOnClickListener(this);
		img_preview.setOnClickListener(this);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Registered here and unregistered in onDestroy. The pair must stay matched, or
		// unregisterReceiver throws IllegalArgumentException.
		registerReceiver(takePhotoReceiver, new IntentFilter(Constants.ACTION_TAKE_PHOTO));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(takePhotoReceiver);
		super.onDestroy();
	}

	/** The bracelet's button, handed on by Tab: takes a photo as the shutter button does. */
	private BroadcastReceiver takePhotoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Going through onClick keeps the null-camera check.
			onClick(ibtn_takephoto);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_tv_back:
			back();
			break;

		case R.id.ibtn_takephoto:
			if (camera != null) {
				// takePicture stops the preview; jpegCallback restarts it.
				camera.takePicture(null, null, jpegCallback);
			}
			break;

		case R.id.camera_btn_change:
			changeCamera();
			break;

		case R.id.img_preview:
			startActivity(new Intent(this, BrowseImageActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so the Tab flag is cleared; default handling would
		// finish without it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		Tab.isInCameraActivity = false;
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera lives with the surface: opened here and released in surfaceDestroyed, so it
		// is freed when the screen is left.
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/** Opens the camera facing the current way and starts its preview on the surface. */
	private void openCamera() {
		try {
			if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera = Camera.open(findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT));
			} else {
				// Camera.open() opens the first back camera and returns null when there is none;
				// the catch below then handles it.
				camera = Camera.open();
			}
			// The screen is upright while the sensor image is landscape.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			// Camera.open fails without the camera permission or while another app holds it.
			Log.e(TAG, "open camera", e);
			// A half-opened camera is released, not kept.
			releaseCamera();
			ToastNoRepeatUtil.show(getApplicationContext(), getString(R.string.camera_no_permission),
					Toast.LENGTH_SHORT);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Null makes onClick and jpegCallback skip the camera.
			camera = null;
		}
	}

	/** Returns the id of the first camera facing that way, or -1 when there is none. */
	private int findCamera(int cameraFacing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing) {
				return i;
			}
		}
		return -1;
	}

	private void changeCamera() {
		// A back camera is taken as present; switching needs a front one.
		if (findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) < 0) {
			ToastNoRepeatUtil.show(getApplicationContext(), getString(R.string.camera_no_front),
					Toast.LENGTH_SHORT);
			return;
		}
		facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The old camera is freed before the other opens, as many devices cannot hold two open.
		releaseCamera();
		openCamera();
	}

	/** Saves the JPEG as a timestamped file, shows it as the thumbnail and resumes the preview. */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			// The path is joined as a string, so IMAGES_PATH must start with a separator.
			File dir = new File(Environment.getExternalStorageDirectory() + Constants.IMAGES_PATH);
			// The result is ignored; a missing directory shows up as an IOException below.
			dir.mkdirs();
			// Milliseconds keep two photos in the same second apart, and the names sort by time.
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault())
					.format(new Date()) + ".jpg";
			try {
				FileOutputStream out = new FileOutputStream(new File(dir, name));
				out.write(data);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "save photo", e);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 8 keeps 1/8 of each side, e.g. 4000 x 3000 gives 500 x 375.
			options.inSampleSize = 8;
			// The thumbnail is decoded from memory, so it shows even if saving failed.
			Bitmap thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			img_preview.setImageBitmap(thumbnail);

			// The field is checked, not cam, because the surface may have been destroyed and the
			// camera released before this runs.
			if (camera != null) {
				camera.startPreview();
			}
		}
	};
}
