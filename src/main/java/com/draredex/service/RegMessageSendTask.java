/*
 * Timer task that logs its sequence number and then sends the registration message with 0 and the
 * service's current local IP.
 */
package com.draredex.service;

import java.util.TimerTask;

/** Sends a delayed registration message to the engine. */
public class RegMessageSendTask extends TimerTask {
	private static final String TAG = "REGDEBUG";
	private final DraredexVoip service;
	/**
	 * Appears only in the log line; the message sent does not depend on it.
	 */
	private final int seq;

	public RegMessageSendTask(DraredexVoip service, int seq) {
		this.service = service;
		this.seq = seq;
	}

	@Override
	public void run() {
		service.commonUtils.log("sending scheduled reg message " + seq, TAG);
		service.sendNativeRegMethod(0, service.localIp);
	}
}
