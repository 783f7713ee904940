package co.galtalin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.android.provider.ProviderDeterminer;
import co.galtalin.android.service.BackgroundEvaluationService;
import co.galtalin.android.util.OnboardingUtils;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.iperf.IperfAndroidJNI;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StandInServer;
import testsupport.Device;
import testsupport.LocalIperfServer;
import testsupport.StartedServices;

/**
 * The manual speed test dialog, opened with the home screen's button, against the stand-in REST
 * server and a local iperf3 server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualEvalDialogFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalIperfServer iperf;
    private StandInServer server;
    private StartedServices services;
    private FragmentActivity home;
    private ManualEvalDialogFragment dialog;

    @Before
    public void setUp() throws Exception {
        services = new StartedServices();
    }

    @After
    public void tearDown() throws Exception {
        // Cancels any manual run and waits for the iperf library to report no active test, so no
        // test traffic outlives the servers closed below.
        app.startService(new Intent(app, BackgroundEvaluationService.class)
                .putExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.MANUAL_EVAL_CANCEL", true));
        services.waitFor("the speed tests to end", 10000, () -> !IperfAndroidJNI.getInstance().manualTestActive());
        services.destroyAll();
        // A test may fail before serve runs, leaving both servers null.
        if (server != null) {
            server.close();
        }
        if (iperf != null) {
            iperf.close();
        }
    }

    /** The stand-in REST server, its assistants on a local iperf3 server, or on a port where none listens. */
    private void serve(boolean speedTests) throws Exception {
        iperf = speedTests ? new LocalIperfServer() : null;
        // A free port with no listener makes every speed test fail at once, while the REST server
        // still answers.
        server = Device.server(speedTests ? iperf.port : LocalIperfServer.freePort());
    }

    /** Wifi on and connected to this network, or off (no network, no SSID). */
    private void wifi(String ssid, String bssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null SSID clears the active network and leaves a blank connection info, as when Wi-Fi
        // is off.
        shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            shadowOf(info).setRssi(-50);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A returning user on the home screen presses its speed test button; the service runs as Android would run it. */
    private void openDialog() throws Exception {
        // Bound before the home screen starts, so the service is running when the dialog asks for
        // it.
        services.bind(new Intent(app, BackgroundEvaluationService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { }
            public void onServiceDisconnected(ComponentName name) { }
        });
        // Without this the launch would not land on the home screen with its speed test button.
        OnboardingUtils.markOnboardingCompleted(app);
        Device.locate(Device.LATITUDE, Device.LONGITUDE, true);
        home = (FragmentActivity) Device.launch();
        home.findViewById(R.id.manual_test_fab).performClick();
        // Runs the started service's pending work, so the dialog has its service before it is
        // looked up by tag.
        services.run();
        dialog = (ManualEvalDialogFragment) home.getSupportFragmentManager().findFragmentByTag("manualEvalDialog");
        // The meter steps 0.2 Mbps a frame, and loopback runs at some Gbps: frames now come only
        // as the tests move the clock, not one per step.
        ShadowChoreographer.setPaused(true);
    }

    private View view(int id) {
        return dialog.getDialog().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void speedTestShowsProgressAndResultsSavesTheSessionAndEvaluatesAgain() throws Exception {
        serve(true);
        wifi("RibeiraAzul_Guest", "a4:2b:8c:10:01:01");
        openDialog();
        final Set<String> meter = new HashSet<>();
        ((TextView) view(R.id.speed_meter_value)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // Keeps at most 10 distinct readings, so a long run does not grow the set.
                if (meter.size() < 10) {
                    meter.add(s.toString());
                }
            }
        });
        services.waitFor("the upload result", 30000, () -> shown(R.id.upload_value_wrapper));
        // Taking out the starting 0.00 and the two final results leaves only readings shown while
        // the tests ran.
        meter.removeAll(Arrays.asList("0.00", text(R.id.download_value), text(R.id.upload_value)));
        assertFalse("live speeds on the meter", meter.isEmpty());
        assertTrue(Integer.parseInt(text(R.id.ping_value)) >= 0);
        assertTrue(Double.parseDouble(text(R.id.download_value)) > 0);
        assertTrue(Double.parseDouble(text(R.id.upload_value)) > 0);
        assertTrue(shown(R.id.ping_value_wrapper) && shown(R.id.download_value_wrapper));
        assertTrue(shown(R.id.buttons_wrapper_inactive));
        assertEquals("Café Ribeira Azul", text(R.id.provider_name));
        // Exactly one posted session, from the finished run.
        services.waitFor("the posted session", 10000, () -> server.store().evaluations.size() == 1);

        view(R.id.eval_again).performClick();
        // Pressing again switches at once to the active buttons and hides the old upload result,
        // before any new value arrives.
        assertTrue(shown(R.id.buttons_wrapper_active));
        assertFalse(shown(R.id.upload_value_wrapper));
        services.waitFor("the second run's ping", 30000, () -> shown(R.id.ping_value_wrapper));
    }

    @Test
    public void cancelDuringTheRunStopsItAndClosesTheDialog() throws Exception {
        serve(true);
        wifi("RibeiraAzul_Guest", "a4:2b:8c:10:01:01");
        openDialog();
        services.waitFor("the ping result", 30000, () -> shown(R.id.ping_value_wrapper));
        view(R.id.cancel_eval).performClick();
        services.waitFor("the dialog to close", 5000, () -> !dialog.isAdded());
        BackgroundEvaluationService service = services.get(BackgroundEvaluationService.class);
        services.waitFor("the cancel", 10000, () -> !service.isManualEvaluating());
        // A cancelled run posts no session.
        assertTrue(server.store().evaluations.isEmpty());
    }

    @Test
    public void wifiOffShowsTheErrorPanelAndRetryRunsTheTest() throws Exception {
        serve(true);
        wifi(null, null);
        openDialog();
        services.waitFor("the error panel", 10000, () -> shown(R.id.eval_error_wrapper));
        assertTrue(shown(R.id.eval_error_network_text));
        assertFalse(shown(R.id.eval_wrapper));
        // The inactive buttons hold the retry, so it is usable without a network.
        assertTrue(shown(R.id.buttons_wrapper_inactive));

        wifi("RibeiraAzul_Guest", "a4:2b:8c:10:01:01");
        view(R.id.eval_error_retry_button).performClick();
        // Retry hides the error panel at once, without waiting for the new run.
        assertFalse(shown(R.id.eval_error_wrapper));
        services.waitFor("the ping result", 30000, () -> shown(R.id.ping_value_wrapper));
    }

    /** The speed test dialog on a network, once its provider is known and named so. */
    private void openDialogOn(String ssid, String bssid, String name) throws Exception {
        // the speed test that the dialog starts fails at once: the selector alone is under test
        serve(false);
        wifi(ssid, bssid);
        openDialog();
        // The name view appears only once the provider is known, so waiting for it orders the
        // later clicks after that.
        services.waitFor("the provider", 10000, () -> shown(R.id.provider_name));
        assertEquals(name, text(R.id.provider_name));
    }

    /** The speed test dialog on a network whose provider has no place yet. */
    private void openDialogOnUnknownPlace() throws Exception {
        openDialogOn("Porto-Free-WiFi", "a4:2b:8c:50:05:01", "Unknown place");
    }

    /** Opens the place selector from the provider row and waits until it shows this view. */
    private ProviderSelectorDialogFragment openSelector(int shownId) throws Exception {
        view(R.id.provider_wrapper).performClick();
        // a selector closed before stays under the tag, with no dialog, until the new one is added
        services.waitFor("the selector", 10000, () -> selector() != null && selector().getDialog() != null
                && in(selector(), shownId).getVisibility() == View.VISIBLE);
        return selector();
    }

    private ProviderSelectorDialogFragment selector() {
        return (ProviderSelectorDialogFragment) home.getSupportFragmentManager().findFragmentByTag("providerSelectorDialog");
    }

    private static View in(ProviderSelectorDialogFragment selector, int id) {
        return selector.getDialog().findViewById(id);
    }

    /** Types into the search field and waits for the list to show the given number of rows. */
    private RecyclerView search(ProviderSelectorDialogFragment selector, String typed, int rows) throws Exception {
        ((SearchView) in(selector, R.id.search_view)).setQuery(typed, false);
        RecyclerView list = (RecyclerView) in(selector, R.id.places_recyclerview);
        // Both counts must match. The adapter updates before the list lays out rows, and callers
        // click children by index.
        services.waitFor("the filtered rows", 10000, () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private void save(ProviderSelectorDialogFragment selector) throws Exception {
        // Save must already be enabled, so a click that does nothing is not mistaken for a save.
        assertTrue(in(selector, R.id.save_button).isEnabled());
        in(selector, R.id.save_button).performClick();
        services.waitFor("the selector to close", 10000, () -> !selector.isAdded());
    }

    @Test
    public void selectorLinksTheChosenPlace() throws Exception {
        openDialogOnUnknownPlace();
        ProviderSelectorDialogFragment selector = openSelector(R.id.contents);
        RecyclerView list = search(selector, "Leões", 2);
        assertEquals("Café dos Leões", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // One matching place plus the create row. Save stays disabled until a row is clicked.
        assertEquals("Add \"Leões\" as a new place", ((TextView) list.getChildAt(1).findViewById(R.id.create_textview)).getText().toString());
        assertFalse(in(selector, R.id.save_button).isEnabled());
        list.getChildAt(0).performClick();
        save(selector);

        DiscoveredPlaceAssociation linked = server.store().associations.get(0);
        assertEquals("pl-cafe-leoes", linked.getDiscoveredPlace().getPlaceIdentifier().getPlaceId());
        assertEquals("Praça da Liberdade Free Wi-Fi", text(R.id.provider_name));
    }

    /** The network has a place: each choice saved becomes its place, a new link or one it had. */
    @Test
    public void selectorMakesTheNetworkPrivateThenLinksAnotherPlaceAndTheFirstAgain() throws Exception {
        openDialogOn("RibeiraAzul_Guest", "a4:2b:8c:10:01:01", "Café Ribeira Azul");
        ProviderSelectorDialogFragment selector = openSelector(R.id.contents);
        TabLayout tabs = (TabLayout) in(selector, R.id.provider_type_tablayout);
        // Tab 1 is the private-network choice: it shows the private panel and hides the public
        // list, keeping its space.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, in(selector, R.id.private_wrapper).getVisibility());
        assertEquals(View.INVISIBLE, in(selector, R.id.public_view_wrapper).getVisibility());
        save(selector);
        assertTrue(server.store().associations.get(0).getDiscoveredPlace().isPrivate());
        assertEquals("Private network", text(R.id.provider_name));

        selector = openSelector(R.id.contents);
        tabs = (TabLayout) in(selector, R.id.provider_type_tablayout);
        // Reopened, the selector starts on the private tab, matching the saved state.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, in(selector, R.id.private_wrapper).getVisibility());
        tabs.getTabAt(0).select();
        search(selector, "Tasca", 2).getChildAt(0).performClick();
        save(selector);
        assertEquals("Tasca da Sé", text(R.id.provider_name));

        // the place it had: an update of that link, not a new one
        selector = openSelector(R.id.contents);
        search(selector, "Ribeira", 2).getChildAt(0).performClick();
        save(selector);
        // Three links in the store, because choosing Ribeira again updated the link it had instead
        // of adding one.
        assertEquals(3, server.store().associations.size());
        assertEquals("Café Ribeira Azul", text(R.id.provider_name));
    }

    /** A closed selector stops listening for the provider, and unbinds even if its service never connected. */
    @Test
    @SuppressWarnings("unchecked")
    public void aClosedSelectorStopsListeningAndUnbinds() throws Exception {
        // as on Android: no disconnect callback for an unbind
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        openDialogOnUnknownPlace();
        ProviderSelectorDialogFragment selector = openSelector(R.id.contents);
        // The selector's determiner is kept, so its listener list can be checked after the
        // selector is gone.
        ProviderDeterminer tracker = selector.providerClient;
        in(selector, R.id.cancel_button).performClick();
        services.waitFor("the selector to close", 10000, () -> !selector.isAdded());
        // Read by reflection: the determiner holds listeners as weak references, and a closed
        // selector must not be among them.
        for (WeakReference<Object> listener : (List<WeakReference<Object>>) ReflectionHelpers.getField(tracker, "listeners")) {
            assertNotSame(selector, listener.get());
        }

        // From here binding the service fails, so the next selector never connects and waits on
        // its spinner.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackgroundEvaluationService.class));
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        ProviderSelectorDialogFragment waiting = openSelector(R.id.loading_spinner);
        in(waiting, R.id.cancel_button).performClick();
        services.waitFor("the selector to close", 10000, () -> !waiting.isAdded());
        // Cancel still unbinds, so one more connection is counted as unbound.
        assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void selectorSuggestsTheTypedName() throws Exception {
        openDialogOnUnknownPlace();
        ProviderSelectorDialogFragment selector = openSelector(R.id.contents);
        // only the create row is left, and it is selected
        search(selector, "Bar Nova", 1);
        save(selector);

        // A name not among the places is sent as a suggested edit instead of a new link.
        assertEquals("Bar Nova", server.store().suggestedEdits.get(0).getValue());
        assertEquals("Place update pending", text(R.id.provider_name));
    }

    @Test
    public void selectorTabsWorkWhilePlacesAreNotLoaded() throws Exception {
        openDialogOnUnknownPlace();
        // With the server closed the places fail to load, so the selector opens on its error
        // panel.
        server.close();
        ProviderSelectorDialogFragment selector = openSelector(R.id.loading_error_wrapper);
        TabLayout tabs = (TabLayout) in(selector, R.id.provider_type_tablayout);
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, in(selector, R.id.private_wrapper).getVisibility());
        // The private choice needs no loaded places, so save is enabled. The public tab has
        // nothing selected and turns it off again.
        assertTrue(in(selector, R.id.save_button).isEnabled());
        tabs.getTabAt(0).select();
        assertFalse(in(selector, R.id.save_button).isEnabled());
    }
}
