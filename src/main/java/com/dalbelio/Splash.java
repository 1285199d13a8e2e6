/*
 * Shows the splash layout for SPLASH_DURATION ms, then opens CaptureActivity when both a saved
 * email and an AuthToken exist in the "VOLT" preferences, and Login otherwise, finishing itself
 * either way. A back press before the delay ends sets mIsBackButtonPressed so the delayed runnable
 * starts nothing. CheckUserActive checks the saved eid against the server through Connection and,
 * unless the answer is true, clears the stored email, password and eid.
 */
package com.dalbelio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.zxing.client.android.CaptureActivity;

public class Splash extends Activity 
{
	private static final int SPLASH_DURATION = 2000;
	private boolean mIsBackButtonPressed;
	String response = null;
	Connection connection;
	private SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		connection = new Connection(this);
		preference = getSharedPreferences("VOLT", MODE_PRIVATE);
		Handler m_objhandler = new Handler();
		m_objhandler.postDelayed(new Runnable() {

			public void run() {
				// Runs on the main thread after 2000 ms, the same thread on which onBackPressed
				// sets the flag.
				if (!mIsBackButtonPressed) {
				String email = preference.getString("email",null);
				String authToken = preference.getString("AuthToken", null);
				
				if(email != null && authToken != null)
				{
					Intent intent = new Intent(Splash.this, CaptureActivity.class);
					startActivity(intent);
				}
				else
				{
					startActivity(new Intent(Splash.this, Login.class));
				} 
			  finish();
			}
		}
		}, SPLASH_DURATION);
	
	}

	@Override
	public void onBackPressed() {
		// Set the indicator so that we will not start the activity
		// when the timer expires.
		mIsBackButtonPressed = true;
			super.onBackPressed();
	}
	
	public void clearPreference(){
		SharedPreferences.Editor edit = preference.edit();
		// Putting null removes the key, so later getString calls with a null default treat it as
		// absent; AuthToken is left in place.
		edit.putString("email",null);
		edit.putString("password",null);
		edit.putString("eid",null);
		edit.commit();
	}
	
	 class CheckUserActive extends AsyncTask<Void, Void, Boolean>
	 {
		 @Override
			protected Boolean doInBackground(Void... params) 
			{
				Boolean urlResponse = null;
				 
					 try {
						 String eid = preference.getString("eid",null);
						 response = connection.checkUserActive(Splash.this,eid);
						 // Boolean.valueOf is true only for "true" in any letter case; a null or
						 // other reply gives false, so onPostExecute never receives null.
						 urlResponse = Boolean.valueOf(response);
					 } catch (Exception e) {
						e.printStackTrace();
						urlResponse = false;
					}
				 return urlResponse;
			}
			@Override
			protected void onPostExecute(Boolean result) 
			{
				if(result)
				{
					startActivity(new Intent(Splash.this, CaptureActivity.class));
					finish();
				}else
				{
					clearPreference();
				}
				
				super.onPostExecute(result);
			}
	 }
}
