/*
 * Logs every audio focus change and stops the service's ringer when focus is lost.
 */
package com.draredex.service;

import android.media.AudioManager;

/** Audio focus listener of the service: losing focus silences the ringer. */
public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "AudioFocus";
	private final DraredexVoip service;

	public AudioFocusHandler(DraredexVoip service) {
		this.service = service;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		service.commonUtils.log("audio focus changed " + focusChange, TAG);
		// Only a permanent loss stops the ringer; transient losses and regained focus are logged
		// and otherwise ignored.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			service.stopRinger();
		}
	}
}
