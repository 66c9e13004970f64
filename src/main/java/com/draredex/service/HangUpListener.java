package com.draredex.service;

import android.view.View;

/** Ends the call; the service's end broadcast then closes the screen. */
class HangUpListener implements View.OnClickListener {
	final CommonCallControl screen;

	HangUpListener(CommonCallControl activity) {
		screen = activity;
	}

	@Override
	public void onClick(View view) {
		screen.voip.hangUpcall();
	}
}
