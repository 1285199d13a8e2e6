/*
 * Robolectric tests of leaving a store visit: signing in or out with a forgotten time on the
 * Forgot screen, signing out after an LOA submit, and a sign-out refused once its event is closed.
 * Each test reaches a signed-in Store through LoaTest's signedIn helper and then drives screens
 * with AppDriver's click, type and wait helpers. Steps that end in background work are followed by
 * waitUntil or waitForTask before anything is asserted.
 */
package com.dalbelio.store;

import static com.dalbelio.AppDriver.click;
import static com.dalbelio.AppDriver.screen;
import static com.dalbelio.AppDriver.services;
import static com.dalbelio.AppDriver.text;
import static com.dalbelio.AppDriver.toastAfter;
import static com.dalbelio.AppDriver.type;
import static com.dalbelio.AppDriver.waitForTask;
import static com.dalbelio.AppDriver.waitUntil;
import static com.dalbelio.store.LoaTest.open;
import static com.dalbelio.store.LoaTest.row;
import static com.dalbelio.store.LoaTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalbelio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
	/**
	 * Used for string resources and for reading the "VOLT" preferences the app writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServices() throws Exception {
		services();
	}

	/** Picks 2014-08-19 08:30 in Forgot's date and time dialog. */
	private static void pickTime(Store store) {
		click(store, R.id.btnTime);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(2014, 7, 19);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setHour(8);
		((TimePicker) dialog.findViewById(R.id.timePicker1)).setMinute(30);
		// button1 confirms the dialog, and the assertion after it checks that the choice is
		// written back onto btnTime with seconds.
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("2014-08-19 08:30:00", text(screen(store).getView(), R.id.btnTime));
	}

	private static void signOut(Store store) {
		click(store, R.id.btn_soLoc);
		// Sign-out first asks for confirmation, so clicking the alert's positive button is what
		// starts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void forgotSignInMovesTheTimeIn() {
		Store store = signedIn(39.8100, -98.5560);
		click(store, R.id.btn_frgtSin);
		assertTrue(screen(store) instanceof Forgot);
		assertEquals(app.getString(R.string.fg_to_signin), text(screen(store).getView(), R.id.txt_title1));
		// Submitting before a time is picked is refused with this toast.
		assertEquals("Please Select time", toastAfter(() -> click(store, R.id.btn_submit)));
		pickTime(store);
		assertEquals("Successfully Login", toastAfter(() -> click(store, R.id.btn_submit)));
		assertTrue(screen(store) instanceof ConfirmLocation);

		// After a second sign-in at the same spot, the saved TimeIn holds the picked time in its
		// T-separated form.
		signedIn(39.8100, -98.5560);
		assertEquals("2014-08-19T08:30:00", app.getSharedPreferences("VOLT", 0).getString("TimeIn", null));
	}

	@Test
	public void forgotSignOutClosesTheEvent() {
		Store store = signedIn(39.8100, -98.5560);
		click(store, R.id.btn_frgtSout);
		View view = screen(store).getView();
		assertEquals(app.getString(R.string.fg_to_signout), text(view, R.id.txt_title1));
		assertEquals(app.getString(R.string.specify_signout), text(view, R.id.txt_title2));
		assertEquals(app.getString(R.string.signout), text(view, R.id.txtBtn));
		pickTime(store);
		click(store, R.id.btn_submit);
		waitUntil(() -> screen(store) instanceof SignOutLoc);
		// ServiceServer builds confirmation numbers as 100000 plus the event ID, so 100001 matches
		// event 1.
		assertEquals("100001", text(screen(store).getView(), R.id.txtConf));
		assertNull(app.getSharedPreferences("VOLT", 0).getString("LocationID", null));
	}

	@Test
	public void signingOutAfterASubmitListsTheTimeSpent() {
		Store store = signedIn(39.8100, -98.5560);
		open(store, 1);
		type(store, R.id.edManager, "Jo Kim");
		click(store, R.id.btnTime);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Two hours and fifteen minutes is the time spent on this LOA, which the list shows later
		// as 2hr 15min.
		picker.updateTime(2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(store, R.id.btn_submit);
		waitUntil(() -> screen(store) instanceof SelectLoa);
		waitForTask();

		signOut(store);
		waitUntil(() -> screen(store) instanceof SignOutLoc);
		waitForTask();
		View view = screen(store).getView();
		assertEquals("100001", text(view, R.id.txtConf));
		assertTrue(text(view, R.id.txtTime).length() > 0);
		// One row, because exactly one LOA was submitted in this event.
		assertEquals(1, ((ListView) view.findViewById(R.id.lst_add)).getAdapter().getCount());
		assertEquals("Shelf audit", text(row(store, 0), R.id.txtName));
		assertEquals("2hr 15min", text(row(store, 0), R.id.txtTime));
		click(store, R.id.btn_singin);
		assertTrue(store.isFinishing());
	}

	@Test
	public void signingOutOfAClosedEventIsRefused() {
		Store first = signedIn(39.8100, -98.5560);
		// Both sessions sign in the same way, so the second's sign-out closes the event the first
		// still shows.
		Store second = signedIn(39.8100, -98.5560);
		signOut(second);
		waitUntil(() -> screen(second) instanceof SignOutLoc);
		waitForTask();
		assertEquals(0, ((ListView) screen(second).getView().findViewById(R.id.lst_add)).getAdapter().getCount());

		// The first session's sign-out then fails with this toast and stays on ConfirmLocation.
		assertEquals("server not responding", toastAfter(() -> signOut(first)));
		assertTrue(screen(first) instanceof ConfirmLocation);
	}
}
