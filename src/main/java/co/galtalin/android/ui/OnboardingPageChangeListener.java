package co.galtalin.android.ui;

import android.support.v4.view.ViewPager;

import co.galtalin.android.R;

/**
 * Turns the next button into a done button on the last onboarding page, and back into a next
 * button on the others.
 */
class OnboardingPageChangeListener implements ViewPager.OnPageChangeListener {

    final OnboardingFragment fragment;

    OnboardingPageChangeListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Next becomes done only when the last page is selected. For an adapter with 4 pages, that
        // is position 3.
        if(position == (fragment.adapter.getCount() - 1)){
            fragment.nextButton.setText(R.string.onboarding_done_button);
            fragment.nextButton.setOnClickListener(new OnboardingDoneClickListener(this));
        } else {
            fragment.nextButton.setText(R.string.onboarding_next_button);
            fragment.nextButton.setOnClickListener(new OnboardingNextClickListener(fragment));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
