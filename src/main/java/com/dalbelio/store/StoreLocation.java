/*
 * Lets the user pick a different store from the locations nearest the device. On start, with a
 * network, StoreLocationAsync waits, reads the GPS position or falls back to a fixed one, fetches
 * the closest locations into locationModels, and setData lists each location's display text in an
 * autocomplete dropdown. Picking an entry sets selection. Continue writes the chosen LocationModel
 * into the StoreDetail fragment tagged "base" and sends code 3 to the host activity. A list
 * already fetched is reused on later starts.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.bean.LocationModel;
import com.dalbelio.services.LocationService;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("deprecation")
public class StoreLocation extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private OnHeadlineSelectedListener mCallback;
	private SharedPreferences preference;
	private FunctionHelper functionHelper;
	private GPSTracker gps;

	private AutoCompleteTextView autoCompleteTextView1;
	private String accountId;
	/**
	 * Index into locationModels of the picked store; -1 until the user picks one.
	 */
	private int selection = -1;
	private ImageButton imageButton1;
	private ArrayList<LocationModel> locationModels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.store_location, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			accountId = getArguments().getString("accountId");
		}

		autoCompleteTextView1 = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView1);
		imageButton1 = (ImageButton) view.findViewById(R.id.imageButton1);
		
		LinearLayout btn_conti = (LinearLayout) view.findViewById(R.id.btn_conti);
		btn_conti.setOnClickListener(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Tracker, helper and preferences are rebuilt on every start.
		gps = new GPSTracker(getActivity());
		functionHelper = new FunctionHelper(getActivity());
		preference = getActivity().getSharedPreferences("VOLT", Context.MODE_PRIVATE);
		if (functionHelper.isNetworkAvailable())
		{
			// A list fetched earlier is kept in the fragment instance, so only the dropdown is
			// rebuilt.
			if(locationModels==null)
				new StoreLocationAsync().execute();
			else
				setData();
		}
		else
			functionHelper.shortToast(getResources().getString(R.string.internet_error_message));

		imageButton1.setOnClickListener(this);
	}

	/**
	 * Display strings are added in list order, but the autocomplete filters them as the user
	 * types, so a dropdown position can differ from the list index; the click handler therefore
	 * matches by text.
	 */
	public void setData()
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < locationModels.size(); i++)
		{
			list.add(locationModels.get(i).getLocDisString());
		}

		CustomerAdapter adp = new CustomerAdapter(getActivity(), R.layout.text_layout1, list);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		autoCompleteTextView1.setAdapter(adp);
		autoCompleteTextView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Map the picked text back to its location by its display text
				String str = (String) parent.getItemAtPosition(position);
				for (int i = 0; i < locationModels.size(); i++)
				{
					// The first location whose display text is the picked text wins.
					if (str.equals(locationModels.get(i).getLocDisString()))
					{
						selection = i;
						break;
					}
				}

			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mCallback.setTitle("Change Location");
		mCallback.setSetting(true);
	}

	private class StoreLocationAsync extends AsyncTask<Void, Void, SoapObject>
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
				// Fixed 5-second pause before reading the position, even when a fix is already
				// present.
				Thread.sleep(5000);
				double lat = 0.0;
				double lon = 0.0;
				// When location cannot be read, both values stay 0 and the fallback below applies.
				if (gps.canGetLocation())
				{
					lat = gps.getLatitude();
					lon = gps.getLongitude();
				}

				// Fall back to a fixed default position
				if (lat == 0.0 && lon == 0.0)
				{
					lat = 39.7437973;
					lon = -98.5355654;
				}

				LocationService locationService = new LocationService();
				sobj = locationService.getClosestLocations(preference.getString("AuthToken", "0"), lat, lon, accountId);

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
			if (getActivity() == null)
				return;
			dialog.dismiss();

			try
			{
				
				if (result != null)
				{
					// GPS is stopped on any non-null reply, whether it succeeded or not.
					gps.stopUsingGPS();
					// An unsuccessful reply leaves locationModels null and shows nothing, so the
					// next start fetches again.
					if(result.getProperty("Successful").toString().equalsIgnoreCase("true"))
					{ 
						SoapObject property = (SoapObject) result.getProperty("Locations");
						locationModels = new ArrayList<LocationModel>();
						// Each child of Locations is one store, kept in reply order.
						for(int i=0;i<property.getPropertyCount();i++)
						{
							SoapObject sobj = (SoapObject) property.getProperty(i);
							LocationModel locationModel = new LocationModel(String.valueOf(sobj.getProperty("LocationDistanceString")), 
									 String.valueOf(sobj.getProperty("DistanceFromCurrent")), 
									 String.valueOf(sobj.getProperty("LocationID")), 
									 String.valueOf(sobj.getProperty("LAddress1")), 									 
									 String.valueOf(sobj.getProperty("LAddress2")), 
									 String.valueOf(sobj.getProperty("LCity")), 
									 String.valueOf(sobj.getProperty("LState")), 
									 String.valueOf(sobj.getProperty("LZip")), 
									 String.valueOf(sobj.getProperty("LocationName")), 
									 String.valueOf(sobj.getProperty("LocationPhotoUrl")));
							locationModels.add(locationModel);
						}
						setData();
					}
				}else
					functionHelper.shortToast(getResources().getString(R.string.service_msg));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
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
		case R.id.imageButton1:
			autoCompleteTextView1.showDropDown();
			break;
		case R.id.btn_conti:
			// The keyboard is hidden even when no fragment is tagged "base"; in that case nothing
			// else happens.
			Fragment fragment =  getActivity().getSupportFragmentManager().findFragmentByTag("base");
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(autoCompleteTextView1.getWindowToken(), 0);
			if (fragment != null) {

				// This break leaves the switch, so no store is handed over and the host is not
				// called.
				if (selection == -1)
				{
					functionHelper.shortToast("Please select a location");
					break;
				}

				((StoreDetail) fragment).locationModel = locationModels.get(selection);
				// If StoreDetail has no cached result yet, its next resume runs the closest-store
				// lookup again, which replaces this pick.
				mCallback.onSelection(3, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		selection = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the tracker made in the most recent onStart.
		gps.stopUsingGPS();
	}
}
