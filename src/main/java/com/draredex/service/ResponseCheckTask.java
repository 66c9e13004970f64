/*
 * Timeout for one server request: if the request is still in the service's request map when this
 * fires, it is logged with its method and removed.
 */
package com.draredex.service;

import java.util.TimerTask;

/** Drops a server request that got no answer in time. */
public class ResponseCheckTask extends TimerTask {
	private static final String TAG = "GUIDATADEBUG";
	private final DraredexVoip service;
	private final int seq;
	private final String method;

	public ResponseCheckTask(DraredexVoip service, int seq, String method) {
		this.service = service;
		this.seq = seq;
		this.method = method;
	}

	@Override
	public void run() {
		// The request map is keyed by the sequence number as a string.
		String key = String.valueOf(seq);
		if (service.requestMap.containsKey(key)) {
			service.commonUtils.log("no answer to " + method + " request " + key, TAG);
			service.requestMap.remove(key);
		}
	}
}
