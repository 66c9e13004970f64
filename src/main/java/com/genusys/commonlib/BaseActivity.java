/*
 * Abstract base screen. onCreate makes the screen's CommonUtils before it calls the subclass's
 * onCreateActivity, so utils is ready there. completeSetup registers one receiver for four service
 * actions, whose intents reach onIntentReceived. Subclasses must call completeSetup themselves,
 * and onDestroy unregisters the receiver only when one was registered.
 */
package com.genusys.commonlib;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base screen: sets up CommonUtils and hands the service's registration, balance, logout and
 * call broadcasts to onIntentReceived once completeSetup has been called.
 */
public abstract class BaseActivity extends FragmentActivity {
	public CommonUtils utils;
	private ServiceBroadcastReceiver receiver;

	public abstract void onCreateActivity(Bundle savedInstanceState);

	public abstract void onIntentReceived(Intent intent);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new CommonUtils(this);
		onCreateActivity(savedInstanceState);
	}

	protected void completeSetup() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.registrationaction));
		filter.addAction(getString(R.string.balanceaction));
		filter.addAction(getString(R.string.ACTION_LOGOUT));
		filter.addAction(getString(R.string.callbroadcast));
		receiver = new ServiceBroadcastReceiver(this);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// The null check lets screens that never called completeSetup close without
		// unregisterReceiver throwing.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
