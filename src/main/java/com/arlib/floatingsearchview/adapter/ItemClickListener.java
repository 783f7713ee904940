/*
 * Handles clicks on a whole suggestion row, forwarding the holder's current adapter position to
 * onItemClicked; clicks arriving while the position is NO_POSITION are dropped.
 */
package com.arlib.floatingsearchview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final SuggestionAdapter.SuggestionViewHolder holder;

    ItemClickListener(SuggestionAdapter.SuggestionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        int position = holder.getAdapterPosition();

        if (holder.itemListener != null && position != RecyclerView.NO_POSITION) {
            holder.itemListener.onItemClicked(position);
        }

    }

}
