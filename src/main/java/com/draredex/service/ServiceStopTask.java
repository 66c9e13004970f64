package com.draredex.service;

import java.util.TimerTask;

/** Stops the service when no screen of the app is in front and no call runs. */
public class ServiceStopTask extends TimerTask {
	private static final String TAG = "SERVICE";
	private final DraredexVoip service;

	public ServiceStopTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (!service.isRunning(service) && !service.isCallRunning()) {
			service.commonUtils.log("stopping service in background", TAG);
			service.stopBackGroundService();
		}
	}
}
