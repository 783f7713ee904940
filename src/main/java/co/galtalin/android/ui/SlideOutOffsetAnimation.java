/*
 * Lowers HomeFragment's manual test button by animating its bottom margin from startMargin plus
 * the offset back down to the offset, writing the params back on each frame.
 */
package co.galtalin.android.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class SlideOutOffsetAnimation extends Animation
{
	final HomeFragment fragment;
	final int startMargin;
	final int offsetMargin;
	
	SlideOutOffsetAnimation(HomeFragment fragment, int startMargin, int offsetMargin)
	{
		this.fragment = fragment;
		this.startMargin = startMargin;
		this.offsetMargin = offsetMargin;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.manualTestFab.getLayoutParams();
		
		// For example, start 200, offset 16 and time 0.25 give 200 - 50 + 16 = 166; the int cast
		// truncates after the sum.
		layoutParams.bottomMargin = (int) (startMargin - startMargin * interpolatedTime +
				offsetMargin);
		fragment.manualTestFab.setLayoutParams(layoutParams);
	}
}
