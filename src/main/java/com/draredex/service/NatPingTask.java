package com.draredex.service;

import java.util.TimerTask;

/** Sends the NAT keep-alive ping of the standard account, again while a call runs. */
public class NatPingTask extends TimerTask {
	private final DraredexVoip service;

	public NatPingTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.doSendNatPing(0);
		service.natPingScheduled = false;
		if (service.isCallRunning())
			service.startNatPing(0);
	}
}
