/*
 * Checked-change handler for the speaker toggle: it switches the audio manager's speakerphone and
 * stores the same state in the service's speakerphoneOn field.
 */
package com.draredex.service;

import android.widget.CompoundButton;

/** Turns the loudspeaker on or off. */
class SpeakerListener implements CompoundButton.OnCheckedChangeListener {
	final CommonCallControl screen;

	SpeakerListener(CommonCallControl activity) {
		screen = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		screen.voip.audioManager.setSpeakerphoneOn(isChecked);
		screen.voip.speakerphoneOn = isChecked;
	}
}
