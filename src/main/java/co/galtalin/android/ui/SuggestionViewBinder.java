/*
 * Styles each suggestion row: the near-me entry gets the location icon and its own color, history
 * entries a faded history icon and color, and any other entry no icon and the default color.
 */
package co.galtalin.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.galtalin.android.search.SearchSuggestion;

import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;

class SuggestionViewBinder implements SearchSuggestionsAdapter.OnBindSuggestionCallback {
  final HomeFragment owner;

  SuggestionViewBinder(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onBindSuggestion(View suggestionView, ImageView leftIcon,
      TextView textView, com.arlib.floatingsearchview.suggestions.model.SearchSuggestion item, int itemPosition) {
    // Every item must be the app's own SearchSuggestion type, or this cast throws.
    SearchSuggestion searchSuggestion = ((SearchSuggestion) item);
    // Near-me is checked first, so an entry that is both near-me and from history shows as
    // near-me.
    if (searchSuggestion.isNearMe()) {
      leftIcon.setImageDrawable(owner.myLocationIcon);
      textView.setTextColor(owner.nearMeTextColor);
      leftIcon.setAlpha(1f);
    } else if (searchSuggestion.isFromHistory()) {
      leftIcon.setImageDrawable(owner.historyIcon);
      textView.setTextColor(owner.historyTextColor);
      leftIcon.setAlpha(0.66f);
    } else {
      leftIcon.setImageDrawable(null);
      textView.setTextColor(owner.defaultSuggestionTextColor);
    }
    textView.setText(searchSuggestion.getBody());
  }
}
