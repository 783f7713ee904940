/*
 * Recycler adapter that lists discovered place matches and lets the user pick one, with an extra
 * row for creating a place from typed text. The incoming matches are wrapped into PlaceMatchItem
 * objects once. PlaceMatchFilter then swaps filteredMatches, the list actually displayed, and
 * every position, view type and selection index refers to that filtered list. A row click or a
 * call to selectPlace goes through setSelectedPosition, which redraws the old and new rows and
 * reports the new position to the SelectionListener.
 */
package co.galtalin.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final Logger log = LoggerFactory.getLogger(PlaceMatchAdapter.class);

    private Activity activity;

    /**
     * The filter writes the package-visible matches and filteredMatches fields directly; when no
     * search is active, filteredMatches is the same list object as matches.
     */
    public final Filter filter = new PlaceMatchFilter(this);
    List<PlaceMatchItem> matches;
    List<PlaceMatchItem> filteredMatches;
    private boolean selectionEnabled;
    private SelectionListener listener;
    private String createLabelFormat;
    /**
     * Index into filteredMatches, or RecyclerView.NO_POSITION when nothing is selected.
     */
    private int selectedPosition;

    public PlaceMatchAdapter(Activity activity, List<DiscoveredPlaceMatch> matches,
            SelectionListener listener) {
        this.activity = activity;
        // A null list leaves both matches and filteredMatches null, and getItemCount then reports
        // 0.
        if (matches != null) {
            // put each match into a list item
            this.matches = new ArrayList<>();
            for (DiscoveredPlaceMatch match : matches) {
                this.matches.add(new PlaceMatchItem(match));
            }
        }
        // Until a filter runs, the displayed list is the full list itself, not a copy.
        this.filteredMatches = this.matches;
        this.listener = listener;
        selectedPosition = RecyclerView.NO_POSITION;
        selectionEnabled = false;
        // The create-row label format is read once here and filled with the typed text in
        // onBindViewHolder.
        createLabelFormat = activity.getString(R.string.place_match_list_item_create_unformatted);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has its own layout and holder class, and onBindViewHolder casts the
        // holder according to the same type.
        if (viewType == PlaceMatchItem.TYPE_PLACE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.place_match_list_item, parent, false);
            return new PlaceViewHolder(v);
        } else if (viewType == PlaceMatchItem.TYPE_CREATE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.place_create_list_item, parent, false);
            return new CreatePlaceViewHolder(v);
        }
        return null;
    }

    public void clearSelection() {
        // Goes through setSelectedPosition, so the previously selected row is redrawn and the
        // listener is told NO_POSITION.
        setSelectedPosition(RecyclerView.NO_POSITION);
    }

    public PlaceMatchItem getSelectedMatch() {
        // Precondition: a row is selected, because selectedPosition is used directly as an index
        // into filteredMatches.
        return filteredMatches.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setSelectedPosition(int position) {
        // The old and new positions are both refreshed, so one row loses its selected state and
        // the other gains it. For example, choosing row 2 while row 0 is selected redraws rows 0
        // and 2 and reports 2. The listener is called every time, even when the selection is
        // cleared.
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onPlaceSelected(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        if (filteredMatches != null) {
            return filteredMatches.size();
        } else {
            return 0;
        }
    }

    /**
     * Selects the first displayed item whose place identifier equals the given place's. The create
     * row, which has no match, is passed over. If none is found, the current selection is left as
     * it is.
     */
    public void selectPlace(DiscoveredPlace place) {
        // select the item with the matching place id
        DiscoveredPlaceIdentifier identifier = place.getPlaceIdentifier();
        // The index i becomes the result once foundItem is set, which is why i is advanced only on
        // a miss.
        boolean foundItem = false;
        int i = 0;
        while (!foundItem && i < filteredMatches.size()) {
            PlaceMatchItem item = filteredMatches.get(i);
            if (item.getMatch() != null && item.getMatch().getDiscoveredPlace().getPlaceIdentifier().equals(identifier)) {
                foundItem = true;
            } else {
                i++;
            }
        }
        if (foundItem) {
            setSelectedPosition(i);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        PlaceMatchItem item = filteredMatches.get(position);
        // A place row shows the name and the first address line; any other row is a create row
        // that shows only the formatted label.
        if (type == PlaceMatchItem.TYPE_PLACE) {
            DiscoveredPlace place = item.getMatch().getDiscoveredPlace();
            PlaceViewHolder viewHolder = (PlaceViewHolder) holder;
            viewHolder.nameView.setText(place.getName());
            viewHolder.streetView.setText(place.getLocation().getDisplayAddress1());
            // set selection state
            viewHolder.itemView.setSelected(selectedPosition == position);
        } else {
            CreatePlaceViewHolder viewHolder = (CreatePlaceViewHolder) holder;
            viewHolder.label.setText(String.format(createLabelFormat, item.getText()));
            // set selection state
            viewHolder.itemView.setSelected(selectedPosition == position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each item, so create rows and place rows can appear in any
        // order in the filtered list.
        return filteredMatches.get(position).getType();
    }

    public static class PlaceMatchItem {

        public static final int TYPE_PLACE = 0;
        public static final int TYPE_CREATE = 1;

        /**
         * A TYPE_PLACE item holds a match and no text; a TYPE_CREATE item holds the typed text and
         * no match.
         */
        private int type;
        private DiscoveredPlaceMatch match;
        private String text;

        public PlaceMatchItem(DiscoveredPlaceMatch match) {
            this(TYPE_PLACE, match, null);
        }

        public DiscoveredPlaceMatch getMatch() {
            return match;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public boolean isCreateItem() {
            return type == TYPE_CREATE;
        }

        public PlaceMatchItem(String text) {
            this(TYPE_CREATE, null, text);
        }

        public PlaceMatchItem(int type, DiscoveredPlaceMatch match, String text) {
            this.type = type;
            this.match = match;
            this.text = text;
        }
    }

    /**
     * Receives the newly selected position, including NO_POSITION when the selection is cleared.
     */
    public interface SelectionListener {
        void onPlaceSelected(int position);
    }

    /**
     * Non-static so that its click handler can call the enclosing adapter's setSelectedPosition.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ViewGroup container;
        public TextView nameView;
        public TextView streetView;

        public PlaceViewHolder(View view) {
            super(view);

            container = (ViewGroup) view.findViewById(R.id.content_container);
            nameView = (TextView) view.findViewById(R.id.name);
            streetView = (TextView) view.findViewById(R.id.street);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's index as currently displayed, which is the index
            // into filteredMatches.
            setSelectedPosition(getLayoutPosition());
        }
    }

    /**
     * A click on the create row selects it like any other row; callers tell it apart by calling
     * isCreateItem on the selected item.
     */
    public class CreatePlaceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView label;

        public CreatePlaceViewHolder(View view) {
            super(view);

            label = (TextView) view.findViewById(R.id.create_textview);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            setSelectedPosition(getLayoutPosition());
        }
    }
}
