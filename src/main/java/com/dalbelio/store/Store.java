/*
 * Hosts the store flow's fragments in frame_container and serves as their
 * OnHeadlineSelectedListener. onCreate picks the first fragment, tagged "base", from the isQr
 * extra. After that, fragments navigate by calling onSelection with a code and a data string, and
 * each code builds a target fragment with the data in its arguments. The same callback lets
 * fragments set the title, the login banner and the settings icon. Back finishes the activity once
 * the base fragment is visible again.
 */
package com.dalbelio.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalbelio.R;

public class Store extends FragmentActivity implements OnHeadlineSelectedListener, AdapterView.OnItemClickListener {
	private ImageView img_setting;
	private LinearLayout login_header;
	private TextView login_title;
	/**
	 * Built by initSettingMenuPopUp; clicks in its list arrive at onItemClick.
	 */
	private PopupWindow popupWindowSetting;
	private SharedPreferences preference;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		// The same "VOLT" preferences the fragments use; setLoginTitle reads "location" from them.
		preference = this.getSharedPreferences("VOLT", Context.MODE_PRIVATE);
		img_setting = (ImageView) findViewById(R.id.img_setting);
		login_title = (TextView) findViewById(R.id.login_title);
		login_header = (LinearLayout) findViewById(R.id.login_header);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		 // The extra defaults to true, so an intent without it opens StoreDetail.
		 if (getIntent().getBooleanExtra("isQr", true)) {
			 StoreDetail storeDetail = new StoreDetail();
			 Bundle bundle = new Bundle();
			 // The QR path always uses auth 1; case 9 of onSelection instead parses auth from its
			 // data.
			 bundle.putInt("auth", 1);
			 Log.v("zcxzc", getIntent().getStringExtra("accountId"));
			 bundle.putString("accountId", getIntent().getStringExtra("accountId"));
			 storeDetail.setArguments(bundle);
			 // The "base" tag is what onBackPressed looks up.
			 transaction.add(R.id.frame_container, storeDetail, "base");
		 } else {
			 NoBadge noBadge = new NoBadge();
			 transaction.add(R.id.frame_container, noBadge, "base");
		 }
		 transaction.addToBackStack("base").commit();
		 title = (TextView) findViewById(R.id.title);
		 initSettingMenuPopUp();
		 // The settings icon goes straight to LogoutFromApp; it is back-stacked, so Back returns
		 // to the previous screen.
		 img_setting.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		FragmentManager fm = getSupportFragmentManager();
	        		FragmentTransaction transaction = fm.beginTransaction();
	        		LogoutFromApp logoutFromApp = new LogoutFromApp();
	        		transaction.replace(R.id.frame_container, logoutFromApp).addToBackStack(null).commit();
				}
	    	});
	}
	
	private void initSettingMenuPopUp() {
		// Index 0 and 1 here match the cases in onItemClick.
		String []s = {"Feedback", "Logout"};
		popupWindowSetting = new PopupWindow(this);
		ListView listViewSettingMenu = new ListView(this);
		listViewSettingMenu.setBackgroundColor(Color.WHITE);
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.text_layout, s);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listViewSettingMenu.setAdapter(adp);

		popupWindowSetting.setFocusable(true);
		// Width is the sum of two dimension resources; height wraps the list.
		popupWindowSetting.setWidth(getResources().getDimensionPixelSize(R.dimen.uimg_dim)
				+ getResources().getDimensionPixelSize(R.dimen.btn_hgt));
		popupWindowSetting.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindowSetting.setContentView(listViewSettingMenu);

		listViewSettingMenu.setOnItemClickListener(this);
	}

	@Override
	public void onSelection(int pos, String data) {
		FragmentManager fm;
		FragmentTransaction transaction;
		switch(pos){
		case 1:
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Bundle bundle5 = new Bundle();
			bundle5.putString("accountId", data);
			StoreLocation storeLocation = new StoreLocation();
			storeLocation.setArguments(bundle5);
			transaction.replace(R.id.frame_container, storeLocation).addToBackStack(null).commit();
			break;
		case 2:
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("locationId", data);
			ConfirmLocation confirmLocation = new ConfirmLocation();
			confirmLocation.setArguments(bundle);
			transaction.replace(R.id.frame_container, confirmLocation).addToBackStack(null).commit();
			break;
		case 3:
			fm = getSupportFragmentManager();
			// Code 3 pops one entry, returning to the previous screen.
			fm.popBackStack();
			break;
		case 4:
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Bundle bundle2 = new Bundle();
			bundle2.putString("confId", data);
			// The pop and the replace both run when pending operations execute, pop first, so
			// SignOutLoc takes the place of the calling screen and Back skips it.
			getSupportFragmentManager().popBackStack();
			SignOutLoc signOutLoc = new SignOutLoc();
			signOutLoc.setArguments(bundle2);
			transaction.replace(R.id.frame_container, signOutLoc).addToBackStack(null).commit();
			break;
		case 5: {
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Forgot forgot_in = new Forgot();
			Bundle b = new Bundle();
			b.putString("location", data);
			// The isOut flag is the only difference between codes 5 and 6.
			b.putBoolean("isOut", false);
			forgot_in.setArguments(b);
			transaction.replace(R.id.frame_container, forgot_in).addToBackStack(null).commit();
			break;
		}
		case 6: {
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Forgot forgot_out = new Forgot();
			Bundle bot = new Bundle();
			bot.putString("location", data);
			bot.putBoolean("isOut", true);
			forgot_out.setArguments(bot);
			transaction.replace(R.id.frame_container, forgot_out).addToBackStack(null).commit();
			break;
		}
		case 7: {
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Bundle bundle1 = new Bundle();
			bundle1.putString("serviceId", data);
			ReportDetail reportDetail = new ReportDetail();
			reportDetail.setArguments(bundle1);
			transaction.replace(R.id.frame_container, reportDetail).addToBackStack(null).commit();
			break;
		}
		case 8: {
			Bundle bundle4 = new Bundle();
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			bundle4.putString("id", data);
			// Same pop-then-replace pattern as code 4, so the calling screen is not kept.
			getSupportFragmentManager().popBackStack();
			SelectLoa selectLoa = new SelectLoa();
			selectLoa.setArguments(bundle4);
			transaction.replace(R.id.frame_container, selectLoa).addToBackStack(null).commit();
			break;
		}
		case 9: {
			getSupportFragmentManager().popBackStack();
			StoreDetail storeDetail = new StoreDetail();
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			Bundle bundle3 = new Bundle();
			// Code 9 needs numeric data; Integer.parseInt throws NumberFormatException otherwise.
			// The new StoreDetail is added rather than replaced, and is tagged and back-stacked as
			// "base" again.
			bundle3.putInt("auth", Integer.parseInt(data));
			bundle3.putString("accountId", null);
			storeDetail.setArguments(bundle3);
			transaction.add(R.id.frame_container, storeDetail, "base");
			transaction.addToBackStack("base").commit();
			break;
		}
		case 10: {
			ViewLoa viewLoa = new ViewLoa();
			Bundle bundle6 = new Bundle();
			fm = getSupportFragmentManager();
			transaction = fm.beginTransaction();
			bundle6.putString("serviceId", data);
			viewLoa.setArguments(bundle6);
			// Code 10 opens ViewLoa with the service id.
			transaction.replace(R.id.frame_container, viewLoa);
			transaction.addToBackStack(null).commit();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void setTitle(String title) {
		this.title.setText(title);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment myFragment = fm.findFragmentByTag("base");
		// The base transaction is itself on the back stack, so popping it would leave an empty
		// container; finishing avoids that.
		if (myFragment.isVisible()) {
			finish();
		} else
			super.onBackPressed();
	}

	@Override
	public void setLoginTitle(Boolean isShow) {
		if (isShow) {
			login_header.setVisibility(View.VISIBLE);
			// Shows msg3, a space, and the saved location, or "none" when none is saved.
			login_title.setText(getResources().getString(R.string.msg3)+" "+preference.getString("location", "none"));
		} else
			login_header.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			// ACTION_SEND with a fixed recipient and subject; the chooser lets the user pick the
			// mail app.
			Intent intent = new Intent(Intent.ACTION_SEND); //Common intent
			String[] recipients = {"support@vendor.example"};
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			intent.putExtra(Intent.EXTRA_SUBJECT,"Feedback"); //Subject
			intent.setType("text/html");
			startActivity(Intent.createChooser(intent, "Send mail"));
			break;
		case 1:{
			FragmentManager fm = getSupportFragmentManager();
    		FragmentTransaction transaction = fm.beginTransaction();
    		LogoutFromApp logoutFromApp = new LogoutFromApp();
    		// Same navigation as the settings icon click in onCreate.
    		transaction.replace(R.id.frame_container, logoutFromApp).addToBackStack(null).commit();
			break;
			}
		}
	}

	@Override
	public void setSetting(Boolean isShow) {
		// INVISIBLE keeps the icon's space in the header, unlike the GONE used for login_header.
		if (isShow)
			img_setting.setVisibility(View.VISIBLE);
		else
			img_setting.setVisibility(View.INVISIBLE);
	}
}
