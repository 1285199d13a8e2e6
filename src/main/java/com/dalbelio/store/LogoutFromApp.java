/*
 * Confirmation screen for logging out, hosted by an activity that must implement
 * OnHeadlineSelectedListener, checked in onAttach. Resuming sets the title. Yes clears the saved
 * email, password and eid from the VOLT preferences, starts Login as a fresh task and finishes the
 * host; no asks the host for screen 3.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelio.Login;
import com.dalbelio.R;

/**
 * Asks before logging out. Yes forgets the saved login, as Splash.clearPreference does, and opens
 * Login; no goes back.
 */
public class LogoutFromApp extends Fragment implements View.OnClickListener {
	private OnHeadlineSelectedListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.logout_from_app, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.logout_button_yes).setOnClickListener(this);
		view.findViewById(R.id.logout_button_no).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCallback.setTitle("Logout");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a wrong host fail as soon as the fragment attaches, with a
			// message naming the interface, rather than at the first callback.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_button_yes:
			getActivity().getSharedPreferences("VOLT", Context.MODE_PRIVATE).edit().putString("email", null)
					.putString("password", null).putString("eid", null).commit();
			Intent intent = new Intent(getActivity(), Login.class);
			// NEW_TASK with CLEAR_TASK drops the store screens from the back stack, so back from
			// Login cannot return to them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.logout_button_no:
			mCallback.onSelection(3, null);
			break;
		}
	}
}
