/*
 * Receives fetched suggestions and posts the swap onto the home fragment's handler, so the search
 * view is touched on that handler's thread rather than the caller's.
 */
package co.galtalin.android.ui;

import java.util.List;

import co.galtalin.android.search.SearchSuggestion;
import co.galtalin.android.search.SuggestionsClient;

class SuggestionsListener implements SuggestionsClient.Callback {
  final HomeFragment owner;

  SuggestionsListener(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onSuggestionsFetched(final List<SearchSuggestion> suggestions) {
    owner.handler.post(new SwapSuggestionsTask(this, suggestions));
  }
}
