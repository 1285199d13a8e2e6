/*
 * Screen for a user with no badge to scan, hosted by an activity implementing
 * OnHeadlineSelectedListener. On resume it sets the host's title and flags. Each button asks the
 * host for screen 9 with an auth value: "2" for a temporary badge, "3" for a lost one.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelio.R;

/**
 * Shown when the user has no badge to scan: a temporary badge signs in with auth 2, a lost one
 * with auth 3 (1 is the scanned badge).
 */
public class NoBadge extends Fragment implements View.OnClickListener {
	private OnHeadlineSelectedListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.no_badge, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btn_temp).setOnClickListener(this);
		view.findViewById(R.id.btn_lost).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCallback.setTitle("No Badge");
		mCallback.setLoginTitle(false);
		mCallback.setSetting(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails in onAttach, so a host lacking the interface is caught before
			// onResume calls it.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_temp:
			// The auth value is passed as a string; what screen 9 does with it is up to the host.
			mCallback.onSelection(9, "2");
			break;
		case R.id.btn_lost:
			mCallback.onSelection(9, "3");
			break;
		}
	}
}
