/*
 * Parses a fixed provider JSON through the app's API Gson and checks the display getters of
 * WifiProvider. When there is a primary associated place, it supplies the name, location, rating
 * and thumbnail; otherwise the provider's own fields are used. Variants of the JSON are made by
 * string replacement on PROVIDER, either adding an access point without a MAC or adding a pending
 * suggested edit. One test merges an updated association, and the last checks that the same Gson
 * reads ClientConfig.
 */
package co.galtalin.api.client.model.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.network.factory.ApiClientFactory;

import co.galtalin.api.client.model.config.ClientConfig;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;

/** What the screens show of a provider as it arrives from the server. */
public class WifiProviderTest {

    /**
     * The Gson from ApiClientFactory is used rather than a plain one, so fields map as they do for
     * server responses.
     */
    private final Gson gson = ApiClientFactory.gson();

    /**
     * The JSON has two associations: id 1 is not primary and is named Other; id 2 is primary and
     * has its own identifier, location, rating and one photo. The provider itself has place_id 7,
     * location 1.5, 2.5 and one network with one access point.
     */
    private static final String PROVIDER = "{\"place_identifier\":{\"source_id\":\"WIFI_RATINGS\",\"place_id\":\"7\"},"
            + "\"location\":{\"latitude\":1.5,\"longitude\":2.5},"
            + "\"wifi_networks\":[{\"ssid\":\"Cafe\",\"access_points\":[{\"mac_address\":\"aa:bb\"}]}],"
            + "\"assoc_places\":["
            + "{\"id\":1,\"is_primary\":false,\"discovered_place\":{\"name\":\"Other\"}},"
            + "{\"id\":2,\"is_primary\":true,\"discovered_place\":{\"name\":\"Bean There\","
            + "\"place_identifier\":{\"source_id\":\"PLACES\",\"place_id\":\"abc\"},"
            + "\"location\":{\"latitude\":10.0,\"longitude\":20.0,\"street_1\":\"1 Main St\"},"
            + "\"rating_summary\":{\"count\":12,\"avg\":4.5},"
            + "\"photos\":[{\"photo_reference\":\"front\",\"api_key\":\"k\",\"width\":10,\"height\":5}]}}]}";

    /**
     * Each call parses afresh, so a test that mutates its provider starts from the same data as
     * every other.
     */
    private WifiProvider provider() {
        return gson.fromJson(PROVIDER, WifiProvider.class);
    }

    @Test
    public void primaryPlaceSuppliesNameLocationAndRating() {
        WifiProvider provider = provider();
        // The id comes from place_identifier.place_id, where the string "7" becomes the Long 7.
        assertEquals(Long.valueOf(7), provider.getId());
        // Name, street and rating come from association 2 because it is marked primary, even
        // though it is second in the list.
        assertEquals("Bean There", provider.getDisplayName());
        assertEquals("1 Main St", provider.getDisplayLocation().getStreet1());
        assertEquals(4.5, provider.getDisplayRatingSummary().getRatingAverage(), 0);
        // The thumbnail URL is built from the photo's reference and carries it as the
        // photoreference parameter.
        assertTrue(provider.getDisplayThumbnail().getAccessUrl().contains("photoreference=front"));
        assertEquals("aa:bb", provider.getNetworkBySSID("Cafe").getAccessPoints().get(0).getMacAddress());
        assertFalse(provider.isUnknown());

        // Once the provider has a name of its own, that name wins over the primary place's name.
        provider.setName("Own name");
        assertEquals("Own name", provider.getDisplayName());
        // With no associations the provider counts as unknown, and the display location falls back
        // to its own latitude, 1.5.
        provider.setAssociatedPlaces(Collections.<DiscoveredPlaceAssociation>emptyList());
        assertTrue(provider.isUnknown());
        assertEquals(1.5, provider.getDisplayLocation().getLatitude(), 0);
    }

    @Test
    public void accessPointLookupSkipsOneWithoutAMacAddress() {
        // The replacement inserts an empty object before the real access point, so a lookup by MAC
        // must step over an entry whose MAC is absent.
        WifiProvider provider = gson.fromJson(PROVIDER.replace("[{\"mac_address\"", "[{},{\"mac_address\""), WifiProvider.class);
        assertEquals("aa:bb", provider.getNetworkBySSID("Cafe").getAccessPointByMacAddress("aa:bb").getMacAddress());
        // A MAC that matches nothing gives null rather than an exception.
        assertNull(provider.getNetworkBySSID("Cafe").getAccessPointByMacAddress("cc:dd"));
    }

    @Test
    public void pendingEditHidesNameAndPrimaryPlace() {
        // A pending name edit is inserted ahead of assoc_places. While it is pending, the name and
        // primary association read as null, yet the provider is not unknown because its
        // associations remain.
        WifiProvider provider = gson.fromJson(PROVIDER.replace("\"assoc_places\"",
                "\"provider_suggested_edits\":[{\"key\":\"name\",\"value\":\"New\",\"status\":\"PR \"}],\"assoc_places\""),
                WifiProvider.class);
        assertTrue(provider.hasPendingSuggestedEdits());
        assertNull(provider.getDisplayName());
        assertNull(provider.getPrimaryPlaceAssociation());
        assertFalse(provider.isUnknown());
    }

    @Test
    public void updatedAssociationReplacesItsOldCopyAndBecomesTheOnlyPrimary() {
        WifiProvider provider = provider();
        // Copies association 1 (not primary, named Other) through the copy constructor and marks
        // the copy primary.
        DiscoveredPlaceAssociation updated = new DiscoveredPlaceAssociation(provider.getAssociatedPlaces().get(0));
        updated.setPrimary(true);
        // Merging replaces the old copy instead of appending, so the list stays at two entries,
        // and the previously primary entry loses that flag.
        provider.mergeNewUpdatedAssociatedPlace(updated);

        assertEquals(2, provider.getAssociatedPlaces().size());
        assertSame(updated, provider.getPrimaryPlaceAssociation());
        // Index 1 still holds the formerly primary association, which is now not primary.
        assertFalse(provider.getAssociatedPlaces().get(1).isPrimary());
        // The display name follows the new primary place, Other.
        assertEquals("Other", provider.getDisplayName());
    }

    @Test
    public void clientConfigArrivesThroughTheApiGson() {
        // These keys are camelCase, unlike the provider JSON, and the same Gson still reads them.
        ClientConfig config = gson.fromJson("{\"backgroundEvalEnabled\":true,\"speedTestFrequencySecs\":60,"
                + "\"evalSessionLengthSecs\":600,\"evalSessionMaxDownload\":3,\"evalSessionMaxUpload\":2,"
                + "\"wifiStrengthMinToEval\":-70.5}", ClientConfig.class);
        assertTrue(config.isBackgroundEvalEnabled());
        assertEquals(600, config.getEvalSessionLengthSecs());
        assertEquals(3, config.getEvalSessionMaxDownload());
        // A fractional negative threshold comes through parsing as a double.
        assertEquals(-70.5, config.getWifiStrengthMinToEval(), 0);
    }
}
