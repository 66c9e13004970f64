package com.draredex.service;

import java.util.TimerTask;

/** Sends a registration request again after a delay. */
public class ReRegisterTask extends TimerTask {
	private final DraredexVoip service;

	public ReRegisterTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.sendRegistrationRequest();
	}
}
