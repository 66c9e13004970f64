/*
 * Click handler for the incoming call's answer button: it hides the button, then asks the bound
 * service to answer.
 */
package com.draredex.service;

import android.view.View;

/** Answers the incoming call. */
class AnswerListener implements View.OnClickListener {
	final CommonCallControl screen;

	AnswerListener(CommonCallControl activity) {
		screen = activity;
	}

	@Override
	public void onClick(View view) {
		view.setVisibility(View.GONE);
		screen.voip.AnswerCall();
	}
}
