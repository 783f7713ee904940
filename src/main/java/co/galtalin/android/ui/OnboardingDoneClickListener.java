/*
 * Ends onboarding when the done button on the last page is tapped, reaching the fragment through
 * the page listener's fragment field.
 */
package co.galtalin.android.ui;

import android.view.View;

/**
 * Ends the onboarding from the last page.
 */
class OnboardingDoneClickListener implements View.OnClickListener {

    final OnboardingPageChangeListener pageListener;

    OnboardingDoneClickListener(OnboardingPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onClick(View v) {
        this.pageListener.fragment.finishOnboarding();
    }
}
