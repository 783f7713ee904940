/*
 * Makes HomeFragment's provider details view visible only when the animation ends, so it appears
 * after the motion finishes; start and repeat events do nothing.
 */
package co.galtalin.android.ui;

import android.view.View;
import android.view.animation.Animation;

class ShowOnAnimationEndListener implements Animation.AnimationListener
{
	final HomeFragment fragment;
	
	ShowOnAnimationEndListener(HomeFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		fragment.providerDetailsWrapper.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
}
