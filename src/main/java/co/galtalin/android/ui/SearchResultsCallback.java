/*
 * Turns the result of a provider search into HomeFragment's UI state. Except for a cancelled call,
 * every outcome hides the loading spinner and re-enables map gestures. A successful response
 * places provider markers, then either fills the results list through a new ProviderAdapter or
 * shows an empty state. The empty-state wording depends on autoSearch, userSearch, query and
 * category. Unsuccessful responses and non-cancelled failures show the error view and, when the
 * list view is collapsed, a snackbar whose retry action uses retryClickListener; both also log a
 * search_failure analytics event carrying the query.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.galtalin.android.R;
import co.galtalin.android.adapter.ProviderAdapter;
import co.galtalin.api.client.model.place.WifiProvider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback invoked after the service attempts to fetch WiFi providers based on a user or automatic search. Handles populating the
 * {@link HomeFragment#resultsRecyclerView RecyclerView} with the response if available, or handling the error
 */

class SearchResultsCallback implements Callback<List<WifiProvider>> {

    /**
     * Only the fragment is kept. query, category, userSearch, autoSearch and listViewShown are
     * read from it when the response arrives, not when the search was issued.
     */
    SearchResultsCallback(final HomeFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onResponse(final Call<List<WifiProvider>> call, final Response<List<WifiProvider>> response) {

        // Update the UI based on the response
        this.searchFragment.loadingSpinner.setVisibility(View.GONE);
        // map can be null, in which case re-enabling gestures is skipped.
        if (this.searchFragment.map != null) {
            this.searchFragment.map.getUiSettings().setAllGesturesEnabled(true);
        }
        if (response.isSuccessful()) {
            // A null body and an empty list both take the no-results branch. showProviderMarkers
            // receives the body as is, including null.
            final List<WifiProvider> providers = response.body();

            // Update the map
            this.searchFragment.showProviderMarkers(providers);

            // An empty result never builds an adapter, so the earlier providerAdapter and list
            // contents stay on the fragment, hidden.
            if (providers == null || providers.isEmpty()) {

                // Handle auto search
                if (this.searchFragment.autoSearch) {
                    // With an automatic search, no results hides the list and clears the search
                    // text, and neither the empty view nor a snackbar is shown.
                    this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
                    this.searchFragment.searchView.setSearchText("");
                    this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);
                } else {
                    // Display a "No results found" view
                    this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
                    // A non-automatic search instead shows resultsEmpty; the snackbar is added
                    // below only when the list view is collapsed.
                    this.searchFragment.resultsEmpty.setVisibility(View.VISIBLE);
                    this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);

                    // If the search view is collapsed, display a snackbar saying no results were found
                    if (!this.searchFragment.listViewShown) {
                        // With no activity from getActivity(), the snackbar is skipped, but the empty view
                        // above is still shown.
                        final Activity searchActivity = this.searchFragment.getActivity();
                        if (searchActivity != null) {
                            final String noResultsMessage;

                            this.searchFragment.getString(R.string.home_search_no_results);
                            // userSearch picks the resources with _area_ in their names; otherwise
                            // the plain nearby and text resources are used. In both cases, a query
                            // that is null, empty or equal to the near-me suggestion body counts
                            // as no text, and this gives the category message unless the category
                            // is "establishment", which falls to the everything message. For
                            // example, userSearch false, query "" and category "cafe" formats the
                            // nearby-category string with "cafe", while query "pizza" formats the
                            // text string with "pizza".
                            if (this.searchFragment.userSearch) {
                                if (((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.getBody()))
                                        && !(this.searchFragment.category.equals("establishment"))) {
                                    noResultsMessage = String.format(this.searchFragment.getString(R.string.home_search_map_no_results_nearby_area_category_unformatted),
                                            this.searchFragment.category);
                                } else if ((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.getBody())) {
                                    noResultsMessage = this.searchFragment
                                            .getString(R.string.home_search_map_no_results_nearby_area_everything);
                                } else {
                                    noResultsMessage = String.format(this.searchFragment.getString(R.string.home_search_map_no_results_text_area_unformatted),
                                            this.searchFragment.query);
                                }
                            } else {
                                if (((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.getBody()))
                                        && !(this.searchFragment.category.equals("establishment"))) {
                                    noResultsMessage = String.format(this.searchFragment.getString(R.string.home_search_map_no_results_nearby_category_unformatted),
                                            this.searchFragment.category);
                                } else if ((this.searchFragment.query == null) || this.searchFragment.query.isEmpty() || this.searchFragment.query.equals(this.searchFragment.nearMeSuggestion.getBody())) {
                                    noResultsMessage = this.searchFragment.getString(R.string.home_search_map_no_results_nearby_everything);
                                } else {
                                    noResultsMessage = String.format(this.searchFragment.getString(R.string.home_search_map_no_results_text_unformatted), this.searchFragment.query);
                                }
                            }

                            // The snackbar is anchored on the activity's home_fragment_root view,
                            // which is why an activity is required.
                            final Snackbar searchSnackbar = Snackbar.make(
                                    searchActivity.findViewById(R.id.home_fragment_root), noResultsMessage, Snackbar.LENGTH_LONG
                            );
                            searchSnackbar.show();
                        }
                    }
                }
            } else {
                // Set the list items as the adapter
                final FragmentActivity providerActivity = this.searchFragment.getActivity();
                // Without an activity no adapter is built and the list views keep their previous
                // visibility.
                if (providerActivity != null) {
                    // The adapter receives the fragment's currentLocation as it is at this moment,
                    // and is stored on the fragment as providerAdapter.
                    this.searchFragment.providerAdapter = new ProviderAdapter(providerActivity, response.body(), this.searchFragment.currentLocation);
                    this.searchFragment.resultsRecyclerView.setAdapter(this.searchFragment.providerAdapter);

                    this.searchFragment.resultsRecyclerView.setVisibility(View.VISIBLE);
                    // poweredByGoogle is made VISIBLE only here; the other branches set it to
                    // INVISIBLE.
                    this.searchFragment.poweredByGoogle.setVisibility(View.VISIBLE);
                }

            }
        } else {

            // Display the error response to users
            this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
            this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);
            // RetryClickListener hides this view again before rerunning the search.
            this.searchFragment.searchErrorWrapper.setVisibility(View.VISIBLE);

