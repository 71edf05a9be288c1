package com.telvitor.ble_bracelet_04;

import android.app.Activity;
import android.app.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

/**
 * The start: runs the app under Robolectric as the phone would. It starts the stand-ins (the app's
 * server; the bracelet's shadows are registered in robolectric.properties), launches the launcher
 * activity, and launches each activity that the current one starts, printing each screen with its
 * texts and saving a picture of it under target/screens/. It does the host's part and no job.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer.start();
		Activity screen = Host.launcher();
		// Stops once a screen starts no other activity within about five seconds.
		for (int i = 1; screen != null; i++) {
			System.out.println("screen " + i + ": " + Host.describe(screen));
			// The number prefix keeps the order and stops a screen seen twice from overwriting its
			// picture.
			System.out.println("picture: " + Host.picture(screen, i + "-" + screen.getClass().getSimpleName()));
			if (screen instanceof TabActivity) {
				// The current tab's content is a separate activity, so it is launched here to be
				// shown too.
				Activity tab = Host.currentTab((TabActivity) screen);
				System.out.println("tab: " + Host.describe(tab));
				System.out.println("picture: " + Host.picture(tab, i + "-" + tab.getClass().getSimpleName()));
			}
			screen = Host.next(screen, 5000);
		}
	}
}
