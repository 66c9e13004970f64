package com.draredex.service;

/** Downloads a new engine library and restarts the service on it. */
public class NativeUpdateTask implements Runnable {
	private final DraredexVoip service;
	private final String url;

	public NativeUpdateTask(DraredexVoip service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public void run() {
		if (service.downloadCoreLibrary(url))
			service.ChangeCoreLibrary();
	}
}
