/*
 * Hides HomeFragment's provider details view once the animation it listens to ends; start and
 * repeat events are ignored, so the view stays visible for the whole run.
 */
package co.galtalin.android.ui;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener
{
	final HomeFragment fragment;
	
	HideOnAnimationEndListener(HomeFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		fragment.providerDetailsWrapper.setVisibility(View.GONE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
}
