/*
 * Timer task that holds a call id, message and status code and hands them to the service's call
 * broadcast when it fires.
 */
package com.draredex.service;

import java.util.TimerTask;

/** Sends a call broadcast after a delay. */
public class CallBackTask extends TimerTask {
	private final DraredexVoip service;
	private final String id;
	private final String msg;
	private final int code;

	public CallBackTask(DraredexVoip service, String id, String msg, int code) {
		this.service = service;
		this.id = id;
		this.msg = msg;
		this.code = code;
	}

	@Override
	public void run() {
		service.sendCallBroadcast(id, msg, code);
	}
}
