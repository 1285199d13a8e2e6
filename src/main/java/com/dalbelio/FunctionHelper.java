package com.dalbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * Small UI and network helpers shared by the screens.
 */
public class FunctionHelper {
	private Activity activity;

	public FunctionHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The system property volt.server (for example http://127.0.0.1:8080), when set, replaces the
	 * scheme and host of a service URL; unset, the URL stays as it is.
	 */
	public static String server(String url) {
		String server = System.getProperty("volt.server");
		if (server == null || server.length() == 0)
			return url;
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	public void shortToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public boolean emailValidation(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showAlert(Activity activity, String message, String title) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The image at that address, or null when it cannot be loaded. */
	public Drawable LoadImageFromWebOperations(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
