package com.draredex.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound service and lets the screen place an outgoing call. */
class CallServiceConnection implements ServiceConnection {
	final CommonCallControl screen;

	CallServiceConnection(CommonCallControl activity) {
		screen = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		screen.voip = ((ServiceBinder) binder).getService();
		screen.onVoipConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		screen.voip = null;
	}
}
