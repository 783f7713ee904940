package co.galtalin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;
import testsupport.Device;

/** Provider 1 of the stand-in server has network 2 with access point 3. */
@RunWith(RobolectricTestRunner.class)
public class NetworkEvaluationListActivityTest {

    /**
     * Extra names are this prefix plus the field name, and they must match the keys the screen
     * reads, or the ids go unread.
     */
    private static final String KEY = "co.galtalin.android.fragment.NetworkEvaluationListFragment.";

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
     * Each session starts at 0 ms and stops at 95500 ms, so the shown length is 95.50 seconds;
     * only the download average differs between sessions.
     */
    private static NetworkEvaluationSession session(double downloadMbps) {
        NetworkEvaluationSession session = new NetworkEvaluationSession();
        session.setStartedAt(new Date(0));
        session.setStoppedAt(new Date(95500));
        session.setDownloadSpeedAvgMbps(downloadMbps);
        return session;
    }

    private static int shown(Activity list) {
        RecyclerView sessions = list.findViewById(R.id.evaluations_recyclerview);
        return sessions.getAdapter() == null ? 0 : sessions.getAdapter().getItemCount();
    }

    @Test
    public void showsTheAccessPointsSessionsAndReloads() throws Exception {
        // The server sees later additions because this same list object is stored. Copy-on-write
        // lets the test add a session while server threads may be reading the list.
        List<NetworkEvaluationSession> stored = new CopyOnWriteArrayList<>();
        stored.add(session(12.345));
        // The store key joins the provider, network and access point ids: the same 1, 2 and 3 the
        // intent carries.
        server.store().evaluations.put("1/2/3", stored);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkEvaluationListActivity.class)
                .putExtra(KEY + "wifiProviderId", 1L).putExtra(KEY + "networkId", 2L).putExtra(KEY + "accessPointId", 3L);
        final Activity list = Robolectric.buildActivity(NetworkEvaluationListActivity.class, intent).setup().get();
        WifiProviderDetailActivityTest.waitUntil(() -> shown(list) == 1);
        RecyclerView sessions = list.findViewById(R.id.evaluations_recyclerview);
        // Speeds are shown with two decimals, so 12.345 appears as 12.35.
        assertEquals("Down: 12.35 Mbps", ((TextView) sessions.getChildAt(0).findViewById(R.id.down_avg)).getText().toString());
        assertEquals("length: 95.50 secs", ((TextView) sessions.getChildAt(0).findViewById(R.id.session_length)).getText().toString());

        // The new session appears only after the reload fetches the list again, bringing the count
        // to two.
        stored.add(session(20));
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_reload));
        WifiProviderDetailActivityTest.waitUntil(() -> shown(list) == 2);
    }

    @Test
    public void missingIdsCloseTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkEvaluationListActivity.class)
                .putExtra(KEY + "wifiProviderId", 1L).putExtra(KEY + "networkId", 2L);
        // Only the provider and network ids are given; without the access point id the screen
        // finishes.
        Activity list = Robolectric.buildActivity(NetworkEvaluationListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }
}
