package com.draredex.service;

import android.os.Binder;

/** Binder handed to bound screens; gives them the running service. */
public class ServiceBinder extends Binder {
	private final DraredexVoip service;

	public ServiceBinder(DraredexVoip service) {
		this.service = service;
	}

	public DraredexVoip getService() {
		return service;
	}
}
