/*
 * Spins a view endlessly at a steady speed by rebuilding its rotation matrix on every frame.
 */
package com.raltara.ui.view.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Endless turn of a view around its centre, one turn a second: the connecting spinner.
 */
public class ProcessAnimation extends Animation {
	private float mCenterX;
	private float mCenterY;

	public ProcessAnimation(Context context) {
		setDuration(1000);
		setRepeatCount(INFINITE);
		setInterpolator(context, android.R.interpolator.linear);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The pivot is the view's own centre, not the parent's, so a 200x100 view turns around
		// (100, 50).
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear time 0.25 gives 90 degrees; at 1 the turn reaches 360, and the infinite repeat
		// starts again from 0.
		t.getMatrix().setRotate(360 * interpolatedTime, mCenterX, mCenterY);
	}
}