            // If the search view is collapsed, display a snackbar saying the search failed
            if (!this.searchFragment.listViewShown) {
                final Activity errorActivity = this.searchFragment.getActivity();
                if (errorActivity != null) {
                    final Snackbar errorSnackbar =

                            Snackbar.make(errorActivity.findViewById(R.id.home_fragment_root), R.string.home_search_error, Snackbar.LENGTH_LONG);
                    // The retry action runs retryClickListener, which hides the error view, clears
                    // autoSearch and reruns the same query and userSearch.
                    errorSnackbar.setAction(R.string.home_search_error_retry, this.searchFragment.retryClickListener);
                    errorSnackbar.show();
                }
            }

            final Bundle errorBundle = new Bundle();
            errorBundle.putString("search_term", this.searchFragment.query);
            // The event carries the query as the search_term value, which can be null.
            this.searchFragment.analytics.logEvent("search_failure", errorBundle);
        }
    }

    @Override
    public void onFailure(final Call<List<WifiProvider>> call, final Throwable t) {
        // Nothing is shown when isCanceled() is true for the call; otherwise the error state matches the
        // one shown for an unsuccessful response.
        if (!call.isCanceled()) {

            // Handle the error
            HomeFragment.LOG.debug("Failed to fetch providers", t);
            // The spinner and map gestures are handled again here because onResponse's opening
            // steps do not run for failures.
            this.searchFragment.loadingSpinner.setVisibility(View.GONE);
            this.searchFragment.resultsRecyclerView.setVisibility(View.GONE);
            this.searchFragment.poweredByGoogle.setVisibility(View.INVISIBLE);
            // From here on, the steps match the unsuccessful-response branch of onResponse: error
            // view, optional retry snackbar and analytics event.
            this.searchFragment.searchErrorWrapper.setVisibility(View.VISIBLE);
            if (this.searchFragment.map != null) {
                this.searchFragment.map.getUiSettings().setAllGesturesEnabled(true);
            }

            // If the search view is collapsed, display a snackbar saying something went wrong
            if (!this.searchFragment.listViewShown) {
                final Activity errorActivity = this.searchFragment.getActivity();
                if (errorActivity != null) {
                    final Snackbar errorSnackbar =

                            Snackbar.make(errorActivity.findViewById(R.id.home_fragment_root), R.string.home_search_error, Snackbar.LENGTH_LONG);
                    errorSnackbar.setAction(R.string.home_search_error_retry, this.searchFragment.retryClickListener);
                    errorSnackbar.show();
                }
            }

            final Bundle errorBundle = new Bundle();
            errorBundle.putString("search_term", this.searchFragment.query);
            // This is the same event name as for an unsuccessful response, so analytics receives
            // both cases under one name.
            this.searchFragment.analytics.logEvent("search_failure", errorBundle);
        }
    }

    /**
     * Enclosing {@link HomeFragment} whose views are updated with the search results
     */
    final HomeFragment searchFragment;
}
