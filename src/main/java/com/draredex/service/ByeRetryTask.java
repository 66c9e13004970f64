package com.draredex.service;

import java.util.TimerTask;

/** Sends the hang-up of the current call again. */
public class ByeRetryTask extends TimerTask {
	private final DraredexVoip service;

	public ByeRetryTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.doSendHangUpMessage();
	}
}
