/*
 * On focus the cached suggestions are set to null, so the next fetched list is always shown, and a
 * fresh fetch starts; losing focus restores the committed query text.
 */
package co.galtalin.android.ui;

import com.arlib.floatingsearchview.FloatingSearchView;

class SearchFocusListener implements FloatingSearchView.OnFocusChangeListener {
  final HomeFragment owner;

  SearchFocusListener(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onFocus() {
    owner.suggestions = null;
    // If the committed query is the near-me suggestion, the box is emptied first, so the fetch
    // below runs on an empty query.
    if (owner.query != null && owner.query.equals(owner.nearMeSuggestion.getBody())) {
      owner.searchView.setSearchText("");
    }
    owner.fetchSuggestions(owner.searchView.getQuery());
  }

  @Override
  public void onFocusCleared() {
    owner.suggestions = null;
    owner.searchView.setSearchText(owner.query);
  }
}
