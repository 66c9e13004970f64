package com.draredex.service;

/** One call the service knows of (outgoing or incoming, standard or PBX). */
public class CallItem {
	public String callId;
	public String userId;
	public String number;
	public String name;
	public boolean incoming;
	public boolean pbx;
	public long startTime;

	public CallItem(String callId, String userId, String number, String name,
			boolean incoming, boolean pbx) {
		this.callId = callId;
		this.userId = userId;
		this.number = number;
		this.name = name;
		this.incoming = incoming;
		this.pbx = pbx;
		startTime = System.currentTimeMillis();
	}
}
