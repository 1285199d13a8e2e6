package com.dalbelio;

import static com.dalbelio.AppDriver.click;
import static com.dalbelio.AppDriver.logIn;
import static com.dalbelio.AppDriver.services;
import static com.dalbelio.AppDriver.toastAfter;
import static com.dalbelio.AppDriver.type;
import static com.dalbelio.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServices() throws Exception {
		services();
	}

	@Test
	public void rightPasswordSavesTheLoginAndOpensTheScanner() {
		assertEquals(CaptureActivity.class.getName(), logIn("sam.field@volt.example", "fieldwork1").getComponent().getClassName());
		SharedPreferences saved = app.getSharedPreferences("VOLT", 0);
		assertEquals("sam.field@volt.example", saved.getString("email", null));
		// The password must not be stored under either spelling; only the email, ids, first name
		// and token are kept.
		assertNull(saved.getString("password", null));
		assertNull(saved.getString("Password", null));
		assertEquals("1893", saved.getString("PersonID", null));
		assertEquals("12", saved.getString("AccountID", null));
		assertEquals("Sam", saved.getString("FName", null));
		assertEquals(36, saved.getString("AuthToken", "").length());

		// A new Login instance pre-fills the email from the saved preference.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("sam.field@volt.example", AppDriver.text(again.getWindow().getDecorView(), R.id.emailLoginET));
	}

	@Test
	public void wrongPasswordSaysSoAndOpensNothing() {
		ShadowToast.reset();
		assertNull(logIn("sam.field@volt.example", "guess"));
		assertEquals(app.getString(R.string.either_username_or_password_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(app.getSharedPreferences("VOLT", 0).getString("email", null));
	}

	@Test
	public void noAnswerFromTheServiceSaysItIsNotResponding() {
		// Port 9 on the loopback address has nothing listening here, so the call fails as if the
		// service were down.
		System.setProperty("volt.server", "http://127.0.0.1:9");
		ShadowToast.reset();
		assertNull(logIn("sam.field@volt.example", "fieldwork1"));
		assertEquals(app.getString(R.string.service_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksTheFieldsAndTheNetworkBeforeCallingTheService() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The checks run in order: empty fields, then a missing password, then the email format,
		// then the network. Each stops with its own toast before the service is called.
		assertEquals(app.getString(R.string.enter_credential), toastAfter(() -> click(login, R.id.signImg)));
		type(login, R.id.emailLoginET, "sam.field@volt.example");
		assertEquals(app.getString(R.string.enter_credential), toastAfter(() -> click(login, R.id.signImg)));
		type(login, R.id.emailLoginET, "sam.field");
		type(login, R.id.passwordLoginET, "fieldwork1");
		assertEquals(app.getString(R.string.enter_valid_email), toastAfter(() -> click(login, R.id.signImg)));
		// With no active network, the otherwise valid form stops at the connectivity toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.internet_error_message), toastAfter(() -> click(login, R.id.signImg)));

		click(login, R.id.forgotPasswordTV);
		assertEquals(ForgotPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Submits the email and confirms the dialog. It then waits for either a toast or an alert
	 * whose title is not the confirmation title, and returns that toast's text or else the alert's
	 * message.
	 */
	private String forgotPassword(String email) {
		ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		type(forgot, R.id.emailForgotPasswordET, email);
		ShadowToast.reset();
		click(forgot, R.id.submitForgotPasswordImg);
		// This positive button confirms the request; the wait below tells that dialog apart from
		// the answer by its title.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !"Confirm change Password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void forgotPasswordAsksThenSendsTheInstructions() {
		assertEquals(app.getString(R.string.forgot_password_success_message), forgotPassword("ana.reyes@volt.example"));
		assertEquals("Password not updated", forgotPassword("nobody@volt.example"));
	}

	@Test
	public void forgotPasswordChecksTheEmailAndGoesBack() {
		ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		assertEquals(app.getString(R.string.enter_email), toastAfter(() -> click(forgot, R.id.submitForgotPasswordImg)));
		type(forgot, R.id.emailForgotPasswordET, "ana.reyes");
		assertEquals(app.getString(R.string.enter_valid_email), toastAfter(() -> click(forgot, R.id.submitForgotPasswordImg)));
		click(forgot, R.id.backForgotPasswordLL);
		// The back area only has to finish the screen; nothing else about where it leads is
		// asserted.
		assertEquals(true, forgot.isFinishing());
	}
}
