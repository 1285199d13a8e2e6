/*
 * Robolectric tests of the Store activity from a badge through the nearest store's details,
 * choosing another location, confirming a sign-in and logging out. Before each test the services
 * are started and GPS is fixed near the stores the assertions name. nearestStore opens Store for a
 * badge and waits for the store name, because that name is filled in only after a background
 * lookup. Results are checked on the fragment on screen, in its arguments, in toasts and dialogs,
 * and in the "VOLT" shared preferences.
 */
package com.dalbelio.store;

import static com.dalbelio.AppDriver.click;
import static com.dalbelio.AppDriver.gpsAt;
import static com.dalbelio.AppDriver.openStore;
import static com.dalbelio.AppDriver.screen;
import static com.dalbelio.AppDriver.services;
import static com.dalbelio.AppDriver.text;
import static com.dalbelio.AppDriver.toastAfter;
import static com.dalbelio.AppDriver.waitForTask;
import static com.dalbelio.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.dalbelio.Login;
import com.dalbelio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServices() throws Exception {
		services();
		// Every test starts from this fix; the open-event test later moves it so that a second
		// store becomes the nearest.
		gpsAt(39.8090, -98.5542);
	}

	/** Opens Store from the badge and waits for the nearest store to show. */
	static Store nearestStore(String badge) {
		Store store = openStore(badge);
		// frame_container holds the current screen, so this wait ends on whichever detail screen
		// has loaded a store name.
		waitUntil(() -> !text(store.findViewById(R.id.frame_container), R.id.txtStoreName).isEmpty());
		return store;
	}

	@Test
	public void scannedBadgeShowsTheNearestStoreOfItsAccount() {
		Store store = nearestStore("40");
		assertTrue(screen(store) instanceof StoreDetail);
		assertEquals("40", screen(store).getArguments().getString("accountId"));
		android.view.View view = screen(store).getView();
		assertEquals("Main Street Market", text(view, R.id.txtStoreName));
		assertEquals("12 Main St, Suite 4", text(view, R.id.txtAdd1));
		assertEquals("Lebanon, KS 66952", text(view, R.id.txtAdd2));
		// The distance must be under one mile and be written as a dot and two digits, with no
		// leading zero.
		assertTrue(text(view, R.id.txtDistance).matches("You are \\.\\d\\d miles from this store"));
		assertEquals("Sam Field", text(view, R.id.txtUser));
		assertEquals("Employee # E-1001", text(view, R.id.txtEmpId));
		// Showing the nearest store also saves its ID as LocationID.
		assertEquals("785", app.getSharedPreferences("VOLT", 0).getString("LocationID", null));
		assertTrue(((ImageView) view.findViewById(R.id.imgStore)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) view.findViewById(R.id.imgUser)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aBadgeOfAnAccountWithoutStoresSaysNoStoreIsNear() {
		// Clears earlier toasts so that the latest toast can only come from this test.
		ShadowToast.reset();
		openStore("99");
		waitForTask();
		assertEquals(app.getString(R.string.service_msg1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsOffAsksToTurnItOn() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are turned off because the app is expected to prompt only when neither is
		// available.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		openStore("40");
		assertEquals(app.getString(R.string.gps_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void noBadgeSignsInWithATemporaryOrALostBadge() {
		// Without a badge no account is given, and the NoBadge screen asks how to sign in.
		Store store = openStore(null);
		assertTrue(screen(store) instanceof NoBadge);
		click(store, R.id.btn_temp);
		assertEquals(2, screen(store).getArguments().getInt("auth"));
		waitUntil(() -> !text(store.findViewById(R.id.frame_container), R.id.txtStoreName).isEmpty());
		assertEquals("Corner Pharmacy", text(screen(store).getView(), R.id.txtStoreName));
		// Back from the store detail ends the activity rather than returning to NoBadge.
		store.onBackPressed();
		assertTrue(store.isFinishing());

		Store lost = openStore(null);
		click(lost, R.id.btn_lost);
		assertEquals(3, screen(lost).getArguments().getInt("auth"));
	}

	@Test
	public void changeLocationListsTheNearestStores() {
		Store store = nearestStore("40");
		click(store, R.id.btn_cngLoc);
		assertTrue(screen(store) instanceof StoreLocation);
		waitForTask();
		// Continuing before any location is chosen is refused with this toast.
		assertEquals("Please select a location", toastAfter(() -> click(store, R.id.btn_conti)));

		AutoCompleteTextView places = (AutoCompleteTextView) store.findViewById(R.id.autoCompleteTextView1);
		assertEquals(2, places.getAdapter().getCount());
		click(store, R.id.imageButton1);
		assertTrue(places.isPopupShowing());
		// Picks the second entry of the drop-down opened by imageButton1; continuing then shows
		// that store's detail.
		places.setListSelection(1);
		places.performCompletion();
		click(store, R.id.btn_conti);
		assertTrue(screen(store) instanceof StoreDetail);
		waitUntil(() -> text(screen(store).getView(), R.id.txtStoreName).equals("Main Street Market West"));

		click(store, R.id.btn_cngLoc);
		// Back from StoreLocation returns to StoreDetail and keeps the activity open.
		store.onBackPressed();
		assertFalse(store.isFinishing());
		assertTrue(screen(store) instanceof StoreDetail);
	}

	@Test
	public void confirmSignsIntoTheStore() {
		Store store = nearestStore("40");
		click(store, R.id.btn_cnfLoc);
		waitUntil(() -> screen(store) instanceof ConfirmLocation);
		SharedPreferences saved = app.getSharedPreferences("VOLT", 0);
		assertEquals("1", saved.getString("EventID", null));
		assertEquals("Main Street Market", saved.getString("location", null));
		// TimeIn is stored as local date and time with a T separator and no zone.
		assertTrue(saved.getString("TimeIn", "").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("785", screen(store).getArguments().getString("locationId"));
		assertEquals("Signed into Main Street Market", text(store.getWindow().getDecorView(), R.id.login_title));
	}

	@Test
	public void anOpenEventAtAnotherStoreAsksToSignOutThere() {
		Store first = nearestStore("40");
		click(first, R.id.btn_cnfLoc);
		waitUntil(() -> screen(first) instanceof ConfirmLocation);

		// Moves GPS so that the West store is the nearest; the first visit's event is still open.
		gpsAt(39.7791, -98.7851);
		Store second = nearestStore("40");
		assertEquals("Main Street Market West", text(screen(second).getView(), R.id.txtStoreName));
		click(second, R.id.btn_cnfLoc);
		// With an event still open at store 785, confirming goes to Forgot in sign-out mode for
		// that earlier location.
		waitUntil(() -> screen(second) instanceof Forgot);
		assertTrue(screen(second).getArguments().getBoolean("isOut"));
		assertEquals("785", screen(second).getArguments().getString("location"));
		assertEquals(app.getString(R.string.fg_to_signout), text(screen(second).getView(), R.id.txt_title1));
	}

	@Test
	public void logoutForgetsTheLoginOrGoesBack() {
		Store store = nearestStore("40");
		click(store, R.id.img_setting);
		assertTrue(screen(store) instanceof LogoutFromApp);
		click(store, R.id.logout_button_no);
		assertTrue(screen(store) instanceof StoreDetail);

		click(store, R.id.img_setting);
		click(store, R.id.logout_button_yes);
		// Logging out removes the saved email and password, then starts Login and finishes Store.
		assertNull(app.getSharedPreferences("VOLT", 0).getString("email", null));
		assertNull(app.getSharedPreferences("VOLT", 0).getString("password", null));
		assertEquals(Login.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertTrue(store.isFinishing());
	}
}
