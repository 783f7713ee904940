/*
 * Animates the bottom margin of HomeFragment's map wrapper from zero up to a target value, writing
 * the layout params back on each frame so the layout updates.
 */
package co.galtalin.android.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class DialogSlideInAnimation extends Animation
{
	final HomeFragment fragment;
	final int targetMargin;
	
	DialogSlideInAnimation(HomeFragment fragment, int targetMargin)
	{
		this.fragment = fragment;
		this.targetMargin = targetMargin;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.mapviewWrapper.getLayoutParams();
		// The margin grows linearly with interpolated time, so a target of 300 at time 0.5 gives
		// 150.
		layoutParams.bottomMargin = (int) (targetMargin * interpolatedTime);
		fragment.mapviewWrapper.setLayoutParams(layoutParams);
	}
}
