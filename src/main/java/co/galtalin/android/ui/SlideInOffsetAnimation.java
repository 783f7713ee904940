/*
 * Raises HomeFragment's manual test button by animating its bottom margin from the offset up to
 * the offset plus startMargin, writing the params back on each frame.
 */
package co.galtalin.android.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class SlideInOffsetAnimation extends Animation
{
	final HomeFragment fragment;
	final int startMargin;
	final int offsetMargin;
	
	SlideInOffsetAnimation(HomeFragment fragment, int startMargin, int offsetMargin)
	{
		this.fragment = fragment;
		this.startMargin = startMargin;
		this.offsetMargin = offsetMargin;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.manualTestFab.getLayoutParams();
		// For example, start 200, offset 16 and time 0.5 give 100 + 16 = 116.
		layoutParams.bottomMargin = (int) (startMargin * interpolatedTime) +
				offsetMargin;
		fragment.manualTestFab.setLayoutParams(layoutParams);
	}
}
