/*
 * Builds the home screen and owns the link to the VoIP service. onCreateActivity sets up the
 * three-tab pager and the drawer, then either starts and binds the service at once or shows a
 * permission dialog; the permission result leads back to continueAfterPermission with
 * pendingAction. HomeServiceConnection fills voip and the status and balance lines once bound, and
 * broadcasts passed to onIntentReceived update those lines or log out. The bound flag limits
 * unbinding to one call, whether exitApp or onDestroy comes first.
 */
package com.pritavik;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draredex.service.DraredexVoip;
import com.genusys.commonlib.BaseActivity;
import com.genusys.commonlib.PermissionConstants;

/**
 * The main screen: registration status, balance, the three tabs and the drawer menu. It starts
 * and binds the VoIP service once the permissions are granted.
 */
public class HomeActivity extends BaseActivity {
	// The only action that waits for the permissions: starting and binding the service.
	static final int START_SERVICE = 1;

	public Dialog dialog;
	/**
	 * Starts as START_SERVICE, so both the immediate path and the permission-result path start the
	 * service.
	 */
	public int pendingAction = START_SERVICE;
	public DraredexVoip voip;
	ViewPager pager;
	private TextView statusText, balanceText;
	private HomeServiceConnection connection = new HomeServiceConnection(this);
	/**
	 * Set only from bindService's return value, so unbindService is called only after a bind that
	 * succeeded.
	 */
	private boolean bound = false;

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.home);
		statusText = (TextView) findViewById(R.id.txtStatus);
		balanceText = (TextView) findViewById(R.id.txtBalance);
		pager = (ViewPager) findViewById(R.id.pager);
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this, 3);
		pager.setAdapter(adapter);
		int[] tabIds = { R.id.tab0, R.id.tab1, R.id.tab2 };
		for (int i = 0; i < tabIds.length; i++) {
			ImageButton tab = (ImageButton) findViewById(tabIds[i]);
			tab.setImageDrawable(adapter.getPageIcon(i));
			tab.setOnClickListener(new TabClickListener(this, i));
		}
		// A recreated activity gets its drawer fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.drawerContainer, new AppDrawerFragment()).commit();
		}
		// The service start is requested, or the dialog shown, before completeSetup runs.
		if (hasPermissions(PermissionConstants.permissions)) {
			continueAfterPermission(pendingAction);
		} else {
			showPermissionDialog();
		}
		completeSetup();
	}

	// Explains the permissions; Allow asks for them, Cancel exits the app.
	private void showPermissionDialog() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.permission_dialog);
		dialog.setCancelable(false);
		dialog.findViewById(R.id.permissionBody).setOnClickListener(new NoOpClickListener(this));
		dialog.findViewById(R.id.btnPermissionAllow).setOnClickListener(new PermissionClickListener(this));
		dialog.findViewById(R.id.btnPermissionCancel).setOnClickListener(new DialogCancelListener(this));
		dialog.show();
	}

	public void continueAfterPermission(int action) {
		if (action == START_SERVICE) {
			// Starting before binding keeps the service running after this activity unbinds, until
			// it is stopped through the "stop" extra sent by exitApp.
			startService(new Intent(this, DraredexVoip.class));
			bound = bindService(new Intent(this, DraredexVoip.class), connection, BIND_AUTO_CREATE);
		}
	}

	public boolean hasPermissions(String[] permissions) {
		// Returns false at the first permission not granted; an empty array gives true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void askPermissions(String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the current grant state of every permission again instead of reading
		// grantResults; if any is still denied nothing happens and the service is not started.
		if (requestCode == PermissionConstants.requestCode && hasPermissions(PermissionConstants.permissions)) {
			continueAfterPermission(pendingAction);
		}
	}

	// Leaves the service to stop itself through its "stop" extra.
	public void exitApp() {
		// Unbinding first means this activity's own binding does not keep the service alive once
		// it stops itself.
		unbindVoip();
		Intent intent = new Intent(this, DraredexVoip.class);
		intent.putExtra("stop", true);
		startService(intent);
		finish();
	}

	private void unbindVoip() {
		if (bound) {
			unbindService(connection);
			bound = false;
		}
	}

	// An empty message falls back to a label for the registration state.
	void showStatus(boolean registered, String msg) {
		if (msg.length() == 0) {
			msg = getString(registered ? R.string.ready_for_call : R.string.not_registered);
		}
		statusText.setText(msg);
	}

	void showBalance(String balance) {
		// An empty balance clears the line instead of showing the label with no amount.
		balanceText.setText(balance.length() == 0 ? "" : getString(R.string.balance_label, balance));
	}

	@Override
	public void onIntentReceived(Intent intent) {
		String action = intent.getAction();
		// Actions are matched against string resources; any other action is ignored.
		if (action.equals(getString(R.string.registrationaction))) {
			showStatus(intent.getBooleanExtra("status", false), intent.getStringExtra("msg"));
		} else if (action.equals(getString(R.string.balanceaction))) {
			showBalance(intent.getStringExtra("msg"));
		} else if (action.equals(getString(R.string.ACTION_LOGOUT))) {
			startActivity(new Intent(this, Registration.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unbindVoip();
		super.onDestroy();
	}
}
