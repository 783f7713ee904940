package app.network.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.network.factory.ApiClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.StandInServer;

import testsupport.LocalIperfServer;

/** The checker as the application builds it: the connectivity manager and the API's base URL. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {

    @Test
    public void wifiWithInternetOnlyWhenTheServerAnswers() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports an active, connected wifi network, so both checkers see the same
        // network state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try (StandInServer server = StandInServer.start(0, LocalIperfServer.freePort())) {
            // While the server answers at its base URL, the checker reports 2; the try block
            // closes the server afterwards.
            assertEquals(2, new ConnectivityChecker(cm, ApiClientFactory.baseUrl(server.baseUri())).getConnectionStatus());
        }
        // A port just found free has no listener, so a request there fails to connect, and the
        // checker reports 0 even though wifi still reads as connected.
        String unreachable = "http://127.0.0.1:" + LocalIperfServer.freePort() + "/api/";
        assertEquals(0, new ConnectivityChecker(cm, ApiClientFactory.baseUrl(unreachable)).getConnectionStatus());
    }
}
