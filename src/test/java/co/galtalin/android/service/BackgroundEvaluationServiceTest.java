package co.galtalin.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import app.network.session.SpeedTestSession;
import app.wifi.eval.WifiEvaluator;

import co.galtalin.android.provider.ProviderDeterminer;
import co.galtalin.api.client.model.config.ClientConfig;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.server.StandInServer;
import testsupport.Device;
import testsupport.LocalIperfServer;
import testsupport.StartedServices;

@RunWith(RobolectricTestRunner.class)
public class BackgroundEvaluationServiceTest {

    /**
     * Prefix of the extras the service reads from its start intents.
     */
    private static final String PREFIX = "co.galtalin.android.service.BackgroundNetworkEvaluationService.";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalIperfServer iperf;
    private StandInServer server;
    private StartedServices services;

    @Before
    public void setUp() throws Exception {
        iperf = new LocalIperfServer();
        server = Device.server(iperf.port);
        // one download and one upload per session, sessions far longer than the test
        server.store().config.put("prod", new ClientConfig(true, 60, 60, 1, 1, -75.0));
        services = new StartedServices();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected Wi-Fi, which the service sees whenever it checks
        // connectivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // at the door of a known place without a provider yet
        Device.locate(41.1470, -8.6150, true);
    }

    @After
    public void tearDown() {
        services.destroyAll();
        server.close();
        iperf.close();
    }

    private void connectTo(String ssid, String bssid) {
        // Connection info must be set before the broadcast, because the service reads it when it
        // handles the state change.
        setConnection(ssid, bssid);
        // SupplicantState is both Serializable and Parcelable, so the cast picks the Parcelable
        // overload of putExtra. Without it the call is ambiguous and does not compile.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
    }

    private void setConnection(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setFrequency(2437);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private boolean notified(String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on the expanded big text only; a notification without it is skipped.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (big != null && big.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectedWifiIsEvaluatedAndItsSessionPostedOnTheNextNetwork() throws Exception {
        connectTo("EstanteLivros", "02:00:00:00:e5:01");
        // An association in the store means the service found the place and created a provider for
        // this network.
        services.waitFor("the provider", 10000, () -> !server.store().associations.isEmpty());
        WifiProvider created = server.store().providers.get(0);
        WifiNetwork network = created.getNetworkBySSID("EstanteLivros");
        AccessPoint ap = network.getAccessPointByMacAddress("02:00:00:00:e5:01");
        assertNotNull(ap);
        assertEquals("pl-estante", server.store().associations.get(0).getDiscoveredPlace().getPlaceIdentifier().getPlaceId());
        assertTrue(server.store().associations.get(0).isPrimary());

        // The upload is awaited first and the download checked after it, which relies on the
        // session running the download before the upload.
        services.waitFor("the results", 20000, () -> notified("Upload Evaluation Completed:\nSSID -> EstanteLivros"));
        assertTrue(notified("Download Evaluation Completed:\nSSID -> EstanteLivros"));

        // Connecting to another network is what makes the service stop and post the previous
        // session.
        connectTo("OtherNetwork", "02:00:00:00:0f:01");
        // Posted sessions are stored under provider id, network id and access point id, joined by
        // slashes.
        String key = created.getId() + "/" + network.getId() + "/" + ap.getId();
        services.waitFor("the posted session", 10000, () -> server.store().evaluations.containsKey(key));
        NetworkEvaluationSession posted = server.store().evaluations.get(key).get(0);
        // One of each, as the client configuration in setUp allows.
        assertEquals(1, posted.getDownloadSpeedEvalsCount());
        assertEquals(1, posted.getUploadSpeedEvalsCount());
        assertNotNull(posted.getStoppedAt());
    }

    @Test
    public void newAccessPointOfAKnownNetworkIsCreatedAndTheNextNetworkDeterminedAfterIt() throws Exception {
        // This location is nearer another known place, where the network exists but this BSSID
        // does not.
        Device.locate(41.1425, -8.6110, true);
        connectTo("TascaDaSe", "02:00:00:00:5e:02");
        services.waitFor("the new access point", 10000, () -> !server.store().accessPoints.isEmpty());
        assertEquals("02:00:00:00:5e:02", server.store().accessPoints.get(0).getMacAddress());
        ProviderDeterminer tracker = services.get(BackgroundEvaluationService.class).getProviderTracker();
        // The tracker must be done with the first network before the second connection. Otherwise
        // this would not show that the next network is determined after the new access point.
        services.waitFor("the provider determined", 10000, () -> tracker.getAccessPoint() != null && !tracker.isFetching());

        connectTo("RibeiraAzul_Guest", "a4:2b:8c:10:01:01");
        services.waitFor("the next network's provider", 10000,
                () -> tracker.getNetwork() != null && "RibeiraAzul_Guest".equals(tracker.getNetwork().getSSID()));
    }

    /** Records what the evaluator reports. */
    static class Events implements WifiEvaluator.EvaluatorListener {
        /**
         * Callbacks may come from worker threads while the test polls, hence a copy-on-write list.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onAutoEvalStarted() { seen.add("autoStarted"); }
        public void onSessionStopped(SpeedTestSession s) { seen.add("sessionStopped"); }
        public void onSessionChanged(SpeedTestSession s) { seen.add("sessionChanged"); }
        public void onPingStarted(boolean manual) { seen.add("pingStarted " + manual); }
        public void onPingComplete(SpeedTestSession s, boolean manual) { seen.add("pingComplete " + manual); }
        public void onSpeedTestStarted(boolean manual, boolean upload) { seen.add("speedTestStarted " + manual + " " + upload); }
        /**
         * Progress is not recorded, so the list holds only state changes.
         */
        public void onSpeedTestProgress(double speed, boolean manual, boolean upload) { }
        public void onSpeedTestComplete(SpeedTestSession s, boolean manual, boolean upload) { seen.add("speedTestComplete " + manual + " " + upload); }
        public void onAutoStatusChanged(int status) { seen.add("autoStatus " + status); }
        public void onManualStatusChanged(int status) { seen.add("manualStatus " + status); }
    }

    @Test
    public void manualEvaluationStartsAndIsCancelledThroughTheServiceIntents() throws Exception {
        // Connection info only, with no broadcast, so no automatic evaluation starts and the last
        // check can expect no autoStarted event.
        setConnection("EstanteLivros", "02:00:00:00:e5:01");
        final Events events = new Events();
        final BackgroundEvaluationService[] bound = new BackgroundEvaluationService[1];
        Intent intent = new Intent(app, BackgroundEvaluationService.class);
        services.bind(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The listener is added inside the connection callback, so it is in place before
                // the start intent.
                bound[0] = ((BackgroundEvaluationService.LocalBinder) binder).getService();
                bound[0].addEvaluationListener(events);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // The bind helper is expected to have delivered the connection by the time it returns.
        assertNotNull(bound[0]);

        app.startService(new Intent(intent).putExtra(PREFIX + "MANUAL_EVAL_START", true));
        services.waitFor("the manual ping", 10000, () -> events.seen.contains("pingComplete true"));
        assertTrue(bound[0].isManualEvaluating());

        app.startService(new Intent(intent).putExtra(PREFIX + "MANUAL_EVAL_CANCEL", true));
        // Waits for the status value 3 that the manual status callback reports once the cancel has
        // taken effect.
        services.waitFor("the cancel", 10000, () -> events.seen.contains("manualStatus 3"));
        assertFalse(bound[0].isManualEvaluating());
        assertFalse(events.seen.contains("autoStarted"));
    }
}
