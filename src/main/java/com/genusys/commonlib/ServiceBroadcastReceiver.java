package com.genusys.commonlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the service broadcasts a BaseActivity listens to on to its onIntentReceived.
 */
class ServiceBroadcastReceiver extends BroadcastReceiver {
	private final BaseActivity activity;

	ServiceBroadcastReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onIntentReceived(intent);
	}
}
