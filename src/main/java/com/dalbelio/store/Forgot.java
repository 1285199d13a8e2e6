/*
 * Lets the user record a sign-in or, when the "isOut" argument is true, a sign-out at a location
 * for a time they pick. Arguments are read in onViewCreated. onStart then swaps in the sign-out
 * texts and builds the preferences, helper and date picker that later clicks and tasks rely on, so
 * it must have run before either. The picker writes "yyyy-MM-dd HH:mm:ss" into btnTime. Submit
 * checks the network and a non-empty time, and one of two background tasks sends that text with
 * its space turned into "T" and reacts to the reply.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.services.LocationService;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Forgot extends Fragment implements View.OnClickListener {
	private LinearLayout btn_submit, btn_cancel;
	/**
	 * Host activity, cast in onAttach; onResume and the sign-out task call into it.
	 */
	private OnHeadlineSelectedListener mCallback;
	private SharedPreferences preference;
	private FunctionHelper functionHelper;
	/**
	 * Location sent to both services; stays null when the fragment gets no arguments.
	 */
	private String  locationId;
	private Button btnTime;
	/**
	 * Picks sign-out over sign-in for the titles, texts and which task submit starts.
	 */
	private boolean isOut;
	private CustomDateTimePicker custom;
	private ImageView imgBtn;
	private TextView txt_title1,txt_title2,txtBtn;

	/**
	 * Receives the picker's choice and writes it zero-padded into btnTime, whose text is also the
	 * value submitted.
	 */
	CustomDateTimePicker.ICustomDateTimeListener dateTimeListener = new CustomDateTimePicker.ICustomDateTimeListener() {

		@Override
		public void onSet(Dialog dialog, Calendar calendarSelected,
				Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date,
				String weekDayFullName, String weekDayShortName, int hour24,
				int hour12, int min, int sec, String AM_PM) {
			StringBuilder build = new StringBuilder();
			build.append(year + "-");

			// Add this because month is indexed at 0.
			int month = monthNumber+1;
			String monthstr = String.valueOf(month);
			// Pads to two digits, so monthNumber 2 gives month 3 and the text "03".
			if (month<10)
			{
				monthstr = "0"+month;
			}
			build.append(monthstr + "-");

			String dayOfMonth = String.valueOf(date);
			if (date<10)
			{
				dayOfMonth = "0"+dayOfMonth;
			}
			build.append(dayOfMonth);

			// Add space to split date and time.
			String hourofDay = String.valueOf(hour24);
			// Uses hour24, so the text stays in 24-hour form; 7 becomes "07".
			if (hour24<10)
			{
				hourofDay = "0"+hour24;
			}
			build.append(" " + hourofDay + ":");
			String minute = String.valueOf(min);
			if (min<10)
			{
				minute="0"+minute;
			}
			build.append(minute+":");
			String second = String.valueOf(sec);
			if (sec<10)
			{
			second="0"+second;
			}
			build.append(second);
			// Submit only checks that this text is non-empty, so whatever is written here is what
			// the services receive.
			btnTime.setText(build.toString());
		}

		@Override
		public void onCancel() {
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forgot, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without arguments isOut stays false and the sign-in flow is used.
		if (getArguments() != null) {
			isOut = getArguments().getBoolean("isOut");
			locationId=getArguments().getString("location");
		} 
		txt_title1=(TextView) view.findViewById(R.id.txt_title1);
		txt_title2=(TextView) view.findViewById(R.id.txt_title2);
		btn_submit = (LinearLayout) view.findViewById(R.id.btn_submit);
		btn_cancel = (LinearLayout) view.findViewById(R.id.btn_cancel);
		btnTime = (Button) view.findViewById(R.id.btnTime);
		txtBtn=(TextView) view.findViewById(R.id.txtBtn);
		imgBtn=(ImageView) view.findViewById(R.id.imgBtn);
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the sign-out case changes texts; the layout's own texts serve sign-in.
		if(isOut)
		{
			txt_title1.setText(getResources().getString(R.string.fg_to_signout));
			txt_title2.setText(getResources().getString(R.string.specify_signout));
			txtBtn.setText(getResources().getString(R.string.signout));
			imgBtn.setImageResource(R.drawable.signout);
		}
		// The preferences, helper and picker are made here, not in onViewCreated; onClick and both
		// tasks read them, so they need onStart to have run.
		preference = getActivity().getSharedPreferences("VOLT",
				Context.MODE_PRIVATE);
		functionHelper = new FunctionHelper(getActivity());
		custom = new CustomDateTimePicker(getActivity(),dateTimeListener
		);
		custom.set24HourFormat(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isOut)
		{
			mCallback.setTitle("Forgot Sign Out");
		}
		else
		{
			mCallback.setTitle("Forgot Sign In");
		}
		mCallback.setLoginTitle(true);
		mCallback.setSetting(true);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast when the host cannot receive the callbacks this fragment uses.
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
		case R.id.btn_submit:
			if (functionHelper.isNetworkAvailable()) {
				// Trimming means a time label holding only whitespace counts as empty.
				if (!btnTime.getText().toString().trim().equals("")) {
					if(isOut)
					{
						new SignOutLocationAsyn().execute();
					}
					else
					{
						new SignIntoLocationAsync().execute();
					}
				} else
					functionHelper.shortToast("Please Select time");
			} else {
				functionHelper.shortToast(getResources().getString(
						R.string.internet_error_message));
			}

			break;
		case R.id.btn_cancel:
			// Cancel returns to the previous back-stack entry without sending anything.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.btnTime:
			// The picker opens at the current moment each time, not at the value chosen before.
			custom.setDate(Calendar.getInstance());
			custom.showDialog();
			break;
		}
	}

	/**
	 * Sends a sign-in for the picked time and leaves the screen on success.
	 */
	private class SignIntoLocationAsync extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The last argument false makes this progress dialog non-cancelable until the reply
			// arrives.
			dialog = ProgressDialog.show(Forgot.this.getActivity(),
					getResources().getString(R.string.loading), getResources()
							.getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				LocationService service = new LocationService();
				// Missing preferences fall back to "0"; the space is replaced, so "yyyy-MM-dd
				// HH:mm:ss" goes out as "yyyy-MM-ddTHH:mm:ss".
				sobj = service.signIntoLocation(preference.getString(
						"AuthToken", "0"), locationId, preference.getString(
						"PersonID", "0"), preference.getString("AccountID",
								"0"), btnTime.getText().toString().trim().replace(" ", "T"), 1, preference.getString("EventID", "0"));
			} catch (Exception e) {
				// Any failure leaves sobj null, which onPostExecute reports with the service
				// message.
				e.printStackTrace();
			}
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			// Returns early once the fragment has lost its activity, since getResources and the
			// fragment manager below need one.
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				if (result != null) {
					// Only a "Successful" value of true, in any case, pops the screen; any other
					// value shows nothing.
					if (result.getProperty("Successful").toString()
							.equalsIgnoreCase("true")) {
						functionHelper.shortToast("Successfully Login");
						getActivity().getSupportFragmentManager().popBackStack();
					}
				} else
					functionHelper.shortToast(getResources().getString(
							R.string.service_msg));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a sign-out for the picked time; the reply comes back as a string rather than a
	 * SoapObject.
	 */
	private class SignOutLocationAsyn extends
			AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The last argument true makes this progress dialog cancelable, unlike the sign-in
			// one.
			dialog = ProgressDialog.show(Forgot.this.getActivity(),
					getResources().getString(R.string.loading), getResources()
							.getString(R.string.please_wait), true, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				LocationService service = new LocationService();
				response = service.signOutOfLocation1(preference.getString("AuthToken", "0"), locationId, preference.getString("PersonID", "0"), btnTime.getText().toString().trim().replace(" ", "T"));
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
					// Text without "{" is toasted as a plain message; text with one is parsed as
					// JSON, and a parse or missing-key error lands in the catch below.
					if(result.contains("{"))
					{
						JSONObject json = new JSONObject(result);
						if(json.getBoolean("Successful"))
						{
							// The confirmation must contain a digit 1 to 9: "0" and "000" are
							// rejected, "105" passes, and a JSON null reads as "null" and is
							// rejected.
							if(String.valueOf(json.get("ConfNumber")).matches(".*[1-9].*"))
							{	
								// LocationID is cleared before the confirmation number goes to the
								// host through onSelection with position 4.
								preference.edit().remove("LocationID").commit();
								mCallback.onSelection(4,String.valueOf(json.get("ConfNumber")));
							}
							else
							{
								functionHelper.shortToast("Not able to logout!Someting went Wrong");
							}
						}
					}

					else
						functionHelper.shortToast(result);
				}
				else
					functionHelper.shortToast(getResources().getString(
							R.string.service_msg));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
