/*
 * Tests the address lookup intent service with a shadow Geocoder that returns whatever addresses
 * the test has placed in a static list. lookUp builds the intent with a location and a
 * ResultReceiver, then checks the service is declared in the manifest. It runs one intent through
 * Robolectric and stores the code and bundle the receiver gets for the assertions.
 */
package co.galtalin.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchAddressIntentServiceTest.KnownAddresses.class)
public class FetchAddressIntentServiceTest {

    /** A geocoder that knows the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * Static so the shadow instance Robolectric creates sees what the test adds. It persists
         * between lookups, so the test clears it to get the no-address case.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy, whatever the coordinates or maximum, so the service cannot alter the
            // list.
            return new ArrayList<>(addresses);
        }
    }

    private int resultCode;
    private Bundle resultData;

    private void lookUp(Location location) {
        Context context = RuntimeEnvironment.getApplication();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                resultCode = code;
                resultData = data;
            }
        };
        Intent intent = new Intent(context, FetchAddressIntentService.class)
                .putExtra("co.galtalin.android.service.FetchAddressIntentService.resultReceiver", receiver)
                .putExtra("co.galtalin.android.service.FetchAddressIntentService.location", location);
        // A service not declared in the manifest would not resolve, so this catches a missing
        // declaration that running it directly would miss.
        assertNotNull("declared in the manifest", context.getPackageManager().resolveService(intent, 0));
        // Creates the service and handles the one intent directly, so the receiver has its result
        // when this returns.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void addressForLocationComesBackThroughTheReceiverAndNoneGivesTheError() {
        Location location = new Location("gps");
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Example Street");
        address.setLocality("Exampletown");
        KnownAddresses.addresses.add(address);

        lookUp(location);
        // 0 is the success code here, with the address in the data bundle and no error message.
        assertEquals(0, resultCode);
        Address found = resultData.getParcelable("co.galtalin.android.service.FetchAddressIntentService.resultData");
        assertEquals("1 Example Street", found.getAddressLine(0));
        assertNull(resultData.getString("co.galtalin.android.service.FetchAddressIntentService.resultErrorMessage"));

        KnownAddresses.addresses.clear();
        lookUp(location);
        // With no addresses the code is -1, the address is absent and the message explains why.
        assertEquals(-1, resultCode);
        assertNull(resultData.getParcelable("co.galtalin.android.service.FetchAddressIntentService.resultData"));
        assertEquals("No address found", resultData.getString("co.galtalin.android.service.FetchAddressIntentService.resultErrorMessage"));
    }
}
