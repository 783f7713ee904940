package co.galtalin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.R;
import co.galtalin.android.adapter.ProviderAdapter;
import co.galtalin.android.parcel.PlaceIdentifier;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.service.WifiProviderService;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StandInServer;
import testsupport.Device;

/** The details screen against the stand-in server: provider 1 is Café Ribeira Azul. */
@RunWith(RobolectricTestRunner.class)
public class WifiProviderDetailActivityTest {

    /**
     * Extra names are this prefix plus the field name; placeIntent builds its extras with it, so
     * it must match what the screen reads.
     */
    private static final String KEY = "co.galtalin.android.fragment.WifiProviderDetailFragment.";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.server();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Polls every 10 ms for up to 5 seconds, idling the main looper before each check so results
     * posted by background network calls reach the views. The timeout fails the test through the
     * assertion.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        final Activity details = Robolectric.buildActivity(WifiProviderDetailActivity.class, intent).setup().get();
        // The spinner hiding marks the end of the first load, whether that load succeeded or
        // failed.
        waitUntil(() -> details.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
        return details;
    }

    /** Opens provider 1 as its list row does, from about 1 km north of it. */
    private static Activity openProvider() throws Exception {
        GaltaLinApplication app = (GaltaLinApplication) RuntimeEnvironment.getApplication();
        // The provider is fetched synchronously on the test thread, in the same form a list row
        // holds it.
        WifiProvider provider = app.getApiClient().create(WifiProviderService.class).getProvider(1).execute().body();
        // The device stands 0.009 degrees of latitude north of the place, about 1 km, which the
        // screen shows as 0.6 mi.
        android.location.Location here = new android.location.Location("");
        here.setLatitude(41.1497);
        here.setLongitude(-8.613);
        // A bare activity hosts the adapter so its click listener has a context to start from; the
        // intent it starts is then replayed into a real detail screen.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        new ProviderAdapter(list, Collections.singletonList(provider), here).createClickListener(provider, 0).onClick(null);
        return start(shadowOf(list).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProviderWithItsPlaceMapHoursAndPhotos() throws Exception {
        Activity details = openProvider();
        assertEquals("Café Ribeira Azul", details.getTitle().toString());
        assertEquals("Cais da Ribeira 21", text(details, R.id.street));
        assertEquals("4050-510 Porto", text(details, R.id.city_state));
        assertEquals("0.6 mi", text(details, R.id.distance));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.price_rating_container)).getChildCount());
        assertEquals("Cafe", text(details, R.id.place_type));
        assertEquals("+351 22 000 1101", text(details, R.id.phone));
        assertEquals("https://ribeira-azul.example", text(details, R.id.url));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.photo_thumbs_recyclerview)).getAdapter().getItemCount());

        // the map shows once loaded, with one marker on the place
        waitUntil(() -> details.findViewById(R.id.mapfragment_container).getVisibility() == View.VISIBLE);
        // The map view is the container's first child.
        MapView mapView = (MapView) ((ViewGroup) details.findViewById(R.id.mapfragment_container)).getChildAt(0);
        // The ready callback hands the map out through a one-element array; the idle below makes
        // it run.
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Point place = map[0].getProjection().toScreenLocation(new LatLng(41.1407, -8.613));
        // The map view is drawn into a canvas that only records each drawCircle call, so the
        // marker count and position can be checked.
        final List<float[]> circles = new ArrayList<>();
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[] {cx, cy});
            }
        });
        assertEquals(1, circles.size());
        // The marker's x must lie within 1 pixel of the place's projected point.
        assertEquals(place.x, circles.get(0)[0], 1);

        // a tap on the hours row opens the week
        details.findViewById(R.id.open_hours_row).performClick();
        // Tapping the hours row swaps the open-or-closed summary for the full list of seven days.
        assertEquals(View.GONE, details.findViewById(R.id.open_closed_wrapper).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.open_hours).getVisibility());
        assertEquals(7, ((ViewGroup) details.findViewById(R.id.open_hours)).getChildCount());
    }

    /** A place without a provider (no provider id; no location known, so no distance). */
    private static Intent placeIntent() {
        Bundle extras = new Bundle();
        // Only the place identifier, name and location are given, with no provider id; the
        // remaining location fields stay null.
        extras.putParcelable(KEY + "primaryPlaceAssocPlaceIdentifier", new PlaceIdentifier("PLACES", "pl-tasca-se"));
        extras.putString(KEY + "placeName", "Tasca da Sé");
        extras.putParcelable(KEY + "placeLocation", new co.galtalin.android.parcel.ParcelableLocation(
                null, 41.1427, -8.6113, null, "Terreiro da Sé 3", "4050-573 Porto", null, null, null, null, null, null, null));
        return new Intent(RuntimeEnvironment.getApplication(), WifiProviderDetailActivity.class).putExtras(extras);
    }

    @Test
    public void aPlaceThatFailsToLoadIsRetried() throws Exception {
        // opened while the server is down
        server.close();
        // With the server closed, the first load fails: the error view shows, the details stay
        // hidden, and no distance shows since no device location was given.
        Activity details = start(placeIntent());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fetching_error_wrapper).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.provider_details_wrapper).getVisibility());
        assertTrue(details.findViewById(R.id.distance).getVisibility() != View.VISIBLE);

        // A new server lets the retry load the place; that place has no website, so its row is
        // hidden.
        server = Device.server();
        details.findViewById(R.id.fetching_error_retry_button).performClick();
        waitUntil(() -> details.findViewById(R.id.provider_details_wrapper).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.fetching_error_wrapper).getVisibility());
        assertEquals("Restaurant", text(details, R.id.place_type));
        assertEquals(View.GONE, details.findViewById(R.id.website_row).getVisibility());
    }

    /** Opened without its name, the screen takes the name from the place it loads. */
    @Test
    public void aPlaceIsShownAgainAfterRecreation() throws Exception {
        Intent intent = placeIntent();
        intent.removeExtra(KEY + "placeName");
        ActivityController<WifiProviderDetailActivity> controller =
                Robolectric.buildActivity(WifiProviderDetailActivity.class, intent).setup();
        // Idling before recreate lets the first load begin. After recreation, the new instance
        // must still load and show the place, taking its title from the loaded data.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        Activity details = controller.get();
        waitUntil(() -> details.findViewById(R.id.provider_details_wrapper).getVisibility() == View.VISIBLE);
        assertEquals("Terreiro da Sé 3", text(details, R.id.street));
        assertEquals("Tasca da Sé", details.getTitle().toString());
    }

    @Test
    public void tapsDialBrowseAndMapAndLongPressesCopy() throws Exception {
        Activity details = openProvider();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);

        // A tap dials the number as a tel: URI, and a long press copies the number to the
        // clipboard; the website and location rows below follow the same pattern.
        details.findViewById(R.id.phone_row).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+351 22 000 1101", dial.getData().toString());
        details.findViewById(R.id.phone_row).performLongClick();
        assertEquals("+351 22 000 1101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        details.findViewById(R.id.website_row).performClick();
        Intent browse = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://ribeira-azul.example", browse.getData().toString());
        details.findViewById(R.id.website_row).performLongClick();
        assertEquals("https://ribeira-azul.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        details.findViewById(R.id.location_clickable_overlay).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent carries the place id of provider 1's place, and a long press copies its
        // coordinates as latitude, a spaced comma, then longitude.
        assertTrue(map.getData().toString(), map.getData().toString().contains("query_place_id=pl-ribeira-azul"));
        details.findViewById(R.id.location_clickable_overlay).performLongClick();
        assertEquals("41.1407 , -8.613", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPhotoTapOpensThePagerAtThatPhoto() throws Exception {
        Activity details = openProvider();
        RecyclerView strip = details.findViewById(R.id.photo_thumbs_recyclerview);
        // The second thumbnail is tapped, so the pager must open at index 1 of the two photos.
        strip.getChildAt(1).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();

        // The intent the tap started is replayed into the pager activity.
        Activity pager = Robolectric.buildActivity(WifiProviderPhotosPagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager photos = pager.findViewById(R.id.photos_viewpager);
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
    }
}
