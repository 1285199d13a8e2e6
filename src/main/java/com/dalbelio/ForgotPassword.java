/*
 * Lets a user request a password reset by email. A click on the submit image checks that the field
 * is not blank, that the network is up and that the address passes validation, then asks for
 * confirmation. Only YES starts ForgotPasswordAsync, which calls
 * AuthenticationService.forgotPassword off the UI thread and maps the reply's Successful property
 * to an alert or toast. The trimmed address is kept in emailForgotPasswordStr so the background
 * task reads the value that was validated.
 */
package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbelio.services.AuthenticationService;

import org.ksoap2.serialization.SoapObject;

public class ForgotPassword extends Activity implements View.OnClickListener {
	ImageView submitForgotPasswordImg;
	EditText emailForgotPasswordET;
	Resources res;
	LinearLayout backForgotPasswordLL;
	Connection connection;
	FunctionHelper function;
	String response;
	String emailForgotPasswordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgotpassword);
		connection = new Connection(this);
		function = new FunctionHelper(this);
		res = getResources();
		initialization();
		
	}

	public void initialization() {
		backForgotPasswordLL = (LinearLayout) findViewById(R.id.backForgotPasswordLL);
		emailForgotPasswordET = (EditText) findViewById(R.id.emailForgotPasswordET);
		submitForgotPasswordImg = (ImageView) findViewById(R.id.submitForgotPasswordImg);
		backForgotPasswordLL.setOnClickListener(this);
		submitForgotPasswordImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == submitForgotPasswordImg) {
			// Blank or whitespace-only input is rejected before the network and format checks run.
			if (emailForgotPasswordET.getText().toString().trim().length() == 0) {
				function.shortToast(res.getString(R.string.enter_email));
			} else {
				emailForgotPasswordStr = emailForgotPasswordET.getText().toString().trim();
				boolean isValidEmail = function
						.emailValidation(emailForgotPasswordStr);
				// The network is checked before the email format, so an offline user sees the
				// internet error even for a malformed address.
				if (function.isNetworkAvailable()) {
					if (isValidEmail) {
						confirmChangePassword();
					} else {
						function.shortToast(res
								.getString(R.string.enter_valid_email));
					}
				} else {
					function.shortToast(res
							.getString(R.string.internet_error_message));
				}
			}
		} else if (v == backForgotPasswordLL) {
			finish();
		} 
	}
	public void confirmChangePassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm change Password");
		builder.setMessage("Do you realy want to change Password?");
		builder.setPositiveButton("YES",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				function.hideKeyboard(ForgotPassword.this, emailForgotPasswordET);
				// The keyboard is hidden before the task starts, and the confirmation dialog is
				// closed right after it is launched.
				new ForgotPasswordAsync().execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	private class ForgotPasswordAsync extends
			AsyncTask<Void, Void, SoapObject> {
		ProgressDialog dialog;

		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the indeterminate, cancelable progress
			// dialog is dismissed in onPostExecute.
			dialog = ProgressDialog.show(ForgotPassword.this,
					res.getString(R.string.loading),
					res.getString(R.string.please_wait), true, true);
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject sobj = null;
			
			try {
				AuthenticationService authenticationService = new AuthenticationService();
				// Any exception leaves sobj null, which onPostExecute reports as a service
				// problem.
				sobj = authenticationService.forgotPassword(emailForgotPasswordStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sobj;
		}

		protected void onPostExecute(SoapObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try 
			{
				if (result != null) 
				{
					// Compared case-insensitively: "true" gives the success alert, "false" a
					// "Password not updated" toast, and any other text the address-not-found
					// alert.
					String success = result.getProperty("Successful").toString();
					
					if (success.equalsIgnoreCase("true")) 
					{
						function.showAlert(ForgotPassword.this, res.getString(R.string.forgot_password_success_message), "Instructions on the way");
					}
					else if(success.equalsIgnoreCase("False"))
					{
						function.shortToast("Password not updated");
					}
					else
					{
						function.showAlert(ForgotPassword.this,"We could not find that email address in our system. "
								+ "Please try again to verify that you are typing the email address correctly.", "ForgotPassword");
					}
				} else {
					function.shortToast("There is problem . Please contact to Service provider");	
				}
			} catch (Exception e) {
				// Errors while reading the reply are only printed; the progress dialog has already
				// been dismissed, so the user sees no message.
				e.printStackTrace();
			}
		}

	}
}
