/*
 * A RecyclerView adapter that lists SearchSuggestion items as rows, each showing the item's body
 * text, a left icon and a right-hand action icon. The caller supplies the list and the styling:
 * text colour, icon tint and whether actions show. Each styling setter triggers a full rebind only
 * when its value changes. onCreateViewHolder inflates a row with the shared back-arrow icon and a
 * HolderClickDispatcher built on this adapter, and the holder wires the click listeners to the
 * icon and the row. onBindViewHolder applies the current styling and then hands the row to an
 * optional SuggestionBinder.
 */
package com.arlib.floatingsearchview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.R;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Drawable backIcon;
    private Context context;
    /**
     * The list is held by reference: setSuggestions stores the caller's list, and
     * reverseSuggestions reorders that same list in place. A null list shows zero rows.
     */
    List<? extends SearchSuggestion> suggestions = new ArrayList<>();
    /**
     * This field is package-visible; the adapter's own methods only store it.
     */
    SuggestionListener listener;

    private int textSize;
    private boolean actionsEnabled = false;
    /**
     * A value of -1 means unset, so onBindViewHolder leaves the view's own text colour or icon
     * tint alone.
     */
    private int textColor = -1;
    private int iconTint = -1;
    private SuggestionBinder itemBinder;

    public SuggestionAdapter(Context context, int textSize, SuggestionListener listener) {

        this.context = context;
        this.listener = listener;
        this.textSize = textSize;

        // One tinted back-arrow drawable is created here and given to every row's right icon in
        // onCreateViewHolder.
        backIcon = Util.getWrappedDrawable(this.context, R.drawable.ic_arrow_back_black_24dp);
        DrawableCompat.setTint(backIcon, Util.getColor(this.context, R.color.gray_active_icon));
    }

    public List<? extends SearchSuggestion> getSuggestions() {
        return suggestions;
    }

    /**
     * Rebinds all rows only when the colour actually changes, so setting the same value does
     * nothing.
     */
    public void setTextColor(int textColor) {
        boolean changed = this.textColor != textColor;
        this.textColor = textColor;

        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Always rebinds every row, even when given the same list.
     */
    public void setSuggestions(List<? extends SearchSuggestion> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_suggestion_item, viewGroup, false);
        SuggestionViewHolder holder = new SuggestionViewHolder(itemView, new HolderClickDispatcher(this));
        holder.rightIconView.setImageDrawable(backIcon);
        // textSize is applied in pixels, and only when a row is created.
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return holder;
    }

    public void setIconTint(int iconTint) {
        boolean changed = this.iconTint != iconTint;
        this.iconTint = iconTint;

        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * No rebind happens here; the binder applies to rows bound from now on.
     */
    public void setItemBinder(SuggestionBinder itemBinder) {
        this.itemBinder = itemBinder;
    }

    public interface SuggestionListener {
        void onSuggestionClicked(SearchSuggestion suggestion);

        void onSuggestionActionClicked(SearchSuggestion suggestion);
    }

    /**
     * Reversing in place also changes the caller's list object; the rows rebind even when the list
     * is null.
     */
    public void reverseSuggestions() {
        if (suggestions != null) {
            Collections.reverse(suggestions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return suggestions != null ? suggestions.size() : 0;
    }

    public void setActionsEnabled(boolean actionsEnabled) {
        boolean changed = this.actionsEnabled != actionsEnabled;
        this.actionsEnabled = actionsEnabled;

        if (changed) {
            notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) viewHolder;


        // Both branches set visibility and enabled state because holders are recycled and would
        // otherwise keep the previous row's settings. INVISIBLE keeps the icon's space, so the
        // text layout stays the same, and disabling stops it from taking clicks.
        if (!actionsEnabled) {
            suggestionViewHolder.rightIconView.setEnabled(false);
            suggestionViewHolder.rightIconView.setVisibility(View.INVISIBLE);
        } else {
            suggestionViewHolder.rightIconView.setEnabled(true);
            suggestionViewHolder.rightIconView.setVisibility(View.VISIBLE);
        }

        SearchSuggestion suggestionItem = suggestions.get(position);

        suggestionViewHolder.textView.setText(suggestionItem.getBody());

        if (textColor != -1) {
            suggestionViewHolder.textView.setTextColor(textColor);
        }

        if (iconTint != -1) {
            Util.setIconColor(suggestionViewHolder.rightIconView, iconTint);
        }

        // The binder runs last, so it can override the text and styling set above; it also
        // receives the left icon, which the adapter itself never sets.
        if (itemBinder != null) {
            itemBinder.bindSuggestion(suggestionViewHolder.itemView,
                    suggestionViewHolder.leftIconView,
                    suggestionViewHolder.textView,
                    suggestionItem, position);
        }

    }

    /**
     * Looks up the three views by id once and wires the click listeners. itemListener is
     * package-visible so that ActionClickListener and ItemClickListener can read it.
     */
    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView leftIconView;
        public ImageView rightIconView;

        HolderClickListener itemListener;

        public interface HolderClickListener {
            void onItemClicked(int position);

            void onActionClicked(int position);
        }

        public SuggestionViewHolder(View itemView, HolderClickListener itemListener) {
            super(itemView);
            this.itemListener = itemListener;
            textView = (TextView) itemView.findViewById(R.id.body);
            leftIconView = (ImageView) itemView.findViewById(R.id.left_icon);
            rightIconView = (ImageView) itemView.findViewById(R.id.right_icon);
            rightIconView.setOnClickListener(new ActionClickListener(this));
            this.itemView.setOnClickListener(new ItemClickListener(this));
        }
    }

    /**
     * An optional hook for customising a row after default binding; itemPosition is the position
     * passed to onBindViewHolder.
     */
    public interface SuggestionBinder {
        void bindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition);
    }

}
