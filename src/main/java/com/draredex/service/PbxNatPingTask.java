package com.draredex.service;

import java.util.TimerTask;

/** Sends the NAT keep-alive ping of the PBX account, again while a call runs. */
public class PbxNatPingTask extends TimerTask {
	private final DraredexVoip service;

	public PbxNatPingTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.doSendNatPing(1);
		service.pbxNatPingScheduled = false;
		if (service.isCallRunning())
			service.startNatPing(1);
	}
}
