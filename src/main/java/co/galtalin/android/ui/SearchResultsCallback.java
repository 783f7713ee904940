package co.galtalin.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import co.galtalin.android.R;
import co.galtalin.android.adapter.ProviderAdapter;
import co.galtalin.api.client.model.place.WifiProvider;

import java.util.List;

/**
 * Callback invoked after the service attempts to fetch WiFi providers based on a user or automatic search. Handles populating the
 * {@link HomeFragment#resultsRecyclerView RecyclerView} with the response if available, or handling the error
 */

class SearchResultsCallback implements g.d_2<List<WifiProvider>> {

    /**
     * Keeps the enclosing fragment; every handler reads and writes its view fields and search
     * state directly, so it must run on the thread that owns those views.
     */
    SearchResultsCallback(final HomeFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    /**
     * Hides the spinner and re-enables the map before branching, so every outcome leaves them in
     * the same state. The map is null-checked because it may not exist when the reply arrives.
     */
    @Override
    public void a(final g.b_2<List<WifiProvider>> call, final g.E<List<WifiProvider>> response) {

        // Update the UI based on the response
        this.searchFragment.loadingSpinner.setVisibility(View.GONE);
        if (this.searchFragment.map != null) {
            this.searchFragment.map.d().a(true);
        }
        // Markers are refreshed before the empty check, so a null or empty list still reaches
        // showProviderMarkers.
        if (response.c()) {
            final List<WifiProvider> providers = response.a();

            // Update the map
            HomeFragment.showProviderMarkers(this.searchFragment, providers);

            // Null and empty lists are handled alike. An auto search with nothing found quietly
            // clears the list and search text, while a manual search shows the empty view instead.
            if (providers == null || providers.isEmpty()) {

                // Handle auto search
                if (this.searchFragment.autoSearch) {
                    this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
                    this.searchFragment.searchView.setSearchText("");
                    this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);
                } else {
                    // Display a "No results found" view
                    this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
                    this.searchFragment.resultsEmpty.setVisibility(View.VISIBLE);
                    this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);

                    // If the search view is collapsed, display a snackbar saying no results were found
                    if (!this.searchFragment.listViewShown) {
                        // With no activity from i(), the snackbar is skipped, but the empty view
                        // above is still shown.
                        final Activity searchActivity = this.searchFragment.i();
                        if (searchActivity != null) {
                            final String noResultsMessage;

                            this.searchFragment.d(R.string.home_search_no_results);
                            // userSearch picks the "area" wording, otherwise the "nearby" wording
                            // is used. In both, a null, empty or near-me query counts as no query.
                            // With no query, a category other than "establishment" is named in the
                            // message, and "establishment" gives the "everything" message. A real
                            // query is named in the message. For example, no query and category
                            // "cafe" formats the category string with "cafe".
                            if (this.searchFragment.userSearch) {
                                if (((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.a()))
                                        && !(this.searchFragment.category.equals("establishment"))) {
                                    noResultsMessage = String.format(this.searchFragment.d(R.string.home_search_map_no_results_nearby_area_category_unformatted),
                                            this.searchFragment.category);
                                } else if ((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.a())) {
                                    noResultsMessage = this.searchFragment
                                            .d(R.string.home_search_map_no_results_nearby_area_everything);
                                } else {
                                    noResultsMessage = String.format(this.searchFragment.d(R.string.home_search_map_no_results_text_area_unformatted),
                                            this.searchFragment.query);
                                }
                            } else {
                                if (((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.a()))
                                        && !(this.searchFragment.category.equals("establishment"))) {
                                    noResultsMessage = String.format(this.searchFragment.d(R.string.home_search_map_no_results_nearby_category_unformatted),
                                            this.searchFragment.category);
                                } else if ((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.a())) {
                                    noResultsMessage = this.searchFragment.d(R.string.home_search_map_no_results_nearby_everything);
                                } else {
                                    noResultsMessage = String.format(this.searchFragment.d(R.string.home_search_map_no_results_text_unformatted), this.searchFragment.query);
                                }
                            }

                            final Snackbar searchSnackbar = Snackbar.a(
                                    searchActivity.findViewById(R.id.home_fragment_root), noResultsMessage, Snackbar.LENGTH_LONG
                            );
                            searchSnackbar.l();
                        }
                    }
                }
            } else {
                // Set the list items as the adapter
                final android.support.v4.app.n providerActivity = this.searchFragment.i();
                if (providerActivity != null) {
                    this.searchFragment.providerAdapter = new ProviderAdapter(providerActivity, response.a(), this.searchFragment.currentLocation);
                    this.searchFragment.resultsRecyclerView.setAdapter(this.searchFragment.providerAdapter);

                    this.searchFragment.resultsRecyclerView.setVisibility(View.VISIBLE);
                    this.searchFragment.poweredByGoogle.setVisibility(View.VISIBLE);
                }

            }
        } else {

            // Display the error response to users
            this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
            this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);
            this.searchFragment.searchErrorWrapper.setVisibility(View.VISIBLE);

            // If the search view is collapsed, display a snackbar saying the search failed
            if (!this.searchFragment.listViewShown) {
                final Activity errorActivity = this.searchFragment.i();
                if (errorActivity != null) {
                    final Snackbar errorSnackbar =

                            Snackbar.a(errorActivity.findViewById(R.id.home_fragment_root), R.string.home_search_error, Snackbar.LENGTH_LONG);
                    // The retry action runs retryClickListener, which repeats the last query.
                    errorSnackbar.a(R.string.home_search_error_retry, this.searchFragment.retryClickListener);
                    errorSnackbar.l();
                }
            }

            // Every failed search is logged under "search_failure" with the query as
            // "search_term"; the query may be null.
            final Bundle errorBundle = new Bundle();
            errorBundle.putString("search_term", this.searchFragment.query);
            this.searchFragment.analytics.a("search_failure", errorBundle);
        }
    }

    @Override
    public void a(final g.b_2<List<WifiProvider>> call, final Throwable t) {
        // Nothing is shown when u() is true for the call; otherwise the error state matches the
        // one shown for an unsuccessful response.
        if (!call.u()) {

            // Handle the error
            HomeFragment.LOG.debug("Failed to fetch providers", t);
            this.searchFragment.loadingSpinner.setVisibility(View.GONE);
            this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
            this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);
            this.searchFragment.searchErrorWrapper.setVisibility(View.VISIBLE);
            if (this.searchFragment.map != null) {
                this.searchFragment.map.d().a(true);
            }

            // If the search view is collapsed, display a snackbar saying something went wrong
            if (!this.searchFragment.listViewShown) {
                final Activity errorActivity = this.searchFragment.i();
                if (errorActivity != null) {
                    final Snackbar errorSnackbar =

                            Snackbar.a(errorActivity.findViewById(R.id.home_fragment_root), R.string.home_search_error, Snackbar.LENGTH_LONG);
                    errorSnackbar.a(R.string.home_search_error_retry, this.searchFragment.retryClickListener);
                    errorSnackbar.l();
                }
            }

            final Bundle errorBundle = new Bundle();
            errorBundle.putString("search_term", this.searchFragment.query);
            this.searchFragment.analytics.a("search_failure", errorBundle);
        }
    }

    /**
     * Enclosing {@link HomeFragment} whose views are updated with the search results
     */
    final HomeFragment searchFragment;
}
