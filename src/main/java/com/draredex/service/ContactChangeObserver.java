/*
 * Logs each change to the phone's contacts and asks the service for its number list again.
 */
package com.draredex.service;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/** Starts a contact sync when the phone's contacts change. */
public class ContactChangeObserver extends ContentObserver {
	private static final String TAG = "CONTACTS";
	private final DraredexVoip service;

	public ContactChangeObserver(DraredexVoip service) {
		// Giving the main looper's handler makes onChange run on the main thread.
		super(new Handler(Looper.getMainLooper()));
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		service.commonUtils.log("contacts changed", TAG);
		service.getNumberList("");
	}
}
