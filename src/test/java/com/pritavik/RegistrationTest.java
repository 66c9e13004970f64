/*
 * Drives the Registration activity under Robolectric through its brand code, sign-in, settings and
 * brand change steps. setUp resets StandInServer with brand 1001 and account 5550100. launch()
 * opens the screen with an optional boolean extra, "setting" or "brandpin", that picks the mode.
 * Results are read from the "pritavik" preferences, panel visibility, the latest alert dialog
 * through message() and settingChanged broadcasts. Two tests first start DraredexVoip with a saved
 * account, so the screen's effect on the running service can be checked against StandInServer.
 */
package com.pritavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.draredex.service.DraredexVoip;
import com.draredex.service.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("pritavik", 0);

	@Before
	public void setUp() {
		// Reset comes first so accounts and brands from earlier tests do not carry over; tests
		// that add a second account or brand do so after it.
		StandInServer.reset();
		StandInServer.addBrand("1001", "Stand-in Telecom");
		StandInServer.addAccount("1001", "5550100", "secret", "25.00", "User");
		AppHost.install();
	}

	/**
	 * A null extra gives the plain first-run screen; setup() takes the activity through create,
	 * start, resume and visible.
	 */
	private Registration launch(String extra) {
		Intent intent = new Intent(app, Registration.class);
		if (extra != null)
			intent.putExtra(extra, true);
		return Robolectric.buildActivity(Registration.class, intent).setup().get();
	}

	/**
	 * Saves the setUp account as if sign-in had already happened.
	 */
	private void saveAccount() {
		prefs.edit().putString("brand_code", "1001").putString("user_name", "5550100")
				.putString("auth_id", "5550100").putString("password", "secret").commit();
	}

	private void startService() {
		saveAccount();
		app.startService(new Intent(app, DraredexVoip.class));
		// Runs the service started just above, which reads the account saved by saveAccount.
		AppHost.runStartedServices();
	}

	private static void type(Registration a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due by then; 0 runs only what is
	 * due now.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int shown(Registration a, int id) {
		return a.findViewById(id).getVisibility();
	}

	// the message dialog just shown; dismissed so the next one is new
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Collects every settingChanged broadcast sent so far in the test, so the count includes
	 * earlier activities.
	 */
	private List<Intent> settingBroadcasts() {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (app.getString(R.string.settingChanged).equals(intent.getAction()))
				sent.add(intent);
		return sent;
	}

	@Test
	public void brandCodeStepSavesCodeAndMovesOn() {
		Registration a = launch(null);
		type(a, R.id.etBrandCode, "1001");
		a.findViewById(R.id.btnBrandCode).performClick();
		// idle(1000) runs what the step posts to the main looper within one second before the
		// panels are checked.
		idle(1000);
		assertEquals("1001", prefs.getString("brand_code", ""));
		assertEquals(View.VISIBLE, shown(a, R.id.linSetting));
		assertEquals(View.GONE, shown(a, R.id.linBrandCode));
	}

	@Test
	public void signInSavesCredentialsAndOpensHome() throws InterruptedException {
		// With a brand code saved, the screen opens on the sign-in panel.
		prefs.edit().putString("brand_code", "1001").commit();
		Registration a = launch(null);
		type(a, R.id.etAuthId, "5550100");
		type(a, R.id.etPass, "secret");
		a.submitButton.performClick();
		idle(1000);
		assertEquals(View.VISIBLE, shown(a, R.id.linInitializing));
		assertEquals(View.GONE, shown(a, R.id.linSetting));
		// Home is started only after real time passes, so the loop waits up to 50 rounds of 100 ms
		// (5 seconds); idle(0) then runs the tasks that are now due.
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++)
			Thread.sleep(100);
		idle(0);
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("5550100", prefs.getString("user_name", ""));
		assertEquals("5550100", prefs.getString("auth_id", ""));
		assertEquals("secret", prefs.getString("password", ""));
	}

	@Test
	public void settingsSaveNewCredentialsAndServiceRegistersThem() {
		StandInServer.addAccount("1001", "5550101", "other", "3.00", "Other");
		startService();
		Registration a = launch("setting");
		// In setting mode the show-password box is hidden.
		assertEquals(View.GONE, shown(a, R.id.showPass));
		type(a, R.id.etAuthId, "5550101");
		type(a, R.id.etPass, "other");
		a.submitButton.performClick();
		idle(0);
		assertTrue(a.isFinishing());
		assertEquals("5550101", prefs.getString("user_name", ""));
		assertEquals("other", prefs.getString("password", ""));
		// Once the looper has run, the running service has registered the new account with
		// StandInServer.
		assertTrue(StandInServer.registered.contains("5550101"));
	}

	@Test
	public void brandChangeSavesCodeAndServiceMovesToTheNewBrand() {
		StandInServer.addBrand("2002", "Second Telecom");
		StandInServer.addAccount("2002", "5550100", "secret", "9.00", "User");
		startService();
		Registration a = launch("brandpin");
		// brandpin mode opens on the brand step even though a brand is already saved.
		assertEquals(View.VISIBLE, shown(a, R.id.linBrandCode));
		type(a, R.id.etBrandCode, "2002");
		a.findViewById(R.id.btnBrandCode).performClick();
		idle(1000);
		// After the brand step the submit button reads save.
		assertEquals(a.getString(R.string.save), a.submitButton.getText().toString());
		a.submitButton.performClick();
		idle(0);
		assertTrue(a.isFinishing());
		assertEquals("2002", prefs.getString("brand_code", ""));
		assertEquals("2002", StandInServer.brandCode);
		// The running service has moved to brand 2002, and the balance now comes from that brand's
		// account, 9.00 instead of 25.00.
		assertEquals("9.00", AppHost.controller.get().checkBalance());
	}

	@Test
	public void showPasswordTogglesPlainText() {
		prefs.edit().putString("brand_code", "1001").commit();
		Registration a = launch(null);
		View box = a.findViewById(R.id.showPass);
		// Each click flips between plain text and the password transformation.
		box.performClick();
		assertFalse(a.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
		box.performClick();
		assertTrue(a.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void brandCodeMustHaveFourOrFiveCharactersNotStartingWithZero() {
		Registration a = launch(null);
		// Too short, too long, a leading zero and empty input each show branderror and store
		// nothing.
		for (String bad : new String[] { "123", "123456", "01234", "" }) {
			type(a, R.id.etBrandCode, bad);
			a.findViewById(R.id.btnBrandCode).performClick();
			assertEquals(a.getString(R.string.branderror), message());
		}
		assertFalse(prefs.contains("brand_code"));
		// Five characters are accepted and saved at once, without running the looper.
		type(a, R.id.etBrandCode, "12345");
		a.findViewById(R.id.btnBrandCode).performClick();
		assertEquals("12345", prefs.getString("brand_code", ""));
		Registration again = launch("brandpin");
		// In brandpin mode, pressing the button without typing a code finishes the activity.
		again.findViewById(R.id.btnBrandCode).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void signInNeedsAuthIdThenPassword() {
		prefs.edit().putString("brand_code", "1001").commit();
		Registration a = launch(null);
		// A blank auth id is reported first, with emptymessage, even though a password is set; an
		// empty password then gives emptysecmessage.
		type(a, R.id.etAuthId, "  ");
		type(a, R.id.etPass, "secret");
		a.submitButton.performClick();
		assertEquals(a.getString(R.string.emptymessage), message());
		type(a, R.id.etAuthId, "5550100");
		type(a, R.id.etPass, "");
		a.submitButton.performClick();
		assertEquals(a.getString(R.string.emptysecmessage), message());
		// Neither failed attempt stores anything or leaves the sign-in panel.
		assertFalse(prefs.contains("auth_id"));
		assertEquals(View.VISIBLE, shown(a, R.id.linSetting));
	}

	@Test
	public void settingChangedOnlyWhenCredentialsChangeOrBrandStepUsed() {
		saveAccount();
		Registration a = launch("setting");
		// Submitting the unchanged saved credentials finishes the screen without a settingChanged
		// broadcast.
		a.submitButton.performClick();
		assertTrue(a.isFinishing());
		assertTrue(settingBroadcasts().isEmpty());
		Registration b = launch("brandpin");
		type(b, R.id.etBrandCode, "2002");
		b.findViewById(R.id.btnBrandCode).performClick();
		// Leaving the brandpin screen with back after a brand step sends exactly one broadcast,
		// with brand set to true.
		b.onBackPressed();
		assertEquals(1, settingBroadcasts().size());
		assertTrue(settingBroadcasts().get(0).getBooleanExtra("brand", false));
	}
}
