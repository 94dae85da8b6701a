/*
 * Starts the launcher activity that StartAndLoginTest.launcher finds, against whatever answers at
 * the app's default address. It then prints each text on the first screen and the latest toast.
 */
package com.quamevan.cuse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start command. Opens the manifest's launcher activity against the
 * stand-in already running at the app's default address and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> launcher = StartAndLoginTest.launcher();
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		// Twenty rounds each idle the main looper for 100 ms and sleep 50 ms of real time, giving
		// requests on other threads time to post back.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		System.out.println("Started " + launcher.getName() + "; the screen shows:");
		for (String text : AppTestBase.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
