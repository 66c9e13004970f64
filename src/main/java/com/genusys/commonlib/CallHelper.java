package com.genusys.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draredex.service.CommonCallControl;

/**
 * Starts the call screen for a number; the call screen places the call through the service.
 */
public class CallHelper {
	private final Context context;

	public CallHelper(Context context) {
		this.context = context;
	}

	public void log(String msg) {
		Log.d("CallHelper", msg);
	}

	public void makeCall(String number) {
		Intent intent = new Intent(context, CommonCallControl.class);
		intent.putExtra("num", number);
		intent.putExtra("Incoming", false);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
