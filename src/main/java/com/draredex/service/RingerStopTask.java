package com.draredex.service;

import java.util.TimerTask;

/** Stops the ringer when the ring time is over. */
public class RingerStopTask extends TimerTask {
	private final DraredexVoip service;

	public RingerStopTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopRinger();
	}
}
