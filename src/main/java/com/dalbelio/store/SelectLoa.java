/*
 * Shows the approved LOAs for one location and lets the user open one or sign out of the location.
 * The "id" argument holds "locationId:name" and is split on ":", so id[0] goes to the services and
 * id[1] is shown. onResume builds the helper and preferences, fetches the list once into loaModels
 * and binds it through LoaAdapter, and later resumes reuse the cached list. Tapping a row hands
 * "serviceRequestId,locationId" to the host. The sign-out button asks for confirmation first, then
 * sends the current time and passes the confirmation number on.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class SelectLoa extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout btn_soLoc;
	private OnHeadlineSelectedListener mCallback;
	private FunctionHelper functionHelper;
	private SharedPreferences preference;
	private TextView txtName;
	/**
	 * Split "id" argument; needs at least two parts, since id[0] and id[1] are both read, and
	 * stays null without arguments.
	 */
	private String id[];
	private ListView lst_add;
	/**
	 * Stays null until a fetch succeeds, which makes onResume fetch again.
	 */
	private ArrayList<LoaModel> loaModels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_loa, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			// With "5:Main", id[0] is "5" and id[1] is "Main".
			id = getArguments().getString("id").split(":");
		}
		btn_soLoc = (LinearLayout) view.findViewById(R.id.btn_soLoc);
		txtName = (TextView) view.findViewById(R.id.txtName);
		lst_add = (ListView) view.findViewById(R.id.lst_add);
		btn_soLoc.setOnClickListener(this);
		lst_add.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCallback.setTitle("Select LOA");
		// Reads id[1], so the "id" argument must contain a ":".
		txtName.setText(id[1]);
		// The helper and preferences are first made here; showDialog and both tasks use them, so
		// they need a resume to have happened.
		functionHelper = new FunctionHelper(getActivity());
		preference = getActivity().getSharedPreferences("VOLT",
				Context.MODE_PRIVATE);
		// The network check comes first, so even a cached list is not rebound while offline.
		if (functionHelper.isNetworkAvailable()) {
			if (loaModels == null)
				new GetApprovedLoaAsyn1().execute();
			else {
				setData();
			}
		} else {
			functionHelper.shortToast(getResources().getString(
					R.string.internet_error_message));
		}
		mCallback.setLoginTitle(true);
		mCallback.setSetting(true);

	}

	/**
	 * Rebinding is needed after each view recreation, since the adapter belongs to the list view,
	 * not to this field.
	 */
	private void setData() {
		LoaAdapter adapter = new LoaAdapter(getActivity(), loaModels);
		lst_add.setAdapter(adapter);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_soLoc:
			showDialog();
			break;
		}
	}

	public void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Signout")
				.setMessage(
						"Are you sure you wish to sign out of location "+preference.getString("location", "none")+"?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The network is checked again when Yes is pressed.
								if (functionHelper.isNetworkAvailable()) {
									new SignOutOfLocationAsyn1().execute();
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
	 * Fetches approved LOAs for id[0] and turns each child of the reply's "Loas" into a LoaModel.
	 */
	private class GetApprovedLoaAsyn1 extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SelectLoa.this.getActivity(),
					getResources().getString(R.string.loading), getResources()
							.getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				LoaService service = new LoaService();
				// Missing preferences fall back to "0".
				sobj = service.getApprovedLoas(preference.getString("AuthToken",
						"0"), id[0], preference.getString("PersonID", "0"),
						preference.getString("AccountID", "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				if (result != null) {
					// When Successful is not "true", loaModels stays null and nothing is shown.
					if (result.getProperty("Successful").toString()
							.equalsIgnoreCase("true")) {
						SoapObject sobj = (SoapObject) result
								.getProperty("Loas");
						// A fresh list replaces any earlier one, and children are read in order,
						// so row positions match the reply.
						loaModels = new ArrayList<LoaModel>();
						for (int i = 0; i < sobj.getPropertyCount(); i++) {
							SoapObject obj = (SoapObject) sobj.getProperty(i);
							// Each property goes through String.valueOf; the sixth constructor
							// argument is always passed as null.
							LoaModel model = new LoaModel(String.valueOf(obj
									.getProperty("Complete")),
									String.valueOf(obj
											.getProperty("RequestInstructionUrl")),
									String.valueOf(obj
											.getProperty("RequestName")),
									String.valueOf(obj
											.getProperty("RequestNote")),
									String.valueOf(obj
											.getProperty("ServiceRequestId")),
									null,
									String.valueOf(obj.getProperty("TimeSpent")));

							loaModels.add(model);
						}
						setData();

					}
				} else
					functionHelper.shortToast(getResources().getString(
							R.string.service_msg));
			} catch (Exception e) {
				e.printStackTrace();
				// A reply that fails partway leaves no partial list, so the next resume fetches again.
				loaModels = null;
				functionHelper.shortToast(getResources().getString(
						R.string.service_msg));
			}
		}
	}

	/**
	 * Signs out of id[0] at the current time rather than at a picked one.
	 */
	private class SignOutOfLocationAsyn1 extends
			AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SelectLoa.this.getActivity(),
					getResources().getString(R.string.loading), getResources()
							.getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				// Built from the deprecated Date getters: getYear counts from 1900 and getMonth
				// from 0, so a month index of 0 becomes "01"; getHours gives 0 to 23.
				Calendar c = Calendar.getInstance();
				@SuppressWarnings("deprecation")
				Date date = c.getTime();

				StringBuilder build = new StringBuilder();
				build.append((date.getYear() + 1900) + "-");
				int month = date.getMonth() + 1;
				String monthstr = String.valueOf(month);
				if (month < 10) {
					monthstr = "0" + month;
				}
				build.append(monthstr + "-");

				String dayOfMonth = String.valueOf(date.getDate());
				if (date.getDate() < 10) {
					dayOfMonth = "0" + dayOfMonth;
				}
				build.append(dayOfMonth);

				// Add "T" to split date and time.
				String hourofDay = String.valueOf(date.getHours());
				if (date.getHours() < 10) {
					hourofDay = "0" + hourofDay;
				}
				build.append("T" + hourofDay + ":");
				String minute = String.valueOf(date.getMinutes());
				if (date.getMinutes() < 10) {
					minute = "0" + minute;
				}
				build.append(minute + ":");
				String second = String.valueOf(date.getSeconds());
				if (date.getSeconds()<10) {
					second = "0" + second;
				}
				build.append(second);
				Log.v("fdsf", build.toString());
				LocationService service = new LocationService();
				// The same service call as the picked-time sign-out, with the location from id[0]
				// and the built "yyyy-MM-ddTHH:mm:ss" text.
				response = service.signOutOfLocation1(
						preference.getString("AuthToken", "0"), id[0],
						preference.getString("PersonID", "0"), build.toString());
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
					// A reply without "{" is shown as a plain message.
					if (result.contains("{")) {
						JSONObject json = new JSONObject(result);
						if (json.getBoolean("Successful")) {
							// Accepts a confirmation with any digit 1 to 9, so "0" is rejected and
							// "307" goes on to the host with position 4.
							if (String.valueOf(json.get("ConfNumber"))
									.matches(".*[1-9].*")) {
								mCallback.onSelection(4, String.valueOf(json.get("ConfNumber")));
							} else {
								functionHelper
										.shortToast("Not able to logout!Someting went Wrong");
							}
						}
					}

					else
						functionHelper.shortToast(result);
				} else
					functionHelper.shortToast(getResources().getString(
							R.string.service_msg));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parameter id shadows the field, hence this.id; ServiceRequestId "12" at location "5"
		// sends "12,5" with position 7. loaModels is set here because rows exist only after
		// setData.
		mCallback.onSelection(7, loaModels.get(position).getServiceRequestId()+","+this.id[0]);
	}
}
