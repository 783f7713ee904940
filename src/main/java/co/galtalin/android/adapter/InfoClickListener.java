package co.galtalin.android.adapter;

import android.view.View;

/**
 * Opens the evaluation info dialog, reaching the pager adapter through the page list that owns
 * this listener.
 */
class InfoClickListener implements View.OnClickListener {

    final OnboardingPages pagerAdapter;

    InfoClickListener(OnboardingPages pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View view) {
        // launch info dialog
        pagerAdapter.pagerAdapter.showInfoDialog();
    }
}
