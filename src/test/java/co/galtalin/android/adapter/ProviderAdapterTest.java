/*
 * Tests the provider list adapter with providers parsed from JSON through the app's Gson setup.
 * Rows are created and bound directly, then read from the holder's views. Each case checks the
 * name, street, open or closed state, distance and speed summary, before and after a device
 * location is given. Clicks on a row's container are checked through the activity Intent they
 * start: its target and the extras it carries. Extras are read with the prefix in KEY.
 */
package co.galtalin.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.network.factory.ApiClientFactory;

import co.galtalin.android.R;
import co.galtalin.android.activity.WifiProviderDetailActivity;
import co.galtalin.android.parcel.ParcelableLocation;
import co.galtalin.android.parcel.PlaceIdentifier;
import co.galtalin.api.client.model.place.WifiProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderAdapterTest {

    /**
     * Prefix that the detail screen's extras use. A key is this string followed by the field name.
     */
    private static final String KEY = "co.galtalin.android.fragment.WifiProviderDetailFragment.";

    private static WifiProvider provider(String json) {
        return ApiClientFactory.gson().fromJson(json, WifiProvider.class);
    }

    /** A place at the given latitude (longitude 20), primary for its provider, open or closed now. */
    private static String primaryPlace(String name, String placeId, double latitude, boolean open) {
        // Returns a JSON member, not a full object, so callers splice it into a provider's braces.
        // The association has no provider of its own, and the rating summary is fixed at 3 ratings
        // averaging 4.0.
        return "\"assoc_places\":[{\"id\":1,\"is_primary\":true,\"discovered_place\":{\"name\":\"" + name + "\","
                + "\"place_identifier\":{\"source_id\":\"PLACES\",\"place_id\":\"" + placeId + "\"},"
                + "\"location\":{\"latitude\":" + latitude + ",\"longitude\":20.0,\"display_address_1\":\"" + name + " St\"},"
                + "\"opening_hours\":{\"open_now\":" + open + "},\"rating_summary\":{\"count\":3,\"avg\":4.0}}}]";
    }

    private static ProviderAdapter.ProviderViewHolder bind(ProviderAdapter adapter, FrameLayout parent, int position) {
        // The adapter is given view type 0 here; each call builds a fresh holder, so a row bound
        // earlier is not reused.
        ProviderAdapter.ProviderViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNameStreetOpenStateDistanceAndRatingAndATapOpensDetails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A provider with its own WIFI_RATINGS identifier and an evaluation summary, whose primary
        // place is about 0.0045 degrees of latitude north of the device.
        WifiProvider rated = provider("{\"place_identifier\":{\"source_id\":\"WIFI_RATINGS\",\"place_id\":\"7\"},"
                + "\"eval_summary\":{\"download_speed_avg_mbps\":12.34,\"upload_speed_avg_mbps\":250.7},"
                + primaryPlace("Bean There", "abc", 10.0045, true) + "}");
        // No identifier, location or summary of its own: only the primary place, about 0.0009
        // degrees north and closed.
        WifiProvider place = provider("{" + primaryPlace("Corner Deli", "xyz", 10.0009, false) + "}");
        // Carries a suggested edit with status PR and its own location, while its primary place
        // would show as open.
        WifiProvider pending = provider("{\"place_identifier\":{\"source_id\":\"WIFI_RATINGS\",\"place_id\":\"8\"},"
                + "\"location\":{\"latitude\":10.0,\"longitude\":20.0,\"display_address_1\":\"Own St\"},"
                + "\"provider_suggested_edits\":[{\"key\":\"name\",\"value\":\"New\",\"status\":\"PR\"}],"
                + primaryPlace("Hidden", "h", 10.0, true) + "}");
        ProviderAdapter adapter = new ProviderAdapter(activity, Arrays.asList(rated, place, pending), null);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(3, adapter.getItemCount());

        // no device location yet: the distance keeps its space but shows nothing
        ProviderAdapter.ProviderViewHolder row = bind(adapter, parent, 0);
        // INVISIBLE rather than GONE keeps the row's layout steady until a location arrives.
        assertEquals(View.INVISIBLE, row.distanceView.getVisibility());

        Location here = new Location("");
        here.setLatitude(10.0);
        here.setLongitude(20.0);
        // Bound rows do not update, so each check after this call binds a new holder.
        adapter.setLocation(here);
        row = bind(adapter, parent, 0);
        assertEquals("Bean There", row.nameView.getText().toString());
        assertEquals("Bean There St", row.streetView.getText().toString());
        assertEquals(View.VISIBLE, row.openNowView.getVisibility());
        assertEquals(View.GONE, row.closedNowView.getVisibility());
        assertEquals(View.VISIBLE, row.distanceView.getVisibility());
        // 0.0045 degrees of latitude at latitude 10 is about 498 m, or 0.31 miles, shown as 0.3
        // mi.
        assertEquals("0.3 mi", row.distanceView.getText().toString());
        // The two averages, 12.34 and 250.7, come out as 12.3 and 251 in the bound text.
        assertEquals("12.3", text(row.itemView, R.id.eval_summary_icon_download_avg));
        assertEquals("251", text(row.itemView, R.id.eval_summary_icon_upload_avg));
        assertEquals(View.GONE, row.itemView.findViewById(R.id.eval_summary_icon_not_evaluated).getVisibility());

        // a place not yet linked to a provider: closed, close by in feet, not evaluated
        row = bind(adapter, parent, 1);
        assertEquals("Corner Deli", row.nameView.getText().toString());
        assertEquals(View.GONE, row.openNowView.getVisibility());
        assertEquals(View.VISIBLE, row.closedNowView.getVisibility());
        // 0.0009 degrees is about 99.5 m, which at 3.28 ft a metre is about 326 ft. Short
        // distances switch to feet.
        assertEquals("326 ft", row.distanceView.getText().toString());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.eval_summary_icon_not_evaluated).getVisibility());

        // its tap opens the details with what is known of it, and no provider id or summary
        row.container.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiProviderDetailActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        // Without an identifier of its own, no provider key is put. The primary place's
        // identifier, name and location go in its place.
        assertFalse(extras.containsKey(KEY + "placeIdentifier"));
        assertFalse(extras.containsKey(KEY + "placeEvalSummary"));
        PlaceIdentifier primary = extras.getParcelable(KEY + "primaryPlaceAssocPlaceIdentifier");
        assertEquals("PLACES", primary.getSourceId());
        assertEquals("xyz", primary.getPlaceId());
        assertEquals("Corner Deli", extras.getString(KEY + "placeName"));
        ParcelableLocation location = extras.getParcelable(KEY + "placeLocation");
        assertEquals(10.0009, location.getLatitude(), 0);
        // The same 99.5 m passed in metres, so the detail screen need not compute it again.
        assertEquals(99.5, extras.getFloat(KEY + "placeDistanceMeters"), 0.5);

        // pending edits: the label in place of the name, the provider's own street, no open state
        row = bind(adapter, parent, 2);
        // A pending edit replaces the place's name with a fixed label. The street comes from the
        // provider's own location, and both open-state views are hidden even though the place
        // reports open_now true.
        assertEquals(activity.getString(R.string.provider_list_item_name_pending_suggested_edits),
                row.nameView.getText().toString());
        assertEquals("Own St", row.streetView.getText().toString());
        assertEquals(View.GONE, row.openNowView.getVisibility());
        assertEquals(View.GONE, row.closedNowView.getVisibility());
    }

    @Test
    public void aTapOnAProviderWhosePrimaryPlaceIsMissingOpensItsDetails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The primary association has no discovered_place, so nothing about a place is available
        // and the click must fall back on the provider's own fields.
        WifiProvider provider = provider("{\"place_identifier\":{\"source_id\":\"WIFI_RATINGS\",\"place_id\":\"9\"},"
                + "\"name\":\"Own name\",\"location\":{\"latitude\":10.0,\"longitude\":20.0,\"display_address_1\":\"Own St\"},"
                + "\"assoc_places\":[{\"id\":3,\"is_primary\":true}]}");
        ProviderAdapter adapter = new ProviderAdapter(activity, Arrays.asList(provider), null);
        bind(adapter, new FrameLayout(activity), 0).container.performClick();

        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        PlaceIdentifier own = extras.getParcelable(KEY + "placeIdentifier");
        assertEquals("9", own.getPlaceId());
        // The missing place gives no primary-place key, while the provider's own identifier and
        // name are put instead.
        assertFalse(extras.containsKey(KEY + "primaryPlaceAssocPlaceIdentifier"));
        assertEquals("Own name", extras.getString(KEY + "placeName"));
    }
}
