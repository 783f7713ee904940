/*
 * Gives up waiting for a location fix. It hides the spinner, the results list and the attribution.
 * In auto-search mode it shows an empty search term as if nothing was found; otherwise it shows
 * the no-location error text and possibly a snackbar.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import co.galtalin.android.R;

class NoLocationSnackbarTask implements Runnable {

    final private HomeFragment fragment;

    NoLocationSnackbarTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        // The flag check makes the task do nothing once waitingForLocation has been cleared, and
        // clearing it here stops a second run from repeating these changes.
        if (fragment.waitingForLocation) {
            fragment.waitingForLocation = false;
            fragment.loadingSpinner.setVisibility(View.GONE);
            if (fragment.autoSearch) {
                // act as if no results found for location, but empty search term
                fragment.resultsRecyclerView.setVisibility( View.GONE);
                fragment.searchView.setSearchText("");
                fragment.poweredByGoogle.setVisibility(View.INVISIBLE);
            }
            else {
                // show error message
                fragment.resultsRecyclerView.setVisibility( View.GONE);
                fragment.noLocationErrorText.setVisibility(View.VISIBLE);
                fragment.poweredByGoogle.setVisibility(View.INVISIBLE);
                Activity activity = fragment.getActivity();
                // getActivity is null when the fragment is detached. The snackbar is also skipped
                // while the list view is shown, leaving only the inline error text.
                if (activity != null && !fragment.listViewShown) {
                    Snackbar.make(activity.findViewById(R.id.home_fragment_root), R.string.home_no_location_error, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }
}
