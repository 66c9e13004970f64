package com.genusys.commonlib;

/**
 * Runs a task on a new background thread as soon as it is created.
 */
public class BackgroundTask {
	public BackgroundTask(Runnable task) {
		new Thread(task).start();
	}
}
