/*
 * Requests fresh suggestions for every change of the search text, passing the new text as it
 * stands.
 */
package co.galtalin.android.ui;

import com.arlib.floatingsearchview.FloatingSearchView;

class SearchTextListener implements FloatingSearchView.OnQueryChangeListener {
  final HomeFragment owner;

  SearchTextListener(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onSearchTextChanged(String oldQuery, String newQuery) {
    owner.fetchSuggestions(newQuery);
  }
}
