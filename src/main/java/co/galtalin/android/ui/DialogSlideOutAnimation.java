/*
 * Animates the bottom margin of HomeFragment's map wrapper from a target value down to zero,
 * writing the layout params back on each frame so the layout updates.
 */
package co.galtalin.android.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class DialogSlideOutAnimation extends Animation
{
	final HomeFragment fragment;
	final int targetMargin;
	
	DialogSlideOutAnimation(HomeFragment fragment, int targetMargin)
	{
		this.fragment = fragment;
		this.targetMargin = targetMargin;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.mapviewWrapper.getLayoutParams();
		// This is the reverse of the slide-in, so a target of 300 at time 0.25 gives 225, and time
		// 1 gives 0.
		layoutParams.bottomMargin = (int) (targetMargin - targetMargin * interpolatedTime);
		fragment.mapviewWrapper.setLayoutParams(layoutParams);
	}
}
