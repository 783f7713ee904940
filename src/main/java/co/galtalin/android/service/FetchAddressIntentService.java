/*
 * Reverse-geocodes the Location passed in the intent into at most one Address and reports it to
 * the ResultReceiver from the same intent. Success arrives as code 0 with the Address, and any
 * failure as code -1 with an error message. IntentService runs onHandleIntent for one intent at a
 * time on its worker thread. Without a receiver the intent is dropped and nothing is sent.
 */
package co.galtalin.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchAddressIntentService extends IntentService {
    private static final Logger LOG = LoggerFactory.getLogger(FetchAddressIntentService.class);
    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        // The simple class name is passed to IntentService as the name of its worker thread.
        super(FetchAddressIntentService.class.getSimpleName());
    }

    private void deliverError(String errorMessage) {
        deliverResult(-1, null, errorMessage);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Held in a field so deliverResult can reach it. It is replaced on every intent.
        resultReceiver = intent.getParcelableExtra("co.galtalin.android.service.FetchAddressIntentService.resultReceiver");
        // Check if receiver was properly registered.
        if (resultReceiver == null) {
            LOG.error("No receiver received. There is nowhere to send the results.");
            return;
        }
        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra("co.galtalin.android.service.FetchAddressIntentService.location");
        String errorMessage = "";
        if (location == null) {
            errorMessage = "No location data provided";
            LOG.error("No location data provided");
            deliverError(errorMessage);
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // maxResults 1 limits the lookup to a single address.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "Service not available";
            LOG.error(errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            LOG.error("Invalid latitude / longitude. Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude(), illegalArgumentException);
            errorMessage = "Invalid latitude / longitude";
        }
        // For example, an IOException delivers "Service not available", while a lookup that
        // succeeds with an empty list delivers "No address found".
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = "No address found";
                LOG.error(errorMessage);
            }
            deliverError(errorMessage);
        } else {
            // With maxResults 1, the first element is the only one.
            Address address = addresses.get(0);
            deliverAddress(address);
        }
    }

    private void deliverAddress(Address address) {
        deliverResult(0, address, null);
    }

    private void deliverResult(int resultCode, Address address, String message) {
        Bundle bundle = new Bundle();
        // Both keys are always put, so the receiver gets a null address on error and a null
        // message on success.
        bundle.putParcelable("co.galtalin.android.service.FetchAddressIntentService.resultData", address);
        bundle.putString("co.galtalin.android.service.FetchAddressIntentService.resultErrorMessage", message);
        resultReceiver.send(resultCode, bundle);
    }
}
