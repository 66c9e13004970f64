/*
 * Dispatches broadcasts by action. Connectivity changes, setting changes, the registration and NAT
 * alarms, contact sync, a downloaded core library and a test action each lead to one service call.
 * Any other action is only logged.
 */
package com.draredex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/** Hands network changes, setting changes and the service's alarms to the service. */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "NETWORK";
	private final DraredexVoip service;

	public NetworkChangeReceiver(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		service.commonUtils.log("received " + action, TAG);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			service.updateConnectionState(false);
		} else if (service.getString(R.string.settingChanged).equals(action)) {
			// A missing brand extra is read as false.
			service.settingChanged(intent.getBooleanExtra("brand", false));
		} else if (service.getString(R.string.regbroadcast).equals(action)) {
			// keep-alive: register again and set the next alarm
			service.sendRegistrationRequest();
			// setAlarm schedules a single wake-up delivery of this same action, so the chain goes
			// on only because each delivery sets the next one 40000 ms later.
			service.commonUtils.setAlarm(40000);
		} else if (service.getString(R.string.natbroadcast).equals(action)) {
			service.doSendNatPing(0);
		} else if (service.getString(R.string.contactbroadcast).equals(action)) {
			service.getNumberList("");
		} else if (service.getString(R.string.updatedownloaded).equals(action)) {
			service.ChangeCoreLibrary();
		} else if ("tmptest".equals(action)) {
			service.commonUtils.log("test broadcast received", TAG);
		}
	}
}
