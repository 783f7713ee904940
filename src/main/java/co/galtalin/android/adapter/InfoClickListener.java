/*
 * Click handler that opens the additional-info dialog by reaching the pager adapter through the
 * page list's back-reference.
 */
package co.galtalin.android.adapter;

import android.view.View;

class InfoClickListener implements View.OnClickListener {

    final OnboardingPages pages;

    InfoClickListener(OnboardingPages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        // launch info dialog
        pages.pagerAdapter.showInfoDialog();
    }
}
