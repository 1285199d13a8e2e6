/*
 * Shows the details of one LOA service request, and the numbered names of the store managers on
 * it, in a fragment. onViewCreated reads the "serviceId" argument and binds the views. On the
 * first onStart with a network connection, the GetServiceRequest task fetches the request, its
 * image and the store managers off the main thread. Its onPostExecute copies the SOAP properties
 * into serviceRequestBean and storeManagerModels and then calls setData. Later starts reuse the
 * kept bean without fetching again. The host activity must implement OnHeadlineSelectedListener,
 * which onAttach checks and onResume uses to set the title bar.
 */
package com.dalbelio.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.bean.ServiceRequestBean;
import com.dalbelio.bean.StoreManagerModel;
import com.dalbelio.services.LoaService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class ViewLoa extends Fragment {

	// Assigned in onAttach, which runs before onResume dereferences it; an activity that does not
	// implement the interface fails at attach time.
	private OnHeadlineSelectedListener mCallback;
	private FunctionHelper functionHelper;
	private SharedPreferences preference;
	// Stays null when the fragment has no arguments; it is passed unchanged to both service calls.
	private String serviceId;
	// Null until the first successful fetch. onStart tests it so that a restart of the same
	// fragment instance redraws from memory instead of calling the service again.
	private ServiceRequestBean serviceRequestBean;
	// Stays null when the manager call fails or returns unsuccessful, and setData then draws no
	// manager rows.
	private ArrayList<StoreManagerModel> storeManagerModels;
	// Written by the background task only when the request call succeeds; it may stay null, and
	// the image view is then left untouched.
	private Drawable image;

	// objects
	private TextView txtLoa, txtReqNm, txtRetAcNm, txtServDate, txtReqNote, txtLabAcNm, txtLabConNm, txtLabEmail;
	private TextView txtLabPhn, txtSupAcNm, txtSupConNm, txtSupEmail, txtSupPh, txtCouName, txtShipDate, txtShipCon;
	private TextView txtShipEmail, txtComment, txtVisitOver, txtActivity, txtCategory;
	private CheckBox checkBox;
	private ImageView imgUri;
	private LinearLayout ll_maneger;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_loa, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getting arguments data
		if (getArguments() != null) {
			serviceId = getArguments().getString("serviceId");
		}

		// initializing objects
		ll_maneger = (LinearLayout) view.findViewById(R.id.ll_maneger);
		txtLoa = (TextView) view.findViewById(R.id.txtLoa);
		txtReqNm = (TextView) view.findViewById(R.id.txtReqNm);
		txtRetAcNm = (TextView) view.findViewById(R.id.txtRetAcNm);
		txtServDate = (TextView) view.findViewById(R.id.txtServDate);
		txtReqNote = (TextView) view.findViewById(R.id.txtReqNote);
		txtLabAcNm = (TextView) view.findViewById(R.id.txtLabAcNm);
		txtLabConNm = (TextView) view.findViewById(R.id.txtLabConNm);
		txtLabEmail = (TextView) view.findViewById(R.id.txtLabEmail);
		txtLabPhn = (TextView) view.findViewById(R.id.txtLabPhn);
		txtSupAcNm = (TextView) view.findViewById(R.id.txtSupAcNm);
		txtSupConNm = (TextView) view.findViewById(R.id.txtSupConNm);
		txtSupEmail = (TextView) view.findViewById(R.id.txtSupEmail);
		txtSupPh = (TextView) view.findViewById(R.id.txtSupPh);
		txtCouName = (TextView) view.findViewById(R.id.txtCouName);
		txtShipDate = (TextView) view.findViewById(R.id.txtShipDate);
		txtShipCon = (TextView) view.findViewById(R.id.txtShipCon);
		txtShipEmail = (TextView) view.findViewById(R.id.txtShipEmail);
		txtComment = (TextView) view.findViewById(R.id.txtComment);
		txtVisitOver = (TextView) view.findViewById(R.id.txtVisitOver);
		imgUri = (ImageView) view.findViewById(R.id.imgUri);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		txtActivity = (TextView) view.findViewById(R.id.txtActivity);
		txtCategory = (TextView) view.findViewById(R.id.txtCategory);
	}

	@Override
	public void onStart() {
		super.onStart();

		// initializing objects
		functionHelper = new FunctionHelper(getActivity());
		// The task reads AuthToken and PersonID from these preferences, with "0" as the default
		// when a key is absent.
		preference = getActivity().getSharedPreferences("VOLT", Context.MODE_PRIVATE);

		// checking service request and getting details
		if (functionHelper.isNetworkAvailable()) {
			if (serviceRequestBean == null) {
				new GetServiceRequest().execute();
			} else {
				setData();
			}
		} else {
			functionHelper.shortToast(getResources().getString(R.string.internet_error_message));
		}
	}

	@SuppressLint("DefaultLocale")
	private void setData() {
		txtLoa.setText("LOA " + serviceRequestBean.getLoaNumber());
		txtReqNm.setText(serviceRequestBean.getRequestName());
		txtRetAcNm.setText(serviceRequestBean.getRetailerAccountName());
		txtReqNote.setText(serviceRequestBean.getRequestNote());
		txtLabAcNm.setText(serviceRequestBean.getLaborAccountName());
		txtLabConNm.setText(serviceRequestBean.getLaborContactName());
		txtLabEmail.setText(serviceRequestBean.getLaborContactEmail());
		txtLabPhn.setText(serviceRequestBean.getLaborContactPhone());
		txtSupAcNm.setText(serviceRequestBean.getSupplierAccountName());
		txtSupConNm.setText(serviceRequestBean.getSupplierContactName());
		txtSupEmail.setText(serviceRequestBean.getSupplierEmail());
		txtSupPh.setText(serviceRequestBean.getSupplierPhone());
		txtCouName.setText(serviceRequestBean.getCourierName());

		// Each date string is cut at "T", so only the part before the time is parsed with the
		// first pattern and printed with the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
		SimpleDateFormat formatter = new SimpleDateFormat("mm/dd/yyyy");

		// All four dates share one try block. A parse failure on the service dates also skips the
		// ship dates, and both views keep their earlier text.
		try {
			txtServDate.setText(formatter.format(sdf.parse(serviceRequestBean.getServiceStartDate().split("T")[0]))
					+ " - " + formatter.format(sdf.parse(serviceRequestBean.getServiceEndDate().split("T")[0])));
			txtShipDate.setText(formatter.format(sdf.parse(serviceRequestBean.getShipDateEarliest().split("T")[0]))
					+ " - " + formatter.format(sdf.parse(serviceRequestBean.getShipDateLatest().split("T")[0])));

		} catch (Exception e) {
			e.printStackTrace();
		}

		txtShipCon.setText(serviceRequestBean.getShippingContact());
		txtShipEmail.setText(serviceRequestBean.getSupplierEmail());

		txtActivity.setText(serviceRequestBean.getActivityName());
		txtCategory.setText(serviceRequestBean.getCategoryName());

		// String.valueOf turns a missing SOAP property into the text "null". This check keeps such
		// a note out of the comment view; the other fields are not filtered this way.
		if (!serviceRequestBean.getShippingNote().equals("null")) {
			txtComment.setText(serviceRequestBean.getShippingNote());
		}
		txtVisitOver.setText(serviceRequestBean.getVisitOverview());

		if (image != null) {
			imgUri.setImageDrawable(image);
		}

		// checking Photo required
		if (serviceRequestBean.getPhotoRequired().toLowerCase().equals("true")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		// the store manager list stays unset when the manager request did not succeed; rows of an
		// earlier start are removed first
		ll_maneger.removeAllViews();
		if (storeManagerModels != null) {
			// Rows are numbered from one; for example, the manager at index 0 is shown as "1. "
			// followed by its name.
			for (int i = 0; i < storeManagerModels.size(); i++) {
				TextView tx = new TextView(getActivity());
				tx.setTextColor(Color.BLACK);
				tx.setTypeface(null, Typeface.BOLD);
				// getDimension already returns pixels, so the size is set in PX to keep it from
				// being scaled a second time.
				tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt1));
				tx.setText((i + 1) + ". " + storeManagerModels.get(i).getStoreManagerName());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tx.setLayoutParams(llp);
				ll_maneger.addView(tx);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the host's title and toolbar flags are restored after another
		// screen has changed them.
		mCallback.setTitle("LOA Details");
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
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with a message naming the activity, so a host that lacks the interface is
			// easy to spot.
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Makes two service calls and one image download in the background, and publishes the results
	// to the fragment's fields on the main thread.
	private class GetServiceRequest extends AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;
		/**
		 * Set in doInBackground and read in onPostExecute, because the task's result type carries
		 * only the request reply.
		 */
		SoapObject manager = null;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources()
					.getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				LoaService loaService = new LoaService();
				sobj = loaService.getServiceRequest(preference.getString("AuthToken", "0"), serviceId);

				if (sobj != null) {
					// The image URL is read from the raw reply here, because the bean is only
					// built later on the main thread.
					if (sobj.getProperty("Successful").toString().equalsIgnoreCase("true")) {
						SoapObject sob = (SoapObject) sobj.getProperty("ServiceRequest");
						image = functionHelper.LoadImageFromWebOperations(String.valueOf(sob.getProperty("RequestImageUrl")));
					}
				}
				// Runs whatever the first reply says. An exception in the first call or in the
				// image load skips it, since both share one try block.
				manager = loaService.getStoreManagersForLoa(preference.getString("AuthToken", "0"), preference.getString("PersonID", "0"),
						serviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// May be null when the first call threw; onPostExecute treats that case as a service
			// failure.
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			// Skips all UI work when the fragment is no longer attached, because getResources and
			// the view updates need the activity.
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				if (result != null) {
					// A non-null reply that is not successful shows neither a toast nor any data.
					if (result.getProperty("Successful").toString().equalsIgnoreCase("true")) {

						SoapObject sobj = (SoapObject) result.getProperty("ServiceRequest");
						serviceRequestBean = new ServiceRequestBean();

						serviceRequestBean.setActivityName(String.valueOf(sobj.getProperty("ActivityName")));
						serviceRequestBean.setCategoryName(String.valueOf(sobj.getProperty("CategoryName")));
						serviceRequestBean.setCourierName(String.valueOf(sobj.getProperty("CourierName")));
						serviceRequestBean.setLaborAccountName(String.valueOf(sobj.getProperty("LaborAccountName")));
						serviceRequestBean.setLaborContactEmail(String.valueOf(sobj.getProperty("LaborContactEmail")));
						serviceRequestBean.setLaborContactName(String.valueOf(sobj.getProperty("LaborContactName")));
						serviceRequestBean.setLaborContactPhone(String.valueOf(sobj.getProperty("LaborContactPhone")));
						serviceRequestBean.setLoaNumber(String.valueOf(sobj.getProperty("LoaNumber")));
						serviceRequestBean.setPhotoRequired(String.valueOf(sobj.getProperty("PhotoRequired")));
						serviceRequestBean.setRequestImageUrl(String.valueOf(sobj.getProperty("RequestImageUrl")));
						serviceRequestBean.setRequestName(String.valueOf(sobj.getProperty("RequestName")));
						serviceRequestBean.setRequestNote(String.valueOf(sobj.getProperty("RequestNote")));
						serviceRequestBean.setRetailerAccountName(String.valueOf(sobj.getProperty("RetailerAccountName")));
						serviceRequestBean.setServiceEndDate(String.valueOf(sobj.getProperty("ServiceEndDate")));
						serviceRequestBean.setServiceStartDate(String.valueOf(sobj.getProperty("ServiceStartDate")));
						serviceRequestBean.setShipDateEarliest(String.valueOf(sobj.getProperty("ShipDateEarliest")));
						serviceRequestBean.setShipDateLatest(String.valueOf(sobj.getProperty("ShipDateLatest")));
						serviceRequestBean.setShippingContact(String.valueOf(sobj.getProperty("ShippingContact")));
						serviceRequestBean.setShippingNote(String.valueOf(sobj.getProperty("ShippingNote")));
						serviceRequestBean.setSupplierAccountName(String.valueOf(sobj.getProperty("SupplierAccountName")));
						serviceRequestBean.setSupplierContactName(String.valueOf(sobj.getProperty("SupplierContactName")));
						serviceRequestBean.setSupplierEmail(String.valueOf(sobj.getProperty("SupplierEmail")));
						serviceRequestBean.setSupplierPhone(String.valueOf(sobj.getProperty("SupplierPhone")));
						serviceRequestBean.setVisitOverview(String.valueOf(sobj.getProperty("VisitOverview")));

						// Managers are parsed only when both the request and the manager replies
						// report success; otherwise any earlier list is kept.
						if (manager != null && manager.getProperty("Successful").toString().equalsIgnoreCase("true")) {
							SoapObject sobj1 = (SoapObject) manager.getProperty("StoreManagers");
							storeManagerModels = new ArrayList<StoreManagerModel>();
							// Each child of StoreManagers is read as one manager object holding an
							// id and a name.
							for (int i = 0; i < sobj1.getPropertyCount(); i++) {
								SoapObject command = (SoapObject) sobj1.getProperty(i);

								StoreManagerModel storeManagerModel = new StoreManagerModel(
										String.valueOf(command.getProperty("StoreManagerId")),
										String.valueOf(command.getProperty("StoreManagerName")));

								storeManagerModels.add(storeManagerModel);
							}
						}

						// setting data
						setData();
					}
				} else {
					// A null reply, from a failed or thrown first call, is the only case that
					// shows the service error toast.
					functionHelper.shortToast(getResources().getString(R.string.service_msg));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
