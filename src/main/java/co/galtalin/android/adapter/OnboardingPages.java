/*
 * Defines the onboarding content in display order: a blank welcome page first, then three
 * screenshot pages, each with a title and message resource. Only the evaluation page gets an
 * InfoClickListener, which uses the stored adapter reference to open the info dialog.
 */
package co.galtalin.android.adapter;

import co.galtalin.android.R;

import java.util.ArrayList;

class OnboardingPages extends ArrayList<OnboardingPagerAdapter.OnboardingPage> {

    /**
     * Kept so that listeners created here can reach showInfoDialog on the adapter.
     */
    final OnboardingPagerAdapter pagerAdapter;

    OnboardingPages(OnboardingPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;

        // first page is the welcome page
        add(new OnboardingPagerAdapter.OnboardingPage());
        // other pages are informational
        add(new OnboardingPagerAdapter.OnboardingPage(
                R.drawable.screenshot_provider_details_framed,
                R.string.onboarding_provider_discover_title, R.string.onboarding_provider_discover_message));
        add(new OnboardingPagerAdapter.OnboardingPage(
                R.drawable.screenshot_speed_test_framed,
                R.string.onboarding_wifi_eval_title, R.string.onboarding_wifi_eval_message, new InfoClickListener(OnboardingPages.this)));
        add(new OnboardingPagerAdapter.OnboardingPage(
                R.drawable.screenshot_provider_selector_framed,
                R.string.onboarding_provider_select_title, R.string.onboarding_provider_select_message));
    }
}
