/*
 * Click handler for one keypad key: it sends its fixed digit, with 1 for a PBX call and 0
 * otherwise.
 */
package com.draredex.service;

import android.view.View;

/** Sends one DTMF digit in the call. */
class DtmfListener implements View.OnClickListener {
	final CommonCallControl screen;
	private final int digit;

	DtmfListener(CommonCallControl activity, int value) {
		screen = activity;
		digit = value;
	}

	@Override
	public void onClick(View view) {
		screen.voip.sendDTMFToServer(digit, screen.voip.pbxCall ? 1 : 0);
	}
}
