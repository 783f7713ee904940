/*
 * Bridges a view holder's click callbacks to the adapter. It reads the adapter's listener and
 * suggestion list at click time, so replacing either on the adapter takes effect without
 * rebuilding this object.
 */
package com.arlib.floatingsearchview.adapter;

/**
 * Hands a row's clicks on to the adapter's listener with the suggestion at that position.
 */
class HolderClickDispatcher implements SuggestionAdapter.SuggestionViewHolder.HolderClickListener {

    /**
     * The adapter's listener and suggestions fields are read on each click and never copied.
     */
    final SuggestionAdapter adapter;

    HolderClickDispatcher(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClicked(int position) {
        // Without a listener the click is dropped. With one, the position must index a current
        // suggestion, or get throws.
        if (adapter.listener != null) {
            adapter.listener.onSuggestionClicked(adapter.suggestions.get(position));
        }
    }

    @Override
    public void onActionClicked(int position) {
        if (adapter.listener != null) {
            adapter.listener.onSuggestionActionClicked(adapter.suggestions.get(position));
        }
    }
}
