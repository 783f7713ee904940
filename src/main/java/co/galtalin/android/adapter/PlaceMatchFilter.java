/*
 * Filter behind PlaceMatchAdapter's search. performFiltering builds a list from the adapter's full
 * match list, and publishResults installs it as the adapter's displayed list. Matching is a
 * case-insensitive substring test on place names. After publishing, the selection is cleared, and
 * if exactly one row remains it is selected.
 */
package co.galtalin.android.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class PlaceMatchFilter extends Filter {

    final PlaceMatchAdapter adapter;

    PlaceMatchFilter(PlaceMatchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence searchText) {
        List<PlaceMatchAdapter.PlaceMatchItem> matches;
        String searchString = searchText.toString();
        String lowerSearch = searchText.toString().toLowerCase();
        // An empty search returns the full list object itself, so no create row is offered.
        if (lowerSearch.isEmpty()) {
            matches = adapter.matches;
        } else {
            List<PlaceMatchAdapter.PlaceMatchItem> filteredMatches = new ArrayList<>();
            for (PlaceMatchAdapter.PlaceMatchItem item : adapter.matches) {
                if (item.getMatch().getDiscoveredPlace().getName().toLowerCase().contains(lowerSearch)) {
                    filteredMatches.add(item);
                }
            }
            // Example: typing "c" lists only matching places, while "Ca" also appends a create row
            // holding "Ca" as typed, not lower-cased.
            if (searchText.length() > 1) {
                filteredMatches.add(new PlaceMatchAdapter.PlaceMatchItem(searchString));
            }
            matches = filteredMatches;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = matches;
        filterResults.count = matches.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.filteredMatches = (List<PlaceMatchAdapter.PlaceMatchItem>) filterResults.values;
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        // if we have only one item, select it automatically
        if (adapter.getItemCount() == 1) {
            adapter.setSelectedPosition(0);
        }
    }
}
