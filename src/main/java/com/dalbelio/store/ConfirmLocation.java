/*
 * Fragment that shows the approved LOAs for one location, started from a locationId argument. On
 * start it reuses the cached list or fetches it with LoaService on a background task, then shows
 * either the list or an empty-list message, together with the stored sign-in time. The buttons and
 * list taps hand control back to the host activity through onSelection codes. The sign-out button
 * first asks for confirmation, then runs the JSON sign-out in the background and passes the
 * returned confirmation number to the host. The host must implement OnHeadlineSelectedListener,
 * which onAttach enforces.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.bean.LoaModel;
import com.dalbelio.services.LoaService;
import com.dalbelio.services.LocationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ConfirmLocation extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout btn_frgtSin, btn_frgtSout, btn_soLoc;
	private OnHeadlineSelectedListener mCallback;
	private FunctionHelper functionHelper;
	private SharedPreferences preference;
	/**
	 * Null until a successful load; onStart uses null to decide between fetching and reusing this
	 * list.
	 */
	private ArrayList<LoaModel> loaModels;
	/**
	 * Read from the "locationId" argument; it stays null when no arguments were supplied, and is
	 * passed unchanged to the services.
	 */
	private String locationId;
	private ListView lst_add;
	private TextView txtTime, txtMsg;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.confirm_location, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			locationId = getArguments().getString("locationId");

		}
		lst_add = (ListView) view.findViewById(R.id.lst_add);
		btn_frgtSin = (LinearLayout) view.findViewById(R.id.btn_frgtSin);
		btn_frgtSout = (LinearLayout) view.findViewById(R.id.btn_frgtSout);
		btn_soLoc = (LinearLayout) view.findViewById(R.id.btn_soLoc);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		txtMsg = (TextView) view.findViewById(R.id.txtMsg);

		btn_frgtSin.setOnClickListener(this);
		btn_frgtSout.setOnClickListener(this);
		btn_soLoc.setOnClickListener(this);
		lst_add.setOnItemClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Helper and preferences are created here, before setData or the task runs, because both
		// read preference.
		functionHelper = new FunctionHelper(getActivity());
		preference = getActivity().getSharedPreferences(
				"VOLT", Activity.MODE_PRIVATE);

		// Without a network connection only a toast is shown, so even a cached list is not
		// redisplayed on this start.
		if (functionHelper.isNetworkAvailable()) {
			 if(loaModels==null){
			new GetApprovedLoaAsyn().execute();
			 }else setData();
		} else {
			functionHelper.shortToast(getResources().getString(
					R.string.internet_error_message));
		}

	}

	/**
	 * Requires a non-null loaModels. An empty list hides the ListView and shows txtMsg instead.
	 */
	private void setData() {
		if (loaModels.size() != 0) {
			LoaAdapter loaAdapter = new LoaAdapter(getActivity(), loaModels);
			lst_add.setAdapter(loaAdapter);
		} else {
			lst_add.setVisibility(View.GONE);
			txtMsg.setVisibility(View.VISIBLE);
		}
		// A stored value shaped like "YYYY-MM-DDThh:mm:ss" is shown as "YYYY/MM/DD hh:mm:ss"; a
		// missing TimeIn shows an empty label.
		txtTime.setText(preference.getString("TimeIn", "").replace("T", " ")
				.replace("-", "/"));

	}

	public void onResume() {
		super.onResume();
		// Relies on mCallback having been set in onAttach.
		mCallback.setTitle("Select LOA");
		mCallback.setLoginTitle(true);
		mCallback.setSetting(true);
	}

	public void onPause() {
		super.onPause();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here with a ClassCastException
			// that names the activity.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}

	}

	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Loads the approved LOAs for the current location.
	 */
	private class GetApprovedLoaAsyn extends AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so it stays up until
			// onPostExecute dismisses it.
			dialog = ProgressDialog.show(getActivity(),
					getResources().getString(R.string.loading),
					getResources().getString(R.string.please_wait), true,
					false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				LoaService loaService = new LoaService();
				// Any missing preference is sent as "0".
				sobj = loaService.getApprovedLoas(preference.getString(
						"AuthToken", "0"), locationId, preference.getString(
						"PersonID", "0"), preference.getString("AccountID", "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			// Returns before using resources or views when the fragment is no longer attached to
			// an activity.
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				if (result != null) {
					// Successful is compared as text, ignoring case. A reply with Successful false
					// shows nothing and leaves loaModels as it was.
					if (result.getProperty("Successful").toString()
							.equalsIgnoreCase("true")) {
						SoapObject responseSoapObject = (SoapObject) result
								.getProperty("Loas");
						// Each successful reply builds a new list that replaces the cache.
						loaModels = new ArrayList<LoaModel>();
						for (int i = 0; i < responseSoapObject.getPropertyCount(); i++) {
							SoapObject sobj = (SoapObject) responseSoapObject
									.getProperty(i);
							// Each child of "Loas" becomes one LoaModel, built from its fields
							// converted to strings; the sixth argument is always null.
							LoaModel loaModel = new LoaModel(String.valueOf(sobj.getProperty(
									"Complete")), String.valueOf(sobj.getProperty(
									"RequestInstructionUrl")), String.valueOf(sobj
									.getProperty("RequestName")),
									String.valueOf(sobj.getProperty("RequestNote")),
									String.valueOf(sobj.getProperty("ServiceRequestId")),
									null, String.valueOf(sobj.getProperty(
											"TimeSpent")));
							loaModels.add(loaModel);

						}
						setData();

					}

				} else {
					functionHelper.shortToast(getResources().getString(
							R.string.service_msg));
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A reply that fails partway leaves no partial list, so the next start fetches again.
				loaModels = null;
				functionHelper.shortToast(getResources().getString(
						R.string.service_msg));
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Codes 6 and 5 pass locationId to the host, which decides what screen to open.
		switch (v.getId()) {

		case R.id.btn_frgtSout:
			mCallback.onSelection(6, locationId);
			break;
		case R.id.btn_frgtSin:
			mCallback.onSelection(5, locationId);
			break;
		case R.id.btn_soLoc:
			showDialog();
			break;

		}
	}

	/**
	 * The prompt takes the location name from preferences, or "none" if it is missing; Yes checks
	 * the network before starting the sign-out.
	 */
	public void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Signout")
				.setMessage(
						"Are you sure you wish to sign out of location "
								+ preference.getString("location", "none") + "?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (functionHelper.isNetworkAvailable()) {
									new SignOutOfLocationAsyn().execute();
								} else {
									functionHelper
											.shortToast(getResources()
													.getString(
															R.string.internet_error_message));
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Signs out of the current location.
	 */
	private class SignOutOfLocationAsyn extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(),
					getResources().getString(R.string.loading),
					getResources().getString(R.string.please_wait), true,
					false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String response = null;
			try {
				// Builds local time as yyyy-MM-ddTHH:mm:ss. getYear counts from 1900 and getMonth
				// from zero, hence the offsets, and each part is padded to two digits: for
				// example, month index 2 becomes "03" and 9 minutes becomes "09".
				Calendar cal = Calendar.getInstance();
				StringBuilder sb = new StringBuilder();
				Date d = cal.getTime();
				sb.append(String.valueOf(d.getYear() + 1900) + "-");
				String month = String.valueOf(d.getMonth() + 1);
				if (d.getMonth() + 1 < 10)
					month = "0" + String.valueOf(d.getMonth() + 1);
				sb.append(month + "-");
				String date = String.valueOf(d.getDate());
				if (d.getDate() < 10)
					date = "0" + date;
				sb.append(date);

				String hour = String.valueOf(d.getHours());
				if (d.getHours() < 10)
					hour = "0" + String.valueOf(d.getHours());
				sb.append("T" + hour + ":");
				String min = String.valueOf(d.getMinutes());
				if (d.getMinutes() < 10)
					min = "0" + String.valueOf(d.getMinutes());
				sb.append(min + ":");
				String sec = String.valueOf(d.getSeconds());
				if (d.getSeconds() < 10)
					sec = "0" + String.valueOf(d.getSeconds());

				sb.append(sec);
				Log.v("fdsf", sb.toString());
				// Runs inside the catch, so a non-numeric locationId leaves response null, which
				// leads to the service message toast.
				LocationService locationService = new LocationService();
				response = locationService.signOutOfLocation1(preference.getString(
						"AuthToken", "0"), locationId, preference.getString(
						"PersonID", "0"), sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				if (result != null) {
					// Text without a brace, such as "server not responding", is shown to the user
					// as it is.
					if (result.contains("{")) {
						JSONObject json1 = new JSONObject(result);
						boolean successful = json1.getBoolean("Successful");
						if (successful) {
							// Accepted only if ConfNumber contains a digit from 1 to 9: "123"
							// calls onSelection(4, "123"), while "0", "000" or "null" shows the
							// failure toast.
							if (String.valueOf(json1.get("ConfNumber")).matches(
									".*[1-9].*")) {
							mCallback.onSelection(
									4,
									String.valueOf(json1.get("ConfNumber")));
								
								} else {
								functionHelper
										.shortToast("Not able to logout!Someting went Wrong");
							}

						}

					} else {
						functionHelper.shortToast(result);
					}

				} else {
					functionHelper.shortToast(getResources().getString(
							R.string.service_msg));
				}
			} catch (Exception e) {
				e.printStackTrace();
				functionHelper.shortToast(getResources().getString(
						R.string.service_msg));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Passes "serviceRequestId,locationId", for example "17,42"; position indexes loaModels,
		// which is set whenever the list has an adapter.
		mCallback.onSelection(7, loaModels.get(position).getServiceRequestId() + ","
				+ locationId );

	}
}
