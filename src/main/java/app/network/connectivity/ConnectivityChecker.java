package app.network.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
    Go directly to the server if the connectivity manager reports a Wi-Fi or mobile connection.
    A response from a different host than requested is treated as a login (captive) portal.
 */
public class ConnectivityChecker {

    private static final int CONNECTION_STATUS_ERROR = -1;
    private static final int CONNECTION_STATUS_WIFI_CONNECTED_NO_INTERNET = 0;
    private static final int CONNECTION_STATUS_WIFI_CONNECTED_AWAITING_LOGIN = 1;
    private static final int CONNECTION_STATUS_WIFI_CONNECTED_INTERNET_AVAILABLE = 2;
    private static final int CONNECTION_STATUS_MOBILE_CONNECTED_NO_INTERNET = 3;
    private static final int CONNECTION_STATUS_MOBILE_CONNECTED_AWAITING_LOGIN = 4;
    private static final int CONNECTION_STATUS_MOBILE_CONNECTED_INTERNET_AVAILABLE = 5;

    private static final Logger logger = LoggerFactory.getLogger(ConnectivityChecker.class);
    private ConnectivityManager connectivityManager;
    private URL url;

    public ConnectivityChecker(final ConnectivityManager connectivityManager, final URL url) {
        this.connectivityManager = connectivityManager;
        this.url = url;
    }

    /**
     * Returns one of the status constants, from -1 to 5. The call makes a blocking HTTP request,
     * so Android forbids it on the main thread. Network types other than Wi-Fi and mobile return
     * CONNECTION_STATUS_ERROR without any request.
     */
    public int getConnectionStatus() {

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = true; // Assume connected and make a call to clear that assumption

        // If there is no active network info, no network is available
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            isConnected = false;
        }

        boolean isWiFi = false;
        boolean isMobile = false;

        if (isConnected) {
            // Reached only when activeNetworkInfo is non-null, because the check above clears
            // isConnected for null.
            isWiFi = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            isMobile = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        HttpURLConnection urlc = null;

        // This will be one integer, set by one of the following if statements
        int connectionStatus = CONNECTION_STATUS_ERROR;

        if (isWiFi || isMobile) {

            try {
                // The connection is wrapped so Firebase Performance records the request.
                urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                // Getting the input stream sends the request and follows redirects. The stream
                // itself is never read. HTTP error statuses make getInputStream throw, and that
                // path ends in the NO_INTERNET statuses.
                new BufferedInputStream(urlc.getInputStream());
                boolean hasCaptivePortal = !(url.getHost().equals(urlc.getURL().getHost()));

                if (hasCaptivePortal) {
                    if (isWiFi) {
                        connectionStatus = CONNECTION_STATUS_WIFI_CONNECTED_AWAITING_LOGIN;
                        logger.debug("CONNECTION_STATUS_WIFI_CONNECTED_AWAITING_LOGIN");
                    }
                    else if (isMobile) {
                        connectionStatus = CONNECTION_STATUS_MOBILE_CONNECTED_AWAITING_LOGIN;
                        logger.debug("CONNECTION_STATUS_MOBILE_CONNECTED_AWAITING_LOGIN");
                    }
                } else {
                    if (isWiFi) {
                        connectionStatus = CONNECTION_STATUS_WIFI_CONNECTED_INTERNET_AVAILABLE;
                        logger.debug("CONNECTION_STATUS_WIFI_CONNECTED_INTERNET_AVAILABLE");
                    } else if (isMobile) {
                        connectionStatus = CONNECTION_STATUS_MOBILE_CONNECTED_INTERNET_AVAILABLE;
                        logger.debug("CONNECTION_STATUS_MOBILE_CONNECTED_INTERNET_AVAILABLE");
                    }
                }
            } catch (IOException e) {
                // Any IOException counts as connected with no internet, including failures to
                // connect and error responses.
                if (isWiFi) {
                    // inputstream failed to read a response, wifi connection is available, but server does not give responses
                    connectionStatus = CONNECTION_STATUS_WIFI_CONNECTED_NO_INTERNET;
                    logger.debug("CONNECTION_STATUS_WIFI_CONNECTED_NO_INTERNET");
                } else if (isMobile ) {
                    // inputstream failed to read a response, mobile connection is available, but server does not give responses
                    connectionStatus = CONNECTION_STATUS_MOBILE_CONNECTED_NO_INTERNET;
                    logger.debug("CONNECTION_STATUS_MOBILE_CONNECTED_NO_INTERNET");
                }
            } finally {
                // Disconnects on every path so the connection is not left open.
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        }

        return connectionStatus;
    }
}
