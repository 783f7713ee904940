package co.galtalin.android.ui;

import android.view.View;

/**
 * When the retry action is clicked to repeat a search, this listener will hide the search error view and attempt the search again
 *
 */
class RetryClickListener implements View.OnClickListener {

    /**
     * Creates a reference to the containing {@link HomeFragment} so that {@link #onClick(View)} behavior can be deployed into it appropriately
     */
    RetryClickListener(final HomeFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(final View v) {
        this.searchFragment.searchErrorWrapper.setVisibility(View.GONE);

        // autoSearch is cleared under HomeFragment.LOCK so the repeated search counts as manual,
        // which shows the empty view rather than silently clearing. It reuses the last query and
        // userSearch flag.
        synchronized (HomeFragment.LOCK) {
            this.searchFragment.autoSearch = false;
        }
        this.searchFragment.runSearch(this.searchFragment.query, this.searchFragment.userSearch);
    }

    /**
     * Enclosing fragment
     */
    final HomeFragment searchFragment;
}
