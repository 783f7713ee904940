package co.galtalin.android.ui;

import com.arlib.floatingsearchview.FloatingSearchView;

class SearchActionListener implements FloatingSearchView.h {
  final HomeFragment owner;

  SearchActionListener(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void a(com.arlib.floatingsearchview.a.a.a_2 searchSuggestion) {
    // Both flags are cleared together under HomeFragment.LOCK, so code locking the same object
    // never sees only one of them changed.
    synchronized (HomeFragment.LOCK) {
      owner.autoSearch = false;
      owner.userSearch = false;
    }
    owner.search(searchSuggestion.a(), owner.userSearch);
    owner.searchView.a();
  }

  @Override
  public void a(String query) {
    synchronized (HomeFragment.LOCK) {
      owner.autoSearch = false;
      owner.userSearch = false;
    }
    owner.search(query, owner.userSearch);
  }
}
