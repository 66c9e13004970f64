package com.draredex.service;

import java.util.TimerTask;

/** Reads the phone's contacts and uploads those not yet synced. */
public class ContactUploadTask extends TimerTask {
	private final DraredexVoip service;

	public ContactUploadTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.createLocalCOntact();
	}
}
