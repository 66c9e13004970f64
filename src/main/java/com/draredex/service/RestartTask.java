package com.draredex.service;

import java.util.TimerTask;

/** Stops the service and kills its process so the restart alarm starts it afresh. */
public class RestartTask extends TimerTask {
	private final DraredexVoip service;

	public RestartTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.killOnDestroy = true;
		service.stopSelf();
	}
}
