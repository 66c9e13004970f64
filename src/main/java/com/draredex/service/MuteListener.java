/*
 * Checked-change handler for the mute toggle; the toggle's checked state goes straight to the
 * service's mute setting.
 */
package com.draredex.service;

import android.widget.CompoundButton;

/** Mutes or unmutes the microphone. */
class MuteListener implements CompoundButton.OnCheckedChangeListener {
	final CommonCallControl screen;

	MuteListener(CommonCallControl activity) {
		screen = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		screen.voip.setMute(isChecked);
	}
}
