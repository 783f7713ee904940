/*
 * Runs the home screen's wifi-provider search and shows the results as map markers or as a list,
 * with a details panel for one chosen provider. Lifecycle methods set up two location requests,
 * bind and start BackgroundEvaluationService, and load the map asynchronously. On start the
 * fragment either launches onboarding, runs one near-me search, or rechecks location permission
 * and settings. runSearch chooses between a nearby search and a text search, centred on the device
 * location or on the map camera, and enqueues one Retrofit call whose results reach
 * providersCallback. Work that needs the map or a location is parked in pending flags and replayed
 * by onMapReady or onNewLocation, mostly while holding the static LOCK.
 */
package co.galtalin.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import api.client.http.places.service.PlacesService;
import co.galtalin.android.R;
import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.activity.OnboardingActivity;
import co.galtalin.android.adapter.ProviderAdapter;
import co.galtalin.android.search.SearchSuggestion;
import co.galtalin.android.search.SuggestionsClient;
import co.galtalin.android.service.BackgroundEvaluationService;
import co.galtalin.android.util.MapUtils;
import co.galtalin.android.util.OnboardingUtils;
import co.galtalin.android.widget.mapicon.MarkerIconFactory;
import co.galtalin.api.client.model.place.WifiProvider;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Home screen: searches wifi providers around the user or the map area and shows them on a map or in a list.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, EvaluationMarker {
    static final Logger LOG = LoggerFactory.getLogger(HomeFragment.class);
    /**
     * Request codes tell results apart: 1 arrives in onRequestPermissionsResult, while
     * onActivityResult handles 2 for the location-settings prompt, 3 for speech input and 4 for
     * the manual evaluation dialog.
     */
    static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    static final int REQUEST_CODE_LOCATION_SETTING = 2;
    static final int REQUEST_CODE_SPEECH_INPUT = 3;
    private static final int REQUEST_CODE_MANUAL_EVAL = 4;

    /**
     * Static monitor, so it is shared by every instance of the fragment. It is held around changes
     * to the location and search flags, currentLocation, and activeRequest. Because the monitor is
     * reentrant, onNewLocation can call runSearch while it already holds the lock.
     */
    static final Object LOCK = new LocationLock();

    FirebaseAnalytics analytics;
    /**
     * Holds screen=HomeFragment and goes with the permission events; the search events build their
     * own bundles with the category and search term.
     */
    Bundle analyticsParams;

    /**
     * Checked before evaluationService is used and before unbinding in onDestroy.
     */
    boolean serviceBound;
    /**
     * Reset to false in onActivityCreated; onStart sets it before the near-me search, so that
     * search runs only once per creation.
     */
    private boolean initialSearchDone;
    /**
     * Seeded from OnboardingUtils in onActivityCreated. When it is false, onStart opens
     * OnboardingActivity and sets it, so the next onStart goes on to the initial search.
     */
    private boolean onboardingShown;
    /**
     * Remembers that the details panel was open when the list view was chosen, so switching back
     * to the map slides it in again; runSearch clears it.
     */
    private boolean slideAnimationPending;

    /**
     * Pixel padding kept around the marker bounds when the camera is fitted to the results.
     */
    private int markerZoomPadding;
    /**
     * Top padding in pixels, applied to the map in onMapReady.
     */
    private int mapPaddingTop;

    // Location tracking fields
    boolean listViewShown;
    /**
     * Stops startLocationTracking from starting twice; stopLocationTracking clears it, and so do
     * the failure paths.
     */
    boolean trackingLocation;
    /**
     * Set when a non-user search needs currentLocation but it is still null. While it is set,
     * onNewLocation reruns the stored query; runSearch clears it before deciding again.
     */
    boolean waitingForLocation;
    /**
     * Set when a search needs the map before onMapReady has run; onMapReady then reruns the stored
     * query.
     */
    private boolean pendingMapSearch;
    /**
     * Means the camera should move to currentLocation once both the map and a location exist.
     * onStart, onMapReady or onNewLocation carries out the move and clears it.
     */
    private boolean pendingCameraMove;
    /**
     * Results that arrived before the map, kept until onMapReady draws them.
     */
    private List<WifiProvider> pendingMarkers;
    /**
     * Starts true in onCreate(). Only the first search that lacks a location asks for permission; later
     * ones post the no-location timeout instead.
     */
    boolean shouldRequestPermission;
    boolean permissionDialogShowing;

    /**
     * Only selects the analytics event name in searchNearby: search_nearby_auto when true,
     * search_nearby_user when false.
     */
    boolean autoSearch;
    /**
     * True when the last search was based on the visible map area. showProviderMarkers then leaves
     * the camera where it is instead of fitting it to the markers.
     */
    boolean userSearch;

    /**
     * Place type sent with every request. It starts as "cafe", and selectCategory sets it to cafe,
     * restaurant, lodging or establishment.
     */
    String category;
    /**
     * Best location seen so far. onNewLocation replaces it only when forced or when the new fix is
     * more accurate.
     */
    Location currentLocation;

    FusedLocationProviderClient fusedLocationClient;
    LocationCallback locationCallback;
    /**
     * Both callbacks are removed together in stopLocationTracking, which needs the location
     * permission to do so.
     */
    LocationCallback slowLocationCallback;

    /**
     * The fast request is also the one submitted by checkLocationSettings.
     */
    LocationRequest locationRequest;
    LocationRequest slowLocationRequest;

    MarkerIconFactory markerIconFactory;
    Handler handler;
    Runnable ongoingLocationTimeoutRunnable;
    /**
     * Posted 10 s after a search that is waiting for a location once permission has already been
     * requested. It is removed when a location lets the search run or when tracking stops.
     */
    private Runnable locationTimeoutRunnable;
    /**
     * These six animations stay null until initAnimations has run after layout.
     */
    private Animation providerSlideUp, providerSlideDown;
    private Animation mapShrink, mapExpand;
    private Animation fabSlideUp, fabSlideDown;

    // Map and search
    private MapView mapView;

    /**
     * Null until onMapReady; methods that use it check for null or park their work in a pending
     * field.
     */
    GoogleMap map;

    FloatingSearchView searchView;
    /**
     * Its body text doubles as the query meaning "search around me", and runSearch compares
     * queries with it.
     */
    SearchSuggestion nearMeSuggestion;
    private SuggestionsClient suggestionsClient;
    List<SearchSuggestion> suggestions;
    /**
     * Last query passed to runSearch, reused by category changes, the search-area button, retries,
     * map readiness and location arrival.
     */
    String query;

    // Search requests
    private Call<List<WifiProvider>> activeRequest;
    /**
     * Starts as false in onCreate.
     */
    AtomicBoolean searchInFlight;
    BackgroundEvaluationService evaluationService;

    View poweredByGoogle;
    View mapviewWrapper;
    RecyclerView resultsRecyclerView;
    View loadingSpinner;
    private View listviewWrapper;
    View resultsEmpty;
    View providerDetailsWrapper;
    private View providerDetailsMoreInfo;
    View noLocationErrorText;
    View searchErrorWrapper;
    View manualTestFab;

    Button searchAreaButton;
    private Button cafesButton;
    private Button restaurantsButton;
    private Button lodgingButton;
    private Button anywhereButton;
    private Button directionsButton;

    private Toolbar toolbar;
    private MenuItem switchViewMenuItem;
    private Drawable mapIcon;
    private Drawable listIcon;
    private Drawable selectedBackground;
    private Drawable defaultBackground;
    private Drawable restaurantBackground;
    private Drawable lodgingBackground;
    private Drawable establishmentBackground;
    private AtomicBoolean detailsPanelShown;
    private int selectedTextColor;
    private int defaultTextColor;

    Drawable myLocationIcon;
    int nearMeTextColor;

    Drawable historyIcon;
    int historyTextColor;
    int defaultSuggestionTextColor;

    /**
     * May still be null; onNewLocation checks it before passing on the location.
     */
    ProviderAdapter providerAdapter;
    private ProviderAdapter.ProviderViewHolder detailsHolder;

    /**
     * Cleared whenever the markers are redrawn, because map.clear() removes them all.
     */
    Marker selectedMarker;

    /**
     * Receives the results of every call enqueued by searchNearby and searchByTerm.
     */
    Callback<List<WifiProvider>> providersCallback = new SearchResultsCallback(this);
    /**
     * The same instance is used to bind in onActivityCreated and to unbind in onDestroy.
     */
    private ServiceConnection serviceConnection =  new LocationServiceConnection(this);

    View.OnClickListener retryClickListener = new RetryClickListener(this);

    /**
     * 检查用户的位置权限
     */
    private void checkLocationPermission() {
        LOG.debug("checkUserLocationPermission");
        FragmentActivity activity = getActivity();
        //如果有权限
        if (hasLocationPermission(activity)) {
            LOG.debug("We do have the proper location permission, make sure user has location enabled in settings");
            //检查用户的位置设置
            checkLocationSettings();
        } else {
            //没权限
            LOG.debug("We don't have proper location permissions, request now");
            // permissionDialogShowing is set here for both the explanation dialog and the direct
            // request. It is cleared by the permission and location-settings results and by
            // onCreate, so repeated calls produce at most one prompt.
            synchronized (HomeFragment.LOCK) {
                //权限 Dialog 没显示
                if (!permissionDialogShowing) {
                    // Logged once per prompt, because the flag check above filters out repeated
                    // calls.
                    analytics.logEvent("permission_location_request", analyticsParams);
                    LOG.debug("We're not already displaying permission dialog, display now");
                    // When this check is true, an explanation dialog comes first and its buttons
                    // decide what happens next. Otherwise the permission is requested directly,
                    // and the result arrives in onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        //给用户解释一下为什么要定位功能
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.GaltaLin_Theme_AlertDialog);
                        builder.setTitle(R.string.home_request_location_permission_title);
                        builder.setMessage(R.string.home_request_location_permission_message);
                        builder.setPositiveButton(android.R.string.yes, new LocationPermissionClickListener(this, activity));
                        builder.setNegativeButton(android.R.string.no, new FinishActivityOnClickListener(this, activity));
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    } else {
                        //获取Location权限
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
                    }
                    permissionDialogShowing = true;
                } else {
                    LOG.debug("We're already displaying permission dialog, ignore");
                }
            }
        }
    }

    /**
     * 检查Location 设置
     */
    private void checkLocationSettings() {
        // Asks Play services whether the device settings satisfy locationRequest, and passes the
        // answer to LocationSettingsListener.
        LOG.debug("checkUserLocationSettings");
        FragmentActivity activity = getActivity();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // onActivityResult handles REQUEST_CODE_LOCATION_SETTING by finishing the activity on a
        // non-OK result, or otherwise by starting location tracking.
        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnCompleteListener(new LocationSettingsListener(this, activity));
    }

    /**
     * Builds all six animations only once; the null check on providerSlideUp turns later calls
     * into no-ops. It reads the panel's measured height, so it must run after layout, because
     * before layout getHeight() returns 0. The map and FAB animations get that height, and the FAB
     * ones also get the FAB's bottom margin.
     */
    final void initAnimations() {
        if (providerSlideUp == null) {
            int height = providerDetailsWrapper.getHeight();
            int margin = ((RelativeLayout.LayoutParams)manualTestFab.getLayoutParams()).bottomMargin;

            DecelerateInterpolator interpolator = new DecelerateInterpolator();

            // Relative to self, the panel slides from one full own height below its resting place
            // up to it, and slideDown reverses that.
            providerSlideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            // All six animations last 200 ms and share one DecelerateInterpolator.
            providerSlideUp.setDuration(200);
            providerSlideUp.setInterpolator(interpolator);
            providerSlideUp.setAnimationListener(new ShowOnAnimationEndListener(this));

            providerSlideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            providerSlideDown.setDuration(200);
            providerSlideDown.setInterpolator(interpolator);
            providerSlideDown.setAnimationListener(new HideOnAnimationEndListener(this));

            mapShrink = new DialogSlideInAnimation(this, height);
            mapShrink.setDuration(200);
            mapShrink.setInterpolator(interpolator);

            mapExpand = new DialogSlideOutAnimation(this, height);
            mapExpand.setDuration(200);
            mapExpand.setInterpolator(interpolator);

            fabSlideUp = new SlideInOffsetAnimation(this, height, margin);
            fabSlideUp.setDuration(200);
            fabSlideUp.setInterpolator(interpolator);

            fabSlideDown = new SlideOutOffsetAnimation(this, height, margin);
            fabSlideDown.setDuration(200);
            fabSlideDown.setInterpolator(interpolator);
        }
    }

    final void showManualEvalDialog() {
        // Any earlier dialog under the tag manualEvalDialog is removed in the same transaction, so
        // only one stays attached. addToBackStack lets Back undo the transaction, and
        // commitAllowingStateLoss avoids the exception thrown when committing after the state has
        // been saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("manualEvalDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Fragment dialog = ManualEvalDialogFragment.newInstance();
        // The result returns through onActivityResult; a resultCode of 1 reruns the last
        // search.
        dialog.setTargetFragment(this, REQUEST_CODE_MANUAL_EVAL);
        ft.add(dialog, "manualEvalDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Needs a non-null currentLocation, which runSearch checks before calling. It uses the same
     * bounds as the map-centre fallback in runSearch: min 1000, max 5000, at most 1 result.
     */
    private void searchNearMe() {
        searchNearby(currentLocation.getLatitude(), currentLocation.getLongitude(), 1000L, 5000L, 1);
    }

    private void showDetailsPanel() {
        // detailsPanelShown is set while the details panel is shown. compareAndSet makes repeated
        // shows, and likewise repeated hides, do nothing.
        if (detailsPanelShown.compareAndSet(false, true)) {
            // providerSlideUp is null until initAnimations has run.
            providerDetailsWrapper.startAnimation(providerSlideUp);
            mapviewWrapper.startAnimation(mapShrink);
            manualTestFab.startAnimation(fabSlideUp);
        }
    }

    final void startLocationTracking() {
        LOG.debug("startLocationTracking()");
        synchronized (HomeFragment.LOCK) {
            Context context = getContext();
            //判断是否有位置权限
            if (!trackingLocation && hasLocationPermission(context)) {
                try {
                    trackingLocation = true;
                    //获取最近一次已知位置
                    fusedLocationClient.getLastLocation().addOnCompleteListener(new LastLocationListener(this, context));
                } catch (SecurityException e) {
                    LOG.debug("Don't have the proper location permissions granted to request immediate location updates");
                    shouldRequestPermission = true;
                    trackingLocation = false;
                }
            } else {
                LOG.debug("Don't have the proper location permissions granted to request last known location");
                shouldRequestPermission = true;
                trackingLocation = false;
            }
        }
    }

    private void stopLocationTracking() {
        synchronized (HomeFragment.LOCK) {
            Context context = getContext();
            // Removing updates needs a context and the permission, so that step is skipped after
            // detach or after the permission is revoked. The timeouts below are cancelled in every
            // case, so none fires after onStop.
            if (context != null && hasLocationPermission(context)) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
                fusedLocationClient.removeLocationUpdates(slowLocationCallback);
            }
            handler.removeCallbacks(ongoingLocationTimeoutRunnable);
            handler.removeCallbacks(locationTimeoutRunnable);
            trackingLocation = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs each lifecycle call forwarded by hand, here and in onPause, onResume,
        // onStart, onStop and onLowMemory.
        mapView.onDestroy();
        suggestionsClient.release();
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // serviceBound is checked first.
        if (serviceBound && getContext() != null) {
            getContext().unbindService(serviceConnection);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // There are three cases. A user without onboarding gets OnboardingActivity. The next start
        // runs the near-me search once. Every later start only rechecks permission and settings,
        // because onStop stopped tracking.
        if (!onboardingShown) {
            //显示引导页
            android.app.Activity activity = getActivity();
            onboardingShown = true;
            activity.startActivity(new Intent(activity, OnboardingActivity.class));
        } else if (!initialSearchDone) {
            //搜索附近
            initialSearchDone = true;
            // Puts the near-me text in the search box so that it matches the query about to run.
            searchView.setSearchText(nearMeSuggestion.getBody());

            synchronized (LOCK) {
                // Makes searchNearby log this search as search_nearby_auto.
                autoSearch = true;
            }

            GoogleMap map = this.map;
            //把地图移到当前位置，否则等定位后再移
            if (map != null && currentLocation != null) {
                MapUtils.moveCamera(map, currentLocation, 1000L, false);
                synchronized (LOCK) {
                    pendingCameraMove = false;
                }
            } else {
                synchronized (LOCK) {
                    pendingCameraMove = true;
                }
            }

            // Runs with fromUser false and the near-me query, so runSearch takes the location
            // branch. With no location yet, it asks for permission the first time and otherwise
            // waits.
            runSearch(nearMeSuggestion.getBody(), false);
        } else {
            checkLocationPermission();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        // Stops location updates and timeouts while the screen is not visible.
        stopLocationTracking();
    }

    public boolean handleBackPressed() {
        // Returns what setSearchFocused(false) reports, and the caller uses that to decide whether
        // Back was consumed.
        return searchView.setSearchFocused(false);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.search_area_button:
                // Reruns the stored query as a user search, which uses the camera target and the
                // visible radius of the map.
                runSearch(query, true);
                break;
            case R.id.anywhere_button:
            case R.id.restaurants_button:
            case R.id.cafes_button:
            case R.id.lodging_button:
                selectCategory((Button) view);
                break;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void hideDetailsPanel(boolean animated) {
        if (detailsPanelShown.compareAndSet(true, false)) {
            // Without animation the views are hidden at once; the FAB slides down in both cases.
            if (animated) {
                providerDetailsWrapper.startAnimation(providerSlideDown);
                mapviewWrapper.startAnimation(mapExpand);
            } else {
                providerDetailsWrapper.setVisibility(View.GONE);
                mapviewWrapper.setVisibility(View.GONE);
            }
            manualTestFab.startAnimation(fabSlideDown);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        listViewShown = false;
        handler = new Handler(Looper.getMainLooper());

        // Every flag starts cleared except shouldRequestPermission, so the first search that lacks
        // a location triggers the permission check.
        synchronized (LOCK) {
            trackingLocation = false;
            waitingForLocation = false;
            pendingMapSearch = false;
            shouldRequestPermission = true;
            permissionDialogShowing = false;
            autoSearch = false;
            userSearch = false;
            pendingCameraMove = false;
        }

        category = "cafe";
        searchInFlight = new AtomicBoolean(false); //标记查找是否继续
        detailsPanelShown = new AtomicBoolean(false); //详情面板是否显示
        slideAnimationPending = false;
        //1.初始化 LocationProviderClient 对象
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        //2.创建一个基础 LocationRequest 对象, 优先级 102 (平衡耗电与精度)
        locationRequest = new LocationRequest();
        locationRequest.setPriority(102);
        // Fast request: at most one fix every 1000 ms, and the 5 m displacement filter drops
        // smaller moves.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        //最小位移 5 米
        locationRequest.setSmallestDisplacement(5.0f);
        slowLocationRequest = new LocationRequest();
        slowLocationRequest.setPriority(102);
        slowLocationRequest.setInterval(5000L);// 5s
        slowLocationRequest.setFastestInterval(5000L);// 5s
        // The max wait lets the provider batch slow updates and deliver them up to 10000 ms late.
        slowLocationRequest.setMaxWaitTime(10000L);// 10s
        slowLocationRequest.setSmallestDisplacement(1.0f);

        locationCallback = new ImmediateLocationCallback(this);
        slowLocationCallback = new OngoingLocationCallback(this);

        handler = new Handler();
        // The runnables keep a reference to this fragment, and handler posts and cancels them.
        ongoingLocationTimeoutRunnable = new LocationTimeoutTask(this);
        locationTimeoutRunnable = new NoLocationSnackbarTask(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar field was filled by onCreateView, which runs before onActivityCreated.
        activity.setSupportActionBar(toolbar);

        Resources res = getResources();
        mapIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_map_white_24dp, null);
        listIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_view_stream_white_24dp, null);
        selectedBackground = ResourcesCompat.getDrawable(res, R.drawable.button_small_selected, null);
        defaultBackground = ResourcesCompat.getDrawable(res, R.drawable.button_small_default, null);
        // Each category button gets its own Drawable built from the shared constant state, so the
        // same Drawable object is never attached to several buttons. The cafes button uses
        // defaultBackground itself.
        Drawable.ConstantState defaultState = defaultBackground.getConstantState();
        restaurantBackground = defaultState.newDrawable();
        lodgingBackground = defaultState.newDrawable();
        establishmentBackground = defaultState.newDrawable();

        selectedTextColor = ContextCompat.getColor(activity, R.color.textColorButtonSmallSelected);
        defaultTextColor = ContextCompat.getColor(activity, R.color.textColorButtonSmallDefault);
        mapPaddingTop = res.getDimensionPixelSize(R.dimen.home_map_padding_top);
        markerZoomPadding = res.getDimensionPixelSize(R.dimen.home_map_markers_zoom_padding);

        // Needs searchView, which onCreateView has already found.
        this.setupSearch(res);

        analytics = FirebaseAnalytics.getInstance(getContext());
        analyticsParams = new Bundle();
        analyticsParams.putString("screen", "HomeFragment");

        Intent serviceIntent = new Intent(activity, BackgroundEvaluationService.class);
        // The service is bound and also started, so it keeps running after this fragment unbinds
        // in onDestroy().
        activity.bindService(serviceIntent, serviceConnection, android.content.Context.BIND_AUTO_CREATE);
        activity.startService(new Intent(activity, BackgroundEvaluationService.class));

        // Users who have completed onboarding skip it in onStart() and go straight to the initial
        // search.
        onboardingShown = OnboardingUtils.hasCompletedOnboarding(activity);
        initialSearchDone = false;
        // Builds the per-provider marker bitmaps used in showProviderMarkers.
        markerIconFactory = new MarkerIconFactory(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        searchView = (FloatingSearchView) view.findViewById(R.id.floating_search_view);
        resultsRecyclerView = (RecyclerView) view.findViewById(R.id.results_recyclerview);
        listviewWrapper = view.findViewById(R.id.listview_wrapper);
        mapviewWrapper = view.findViewById(R.id.mapview_wrapper);
        mapView = (MapView) view.findViewById(R.id.map);
        loadingSpinner = view.findViewById(R.id.loading_spinner);
        resultsEmpty = view.findViewById(R.id.results_empty);
        searchErrorWrapper = view.findViewById(R.id.search_error_wrapper);
        noLocationErrorText = view.findViewById(R.id.no_location_error_text);
        poweredByGoogle = view.findViewById(R.id.powered_by_google);

        cafesButton = (Button) view.findViewById(R.id.cafes_button);
        restaurantsButton = (Button) view.findViewById(R.id.restaurants_button);
        lodgingButton = (Button) view.findViewById(R.id.lodging_button);
        anywhereButton = (Button) view.findViewById(R.id.anywhere_button);
        searchAreaButton = (Button) view.findViewById(R.id.search_area_button);

        providerDetailsWrapper = view.findViewById(R.id.provider_details_wrapper);
        providerDetailsMoreInfo = view.findViewById(R.id.provider_details_more_info);
        directionsButton = (Button) view.findViewById(R.id.directions_button);
        //布局完成后才知道详情面板的高度
        providerDetailsWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        // Reuses the adapter's row view holder, so the details panel is bound the same way as a
        // list row.
        detailsHolder = new ProviderAdapter.ProviderViewHolder(providerDetailsWrapper);

        view.findViewById(R.id.search_error_retry_button).setOnClickListener(retryClickListener);
        cafesButton.setOnClickListener(this);
        restaurantsButton.setOnClickListener(this);
        lodgingButton.setOnClickListener(this);
        anywhereButton.setOnClickListener(this);
        searchAreaButton.setOnClickListener(this);

        resultsRecyclerView.setHasFixedSize(true);
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // MapView must receive onCreate before getMapAsync; onMapReady is called once the map is
        // ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        manualTestFab = view.findViewById(R.id.manual_test_fab);
        // The FAB click is handled by ViewClickListener, which gets this fragment.
        view.findViewById(R.id.manual_test_fab).setOnClickListener(new ViewClickListener(this));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_switch_view) {

            // Going back to the map view: the details panel slides in again if it was open when
            // the list view was chosen.
            if (listViewShown) {
                switchViewMenuItem.setIcon(listIcon);
                switchViewMenuItem.setTitle(R.string.home_menu_list_view);
                listviewWrapper.setVisibility(View.GONE);
                mapviewWrapper.setVisibility(View.VISIBLE);
                if (slideAnimationPending) {
                    showDetailsPanel();
                }
            } else {
                switchViewMenuItem.setIcon(mapIcon);
                switchViewMenuItem.setTitle(R.string.home_menu_map_view);
                mapviewWrapper.setVisibility(View.GONE);
                // The search-area button acts on the visible map area, so it is hidden while the
                // list is shown.
                searchAreaButton.setVisibility(View.GONE);
                listviewWrapper.setVisibility(View.VISIBLE);

                // The panel is hidden without animation because the map is no longer visible, and
                // slideAnimationPending records that it should come back.
                if (detailsPanelShown.get()) {
                    hideDetailsPanel(false);
                    slideAnimationPending = true;
                } else {
                    slideAnimationPending = false;
                }
            }

            // The flag is flipped only after both branches have used its old value.
            listViewShown = !listViewShown;
            return true;
        } else {
            return false;
        }
    }

    void fetchSuggestions(String searchText) {

        searchView.showProgress();

        // Asks for up to 4 suggestions and passes 250 ms to the client. The progress indicator
        // stays on until SuggestionsListener handles the answer.
        suggestionsClient.findSuggestions(searchText, 4, 250L, new SuggestionsListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            synchronized (LOCK) {
                // Cleared first, so a later prompt is possible whatever the outcome.
                permissionDialogShowing = false;
            }
            // grantResults is empty when the request was interrupted, so that case counts as a
            // denial and finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                analytics.logEvent("permission_location_allow", analyticsParams);
                // A map that became ready before the grant shows the device's location now.
                if (map != null) {
                    // onMapReady may have skipped this step with a SecurityException before the
                    // grant.
                    map.setMyLocationEnabled(true);
                }
                //检查位置设置
                checkLocationSettings();
            } else {
                analytics.logEvent("permission_location_deny", analyticsParams);
                LOG.debug("User denied location permission, quit activity");
                getActivity().finish();
            }
        }
    }

    boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void searchInCurrentArea(String query) {
        // Needs a non-null currentLocation; no radius is passed, unlike the user branch of
        // runSearch.
        searchByTerm(query, currentLocation.getLatitude(), currentLocation.getLongitude(), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
        // Keeps the first item of R.menu.home, whose icon and title onOptionsItemSelected changes.
        switchViewMenuItem = menu.getItem(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SPEECH_INPUT) {

            // data is null when recognition gives no result, so it is checked before the results
            // are read.
            ArrayList<String> result = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (resultCode == Activity.RESULT_OK && result != null && !result.isEmpty()) {
                String query = "" + result.get(0);

                searchView.setSearchText(query);

                synchronized (LOCK) {
                    // Both flags are cleared, so the spoken query runs as a non-user search. It
                    // uses the device location in list view or for the near-me text, and the map
                    // centre otherwise.
                    autoSearch = false;
                    userSearch = false;
                }

                runSearch(query, userSearch);
                searchView.clearSearchFocus();
            }
        } else if (requestCode == REQUEST_CODE_LOCATION_SETTING) {
            synchronized (LOCK) {
                permissionDialogShowing = false;
            }

            if (resultCode != Activity.RESULT_OK) {
                analytics.logEvent("permission_location_deny", analyticsParams);
                LOG.debug("onActivityResult for request location setting, resultCode not ok, quit activity");
                getActivity().finish();
            } else {
                // The service is told about the grant only while it is bound.
                if (serviceBound) {
                    evaluationService.setLocationPermissionGranted();
                }
                LOG.debug("User enabled location settings, start location tracking now");
                analytics.logEvent("permission_location_allow", analyticsParams);
                startLocationTracking();
            }
        } else if (requestCode == REQUEST_CODE_MANUAL_EVAL && resultCode == 1) {
            // The manual evaluation dialog returns 1 to rerun the stored query, using the same
            // userSearch flag as before.
            runSearch(query, userSearch);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        map.setMapType(1); //普通地图类型
        try { //显示"我的位置"图层
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // swallow. we already catch missing permissions elsewhere
        }
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);

        map.getUiSettings().setMapToolbarEnabled(false);
        // Padding moves the map's controls and its camera centre down by mapPaddingTop pixels.
        map.setPadding(0, mapPaddingTop, 0, 0);

        map.setOnCameraMoveStartedListener(new CameraMoveStateListener(this));
        map.setOnCameraIdleListener(new CameraIdleListener(this));
        map.setOnMarkerClickListener(new MarkerClickListener(this, map));

        // Replays, in this order, the work that was waiting for the map: the camera move, markers
        // that came early, and a parked search.
        synchronized (LOCK) {
            if (pendingCameraMove && currentLocation != null) {
                MapUtils.moveCamera(map, currentLocation, 1000L, false);
                pendingCameraMove = false;
            }

            if (pendingMarkers != null) {
                showProviderMarkers(pendingMarkers);
                pendingMarkers = null;
            }

            if (pendingMapSearch) {
                runSearch(query, userSearch);
            }
        }
    }

    private void selectCategory(Button view) {
        // A tap on the button already tagged "selected" does nothing.
        if (view.getTag() == null || !view.getTag().equals("selected")) {
            synchronized (LOCK) {

                // Resets the button of the old category, each with its own background instance.
                switch(category) {
                    case "cafe":
                        cafesButton.setBackground(defaultBackground);
                        cafesButton.setTextColor(defaultTextColor);
                        cafesButton.setTag(null);
                        break;
                    case "restaurant":
                        restaurantsButton.setBackground(restaurantBackground);
                        restaurantsButton.setTextColor(defaultTextColor);
                        restaurantsButton.setTag(null);
                        break;
                    case "lodging":
                        lodgingButton.setBackground(lodgingBackground);
                        lodgingButton.setTextColor(defaultTextColor);
                        lodgingButton.setTag(null);
                        break;
                    case "establishment":
                        anywhereButton.setBackground(establishmentBackground);
                        anywhereButton.setTextColor(defaultTextColor);
                        anywhereButton.setTag(null);
                        break;
                }

                view.setBackground(selectedBackground);
                view.setTextColor(selectedTextColor);
                view.setTag("selected");

                // For example, tapping Lodging while category is cafe resets the cafes button,
                // marks lodging as selected, sets category to lodging and reruns the stored query.
                // If no search has run yet, query is null and runSearch returns without searching.
                switch(view.getId()) {
                    case R.id.cafes_button:
                        category = "cafe";
                        break;
                    case R.id.restaurants_button:
                        category = "restaurant";
                        break;
                    case R.id.lodging_button:
                        category = "lodging";
                        break;
                    case R.id.anywhere_button:
                        category = "establishment";
                        break;
                }

                runSearch(query, userSearch);
            }
        }
    }

    private void setupSearch(Resources res) {
        String nearMeValue = getString(R.string.search_suggestion_near_me);
        // The near-me entry is the only starting suggestion; query stays null until the first
        // runSearch.
        nearMeSuggestion = new SearchSuggestion(nearMeValue, false, true);
        List<SearchSuggestion> initialSuggestions = new ArrayList<>();
        initialSuggestions.add(nearMeSuggestion);

        suggestionsClient = new SuggestionsClient(getContext(), initialSuggestions);
        query = null;

        myLocationIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_my_location_black_24dp, null);
        nearMeTextColor = ResourcesCompat.getColor(res, R.color.search_suggestion_text_color_near_me, null);

        historyIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_history_black_24dp, null);
        historyTextColor = ResourcesCompat.getColor(res, R.color.search_suggestion_text_color_history, null);

        defaultSuggestionTextColor = ResourcesCompat.getColor(res, R.color.search_suggestion_text_color_default, null);

        // Text changes, submitted searches, focus changes, suggestion binding and the voice menu
        // item are each handled by a separate listener that gets this fragment.
        searchView.setOnQueryChangeListener(new SearchTextListener(this));
        searchView.setOnSearchListener(new SearchActionListener(this));
        searchView.setOnFocusChangeListener(new SearchFocusListener(this));
        searchView.setOnBindSuggestionCallback(new SuggestionViewBinder(this));
        searchView.setOnMenuItemClickListener(new VoiceSearchMenuListener(this));
    }

    void runSearch(String query, boolean fromUser) {

        // A null query never searches. An empty query passes only while the map is shown: ""
        // searches the map area, but in list view it is dropped here.
        if (query != null && (!query.isEmpty() || !listViewShown)) {
            GoogleMap map = this.map;

            if (map != null) {
                map.clear();
            }

            // The panel, error views and search-area button are reset and the spinner is shown
            // before the route is chosen, whichever route is taken.
            hideDetailsPanel(true);
            slideAnimationPending = false;
            resultsEmpty.setVisibility(View.GONE);
            searchErrorWrapper.setVisibility(View.GONE);
            noLocationErrorText.setVisibility(View.GONE);
            searchAreaButton.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);

            synchronized (LOCK) {
                // Cancels the earlier call, so only the newest request is kept in activeRequest.
                if (activeRequest != null) {
                    activeRequest.cancel();
                }

                this.query = query;
                this.userSearch = fromUser;
                pendingMapSearch = false;
                waitingForLocation = false;

                // User searches use the camera target and the visible radius. The near-me text and
                // an empty query search nearby, and any other text is a term search. Map gestures
                // are turned off while the search starts.
                if (fromUser) {
                    if (this.map != null) {
                        this.map.getUiSettings().setAllGesturesEnabled(false);

                        LatLng target = this.map.getCameraPosition().target;
                        // The visible radius is cast to long, so any fraction is dropped.
                        long radius = (long) MapUtils.visibleRadius(this.map);

                        if (query.equals(nearMeSuggestion.getBody())) {
                            searchNearby(target.latitude, target.longitude, radius, null, null);
                        } else {
                            query.equals("All");
                            if (!query.isEmpty()) {
                                searchByTerm(query, target.latitude, target.longitude, radius);
                            } else {
                                searchNearby(target.latitude, target.longitude, radius, null, null);
                            }
                        }
                    } else {
                        pendingMapSearch = true;
                    }
                } else if (listViewShown || query.equals(nearMeSuggestion.getBody())) {
                    if (currentLocation != null) {
                        if (this.map != null) {
                            this.map.getUiSettings().setAllGesturesEnabled(false);
                        }
                        // A location is present, so the pending no-location timeout is no longer
                        // needed.
                        handler.removeCallbacks(locationTimeoutRunnable);
                        if (query.equals(nearMeSuggestion.getBody())) {
                            searchNearMe();
                        } else {
                            query.equals("All");
                            if (!query.isEmpty()) {
                                searchInCurrentArea(query);
                            }
                        }

                    } else {
                        // onNewLocation reruns the search while this flag is set. The first time,
                        // the permission check runs instead of the 10000 ms timeout, because
                        // shouldRequestPermission starts true.
                        waitingForLocation = true;

                        if (shouldRequestPermission) {
                            shouldRequestPermission = false;
                            checkLocationPermission();
                        } else {
                            handler.postDelayed(locationTimeoutRunnable, 10000L);
                        }
                    }

                } else if (this.map != null) {
                    this.map.getUiSettings().setAllGesturesEnabled(false);
                    LatLng target = this.map.getCameraPosition().target;
                    if (!query.isEmpty()) {
                        searchByTerm(query, target.latitude, target.longitude, null);
                    } else {
                        searchNearby(target.latitude, target.longitude, 1000L, 5000L, 1);
                    }

                } else {
                    // No map yet, so onMapReady reruns the stored query.
                    pendingMapSearch = true;
                }
            }
        }
    }

    private void searchNearby(double searchLat, double searchLng, Long minRadius, Long maxRadius, Integer maxResults) {
        Bundle searchParams = new Bundle();
        searchParams.putString("category", category);

        synchronized (LOCK) {
            // Read under LOCK because onStart and onActivityResult set it there.
            if (autoSearch) {
                analytics.logEvent("search_nearby_auto", searchParams);
            } else {
                analytics.logEvent("search_nearby_user", searchParams);
            }
        }
        // Needs an attached activity, because the API client is reached through the application.
        GaltaLinApplication application = (GaltaLinApplication)getActivity().getApplication();
        PlacesService client = application.getApiClient().create(PlacesService.class);

        // activeRequest is stored under LOCK, so the next runSearch cancels the newest call.
        synchronized (LOCK) {
            activeRequest = client.nearbySearch(searchLat, searchLng, minRadius, maxRadius, maxResults, category, 1);
            activeRequest.enqueue(providersCallback);
        }
    }

    private void searchByTerm(String searchTerm, double searchLat, double searchLng, Long searchRadius) {
        // History records this.query, which runSearch sets to the same string before any call
        // reaches this method.
        suggestionsClient.addToHistory(query);

        Bundle searchParams = new Bundle();
        searchParams.putString("search_term", searchTerm);
        searchParams.putString("category", category);
        analytics.logEvent("search", searchParams);

        GaltaLinApplication application = (GaltaLinApplication)getActivity().getApplication();
        PlacesService client = application.getApiClient().create(PlacesService.class);

        synchronized (LOCK) {
            activeRequest = client.textSearch(searchTerm, searchLat, searchLng, searchRadius, category, 1);
            activeRequest.enqueue(providersCallback);
        }
    }

    void onNewLocation(Location newLocation, boolean force) {
        synchronized (LOCK) {
            LOG.debug("onNewLocation, location = " + (newLocation != null ? newLocation.getLatitude() + ", " + newLocation.getLongitude() + " accuracy = " + newLocation.getAccuracy() : "null"));

            // A fix counts as better when there is no current fix, when the current fix has no
            // accuracy, or when both have accuracy and the new one is smaller. For example, 10 m
            // replaces 20 m, while 30 m replaces 20 m only if force is true. A new fix without
            // accuracy never replaces one that has it.
            boolean newAndImproved = newLocation != null &&
                    (currentLocation == null || currentLocation.hasAccuracy() && newLocation.hasAccuracy() && newLocation.getAccuracy() < currentLocation.getAccuracy()
                    || !currentLocation.hasAccuracy());
            //有最新的位置
            if (newLocation != null && (force || newAndImproved)) {
                if (force) {
                    LOG.debug("Force update new location, regardless of whether more accurate than bestCurrentLocation");
                } else {
                    LOG.debug("New location is better than bestCurrentLocation, update now");
                }

                currentLocation = newLocation;

                if (providerAdapter != null) {
                    providerAdapter.setLocation(currentLocation);
                }
            }
            //地图还没移到当前位置
            if (pendingCameraMove && map != null && currentLocation != null) {
                MapUtils.moveCamera(map, currentLocation, 1000L, false);
                pendingCameraMove = false;
            }

            // Reruns the search that was waiting. runSearch clears the flag and sets it again only
            // if currentLocation is still null.
            if (waitingForLocation) {
                runSearch(query, userSearch);
            }

        }
    }

    void showProviderMarkers(List<WifiProvider> providerList) {
        // Results that arrive before the map are shown when onMapReady replays them.
        if (map == null) {
            pendingMarkers = providerList;
            return;
        }
        // map.clear() below removes every marker, so the old selection is dropped first.
        selectedMarker = null;
        map.clear();
        searchAreaButton.setVisibility(View.GONE);
        if (providerList != null && !providerList.isEmpty()) {
            FragmentActivity activity = this.getActivity();

            if (activity != null) {
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // Unrated markers get descending z values starting at the list size. For example,
                // three unrated providers get 3, 2 and 1, so earlier results are drawn on top. A
                // rated provider with rating 4.5 gets 504.5.
                float markerLayer = providerList.size();

                for (WifiProvider provider : providerList) {
                    co.galtalin.api.client.model.place.Location location = provider.getDisplayLocation();
                    // Providers without a display location get no marker and do not affect the
                    // bounds.
                    if (location != null) {
                        LatLng markerPos = new LatLng(location.getLatitude(), location.getLongitude());
                        boundsBuilder.include(markerPos);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(markerPos);
                        markerOptions.title(provider.getDisplayName());
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIconFactory.createMarkerIcon(activity, provider)));

                        boolean hasScore = provider.getEvaluationSummary() != null && provider.getEvaluationSummary().getCumulativeRating() != null;

                        // rated providers are drawn above unrated ones
                        if (hasScore) {
                            markerOptions.zIndex((float) (provider.getEvaluationSummary().getCumulativeRating() + 500.0));
                        } else {
                            markerOptions.zIndex(markerLayer--);
                        }

                        // The tag ties each marker back to its WifiProvider.
                        map.addMarker(markerOptions).setTag(provider);
                    }
                }

                // Only non-user searches fit the camera to the markers; map-area searches keep the
                // view the user chose.
                if (!userSearch) {
                    LatLngBounds bounds = boundsBuilder.build();
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, markerZoomPadding);
                    map.animateCamera(update);
                }
            }
        }
    }

    void showProviderDetails(WifiProvider provider) {
        FragmentActivity activity = getActivity();
        if (activity != null) {

            // Binds the provider into the details panel with position -1 and wires the More info
            // and directions buttons before the panel slides in. providerAdapter must already be
            // set.
            providerAdapter.bindProvider(detailsHolder, provider, -1);
            providerDetailsMoreInfo.setOnClickListener(providerAdapter.createClickListener(provider, -1));
            directionsButton.setOnClickListener(MapUtils.directionsClickListener(activity, provider));

            showDetailsPanel();
        }

    }
}
