/*
 * Stand-in for the zxing camera badge scanner (a device, not rebuilt here). The badge's text is
 * typed into a field: Scan opens the store screens for that account, No badge opens them without
 * one.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalbelio.store.Store;

public class CaptureActivity extends Activity implements View.OnClickListener {
	EditText badgeText;
	Button scanButton;
	Button noBadgeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		badgeText = new EditText(this);
		badgeText.setHint("Badge");
		scanButton = new Button(this);
		scanButton.setText("Scan");
		noBadgeButton = new Button(this);
		noBadgeButton.setText("No badge");
		layout.addView(badgeText);
		layout.addView(scanButton);
		layout.addView(noBadgeButton);
		scanButton.setOnClickListener(this);
		noBadgeButton.setOnClickListener(this);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, Store.class);
		intent.putExtra("isQr", v == scanButton);
		if (v == scanButton)
			intent.putExtra("accountId", badgeText.getText().toString().trim());
		startActivity(intent);
	}
}
