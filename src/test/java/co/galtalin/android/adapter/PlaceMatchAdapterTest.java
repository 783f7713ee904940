/*
 * Tests the place-match adapter under Robolectric with three fixed matches. Text is run through
 * the adapter's filter, and the main looper is idled until the result is published. The checks
 * cover row counts and view types, the text bound into place and create rows, and how selection
 * follows the filtered rows. Filtering is asynchronous, so every query goes through type before
 * anything about the rows is read.
 */
package co.galtalin.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;
import co.galtalin.api.client.model.place.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceMatchAdapterTest {

    /**
     * Builds a match whose identifier has source PLACES and the given id, with a score of 0.5. The
     * street is passed in two of the Location constructor's positions so the bound street text
     * comes from it, and every other field is null or zero.
     */
    private static DiscoveredPlaceMatch match(String id, String name, String street) {
        Location location = new Location(null, 0, 0, null, street, null, street, null, null, null, null, null, null);
        return new DiscoveredPlaceMatch(new DiscoveredPlace(true, new DiscoveredPlaceIdentifier("PLACES", id), name,
                location, null, null, null, null, null, null, null, null, null), 0.5);
    }

    /** Runs the adapter's filter as the search box does and waits for its result on the main thread. */
    private static void type(PlaceMatchAdapter adapter, String text) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals but
        // still needs to flip the flag.
        final boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        // Polls up to 500 times, 5 ms apart, so about 2.5 s in all. Each idle of the paused main
        // looper runs whatever delivery the filter has posted there, which in turn calls the
        // completion listener.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("filter finished", done[0]);
    }

    @Test
    public void filtersOnTypedTextAndOffersCreateFromTwoCharacters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> selections = new ArrayList<>();
        PlaceMatchAdapter adapter = new PlaceMatchAdapter(activity, Arrays.asList(
                match("1", "Blue Cafe", "1 Main St"), match("2", "Book Shop", "2 High St"),
                match("3", "Cafe Luna", "3 Mill Rd")), selections::add);
        FrameLayout parent = new FrameLayout(activity);

        // Blue Cafe and Cafe Luna contain "c" and Book Shop does not, so two place rows remain. A
        // single character adds no create row, so position 1 is still a place.
        type(adapter, "c");
        assertEquals(2, adapter.getItemCount());
        assertEquals(PlaceMatchAdapter.PlaceMatchItem.TYPE_PLACE, adapter.getItemViewType(1));

        // Matching ignores case: the same two places plus a create row at position 2 give 3 rows.
        type(adapter, "CAFE");
        assertEquals(3, adapter.getItemCount());
        PlaceMatchAdapter.PlaceViewHolder place = (PlaceMatchAdapter.PlaceViewHolder)
                adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(place, 1);
        assertEquals("Cafe Luna", place.nameView.getText().toString());
        assertEquals("3 Mill Rd", place.streetView.getText().toString());
        assertEquals(PlaceMatchAdapter.PlaceMatchItem.TYPE_CREATE, adapter.getItemViewType(2));
        PlaceMatchAdapter.CreatePlaceViewHolder create = (PlaceMatchAdapter.CreatePlaceViewHolder)
                adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(create, 2);
        assertEquals(activity.getString(R.string.place_match_list_item_create_unformatted, "CAFE"),
                create.label.getText().toString());

        // the network's place is selected when shown; one not among the rows leaves the selection
        adapter.selectPlace(match("3", "Cafe Luna", "3 Mill Rd").getDiscoveredPlace());
        // Id 3 is Cafe Luna, shown at position 1 after the CAFE filter.
        assertEquals(1, adapter.getSelectedPosition());
        // Book Shop was filtered out, so the earlier selection at 1 stays.
        adapter.selectPlace(match("2", "Book Shop", "2 High St").getDiscoveredPlace());
        assertEquals(1, adapter.getSelectedPosition());

        // nothing matches: the create row alone is selected for the user
        selections.clear();
        // With nothing matching, only the create row is left. The listener first gets NO_POSITION,
        // as the old selection is cleared, and then 0 for the create row.
        type(adapter, "zz");
        assertEquals(1, adapter.getItemCount());
        assertEquals("zz", adapter.getSelectedMatch().getText());
        assertEquals(Arrays.asList(RecyclerView.NO_POSITION, 0), selections);
    }
}
