package com.draredex.service;

import java.util.TimerTask;

/** Schedules the service's stop once its lifetime in the background is over. */
public class ServiceStopCheckTask extends TimerTask {
	private final DraredexVoip service;

	public ServiceStopCheckTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopServiceIfInBAckground(0);
	}
}
