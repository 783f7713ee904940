/*
 * Advances the fragment's ViewPager by one page on each click; ViewPager clamps an index past the
 * last page to the last page.
 */
package co.galtalin.android.ui;

import android.view.View;

/**
 * Moves the onboarding pager to the next page.
 */
class OnboardingNextClickListener implements View.OnClickListener {

    final OnboardingFragment fragment;

    OnboardingNextClickListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.viewPager.setCurrentItem(this.fragment.viewPager.getCurrentItem() + 1);
    }
}
