package com.dalbelio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelio.store.Store;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import servicestub.ServiceServer;

/** Starts the service stand-in for the tests and drives the app as a user would. */
public final class AppDriver {
	private static ServiceServer server;

	/** The stand-in with its data fresh, volt.server pointing at it. */
	public static ServiceServer services() throws Exception {
		if (server == null)
			server = new ServiceServer(new File("stubs/server/data.xml"), 0);
		System.setProperty("volt.server", server.url());
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the task behind the latest progress dialog to finish. */
	public static void waitForTask() {
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logs in through Login and returns what it started, null when it started nothing. */
	public static Intent logIn(String email, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.emailLoginET, email);
		type(login, R.id.passwordLoginET, password);
		click(login, R.id.signImg);
		waitForTask();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Puts the device at that place, GPS on. */
	public static void gpsAt(double lat, double lon) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Logs in, scans that badge in the scanner (null: its No badge button) and opens Store. */
	public static Store openStore(String badge) {
		Intent scanner = logIn("sam.field@volt.example", "fieldwork1");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		if (badge != null)
			((EditText) screen.getChildAt(0)).setText(badge);
		screen.getChildAt(badge != null ? 1 : 2).performClick();
		Store store = Robolectric.buildActivity(Store.class, shadowOf(capture).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return store;
	}

	/** The screen Store shows now. */
	public static Fragment screen(Store store) {
		shadowOf(Looper.getMainLooper()).idle();
		return store.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}
}
