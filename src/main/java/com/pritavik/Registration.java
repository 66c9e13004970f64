/*
 * Runs the setup screen that collects a brand code and then an auth id and password, keeping all
 * of them in AppPreferences. onCreateActivity reads the "setting" and "brandpin" intent extras and
 * the saved values to decide which of the two panels is visible. BrandCodeClickListener and
 * SubmitClickListener then drive the flow through the package-visible fields and methods here.
 * After a first-time save the screen slides to an initializing panel and opens HomeActivity; in
 * setting mode it finishes and may broadcast a change.
 */
package com.pritavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.genusys.commonlib.AppPreferences;
import com.genusys.commonlib.BaseActivity;

public class Registration extends BaseActivity {
	private EditText userNameInput;
	/**
	 * Package-visible so the click listeners in this package can read and change them.
	 */
	EditText brandCodeInput, authIdInput, passwordInput;
	private LinearLayout settingLayout, brandCodeLayout;
	private CheckBox showPassCheckBox;
	Button submitButton;
	/**
	 * Loaded from preferences at start and compared against the typed input to detect changes.
	 */
	public String savedBrandCode = "", savedUserName = "", savedAuthId = "", savedPassword = "";
	/**
	 * settingMode comes from the "setting" extra and may later be set by BrandCodeClickListener.
	 * brandPinMode comes from the "brandpin" extra.
	 */
	boolean settingMode, brandPinMode;
	private SwapAnimation slideAnimation; 
	/**
	 * Set by saveCredentials when the typed auth id and password equal the saved ones.
	 * SubmitClickListener reads it to decide on the broadcast.
	 */
	boolean credentialsUnchanged = false;
	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.registration);
		settingMode = getIntent().hasExtra("setting");
		brandPinMode = getIntent().hasExtra("brandpin");
		submitButton = (Button) findViewById(R.id.btnSubmit);
		settingLayout = (LinearLayout) findViewById(R.id.linSetting);
		brandCodeLayout = (LinearLayout) findViewById(R.id.linBrandCode);
		if (settingMode) {
			submitButton.setText(getString(R.string.save));
			brandCodeLayout.setVisibility(View.GONE);
			settingLayout.setVisibility(View.VISIBLE);
		}	
			
		userNameInput = (EditText) findViewById(R.id.etUserName);	
		brandCodeInput = (EditText) findViewById(R.id.etBrandCode);
		authIdInput = (EditText) findViewById(R.id.etAuthId);
		passwordInput = (EditText) findViewById(R.id.etPass);
		showPassCheckBox = (CheckBox) findViewById(R.id.showPass);
		// Premium builds ship with a fixed brand code
		if(getString(R.string.isPremium).equalsIgnoreCase("1"))
		{
			// Overwrites any stored brand code on every start, so premium builds always use the
			// code from resources.
			AppPreferences.editor.putString(getString(R.string.brand_code), getString(R.string.brandcode));
			AppPreferences.editor.commit();
		}
		savedBrandCode = AppPreferences.preferences.getString(getString(R.string.brand_code), "");
		brandCodeInput.setText(savedBrandCode);	
		// Overrides the panels chosen above when no brand code is saved or brand-pin mode is on.
		// Only this path wires the brand button.
		if (savedBrandCode.equalsIgnoreCase("") || brandPinMode) {
			settingLayout.setVisibility(View.GONE);
			brandCodeLayout.setVisibility(View.VISIBLE);
			
			((Button) findViewById(R.id.btnBrandCode))
					.setOnClickListener(new BrandCodeClickListener(this));
		} else {
			settingLayout.setVisibility(View.VISIBLE);
			brandCodeLayout.setVisibility(View.GONE);
		}
		savedUserName = AppPreferences.preferences.getString(getString(R.string.user_name), "");
		savedAuthId = AppPreferences.preferences.getString(getString(R.string.auth_id), "");
		savedPassword = AppPreferences.preferences.getString(getString(R.string.password), "");
		userNameInput.setText(savedUserName);
		authIdInput.setText(savedAuthId);
		passwordInput.setText(savedPassword);
		// Logs only the password length, not its value.
		utils.log("etpass length ="+AppPreferences.preferences.getString(getString(R.string.password), "").length());
		
		// A prefilled saved password hides the show-password checkbox.
		if(passwordInput.getText().toString().length()>0)
		{
			showPassCheckBox.setVisibility(View.GONE);
		}
		showPassCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		completeSetup();
	}

	/**
	 * Runs on a new thread because DelayedHomeRunnable sleeps, and sleeping on the UI thread would
	 * freeze the screen.
	 */
	public void startHomeDelayed() {
		Thread homeThread = new Thread( new DelayedHomeRunnable(this));
		homeThread.start();
	}

	@Override
	public void onBackPressed() {
		// The super call finishes the activity first; the broadcast still goes out when both modes
		// are on.
		super.onBackPressed();
		if (brandPinMode && settingMode) {
			sendSettingChanged();
		}
	}

	protected void sendSettingChanged() {
		// The action name comes from R.string.settingChanged. The "brand" extra carries
		// brandPinMode to receivers.
		Intent intent = new Intent(getString(R.string.settingChanged));
		intent.putExtra("brand", brandPinMode);
		sendBroadcast(intent);
	}

	protected void transitionViews() {
		View rootLayout = findViewById(R.id.rootLayout);
		View brandCodeLayout = findViewById(R.id.linBrandCode);
		View settingLayout = findViewById(R.id.linSetting);
		// Clears any animation still running before a new swap starts.
		rootLayout.clearAnimation();
		brandCodeLayout.clearAnimation();
		settingLayout.clearAnimation();
		// Once the setting panel is showing, the swap pairs it with the initializing panel instead
		// of the brand panel, which is how a first-time submit moves on.
		if (settingLayout.getVisibility() == View.VISIBLE) {
			brandCodeLayout = findViewById(R.id.linInitializing);
		}
		slideAnimation = new SwapAnimation(brandCodeLayout, settingLayout);
		// A hidden first panel makes the swap run in reverse.
		if (brandCodeLayout.getVisibility() == View.GONE) {
			slideAnimation.reverse();
		}
		rootLayout.startAnimation(slideAnimation);
	}

	protected boolean validateInput() {
		boolean valid = false;
		// The checks run in order, so an empty auth id reports only its own message even when the
		// password is empty too.
		if (utils.sanitize(readText(authIdInput)).length() == 0) {
			utils.showMessage(getString(R.string.emptymessage));
		} else if (utils.sanitize(readText(passwordInput)).length() == 0) {
			utils.showMessage(getString(R.string.emptysecmessage));
		} else {
			saveCredentials();
			// valid becomes true only after saving, so callers act on values already stored.
			valid = true;
		}
		return valid;
	}

	// The auth id is stored as the user name as well
	private void saveCredentials() {
		String uname = utils.sanitize(readText(authIdInput));
		String pass = "";
		if (utils.sanitize(readText(passwordInput)).length() == 0) {
			pass = utils.sanitize(readText(authIdInput));
		} else {
			pass = utils.sanitize(readText(passwordInput));
		}
		// Equal values only set the flag and skip the write to preferences.
		if (uname.equals(savedAuthId) && pass.equals(savedPassword)) {
			credentialsUnchanged = true;
		} else {

			AppPreferences.editor.putString(getString(R.string.user_name), uname);
			AppPreferences.editor.putString(getString(R.string.auth_id), uname);
			AppPreferences.editor.putString(getString(R.string.password), pass);
			AppPreferences.editor.commit();
		}
	}

	private String readText(EditText editText) {
		return editText.getText().toString();
	}

	@Override
	public void onIntentReceived(Intent intent) {

	}

}
