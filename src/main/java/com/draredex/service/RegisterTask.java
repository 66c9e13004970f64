/*
 * Timer task that clears the service's registerScheduled flag and then sends a registration
 * request.
 */
package com.draredex.service;

import java.util.TimerTask;

/** Sends the scheduled registration request. */
public class RegisterTask extends TimerTask {
	private final DraredexVoip service;

	public RegisterTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.registerScheduled = false;
		service.sendRegistrationRequest();
	}
}
