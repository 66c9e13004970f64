package com.draredex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the VoIP service again when the scheduled restart alarm fires. */
public class RestartService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DraredexVoip.class));
	}
}
