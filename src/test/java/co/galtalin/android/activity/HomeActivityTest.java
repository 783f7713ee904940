package co.galtalin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Device.LATITUDE;
import static testsupport.Device.LONGITUDE;
import static testsupport.Device.idle;
import static testsupport.Device.launch;
import static testsupport.Device.locate;
import static testsupport.Device.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.android.adapter.ProviderAdapter;
import co.galtalin.android.service.BackgroundEvaluationService;
import co.galtalin.android.ui.ManualEvalDialogFragment;
import co.galtalin.android.util.OnboardingUtils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StandInServer;
import testsupport.Device;

/** The home screen's jobs, through the launcher activity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Each test has its own server, closed again in tearDown.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Device.server();
        app = RuntimeEnvironment.getApplication();
        // The evaluation service is not what these tests are about.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackgroundEvaluationService.class));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A returning user's start: onboarding done, location allowed, the first search's results shown. */
    private Activity start() throws Exception {
        OnboardingUtils.markOnboardingCompleted(app);
        locate(LATITUDE, LONGITUDE, true);
        Activity home = launch();
        // Waiting on the bound names rather than on the list's visibility keeps this working
        // whether the map or the list is shown.
        waitUntil(() -> names(home).size() > 0);
        return home;
    }

    /** The names the result list holds (bound through its adapter, whether or not the list shows). */
    private static List<String> names(Activity home) {
        RecyclerView list = home.findViewById(R.id.results_recyclerview);
        List<String> names = new ArrayList<>();
        ProviderAdapter adapter = (ProviderAdapter) list.getAdapter();
        // The adapter null check sits in the loop condition, so a list without an adapter yields
        // no names instead of failing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each row is bound into a fresh holder of view type 0, so names are read even for
            // rows never laid out on screen.
            ProviderAdapter.ProviderViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            names.add(holder.nameView.getText().toString());
        }
        return names;
    }

    private static GoogleMap map(Activity home) {
        // A one-element array lets the anonymous callback hand the map back to this method.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idling lets the map's ready callback run; if it has not run by then, null is returned.
        idle();
        return map[0];
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both set to now, with no meta state. Idling after each
        // event lets the view's handlers finish before the next event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private static void tap(View view, Point at) {
        // A tap is a down and an up at the same point, with no move between them.
        touch(view, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(view, MotionEvent.ACTION_UP, at.x, at.y);
    }

    private static FloatingSearchView searchView(Activity home) {
        return home.findViewById(R.id.floating_search_view);
    }

    private static void type(Activity home, String text) {
        // Focus is given and idled first, so the search bar is editing before text arrives. The
        // second idle lets the text change handlers, such as the suggestion lookup, run.
        searchView(home).setSearchFocused(true);
        idle();
        ((EditText) searchView(home).findViewById(R.id.search_bar_text)).setText(text);
        idle();
    }

    /** The suggestion rows the search bar shows. */
    private static List<String> suggestions(Activity home) {
        RecyclerView list = searchView(home).findViewById(R.id.suggestions_list);
        List<String> texts = new ArrayList<>();
        // Only rows currently attached as children are read, so suggestions that are not laid out
        // are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.body)).getText().toString());
        }
        return texts;
    }

    @Test
    public void firstStartShowsOnboardingAndALaterStartShowsWhatIsNearTheDevice() throws Exception {
        locate(LATITUDE, LONGITUDE, true);
        Activity first = launch();
        // Before onboarding is marked done, the first launch starts the onboarding screen.
        assertEquals(OnboardingActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // start() launches a second home screen, this time past onboarding.
        Activity home = start();
        // the near-me search asks for the nearest cafe
        assertEquals(Arrays.asList("Café Ribeira Azul"), names(home));
        GoogleMap map = map(home);
        // The place's coordinates are turned into a screen point through the map's projection, and
        // a tap there selects its marker, which fills the details panel.
        tap(home.findViewById(R.id.map), map.getProjection().toScreenLocation(new LatLng(41.1407, -8.613)));
        assertEquals("Café Ribeira Azul", ((TextView) home.findViewById(R.id.provider_details_wrapper).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void typedSearchIsRememberedAndSuggestedLater() throws Exception {
        Activity home = start();
        // The typed query is submitted with the Enter key, which both searches and stores it.
        type(home, "livros");
        searchView(home).findViewById(R.id.search_bar_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> names(home).equals(Arrays.asList("Estante Café Livros")));

        // This is a new home screen, so the suggestion below comes from stored history, not from
        // the first screen's state; the prefix matches the earlier query.
        Activity later = start();
        type(later, "liv");
        waitUntil(() -> suggestions(later).equals(Arrays.asList("livros")));
        RecyclerView list = searchView(later).findViewById(R.id.suggestions_list);
        // Clicking the first suggestion row runs the search for the stored query.
        list.getChildAt(0).performClick();
        waitUntil(() -> names(later).equals(Arrays.asList("Estante Café Livros")));
    }

    @Test
    public void voiceSearchSearchesWhatWasSaid() throws Exception {
        Activity home = start();
        searchView(home).findViewById(R.id.search_bar_mic_or_ex).performClick();
        // The mic button asks for speech recognition as an activity started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("leões")));
        // The recognizer's reply is delivered against the same intent; the spoken text becomes
        // both the query shown and the search that runs.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, said);
        waitUntil(() -> names(home).equals(Arrays.asList("Café dos Leões")));
        assertEquals("leões", searchView(home).getQuery());
    }

    @Test
    public void categoryButtonsAndSearchThisArea() throws Exception {
        Activity home = start();
        home.findViewById(R.id.restaurants_button).performClick();
        waitUntil(() -> names(home).equals(Arrays.asList("Tasca da Sé")));
        // The selected category button is marked by its tag, and the other buttons carry none.
        assertEquals("selected", home.findViewById(R.id.restaurants_button).getTag());
        assertEquals(null, home.findViewById(R.id.cafes_button).getTag());

        // the user zooms out and drags the map: the button offers a search of the area shown
        GoogleMap map = map(home);
        // Zooming to 14 around the device and then dragging 60 pixels in two moves changes the
        // visible area, so the search-this-area button appears.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LATITUDE, LONGITUDE), 14));
        idle();
        View mapView = home.findViewById(R.id.map);
        touch(mapView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mapView, MotionEvent.ACTION_MOVE, 130, 100);
        touch(mapView, MotionEvent.ACTION_MOVE, 160, 100);
        touch(mapView, MotionEvent.ACTION_UP, 160, 100);
        View searchArea = home.findViewById(R.id.search_area_button);
        assertEquals(View.VISIBLE, searchArea.getVisibility());
        searchArea.performClick();
        // Searching the wider area returns two results in no fixed order, so the check is for
        // membership, not order.
        waitUntil(() -> names(home).size() == 2);
        assertTrue(names(home).containsAll(Arrays.asList("Restaurante Cais Norte", "Tasca da Sé")));
    }

    @Test
    public void switchesBetweenMapAndList() throws Exception {
        Activity home = start();
        View mapWrapper = home.findViewById(R.id.mapview_wrapper), listWrapper = home.findViewById(R.id.listview_wrapper);
        // The menu item toggles: the first click shows the list and hides the map, and the second
        // restores the map.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_switch_view));
        assertEquals(View.VISIBLE, listWrapper.getVisibility());
        assertEquals(View.GONE, mapWrapper.getVisibility());
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_switch_view));
        assertEquals(View.GONE, listWrapper.getVisibility());
        assertEquals(View.VISIBLE, mapWrapper.getVisibility());
    }

    @Test
    public void markerTapShowsTheDetailsPanelWithMoreInfoAndDirections() throws Exception {
        Activity home = start();
        GoogleMap map = map(home);
        tap(home.findViewById(R.id.map), map.getProjection().toScreenLocation(new LatLng(41.1407, -8.613)));
        // The panel is waited for because it shows only after the marker tap has been handled.
        waitUntil(() -> home.findViewById(R.id.provider_details_wrapper).getVisibility() == View.VISIBLE);

        // More info starts the detail screen, and directions starts an ACTION_VIEW intent.
        home.findViewById(R.id.provider_details_more_info).performClick();
        assertEquals(WifiProviderDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.directions_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void manualTestButtonOpensTheSpeedTestDialog() throws Exception {
        Activity home = start();
        home.findViewById(R.id.manual_test_fab).performClick();
        // Idling lets the fragment transaction run, so the dialog is found under its tag and is
        // already showing.
        idle();
        Object dialog = ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("manualEvalDialog");
        assertTrue(dialog instanceof ManualEvalDialogFragment);
        assertTrue(((ManualEvalDialogFragment) dialog).getDialog().isShowing());
    }
}
