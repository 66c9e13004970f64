package com.pritavik;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the animated view out while fading it, then swaps two panes: at the end second is shown
 * and first hidden, or after reverse() first is shown and second hidden. Forward slides to the
 * left, reversed to the right.
 */
public class SwapAnimation extends Animation implements Animation.AnimationListener {
	private final View first, second;
	private boolean reversed = false;
	private int width;

	public SwapAnimation(View first, View second) {
		this.first = first;
		this.second = second;
		setDuration(600);
		setAnimationListener(this);
	}

	public void reverse() {
		reversed = true;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.width = width;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float dx = width * interpolatedTime;
		t.getMatrix().setTranslate(reversed ? dx : -dx, 0);
		t.setAlpha(1 - interpolatedTime);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		first.setVisibility(reversed ? View.VISIBLE : View.GONE);
		second.setVisibility(reversed ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
