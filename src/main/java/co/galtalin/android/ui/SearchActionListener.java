/*
 * Handles a picked suggestion or a submitted query on the home search view by clearing both search
 * flags under the shared lock and running the search.
 */
package co.galtalin.android.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

class SearchActionListener implements FloatingSearchView.OnSearchListener {
  final HomeFragment owner;

  SearchActionListener(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
    synchronized (HomeFragment.LOCK) {
      owner.autoSearch = false;
      owner.userSearch = false;
    }
    // The flag read here was just cleared, so it passes false; a picked suggestion also drops
    // focus, which the typed path does not.
    owner.runSearch(searchSuggestion.getBody(), owner.userSearch);
    owner.searchView.clearSearchFocus();
  }

  @Override
  public void onSearchAction(String query) {
    synchronized (HomeFragment.LOCK) {
      owner.autoSearch = false;
      owner.userSearch = false;
    }
    owner.runSearch(query, owner.userSearch);
  }
}
