/*
 * Shows a sign-out screen with the conference id passed in arguments and the current time, and
 * fills a list with completed LOAs fetched from LoaService. The fetch runs in a background task
 * that authenticates with the AuthToken and EventID saved in the "VOLT" preferences. The SOAP
 * reply is turned into LoaModel items and bound through LoaSpentAdapter. The host activity must
 * implement OnHeadlineSelectedListener: onAttach casts to it and onResume uses it to set the
 * header. The fetched list is kept in a field, so a later onStart rebinds it without calling the
 * service again.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.bean.LoaModel;
import com.dalbelio.services.LoaService;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class SignOutLoc extends Fragment implements View.OnClickListener {
	private LinearLayout btn_singin;
	private OnHeadlineSelectedListener mCallback;
	private SharedPreferences preference;
	private TextView txtConf, txtTime;
	private String confId;
	private FunctionHelper functionHelper;
	private ListView lst_add;
	/**
	 * Stays null until the first successful reply; onStart uses null to decide whether to fetch or
	 * just rebind.
	 */
	public ArrayList<LoaModel> loaModels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.signout_loc, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments are optional; without them confId stays null.
		if (this.getArguments() != null) {
			confId = getArguments().getString("confId");
		}
		btn_singin = (LinearLayout) view.findViewById(R.id.btn_singin);
		txtConf = (TextView) view.findViewById(R.id.txtConf);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		lst_add = (ListView) view.findViewById(R.id.lst_add);
		btn_singin.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		txtConf.setText(confId);
		Calendar c = Calendar.getInstance();
		txtTime.setText(c.getTime().toString());
		// Both are built here, before the task starts, because doInBackground reads preference and
		// onPostExecute uses functionHelper.
		functionHelper = new FunctionHelper(getActivity());
		preference = getActivity().getSharedPreferences("VOLT",
				Context.MODE_PRIVATE);
		// When offline, only a toast is shown and the list keeps whatever adapter it had.
		if (functionHelper.isNetworkAvailable()) {
			if (loaModels == null)
				new GetCompletedLoasAsyn().execute();
			else
				setData();
		} else {
			functionHelper.shortToast(getResources().getString(
					R.string.internet_error_message));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mCallback is assigned in onAttach, which runs before onResume.
		mCallback.setTitle("Signed Out");
		mCallback.setSetting(true);
	}

	private void setData() {
		LoaSpentAdapter loaAdapter = new LoaSpentAdapter(getActivity(),
				loaModels);
		lst_add.setAdapter(loaAdapter);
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
		case R.id.btn_singin:
			// The button closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}

	}

	private class GetCompletedLoasAsyn extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(getActivity(), getResources()
					.getString(R.string.loading), getResources().getString(
					R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				LoaService loaService = new LoaService();
				// Missing keys fall back to "0"; any exception is only logged and leaves sobj
				// null, which onPostExecute reports with a toast.
				sobj = loaService.getCompletedLoas(
						preference.getString("AuthToken", "0"),
						preference.getString("EventID", "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sobj;
		}

		@SuppressWarnings("boxing")
		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			// Returns before touching views or resources once the fragment has no activity.
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				if (result != null) {
					// A reply whose Successful flag is not "true" (in any case) shows nothing and
					// no message.
					if (result.getProperty("Successful").toString()
							.equalsIgnoreCase("true")) {
						SoapObject property = (SoapObject) result
								.getProperty("Loas");
						// Each child of Loas becomes one LoaModel, in reply order; the sixth
						// constructor argument is always null here.
						loaModels = new ArrayList<LoaModel>();
						for (int i = 0; i < property.getPropertyCount(); i++) {
							SoapObject sobj = (SoapObject) property
									.getProperty(i);
							LoaModel loaModel = new LoaModel(String.valueOf(sobj
									.getProperty("Complete")), String.valueOf(sobj
									.getProperty("RequestInstructionUrl")), String.valueOf(sobj
									.getProperty("RequestName")), String
									.valueOf(sobj.getProperty("RequestNote")),
									String.valueOf(sobj
											.getProperty("ServiceRequestId")),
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
			}
		}

	}
}
