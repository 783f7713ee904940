/*
 * Map helpers built on the Google Maps Android API and Android intents. moveCamera turns a radius
 * in metres into a zoom level and centres the camera on it. visibleRadius works the other way,
 * measuring the diagonal of what is on screen. The two listener factories build Google Maps URLs
 * or geo: URIs and open them when a view is clicked. The class holds no state; the listeners
 * capture their arguments and read coordinates only at click time.
 */
package co.galtalin.android.util;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.WifiProvider;

public final class MapUtils {

    /**
     * Circumference at the equator in metres; at zoom 0 this distance spans 256 dp, and each zoom
     * step halves it.
     */
    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;

    private MapUtils() {
    }

    /**
     * Centres the map on the location, zoomed so that radiusMeters each side of it span 256 dp
     * (a 1000-m radius is about zoom 14 at mid latitudes).
     */
    public static void moveCamera(GoogleMap map, Location location, long radiusMeters, boolean animate) {
        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        // Metres that 256 dp must cover, grown by 1/cos(latitude) because the map shows fewer
        // metres per dp away from the equator. With radius 1000 at latitude 60, cos is 0.5 and
        // this is 4000; at the equator it is 2000. A radius of 0 gives 0 here.
        double metersPer256Dp = 2.0 * radiusMeters / Math.cos(Math.toRadians(location.getLatitude()));
        // Dividing natural logs by log 2 gives log base 2, since each zoom level doubles the
        // scale. For example, 40075016.686 / 4000 ≈ 10019 gives zoom ≈ 13.3, and the equator case
        // gives ≈ 14.3. A zero span makes the zoom positive infinity, which goes into the camera
        // update unchanged.
        float zoom = (float) (Math.log(EARTH_CIRCUMFERENCE_METERS / metersPer256Dp) / Math.log(2));
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target, zoom);
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    /**
     * Half the diagonal of the visible area, in metres: a circle of this radius around the camera
     * target covers all that the map shows.
     */
    public static double visibleRadius(GoogleMap map) {
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into the first slot of the given array,
        // here from the south-west to the north-east corner of the visible bounds.
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, distance);
        // Half the diagonal, at the float precision distanceBetween gives: a 2000 m diagonal
        // yields 1000.
        return distance[0] / 2.0;
    }

    /**
     * Opens directions to the provider's display location.
     */
    public static View.OnClickListener directionsClickListener(final FragmentActivity activity, final WifiProvider provider) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The display location is read when the click happens, not when the listener is
                // made.
                co.galtalin.api.client.model.place.Location location = provider.getDisplayLocation();
                // Coordinates go in as Java's default double text, such as 41.15,-8.61, which
                // needs no escaping.
                Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination="
                        + location.getLatitude() + "," + location.getLongitude());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        };
    }

    /**
     * Opens the place in a maps app: by its Places id where it has one, else as a geo: point
     * labelled with its name.
     */
    public static View.OnClickListener createLocationClickListener(final FragmentActivity activity, final String name,
            final co.galtalin.api.client.model.place.Location location, final DiscoveredPlaceIdentifier placeIdentifier) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String point = location.getLatitude() + "," + location.getLongitude();
                Uri uri;
                // Only an identifier whose source is Google Places has an id that Google Maps can
                // look up, so only then is the place id sent, encoded, as query_place_id. A null
                // identifier or any other source falls to the geo: form.
                if (placeIdentifier != null && DiscoveredPlaceIdentifier.SOURCE_GOOGLE_PLACES.equals(placeIdentifier.getSourceId())) {
                    uri = Uri.parse("https://www.google.com/maps/search/?api=1&query=" + point
                            + "&query_place_id=" + Uri.encode(placeIdentifier.getPlaceId()));
                } else {
                    // A geo: URI with the point as both centre and query, then the encoded name in
                    // parentheses as the label. For example, a name of Blue Cafe at 1.0,2.0 gives
                    // geo:1.0,2.0?q=1.0,2.0(Blue%20Cafe). A null name drops the label.
                    uri = Uri.parse("geo:" + point + "?q=" + point + (name != null ? "(" + Uri.encode(name) + ")" : ""));
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        };
    }
}
