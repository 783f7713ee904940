/*
 * Calls finishOnboarding on the given OnboardingFragment whenever the attached view is clicked,
 * whatever page is showing.
 */
package co.galtalin.android.ui;

import android.view.View;

/**
 * Ends the onboarding.
 */
class OnboardingFinishClickListener implements View.OnClickListener {

    final OnboardingFragment fragment;

    OnboardingFinishClickListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.finishOnboarding();
    }

}
