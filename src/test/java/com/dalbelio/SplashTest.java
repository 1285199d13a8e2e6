/*
 * Checks where Splash leads after its delay: Login when nothing is saved, the scanner when an
 * email and AuthToken are saved, and nowhere when back is pressed during the wait.
 */
package com.dalbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private Intent afterSplash(boolean back) {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		if (back)
			splash.onBackPressed();
		// Advancing the main looper 2000 ms runs whatever Splash posted for its delay;
		// getNextStartedActivity then returns null if nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void opensLoginWhenNothingIsSaved() {
		assertEquals(Login.class.getName(), afterSplash(false).getComponent().getClassName());
	}

	@Test
	public void opensScannerWhenALoginIsSaved() {
		// Saving just this email and token pair is enough for Splash to skip Login.
		RuntimeEnvironment.getApplication().getSharedPreferences("VOLT", 0).edit().putString("email", "a@b.example")
				.putString("AuthToken", "token").commit();
		assertEquals(CaptureActivity.class.getName(), afterSplash(false).getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		assertNull(afterSplash(true));
	}
}
