package com.draredex.service;

import java.util.TimerTask;

/** Asks the server for the PBX extension list. */
public class ExtensionRefreshTask extends TimerTask {
	private final DraredexVoip service;

	public ExtensionRefreshTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.getExtensionList("");
	}
}
