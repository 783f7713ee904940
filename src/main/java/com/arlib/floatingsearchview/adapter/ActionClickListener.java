/*
 * Handles clicks on a suggestion row's right-hand action icon. It reads the holder's current
 * adapter position and reports it when the holder has a listener and the position is valid.
 */
package com.arlib.floatingsearchview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final SuggestionAdapter.SuggestionViewHolder holder;

    ActionClickListener(SuggestionAdapter.SuggestionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        int position = holder.getAdapterPosition();

        // Clicks with no valid position are dropped; the action icon reports through
        // onActionClicked.
        if (holder.itemListener != null && position != RecyclerView.NO_POSITION) {
            holder.itemListener.onActionClicked(holder.getAdapterPosition());
        }
    }
}
