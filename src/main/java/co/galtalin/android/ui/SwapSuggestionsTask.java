/*
 * Runs on the home fragment's handler to refresh the suggestion list, hiding the progress
 * indicator whether or not a swap happens.
 */
package co.galtalin.android.ui;

import java.util.ArrayList;
import java.util.List;

import co.galtalin.android.search.SearchSuggestion;

class SwapSuggestionsTask implements Runnable {
  final SuggestionsListener owner;
  final List suggestions;

  SwapSuggestionsTask(SuggestionsListener owner, List suggestions) {
    this.owner = owner;
    this.suggestions = suggestions;
  }

  @Override
  public void run() {
    // Only replace the shown suggestions when they differ from the current ones.
    boolean eq = true;
    if (owner.owner.suggestions != null
        && owner.owner.suggestions.size() == suggestions.size()) {
      int size = owner.owner.suggestions.size();
      // Stops at the first unequal pair; for cached [A, B] and new [A, C] the loop sets eq false
      // at index 1 and the list is swapped.
      for (int index = 0; eq && index < size; index++) {
        SearchSuggestion oldSuggestion = owner.owner.suggestions.get(
            index);
        Object entry = suggestions.get(index);
        if (!oldSuggestion.equals(entry)) {
          eq = false;
        }
      }
    } else {
      eq = false;
    }
    if (!eq) {
      HomeFragment.LOG.debug("Swap Suggestions");
      owner.owner.searchView.swapSuggestions(suggestions);
      // A copy is cached so later changes to the passed list do not alter what the next comparison
      // runs against.
      owner.owner.suggestions = new ArrayList<>(suggestions);
    }

    owner.owner.searchView.hideProgress();
  }
}
