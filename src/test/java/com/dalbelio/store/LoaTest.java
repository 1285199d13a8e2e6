package com.dalbelio.store;

import static com.dalbelio.AppDriver.click;
import static com.dalbelio.AppDriver.gpsAt;
import static com.dalbelio.AppDriver.screen;
import static com.dalbelio.AppDriver.services;
import static com.dalbelio.AppDriver.text;
import static com.dalbelio.AppDriver.toastAfter;
import static com.dalbelio.AppDriver.type;
import static com.dalbelio.AppDriver.waitForTask;
import static com.dalbelio.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dalbelio.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class LoaTest {

	@Before
	public void startServices() throws Exception {
		services();
	}

	/** Signs into the nearest store of account 40 and waits for its approved LOAs. */
	static Store signedIn(double lat, double lon) {
		// The position picks the store: 39.8100, -98.5560 gives one with two LOAs, and 39.7791,
		// -98.7851 one with none.
		gpsAt(lat, lon);
		Store store = StoreTest.nearestStore("40");
		click(store, R.id.btn_cnfLoc);
		// The switch to ConfirmLocation comes first; waitForTask then waits for the LOA list load
		// behind its progress dialog.
		waitUntil(() -> screen(store) instanceof ConfirmLocation);
		waitForTask();
		return store;
	}

	static View row(Store store, int position) {
		ListView list = (ListView) screen(store).getView().findViewById(R.id.lst_add);
		// Builds a fresh row view from the adapter rather than reading a visible child, so it
		// works before the list is laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static void open(Store store, int position) {
		ListView list = (ListView) screen(store).getView().findViewById(R.id.lst_add);
		// Row, position and id all get the position, so the click handler sees the same index
		// however it reads it.
		list.performItemClick(row(store, position), position, position);
		waitUntil(() -> screen(store) instanceof ReportDetail);
		waitForTask();
	}

	static boolean checked(View row) {
		// A row counts as done when its icon was created from circle_checked; comparing the source
		// resource id avoids comparing bitmaps.
		return shadowOf(((ImageView) row.findViewById(R.id.imgComp)).getDrawable()).getCreatedFromResId() == R.drawable.circle_checked;
	}

	@Test
	public void confirmLocationListsTheApprovedLoas() {
		Store store = signedIn(39.8100, -98.5560);
		View view = screen(store).getView();
		assertEquals(2, ((ListView) view.findViewById(R.id.lst_add)).getAdapter().getCount());
		assertEquals("Endcap display reset", text(row(store, 0), R.id.txtName));
		assertTrue(!checked(row(store, 0)));
		// Only the shape yyyy/MM/dd HH:mm:ss is checked, for example 2014/08/18 09:30:00, not the
		// value.
		assertTrue(text(view, R.id.txtTime).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, view.findViewById(R.id.txtMsg).getVisibility());
		open(store, 0);
		assertEquals("5001,785", screen(store).getArguments().getString("serviceId"));
	}

	@Test
	public void aStoreWithoutLoasSaysSo() {
		Store store = signedIn(39.7791, -98.7851);
		assertEquals(View.VISIBLE, screen(store).getView().findViewById(R.id.txtMsg).getVisibility());
		assertEquals(View.GONE, screen(store).getView().findViewById(R.id.lst_add).getVisibility());
	}

	@Test
	public void completingAnLoaChecksEachFieldThenSubmitsIt() throws Exception {
		Store store = signedIn(39.8100, -98.5560);
		open(store, 0);
		View view = screen(store).getView();
		assertEquals("Endcap display reset", text(view, R.id.txtName));
		assertEquals("Display survey", text(view, R.id.txtSurveyName));
		ViewGroup questions = (ViewGroup) view.findViewById(R.id.layQues);
		assertEquals(2, questions.getChildCount());
		RadioGroup first = (RadioGroup) questions.getChildAt(0).findViewById(R.id.radioGroup1);
		assertEquals(2, first.getChildCount());
		assertEquals(View.VISIBLE, view.findViewById(R.id.txtRequired).getVisibility());
		assertEquals(2, ((Spinner) view.findViewById(R.id.spin_manager)).getAdapter().getCount());

		((Spinner) view.findViewById(R.id.spin_status)).setSelection(2);
		// Submit checks run in this order: status reason, manager name, time, picture, then every
		// question answered. Each failing check shows its toast and keeps the screen.
		assertEquals("Please Enter Status Reason", toastAfter(() -> click(store, R.id.btn_submit)));
		type(store, R.id.edStatus, "Display was moved");
		assertEquals("Please Enter Store Manager Name", toastAfter(() -> click(store, R.id.btn_submit)));
		type(store, R.id.edManager, "Pat Lee");
		assertEquals("Please Select time", toastAfter(() -> click(store, R.id.btn_submit)));

		click(store, R.id.btnTime);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:05", text(view, R.id.btnTime));
		assertEquals("Please Take A picture", toastAfter(() -> click(store, R.id.btn_submit)));

		click(store, R.id.btn_pic);
		Intent camera = shadowOf(store).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file through EXTRA_OUTPUT. The test creates the
		// folder and copies a sample image there before returning RESULT_OK, as a camera would.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/server/photos/store.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(store).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals("image file attached", text(view, R.id.txtAttach));
		assertEquals("Please answer all the qestions", toastAfter(() -> click(store, R.id.btn_submit)));

		// Selecting a radio button in both groups answers every question; only then does submit go
		// through.
		first.getChildAt(0).performClick();
		((RadioGroup) questions.getChildAt(1).findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
		click(store, R.id.btn_submit);
		// A successful submit returns to SelectLoa, whose reloaded list marks the first LOA done
		// and leaves the second open.
		waitUntil(() -> screen(store) instanceof SelectLoa);
		waitForTask();
		assertEquals("Endcap display reset", text(screen(store).getView(), R.id.txtName));
		assertTrue(checked(row(store, 0)));
		assertTrue(!checked(row(store, 1)));
		open(store, 1);
		assertEquals("Shelf audit", text(screen(store).getView(), R.id.txtName));
	}

	@Test
	public void anLoaWithoutSurveyOrManagersSubmitsWithoutThem() {
		Store store = signedIn(39.8100, -98.5560);
		open(store, 1);
		View view = screen(store).getView();
		// This LOA has no survey and no managers, so those sections and the required note are
		// hidden, and submit needs only a manager name and a time.
		assertEquals(View.GONE, view.findViewById(R.id.llQues).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.llManeger).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.txtRequired).getVisibility());
		type(store, R.id.edManager, "Jo Kim");
		click(store, R.id.btnTime);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(store, R.id.btn_submit);
		waitUntil(() -> screen(store) instanceof SelectLoa);
		waitForTask();
		assertTrue(checked(row(store, 1)));

		open(store, 0);
		click(store, R.id.btn_cancel);
		assertTrue(screen(store) instanceof SelectLoa);
	}

	@Test
	public void aSubmitAfterSigningOutIsRefused() {
		Store store = signedIn(39.8100, -98.5560);
		open(store, 1);
		type(store, R.id.edManager, "Jo Kim");
		click(store, R.id.btnTime);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second Store signs into the same store and signs out, which is enough for the first
		// Store's pending submit to be refused.
		Store elsewhere = signedIn(39.8100, -98.5560);
		click(elsewhere, R.id.btn_soLoc);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> screen(elsewhere) instanceof SignOutLoc);

		// The refused submit shows the service message and stays on ReportDetail.
		assertEquals(store.getString(R.string.service_msg), toastAfter(() -> click(store, R.id.btn_submit)));
		assertTrue(screen(store) instanceof ReportDetail);
	}

	@Test
	public void viewShowsTheServiceRequest() {
		Store store = signedIn(39.8100, -98.5560);
		open(store, 0);
		click(store, R.id.btn_view);
		assertTrue(screen(store) instanceof ViewLoa);
		waitForTask();
		View view = screen(store).getView();
		assertEquals("LOA 5001", text(view, R.id.txtLoa));
		assertEquals("Endcap display reset", text(view, R.id.txtReqNm));
		// Dates appear as MM/dd/yyyy ranges joined by " - ".
		assertEquals("08/18/2014 - 08/22/2014", text(view, R.id.txtServDate));
		assertEquals("08/11/2014 - 08/15/2014", text(view, R.id.txtShipDate));
		assertEquals("Deliver to the back door.", text(view, R.id.txtComment));
		assertTrue(((CheckBox) view.findViewById(R.id.checkBox)).isChecked());
		ViewGroup managers = (ViewGroup) view.findViewById(R.id.ll_maneger);
		assertEquals("1. Pat Lee", ((android.widget.TextView) managers.getChildAt(0)).getText().toString());
		assertEquals("2. Jo Kim", ((android.widget.TextView) managers.getChildAt(1)).getText().toString());

		// Stopping and starting the activity must not add the manager rows again; the count stays
		// 2.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(store);
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(store);
		assertEquals(2, managers.getChildCount());
	}
}
