/*
 * Shows the store nearest the device together with the signed-in user's name, employee number and
 * photo, and lets the user confirm that store or ask to change it. On resume, if location cannot
 * be read, a dialog offers the system location settings. Otherwise, with a network,
 * StoreDetailAsync waits for a GPS fix, asks LocationService for the closest location, caches it
 * in result and builds locationModel, then chains to SetDataAsync, which loads the store photo and
 * calls setData to fill the views. Confirming runs ConfirmLocationAsync, which sends a local
 * timestamp to signIntoLocation, saves the returned event in the "VOLT" preferences and passes a
 * selection code to the host activity.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.bean.LocationModel;
import com.dalbelio.services.LocationService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("deprecation")
public class StoreDetail extends Fragment implements View.OnClickListener
{
	/**
	 * Host activity, cast in onAttach; every navigation step and title change goes through it.
	 */
	private OnHeadlineSelectedListener mCallback;

	private LinearLayout btn_cnfLoc, btn_cngLoc;
	private SharedPreferences preference;
	private FunctionHelper functionHelper;
	/**
	 * Public so StoreLocation can replace it with the user's pick; because result is then already
	 * set, the next onResume only runs SetDataAsync and shows the new store.
	 */
	public LocationModel locationModel;

	/**
	 * Location child of the closest-location reply; once it is non-null, onResume skips the GPS
	 * lookup.
	 */
	private SoapObject result;
	/**
	 * Read from the arguments and passed unchanged to signIntoLocation; stays 0 when no arguments
	 * were given.
	 */
	private int auth;
	private String acntID;
	/**
	 * Filled on background threads by the async tasks; setData only shows them when they are
	 * non-null.
	 */
	private Drawable storeImage, userImage;

	private GPSTracker gps;

	private ImageView imgStore, imgUser;
	private TextView txtStoreName, txtAdd1, txtAdd2, txtDistance, txtUser, txtEmpId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.store_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null)
		{
			auth = getArguments().getInt("auth");
			acntID = getArguments().getString("accountId");
		}
		
		btn_cngLoc = (LinearLayout) view.findViewById(R.id.btn_cngLoc);
		btn_cnfLoc = (LinearLayout) view.findViewById(R.id.btn_cnfLoc);

		imgStore = (ImageView) view.findViewById(R.id.imgStore);
		imgUser = (ImageView) view.findViewById(R.id.imgUser);
		txtStoreName = (TextView) view.findViewById(R.id.txtStoreName);
		txtAdd1 = (TextView) view.findViewById(R.id.txtAdd1);
		txtAdd2 = (TextView) view.findViewById(R.id.txtAdd2);
		txtDistance = (TextView) view.findViewById(R.id.txtDistance);

		txtUser = (TextView) view.findViewById(R.id.txtUser);
		txtEmpId = (TextView) view.findViewById(R.id.txtEmpId);

		btn_cngLoc.setOnClickListener(this);
		btn_cnfLoc.setOnClickListener(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Yes opens the system location settings; No closes the whole activity; because the dialog is
	 * cancelable, Back dismisses it without doing either.
	 */
	public void showDialog()
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage(getActivity().getResources().getString(R.string.gps_msg));
		builder1.setCancelable(true);

		builder1.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int id)
			{
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

				dialog.dismiss();
			}
		});

		builder1.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.dismiss();
				getActivity().finish();
			}
		});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Recreated on every resume, so coming back from location settings checks the location
		// state again.
		functionHelper = new FunctionHelper(getActivity());
		gps = new GPSTracker(getActivity());

		if (!gps.canGetLocation())
		{
			showDialog();
		} else
		{
			preference = getActivity().getSharedPreferences("VOLT", Context.MODE_PRIVATE);
			if (functionHelper.isNetworkAvailable())
			{
				// A non-null result means the lookup already succeeded, so only the store photo
				// and views are refreshed.
				if (result == null)
				{
					new StoreDetailAsync().execute();
				} else
				{
					new SetDataAsync().execute();
				}
			} else
				functionHelper.shortToast(getResources().getString(R.string.internet_error_message));
		}
		// Runs whether or not the dialog was shown, so the title is set in every case.
		mCallback.setTitle("SignIn");
		mCallback.setLoginTitle(false);
		mCallback.setSetting(true);
	}

	/**
	 * Needs preference and locationModel set first. Address2 is left out when its text is "null",
	 * which is what String.valueOf gives for a null object. The distance uses "#.00": "3.456"
	 * becomes "3.46" and "0.5" becomes ".50".
	 */
	public void setData()
	{
		String name = preference.getString("FName", "") + " " + preference.getString("LName", "");
		txtUser.setText(name);
		txtEmpId.setText(getResources().getString(R.string.emp_id) + " " + preference.getString("PNumber", ""));

		txtStoreName.setText(locationModel.getLocationName());
		StringBuilder builder = new StringBuilder();
		builder.append(locationModel.getLAddress1());
		if (!locationModel.getLAddress2().equalsIgnoreCase("null"))
			builder.append(", " + locationModel.getLAddress2());
		txtAdd1.setText(builder.toString());
		txtAdd2.setText(locationModel.getLCity() + ", " + locationModel.getLState() + " " + locationModel.getLZip());
		DecimalFormat df = new DecimalFormat("#.00");
		txtDistance.setText(getResources().getString(R.string.dis1) + " " + df.format(Double.parseDouble(locationModel.getDis())) + " " + getResources().getString(R.string.dis2));

		if (storeImage != null)
			imgStore.setImageDrawable(storeImage);

		if (userImage != null)
			imgUser.setImageDrawable(userImage);
	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Rethrown with a clearer message so a host without the interface fails at attach
			// time.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_cngLoc:
			{
				// Code 1 with the account id asks the host to show the location picker.
				mCallback.onSelection(1, acntID);
				break;
			}
			case R.id.btn_cnfLoc:
			{
				if (functionHelper.isNetworkAvailable())
				{
					new ConfirmLocationAsync().execute();
				} else
					functionHelper.shortToast(getResources().getString(R.string.internet_error_message));
				break;
			}
			default:
				break;
		}
	}

	private class ConfirmLocationAsync extends AsyncTask<Void, Void, SoapObject>
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params)
		{
			// Stays null if any step throws; onPostExecute then shows the service error toast.
			SoapObject sobj = null;
			try
			{
				LocationService locationService = new LocationService();
				Calendar c = Calendar.getInstance();
				StringBuilder sb = new StringBuilder();
				Date date = c.getTime();
				// Local time as yyyy-MM-ddTHH:mm:ss
				sb.append(String.valueOf(date.getYear()+1900)+"-");
				// getYear counts from 1900 and getMonth starts at 0, so both are adjusted. Each
				// field below 10 gets a leading zero; for example, month index 2 becomes "03" and
				// hour 9 becomes "09".
				String holder = String.valueOf(date.getMonth() + 1);
				if ((date.getMonth()+1)<10)
					holder = "0"+(date.getMonth()+1);
				sb.append(holder+"-");
				holder = String.valueOf(date.getDate());
				if (date.getDate()<10)
					holder = "0"+date.getDate();
				sb.append(holder);
				holder = String.valueOf(date.getHours());
				if (date.getHours()<10)
					holder = "0"+date.getHours();
				sb.append("T"+holder +":");
				holder = String.valueOf(date.getMinutes());
				if (date.getMinutes()<10)
					holder = "0"+date.getMinutes();
				sb.append(holder+":");
				holder = String.valueOf(date.getSeconds());
				if (date.getSeconds()<10)
					holder = "0"+date.getSeconds();
				sb.append(holder);
				Log.v("fdsf", sb.toString());
				// Missing preference values fall back to "0".
				sobj = locationService.signIntoLocation(preference.getString("AuthToken", "0"), locationModel.getLocationID(), preference.getString("PersonID", "0"),
						preference.getString("AccountID", "0"), sb.toString(), auth, null);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject result)
		{
			super.onPostExecute(result);
			// The fragment was detached while the task ran, so no views or resources can be
			// touched.
			if (getActivity() == null)
				return;
			dialog.dismiss();

			try
			{

				if (result != null)
				{

					// A reply whose Successful is not "true" ends here with no message to the
					// user.
					if (result.getProperty("Successful").toString().equalsIgnoreCase("true"))
					{
						String loc = ((SoapObject) result.getProperty("Location")).getProperty("LocationID").toString();
						SoapObject property = (SoapObject) result.getProperty("Event");
						String eventId = String.valueOf(property.getProperty("EventID"));
						String timeIn = String.valueOf(property.getProperty("TimeIn"));

						// EventID, TimeIn and the store name are saved before navigating.
						preference.edit().putString("EventID", eventId).putString("TimeIn", timeIn).putString("location", locationModel.getLocationName()).commit();
						// If the reply's Location and its Event share a LocationID, the host gets
						// code 2 with the chosen store; otherwise it gets code 6 with the event's
						// LocationID.
						if (loc.equals(property.getProperty("LocationID").toString()))
						{
							mCallback.onSelection(2, locationModel.getLocationID());
						} else
						{
							mCallback.onSelection(6, property.getProperty("LocationID").toString());
						}
					}
				} else
					functionHelper.shortToast(getResources().getString(R.string.service_msg));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class SetDataAsync extends AsyncTask<Void, Void, SoapObject>
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params)
		{
			SoapObject sobj = null;
			try
			{
				// Only the store photo is loaded here; the task always returns null, and
				// onPostExecute just refreshes the views.
				storeImage = functionHelper.LoadImageFromWebOperations(locationModel.getLocationPhotoUrl());

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject results)
		{
			super.onPostExecute(results);
			if (getActivity() == null)
				return;
			dialog.dismiss();
			setData();
		}
	}

	private class StoreDetailAsync extends AsyncTask<Void, Void, SoapObject>
	{
		ProgressDialog dialog;
		String message = "";

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.msg_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params)
		{
			SoapObject sobj = null;
			try
			{
					// Give the GPS some time to get a fix
					if (gps.getLatitude() == 0) 
					{
			               // While latitude still reads 0, waits 20 seconds and then 5 more, up to
			               // 25 seconds, before querying anyway.
			               Thread.sleep(20000);
			        }
			        
			        if (gps.getLatitude() == 0) 
			        {
			               Thread.sleep(5000);
			        }
			        
			        if (gps.getLatitude() != 0)
			        {
			               sobj = runCode();
			        }else
			               sobj = runCode();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return sobj;
		}

		/**
		 * Runs on the background thread. With no fix, it posts a message change to the UI thread
		 * and pauses 5 seconds so the message can be seen.
		 */
		public SoapObject runCode() throws Exception 
		{
			gps.getLatitude();
			double lat = gps.getLatitude();
			double lon = gps.getLongitude();

			// Both coordinates must be zero to trigger the fallback; a latitude of 0 with any
			// non-zero longitude is used as it is.
			if (lat == 0.0 && lon == 0.0)
			{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.setMessage(getResources().getString(R.string.unable));
					}
				});

				Thread.sleep(5000);
				// Fall back to a fixed default position
				lat = 39.7437973;
				lon = -98.5355654;
			}

			LocationService locationService = new LocationService();
			SoapObject sobj = locationService.getClosestLocation(preference.getString("AuthToken", "0"), lat, lon, acntID);
			// On success the result is narrowed to its Location child, so onPostExecute reads the
			// store fields directly; otherwise it is null and onPostExecute says no store was found.
			// The user photo is loaded here to keep it off the UI thread.
			if (sobj.getProperty("Successful").toString().equalsIgnoreCase("true"))
			{
				sobj = (SoapObject) sobj.getProperty("Location");
				userImage = functionHelper.LoadImageFromWebOperations(preference.getString("PImageURL", ""));
			} else
				sobj = null;
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject results)
		{
			super.onPostExecute(results);
			if (getActivity() == null)
				return;
			dialog.dismiss();

			try
			{
				if (results != null)
				{
					// Caching the reply makes later resumes skip the lookup; GPS is stopped
					// because no further fix is needed.
					result = results;
					gps.stopUsingGPS();
					// The chosen LocationID is saved to preferences.
					preference.edit().putString("LocationID", result.getProperty("LocationID").toString()).commit();
					// Argument order: distance string, distance, ID, address 1, address 2, city,
					// state, zip, name, photo URL; StoreLocation builds models in the same order.
					locationModel = new LocationModel(String.valueOf(result.getProperty("LocationDistanceString")), String.valueOf(result.getProperty("DistanceFromCurrent")),
							result.getProperty("LocationID").toString(), String.valueOf(result.getProperty("LAddress1")), String.valueOf(result.getProperty("LAddress2")),
							String.valueOf(result.getProperty("LCity")), String.valueOf(result.getProperty("LState")), String.valueOf(result.getProperty("LZip")),
							String.valueOf(result.getProperty("LocationName")), String.valueOf(result.getProperty("LocationPhotoUrl")));
					// The store photo and the views are filled by the chained task.
					new SetDataAsync().execute();
				} else if (!message.equals(""))
				{
					functionHelper.shortToast(message);
				} else
					functionHelper.shortToast(getResources().getString(R.string.service_msg1));

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the tracker made by the most recent onResume.
		gps.stopUsingGPS();
	}

}
