/*
 * Sign-in screen that restores saved credentials from the "VOLT" preferences, validates the
 * entered email and password, and runs LoginAsync to call AuthenticationService.login off the UI
 * thread. When the reply's Successful property is "true", the email, the static userid and the
 * account fields from the reply are written to the same preferences. It then opens CaptureActivity
 * and finishes; any other reply shows a wrong-credentials toast. Splash reads the saved "email"
 * and "AuthToken" to decide whether to skip this screen, so those keys must keep their names.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.dalbelio.services.AuthenticationService;

import org.ksoap2.serialization.SoapObject;

public class Login extends Activity implements View.OnClickListener {
	ImageView signImg;
	EditText emailLoginET;
	EditText passwordLoginET;
	TextView forgotPasswordTV;
	String response = null;
	FunctionHelper function;
	String emailLoginStr;
	String passwordLoginStr;
	Resources res;
	/**
	 * Static, so one value is shared by every instance; saveDataPreference stores it under "eid",
	 * which Splash's CheckUserActive sends to the server.
	 */
	public static String userid;
	
	SharedPreferences preference;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.login);
		function = new FunctionHelper(this);
		res = getResources();
	
		initialization();
		// Must run after initialization, which assigns preference and the fields this method
		// fills.
		getDataFromPreference();
		System.out.println("emailLoginET.getText()"+emailLoginET.getText());
	}

	public void initialization() {
		preference = getSharedPreferences("VOLT", MODE_PRIVATE);
		emailLoginET = (EditText) findViewById(R.id.emailLoginET);
		passwordLoginET = (EditText) findViewById(R.id.passwordLoginET);
		signImg = (ImageView) findViewById(R.id.signImg);
		forgotPasswordTV = (TextView) findViewById(R.id.forgotPasswordTV);
		signImg.setOnClickListener(this);
		forgotPasswordTV.setOnClickListener(this);
		
	}
	
	public void getDataFromPreference()
	{
		// Missing keys come back as null and leave the fields as laid out.
		String emailStr = preference.getString("email",null);
		String passwordStr = preference.getString("password",null);
		if(emailStr != null)
		{
			emailLoginET.setText(emailStr);
		}
		if(passwordStr != null)
		{
			passwordLoginET.setText(passwordStr);
		}
	}
	
	public void saveDataPreference(){
		SharedPreferences.Editor edit = preference.edit();
		// The email is read untrimmed from the field, while the login request used the trimmed
		// copy.
		edit.putString("email",emailLoginET.getText().toString());
		edit.putString("eid",userid);
		// commit writes synchronously before onPostExecute opens a second editor for the account
		// fields.
		edit.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == signImg) {
			// Both empty-field cases show the same message; format and network checks run only
			// once both fields have text.
			if (emailLoginET.getText().toString().trim().length() == 0) {
				function.shortToast(res.getString(R.string.enter_credential));
			} else if (passwordLoginET.getText().toString().trim().length() == 0) {
				function.shortToast(res.getString(R.string.enter_credential));
			} else {
				emailLoginStr = emailLoginET.getText().toString().trim();
				passwordLoginStr = passwordLoginET.getText().toString().trim();
				boolean isValidEmail = function.emailValidation(emailLoginStr);
				if (function.isNetworkAvailable()) {
					if (isValidEmail) 
					{
						function.hideKeyboard(this, passwordLoginET);
						new LoginAsync().execute();
					} else 
					{
						function.shortToast(res.getString(R.string.enter_valid_email));
					}
				} else 
				{
					function.shortToast(res.getString(R.string.internet_error_message));
				}
			}

		} else if (v == forgotPasswordTV) {
			startActivity(new Intent(this, ForgotPassword.class));
		} 
	}
	private class LoginAsync extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = ProgressDialog.show(Login.this,
					res.getString(R.string.loading),
					res.getString(R.string.please_wait), true, true);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			try {
				AuthenticationService authenticationService = new AuthenticationService();
				// Reads the strings set on the UI thread before execute; any exception leaves sobj
				// null, which onPostExecute reports with the service message.
				sobj = authenticationService.login(emailLoginStr, passwordLoginStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sobj;
		}

		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				if (result != null) {
					String success = result.getProperty("Successful").toString();
					if (success.equalsIgnoreCase("true")) {
						saveDataPreference();
						SharedPreferences.Editor edit = preference.edit();
						// String.valueOf turns each reply property into text, stored under the
						// same key name it has in the reply.
						String accountID = String.valueOf(result.getProperty("AccountID"));
						edit.putString("AccountID",accountID);	
						
						String authToken = String.valueOf(result.getProperty("AuthToken"));
						edit.putString("AuthToken",authToken);
						
						String fName = String.valueOf(result.getProperty("FName"));
						edit.putString("FName",fName);
										
						String lName = String.valueOf(result.getProperty("LName"));
						edit.putString("LName",lName);	
						
						String pImageURL = String.valueOf(result.getProperty("PImageURL"));
						edit.putString("PImageURL",pImageURL);
						
						String pNumber = String.valueOf(result.getProperty("PNumber"));
						edit.putString("PNumber",pNumber);
										
						String personId = String.valueOf(result.getProperty("PersonID"));
						edit.putString("PersonID",personId);	
						
						edit.commit();
						
						Intent intent = new Intent(Login.this, CaptureActivity.class);
						startActivity(intent);
						// Finishing removes Login from the back stack, so Back from
						// CaptureActivity does not return here.
						finish();
					} else
						function.shortToast(res
								.getString(R.string.either_username_or_password_wrong));
				} else {
					function.shortToast(res.getString(R.string.service_msg));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
