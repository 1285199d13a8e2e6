/*
 * Shows one LOA service request as a form in a fragment, loads its data over SOAP and submits what
 * the user enters. On start, GetLoaAsyn fetches the request, the action comments and the store
 * managers in the background. It builds loaModel and the two lists, then setData fills the
 * spinners, the question rows and the labels. The user picks a status, a manager, a time and the
 * answers, and may take a photo whose downscaled JPEG bytes and Base64 text are kept in fields,
 * while getDataFromField and setDataOnField save and restore the inputs around the camera
 * activity. Submit runs Validation and then SubmitLoaAsyn, which formats the chosen time and the
 * current timestamp, sends everything and reports success to the host activity through mCallback.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalbelio.FunctionHelper;
import com.dalbelio.R;
import com.dalbelio.bean.ActionCommentModel;
import com.dalbelio.bean.Answer;
import com.dalbelio.bean.LoaModel;
import com.dalbelio.bean.Question;
import com.dalbelio.bean.StoreManagerModel;
import com.dalbelio.services.LoaService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Fragment that is its own click listener and the checked-change listener for every question's
 * RadioGroup; its state lives in fields shared by the lifecycle callbacks, the two AsyncTasks and
 * the camera result.
 */
public class ReportDetail extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	// ************ Variable ****************//
	private TimePickerDialog timePickerDialog;
	/**
	 * These field values outlive the camera round trip: getDataFromField copies them out and
	 * setDataOnField writes them back into the views.
	 */
	private EditText edStatus, edManager;
	private Button btnTime;
	private Spinner spin_status, spin_manager;
	/**
	 * image_str holds the Base64 text of byte_arr and is sent as the photo on submit; txtStatus,
	 * txtManage and time hold text copied out by getDataFromField.
	 */
	private String image_str, txtStatus = "", txtManage = "", time;
	/**
	 * Spinner positions saved by getDataFromField; both start at 0, so the first setDataOnField
	 * selects the first entry of each spinner.
	 */
	private int statusPosition, managePosition;
	private LinearLayout btn_view, btn_submit, btn_cancel, llReason, llManeger, layQues, llQues;
	// **********comment*************//
	private ArrayList<ActionCommentModel> actionCommentModels;
	private ArrayList<StoreManagerModel> storeManagerModels;
	/**
	 * The "serviceId" argument split on commas: element 0 keys the LOA fetch and the view action,
	 * element 1 goes into the submit call and the success callback, so "12,34" gives {"12", "34"}.
	 */
	private String[] serviceId;
	// ***********loaModel**************//
	private LoaModel loaModel;
	// ***********fields***********/
	private TextView txtName, txtNote, txtAttach, txtSurveyName, txtRequired;
	private ImageView imgViewFile;
	// **********************Picture**************//
	private File photoFile;
	/**
	 * JPEG bytes of the latest photo; Validation treats null or empty as no photo taken.
	 */
	private byte[] byte_arr;
	/**
	 * Request code sent with the camera intent; onActivityResult matches it to run the downscale
	 * branch.
	 */
	private int REQUEST_CAMERA = 0;
	private final int REQUEST_CAMERA1 = 101;
	private final int PIC_CROP = 103;
	/**
	 * Text of the service's PhotoRequired property; "true" or "null" (an absent property turned
	 * into text by String.valueOf) makes the photo mandatory in setData.
	 */
	private String isRequired;

	// *******object************//
	private FunctionHelper functionHelper;
	private SharedPreferences preference;
	/**
	 * Set only in setData when a photo is required; Validation then blocks submission until
	 * byte_arr has data.
	 */
	private boolean isPhoto;

	/**
	 * Host activity cast in onAttach; used for the title bar, for navigation through onSelection
	 * and after a successful submit.
	 */
	private OnHeadlineSelectedListener mCallback;//---interface varible ---//

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; the views are looked up in onViewCreated.
		return inflater.inflate(R.layout.report_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments are optional here; only when present is the "serviceId" string split into
		// serviceId.
		if (getArguments() != null) // ******get arguments
			serviceId = getArguments().getString("serviceId").split(",");
		// *****connects*****//

		btn_view = (LinearLayout) view.findViewById(R.id.btn_view);
		btn_submit = (LinearLayout) view.findViewById(R.id.btn_submit);
		btn_cancel = (LinearLayout) view.findViewById(R.id.btn_cancel);
		btnTime = (Button) view.findViewById(R.id.btnTime);
		spin_status = (Spinner) view.findViewById(R.id.spin_status);
		spin_manager = (Spinner) view.findViewById(R.id.spin_manager);
		imgViewFile = (ImageView) view.findViewById(R.id.imgViewFile);
		txtName = (TextView) view.findViewById(R.id.txtName);
		txtNote = (TextView) view.findViewById(R.id.txtNote);
		txtAttach = (TextView) view.findViewById(R.id.txtAttach);
		txtRequired = (TextView) view.findViewById(R.id.txtRequired);
		edStatus = (EditText) view.findViewById(R.id.edStatus);
		edManager = (EditText) view.findViewById(R.id.edManager);
		llReason = (LinearLayout) view.findViewById(R.id.llReason);
		llManeger = (LinearLayout) view.findViewById(R.id.llManeger);
		layQues = (LinearLayout) view.findViewById(R.id.layQues);
		llQues = (LinearLayout) view.findViewById(R.id.llQues);
		txtSurveyName = (TextView) view.findViewById(R.id.txtSurveyName);
		Button btn_pic = (Button) view.findViewById(R.id.btn_pic);
		// ********Registering Listener****/
		btn_view.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_pic.setOnClickListener(this);
		// Only these five views get click handling; onClick dispatches on their ids.
		btnTime.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Helper and preferences are rebuilt on each start because the async tasks, toasts and
		// validation all read them.
		functionHelper = new FunctionHelper(getActivity());//--object---//
		preference = getActivity().getSharedPreferences("VOLT", Activity.MODE_PRIVATE);

		// ********************* call function ************//
		if (functionHelper.isNetworkAvailable()) {//--if intenet is available---//
			// A model kept from an earlier load, as when returning from the camera, is reused
			// instead of fetched again; without network only a toast is shown.
			if (loaModel == null)
				new GetLoaAsyn().execute();//---call Async Task---//
			else
				setData();//--set list---//
		} else {
			functionHelper.shortToast(getResources().getString(R.string.internet_error_message));//---toast message---//
		}
	}

	private void setData() {
		// A null question list hides the whole survey block.
		if (loaModel.getQuestions() == null) {
			llQues.setVisibility(View.GONE);
		} else {
			txtSurveyName.setText(loaModel.getSurveyName());
			// This guard keeps question rows from being added a second time when setData runs
			// again on the same view, such as after the camera returns.
			if (layQues.getChildCount() <= 0)
				for (int i = 0; i < loaModel.getQuestions().size(); i++) {

					layQues.addView(showQues(i));
				}
		}
		txtName.setText(loaModel.getRequestName());
		txtNote.setText(loaModel.getRequestNote());
		// String.valueOf turns an absent URL into the text "null", so that text selects the
		// empty-file image.
		if (loaModel.getRequestInstructionUrl().equalsIgnoreCase("null"))
			imgViewFile.setImageResource(R.drawable.file_empty);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < actionCommentModels.size(); i++) {
			list.add(actionCommentModels.get(i).getCommentname());
		}
		// Status entries keep the order of actionCommentModels, so a spinner position indexes that
		// list directly; Validation, setDataOnField and submit rely on this.
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.text_layout, list);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_status.setAdapter(adp);
		list = new ArrayList<String>();
		for (int i = 0; i < storeManagerModels.size(); i++) {
			list.add(storeManagerModels.get(i).getStoreManagerName());
		}
		// With no managers the manager block is hidden; SubmitLoaAsyn then sends "1" as the
		// manager id.
		if (list.size() == 0) {
			llManeger.setVisibility(View.GONE);

		}
		adp = new ArrayAdapter<String>(getActivity(), R.layout.text_layout, list);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_manager.setAdapter(adp);
		spin_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any comment name containing "Other" reveals the reason field; picking a
				// different entry hides it again.
				if (actionCommentModels.get(spin_status.getSelectedItemPosition()).getCommentname().contains("Other")) {
					if (llReason.getVisibility() == View.GONE)
						llReason.setVisibility(View.VISIBLE);
				} else {
					llReason.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// isRequired is still null before a load has finished, which leaves the photo optional.
		if (isRequired != null && (isRequired.equalsIgnoreCase("true") || isRequired.equalsIgnoreCase("null"))) {
			txtRequired.setVisibility(View.VISIBLE);
			isPhoto = true;
		}
		// Runs after both adapters are set, so the saved spinner positions refer to the new
		// entries.
		setDataOnField();
	}

	/**
	 * Builds one question row: the RadioGroup is tagged with the question index i so
	 * onCheckedChanged can find its Question, and each radio button is tagged with its
	 * SurveyAnswerId; the last answer uses radio_btn2, all others radio_btn1.
	 */
	public View showQues(int i) {
		Question ques = loaModel.getQuestions().get(i);
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_row_xml, null, false);
		TextView txtQues = (TextView) view.findViewById(R.id.txtQues);
		txtQues.setText(ques.getQuestionText());
		RadioGroup radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1.setTag(i);
		radioGroup1.setOnCheckedChangeListener(this);
		ArrayList<Answer> an = ques.getAns();
		for (int j = 0; j < an.size(); j++) {
			RadioButton radio;
			if (j == an.size() - 1)
				radio = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_btn2, null, false);
			else
				radio = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_btn1, null, false);
			radio.setText(an.get(j).getAnswerText());
			radio.setTag(an.get(j).getSurveyAnswerId());

			radioGroup1.addView(radio);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Header settings are reapplied on each resume, including after returning from the camera.
		mCallback.setTitle("Complete LOA");//---set header---//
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
			// The cast fails when the host activity does not implement the interface; the
			// exception is rethrown with a message naming the activity.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Checks in order and stops at the first failure with a toast: reason text when an "Other"
	 * status is picked, manager name, time, photo when isPhoto, then every question answered.
	 * Returns true only when all pass.
	 */
	public boolean Validation() {
		if (actionCommentModels.get(spin_status.getSelectedItemPosition()).getCommentname().contains("Other") && edStatus.getText().toString().trim().equals("")) {
			functionHelper.shortToast("Please Enter Status Reason");
			return false;
		} else if (edManager.getText().toString().trim().equals("")) {
			functionHelper.shortToast("Please Enter Store Manager Name");
			return false;
		} else if (btnTime.getText().toString().trim().equals("")) {
			functionHelper.shortToast("Please Select time");
			return false;
		} else if (isPhoto && (byte_arr == null || byte_arr.length == 0)) {
			functionHelper.shortToast("Please Take A picture");
			return false;
		}
		if (loaModel.getQuestions() != null)
			for (int i = 0; i < loaModel.getQuestions().size(); i++) {
				// A selection of -1 counts as unanswered; onCheckedChanged replaces it with the
				// chosen answer id.
				if (loaModel.getQuestions().get(i).getSelection() == -1) {
					functionHelper.shortToast("Please answer all the qestions");
					return false;
				}
			}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnTime:
				showDialog();
				break;
			case R.id.btn_submit:
				if (functionHelper.isNetworkAvailable()) {
					// Submit needs network first and then a passing Validation before the
					// background task starts.
					if (Validation())
						new SubmitLoaAsyn().execute();
				} else {
					functionHelper.shortToast(getResources().getString(R.string.internet_error_message));
				}
				break;
			case R.id.btn_cancel:
				// Cancel hands code 3 and no payload to the host activity.
				mCallback.onSelection(3, null);
				break;
			case R.id.btn_view:
				// Inputs are saved into fields before the host navigates away with code 10 and the
				// first service id.
				getDataFromField();
				mCallback.onSelection(10, serviceId[0]);
				break;
			case R.id.btn_pic:
				try {
					getDataFromField();//---for set all data in object---//
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The photo file is named by the current time in milliseconds in the external
					// storage root; the camera writes the full image there through EXTRA_OUTPUT
					// and onActivityResult reads it back through photoFile.
					photoFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
					functionHelper.shortToast(getResources().getString(R.string.msg5));
				}
				break;

		}
	}

	/**
	 * Copies the current inputs to fields so setDataOnField can put them back after another
	 * activity returns.
	 */
	public void getDataFromField() {
		statusPosition = spin_status.getSelectedItemPosition();
		txtStatus = edStatus.getText().toString().trim();
		managePosition = spin_manager.getSelectedItemPosition();
		txtManage = edManager.getText().toString().trim();
		time = btnTime.getText().toString();
	}

	public void setDataOnField() {
		spin_status.setSelection(statusPosition);
		// The reason block is shown when the restored status is an "Other" entry; the spinner
		// listener hides it for other entries.
		if (actionCommentModels.get(statusPosition).getCommentname().contains("Other")) {
			llReason.setVisibility(View.VISIBLE);
		}
		edStatus.setText(txtStatus);
		spin_manager.setSelection(managePosition);
		edManager.setText(txtManage);
		btnTime.setText(time);
	}

	private void showDialog() {
		// The picker opens at 00:00 in 24-hour mode on every tap, not at the time chosen before.
		timePickerDialog = new TimePickerDialog(getActivity(), timePickerListener, 0, 0, true);
		timePickerDialog.setTitle("");
		timePickerDialog.show();
	}

	public TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			// Both parts are zero-padded: hour 9 and minute 5 give "09:05"; SubmitLoaAsyn later
			// splits this text on the colon.
			StringBuilder sb = new StringBuilder();
			if (selectedHour < 10)
				sb.append("0" + selectedHour);
			else
				sb.append(selectedHour);

			if (selectedMinute < 10)
				sb.append(":0" + selectedMinute);
			else
				sb.append(":" + selectedMinute);
			btnTime.setText(sb.toString());
			timePickerDialog.setTitle("");
		}
	};

	//****************Convestion  start**********************//
	public Bitmap getBitmapFromAsset(String strName) {

		// Decodes the image file at the given path twice: a bounds-only pass to read its size,
		// then a real decode with a power-of-two sample size.
		InputStream istr = null;
		Bitmap bitmap = null;
		try {
			File file = new File(strName);
			istr = new FileInputStream(file);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(istr, null, options);
			final int REQUIRED_WIDTH = 70;
			final int REQUIRED_HEIGHT = 70;
			int scale = 1;
			// Scale doubles while halving again still keeps both sides at least 70: for 1000x800
			// it goes 2, 4, 8 and stops since 1000/8/2 is 62, so the bitmap decodes at about
			// 125x100.
			while (options.outWidth / scale / 2 >= REQUIRED_WIDTH &&
					options.outHeight / scale / 2 >= REQUIRED_HEIGHT)
				scale *= 2;

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// the bounds pass consumed the stream, so open the file again
			istr.close();
			istr = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(istr, null, o2);
			istr.close();

		} catch (IOException e) {
		}
		// I/O errors are swallowed, so the result is null when the file cannot be opened or
		// decoded.
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Form fields are restored first, whether the returning activity succeeded or was
		// cancelled.
		setDataOnField();
		// Cancelled results leave any earlier photo in place.
		if (resultCode == Activity.RESULT_OK) {//-----when action performed successfully--------//
			if (requestCode == REQUEST_CAMERA) {
				try {
					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), btmapOptions);
					// The longer side is scaled to 250 with an integer divisor: 3000 wide by 4000
					// high gives divisor 16 and 187x250. Equal sides, or a longer side of at most
					// 250, keep the original size.
					int scaleH = bm.getHeight(), divisor;
					int scaleW = bm.getWidth();
					if (bm.getHeight() > bm.getWidth() && bm.getHeight() > 250) {
						scaleH = 250;
						divisor = bm.getHeight() / scaleH;
						scaleW = bm.getWidth() / divisor;

					} else if (bm.getWidth() > bm.getHeight() && bm.getWidth() > 250) {
						scaleW = 250;
						divisor = bm.getWidth() / scaleW;
						scaleH = bm.getHeight() / divisor;
					}
					bm = Bitmap.createScaledBitmap(bm, scaleW, scaleH, true);
					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Full-quality JPEG; Base64.DEFAULT output includes line breaks, and the
						// attach label only reports an attachment when text was produced.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte_arr = stream.toByteArray();

						image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
						if (image_str == null)
							txtAttach.setText(getResources().getString(R.string.no_file));
						else
							txtAttach.setText("image file attached");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Crop path: the saved photo file is handed to performCrop, whose result comes back as
			// PIC_CROP.
			if (requestCode == REQUEST_CAMERA1) {
				try {
					Uri uri = Uri.parse("file:///" + photoFile.getAbsolutePath());
					performCrop(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The cropped bitmap comes from the "data" extra and replaces byte_arr and image_str
			// as a quality-90 JPEG; the attach label is not updated here.
			if (requestCode == PIC_CROP) {
				//get the returned data
				Bundle extras = data.getExtras();
				//get the cropped bitmap
				Bitmap thePic = extras.getParcelable("data");
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					thePic.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					byte_arr = stream.toByteArray();
					image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the whole stream in 1 KB chunks until read returns -1; an IOException ends the copy
	 * silently with the bytes read so far, and the stream is left open.
	 */
	public static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (java.io.IOException e) {
		}
		return os.toByteArray();
	}

	//*****************Conversion end******************//
	private class GetLoaAsyn extends AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;
		/**
		 * The action-comment and manager replies are kept in fields because doInBackground can
		 * return only the LOA reply.
		 */
		SoapObject status = null, manager = null;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				LoaService loaService = new LoaService();
				// The three calls run in order using the token and person id from preferences,
				// each defaulting to "0"; an exception stops the rest and leaves their replies
				// null.
				sobj = loaService.getLoas(preference.getString("AuthToken", "0"), preference.getString("PersonID", "0"), serviceId[0]);
				status = loaService.getActionComments(preference.getString("AuthToken", "0"));
				manager = loaService.getStoreManagersForLoa(preference.getString("AuthToken", "0"), preference.getString("PersonID", "0"), serviceId[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sobj;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			// When the fragment is no longer attached, no UI work is done.
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				// The form needs all three replies, so a missing one counts as no answer.
				if (result != null && status != null && manager != null) {
					String success = result.getProperty("Successful").toString();
					if (success.equalsIgnoreCase("true")) {
						SoapObject sobj = (SoapObject) result.getProperty("Loa");
						SoapObject surveyQuestions = (SoapObject) sobj.getProperty("SurveyQuestions");
						SoapObject surveyAnswers = (SoapObject) sobj.getProperty("SurveyAnswers");
						ArrayList<Question> questions = new ArrayList<Question>();
						ArrayList<Answer> answers = new ArrayList<Answer>();
						SoapObject sob;
						// Answers are parsed first so each question can then collect the answers
						// whose SurveyQuestionId matches its own.
						if (surveyAnswers != null) {
							for (int i = 0; i < surveyAnswers.getPropertyCount(); i++) {
								sob = (SoapObject) surveyAnswers.getProperty(i);
								Answer answer = new Answer();
								answer.setAnswerText(String.valueOf(sob.getProperty("AnswerText")));
								answer.setSurveyAnswerId(String.valueOf(sob.getProperty("SurveyAnswerId")));
								answer.setSurveyAnswerTypeId(String.valueOf(sob.getProperty("SurveyAnswerTypeId")));
								answer.setSurveyId(String.valueOf(sob.getProperty("SurveyId")));
								answer.setSurveyQuestionId(String.valueOf(sob.getProperty("SurveyQuestionId")));
								answers.add(answer);
							}
						} else
							answers = null;
						if (surveyQuestions != null) {
							for (int i = 0; i < surveyQuestions.getPropertyCount(); i++) {
								sob = (SoapObject) surveyQuestions.getProperty(i);
								Question question = new Question();
								question.setQuestionText(String.valueOf(sob.getProperty("QuestionText")));
								question.setQuestionWeight(String.valueOf(sob.getProperty("QuestionWeight")));
								question.setSurveyId(String.valueOf(sob.getProperty("SurveyId")));
								question.setSurveyQuestionDate(String.valueOf(sob.getProperty("SurveyQuestionDate")));
								question.setSurveyQuestionId(String.valueOf(sob.getProperty("SurveyQuestionId")));
								if (answers != null)
								for (Answer answer : answers) {
									// Ids are compared as parsed integers, so "07" and "7" match;
									// a non-numeric id throws and the outer catch skips setData.
									if (Integer.parseInt(answer.getSurveyQuestionId()) ==
											Integer.parseInt(question.getSurveyQuestionId())) {
										question.getAns().add(answer);
									}
								}
								questions.add(question);
							}
						} else
							questions = null;
						// Every property is stringified, so a missing one becomes the text "null".
						loaModel = new LoaModel(String.valueOf(sobj.getProperty("Complete")),
								String.valueOf(sobj.getProperty("RequestInstructionUrl")), String.valueOf(sobj.getProperty("RequestName")),
								String.valueOf(sobj.getProperty("RequestNote")), String.valueOf(sobj.getProperty("ServiceRequestId")), questions,
								String.valueOf(sobj.getProperty("TimeSpent")));
						loaModel.setSurveyName(String.valueOf(sobj.getProperty("SurveyName")));
						isRequired = String.valueOf(sobj.getProperty("PhotoRequired"));
						//******Action Comment**********//
						success = status.getProperty("Successful").toString();
						SoapObject sobj1;
						SoapObject command;
						// An unsuccessful action-comment reply leaves actionCommentModels as it
						// was; the same holds for the manager list below.
						if (success.equalsIgnoreCase("true")) {
							sobj1 = (SoapObject) status.getProperty("ActionComments");
							actionCommentModels = new ArrayList<ActionCommentModel>();

							for (int i = 0; i < sobj1.getPropertyCount(); i++) {
								command = (SoapObject) sobj1.getProperty(i);
								ActionCommentModel actionCommentModel = new ActionCommentModel(String.valueOf(command.getProperty("ActionCommentId")),
										String.valueOf(command.getProperty("ActionCommentName")));
								actionCommentModels.add(actionCommentModel);
							}
						}
						success = manager.getProperty("Successful").toString();
						if (success.equalsIgnoreCase("true")) {
							sobj1 = (SoapObject) manager.getProperty("StoreManagers");
							storeManagerModels = new ArrayList<StoreManagerModel>();
							for (int i = 0; i < sobj1.getPropertyCount(); i++) {
								command = (SoapObject) sobj1.getProperty(i);
								StoreManagerModel storeManagerModel = new StoreManagerModel(String.valueOf(command.getProperty("StoreManagerId")),
										String.valueOf(command.getProperty("StoreManagerName")));
								storeManagerModels.add(storeManagerModel);
							}
						}
						// The form is filled only after all three replies are parsed; an
						// unsuccessful LOA reply shows nothing and no toast.
						setData();
					}
				} else {
					functionHelper.shortToast(getResources().getString(R.string.service_msg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends the completed form in the background and, on success, leaves this screen.
	 */
	private class SubmitLoaAsyn extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean submitted = false;
			try {
				LoaService loaService = new LoaService();
				// The picked time becomes a duration string: "09:05" gives "PT09H05M" in sb.
				String h[] = btnTime.getText().toString().trim().split(":"), comment, manager;
				StringBuilder sb = new StringBuilder();
				sb.append("PT" + h[0] + "H");
				sb.append(h[1] + "M");
				Log.v("fdsf", sb.toString());
				// With an empty comment list the literal "1" is sent as the comment id; the
				// manager id below follows the same rule.
				if (actionCommentModels.size() == 0)
					comment = 1 + "";
				else
					comment = actionCommentModels.get(spin_status.getSelectedItemPosition()).getCommentId();
				if (storeManagerModels.size() == 0)
					manager = 1 + "";
				else
					manager = storeManagerModels.get(spin_manager.getSelectedItemPosition()).getStoreManagerId();
				// Builds a local timestamp as year-month-dayThour:minute:second from Date getters:
				// the year is offset by 1900, the month is zero-based so 1 is added, and each part
				// below 10 gets a leading zero, so month 3 becomes "03".
				Calendar c = Calendar.getInstance();
				StringBuilder sbs = new StringBuilder();
				Date date = c.getTime();
				sbs.append(date.getYear() + 1900 + "-");
				int number = date.getMonth() + 1;
				String text = String.valueOf(number);
				if (number < 10)
					text = "0" + number;
				sbs.append(text + "-");
				number = date.getDate();
				text = String.valueOf(number);
				if (number < 10)
					text = "0" + number;
				sbs.append(text);
				number = date.getHours();
				text = String.valueOf(number);
				if (number < 10)
					text = "0" + number;
				sbs.append("T" + text + ":");
				number = date.getMinutes();
				text = String.valueOf(number);
				if (number < 10)
					text = "0" + number;
				sbs.append(text + ":");
				number = date.getSeconds();
				text = String.valueOf(number);
				if (number < 10)
					text = "0" + number;
				sbs.append(text);
				Log.v("fdsf", sb.toString());
				// The reason and manager texts are read straight from the views; sb supplies the
				// duration and sbs the timestamp.
				submitted = loaService.submitLoa(preference.getString("AuthToken", "0"), comment,
						preference.getString("EventID", "0"), image_str, preference.getString("AccountID", "0"), serviceId[1],
						preference.getString("PersonID", "0"), loaModel.getServiceRequestId(), manager, sb.toString(),
						edStatus.getText().toString().trim(), edManager.getText().toString().trim(), loaModel.getQuestions(), sbs.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays false when any step throws, which makes onPostExecute show the service
			// message.
			return submitted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() == null)
				return;
			dialog.dismiss();
			try {
				// On success this fragment is popped, then the host gets code 8 with the second
				// service id and the request name joined by a colon.
				if (result) {
					getActivity().getSupportFragmentManager().popBackStack();
					mCallback.onSelection(8, serviceId[1] + ":" + txtName.getText().toString().trim());
				} else {
					functionHelper.shortToast(getResources().getString(R.string.service_msg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests a square crop of the given image with the bitmap returned in the result extras;
	 * when no activity handles the crop action a toast is shown instead.
	 */
	private void performCrop(Uri picUri) {
		try {
			//call the standard crop action intent (the user device may not support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			//indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			//set crop properties
			cropIntent.putExtra("crop", "true");
			//indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			//indicate output X and Y
			cropIntent.putExtra("outputX", 200);
			cropIntent.putExtra("outputY", 100);
			//retrieve data on return
			cropIntent.putExtra("return-data", true);
			//start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
		catch (ActivityNotFoundException anfe) {
			//display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The group tag set in showQues gives the question index, and the checked button's tag is
		// its SurveyAnswerId, stored as an int selection that Validation checks against -1.
		int i = (int) group.getTag();
		Question ques = loaModel.getQuestions().get(i);
		View view = group.findViewById(checkedId);
		ques.setSelection(Integer.parseInt(view.getTag().toString()));
	}
}
