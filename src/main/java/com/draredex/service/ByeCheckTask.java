package com.draredex.service;

import java.util.TimerTask;

/** Sends the hang-up of the current call. */
public class ByeCheckTask extends TimerTask {
	private final DraredexVoip service;

	public ByeCheckTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.doSendHangUpMessage();
	}
}
