/*
 * Broadcasts Constants.ACTION_SYNC_DATA once the clock reaches minute zero of an hour, for as long
 * as the service exists. onCreate starts a one-minute polling loop on the service's Handler. Each
 * tick checks the current minute and re-posts itself. onDestroy removes the pending tick, which
 * ends the loop.
 */
package com.telvitor.ble_bracelet_04.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telvitor.ble_bracelet_04.constant.Constants;

import java.util.Calendar;

public class SyncService extends Service {
	private static final int SYNC_POLL_INTERVAL = 60 * 1000;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		public void run() {
			int minute = Calendar.getInstance().get(Calendar.MINUTE);
			// Only the tick that lands in minute 0 sends the broadcast, for example one running at
			// 14:00:37; a tick at 13:59 or 14:01 sends nothing.
			if (minute == 0) {
				sendBroadcast(new Intent(
						Constants.ACTION_SYNC_DATA));
			}
			// Re-posting the same Runnable is what keeps the loop going; removeCallbacks in
			// onDestroy is the only thing that stops it.
			handler.postDelayed(this, SYNC_POLL_INTERVAL);
		}
	};

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		handler.postDelayed(runnable, SYNC_POLL_INTERVAL);
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
