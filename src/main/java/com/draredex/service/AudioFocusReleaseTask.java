package com.draredex.service;

import android.media.AudioManager;

/** Gives back the audio focus and the normal audio mode after a call. */
public class AudioFocusReleaseTask implements Runnable {
	private final DraredexVoip service;

	public AudioFocusReleaseTask(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.audioManager.abandonAudioFocus(service.audioFocusListener);
		service.audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
