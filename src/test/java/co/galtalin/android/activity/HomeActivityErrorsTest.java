package co.galtalin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.LATITUDE;
import static testsupport.Device.LONGITUDE;
import static testsupport.Device.idle;
import static testsupport.Device.launch;
import static testsupport.Device.locate;
import static testsupport.Device.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.android.service.BackgroundEvaluationService;
import co.galtalin.android.util.OnboardingUtils;

import com.arlib.floatingsearchview.FloatingSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.server.StandInServer;
import testsupport.Device;

/** The home screen's error paths: no location permission or fix, no results, a failed search. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityErrorsTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and aFailedSearchCanBeRetried replaces it mid-test, so
        // tearDown closes whatever the field holds at the end.
        server = Device.server();
        app = RuntimeEnvironment.getApplication();
        // Binding the background evaluation service is made to fail, so it does not run beside the
        // screen during these tests.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackgroundEvaluationService.class));
        // Without this mark the launch leads to onboarding instead of the home screen, as
        // HomeActivityTest's first test shows.
        OnboardingUtils.markOnboardingCompleted(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static int shownResults(Activity home) {
        RecyclerView list = home.findViewById(R.id.results_recyclerview);
        // Before an adapter is set, the list counts as showing no results.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String snackbar(Activity home) {
        TextView text = home.findViewById(R.id.snackbar_text);
        // The snackbar's text view exists only while a snackbar is shown, so null means none is
        // up.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void refusingTheLocationPermissionEndsTheScreen() throws Exception {
        // With the third argument false, the launch ends in a permission request with code 1,
        // which this test answers as refused.
        locate(LATITUDE, LONGITUDE, false);
        Activity home = launch();
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        // The request code must match the one the screen asked with; a denied fine-location result
        // makes the screen finish.
        home.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
    }

    @Test
    public void allowingLocationWhileItIsOffAsksToTurnItOnThenSearches() throws Exception {
        // Location is switched off and the permission refused at launch, so the screen must first
        // ask for permission and then ask for location to be turned on.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = launch();
        // The permission is granted in the shadow before the result is delivered, so the screen's
        // own permission check agrees with the result it receives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Idling runs the work the grant posted, which ends in a settings request sent through an
        // intent sender with code 2.
        idle();
        assertEquals(2, shadowOf(home).getLastIntentSenderRequest().requestCode);

        // A fix is made available before the settings request is answered OK, so the resumed
        // search finds the device and shows results.
        locate(LATITUDE, LONGITUDE, true);
        ((HomeActivity) home).onActivityResult(2, Activity.RESULT_OK, null);
        waitUntil(() -> shownResults(home) > 0);
    }

    @Test
    public void withoutAFixTheSearchGivesUpAfterTenSeconds() throws Exception {
        // GPS is on and the permission granted, but no location is ever set, so the search waits
        // for a fix that never comes.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = launch();
        home.findViewById(R.id.restaurants_button).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_spinner).getVisibility());
        // Moving the main looper clock ten seconds runs the screen's give-up timeout, which hides
        // the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, home.findViewById(R.id.loading_spinner).getVisibility());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        locate(LATITUDE, LONGITUDE, true);
        Activity home = launch();
        // The near-me search at launch must finish first, so that the typed search is the one
        // under test.
        waitUntil(() -> shownResults(home) > 0);
        FloatingSearchView searchView = home.findViewById(R.id.floating_search_view);
        searchView.setSearchFocused(true);
        EditText input = searchView.findViewById(R.id.search_bar_text);
        input.setText("xyzzy");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> home.findViewById(R.id.results_empty).getVisibility() == View.VISIBLE);
        assertEquals("No results for \"xyzzy\" near you", snackbar(home));
    }

    @Test
    public void aFailedSearchCanBeRetried() throws Exception {
        locate(LATITUDE, LONGITUDE, true);
        Activity home = launch();
        waitUntil(() -> shownResults(home) > 0);
        // With the server closed, the next search fails: the error view shows, the list hides and
        // the snackbar offers a retry.
        server.close();
        home.findViewById(R.id.restaurants_button).performClick();
        View results = home.findViewById(R.id.results_recyclerview);
        waitUntil(() -> home.findViewById(R.id.search_error_wrapper).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("The search failed", snackbar(home));

        // A fresh server lets the retry succeed; the retry is the snackbar's action button, so
        // that snackbar must still be showing.
        server = Device.server();
        View retry = home.findViewById(R.id.snackbar_action);
        assertNotNull(retry);
        retry.performClick();
        waitUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.search_error_wrapper).getVisibility());
    }
}
