/*
 * Keeps the current Wi-Fi connection under evaluation. Start commands and binds call
 * checkWifiConnection, which decides whether the connected SSID is new to the evaluator. For a new
 * SSID it saves any running auto evaluation, starts location listening, re-initializes the
 * evaluator, asks the provider tracker for the provider and begins a retried client config fetch.
 * Pending manual or auto requests start only when the SSID is unchanged, client config is present
 * and no fetch is running. All request and state flags are guarded by the static evalLock, which
 * the location callbacks also take. Evaluator callbacks post notifications for auto speed tests
 * and hand finished sessions to EvaluationPersistService.
 */
package co.galtalin.android.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import retrofit2.Retrofit;

import app.backoff.BackoffPolicy;
import app.network.connectivity.ConnectivityChecker;
import app.wifi.eval.WifiEvaluator;
import app.network.session.SpeedTestSession;

import co.galtalin.android.R;
import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.activity.HomeActivity;
import co.galtalin.android.parcel.evaluation.ParcelableSession;
import co.galtalin.android.provider.ProviderDeterminer;
import co.galtalin.api.client.model.config.ClientConfig;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackgroundEvaluationService extends Service implements WifiEvaluator.EvaluatorListener, ProviderDeterminer.ProviderListener {
    static final Logger LOG = LoggerFactory.getLogger(BackgroundEvaluationService.class);
    /**
     * Static, so every instance and the helper callback classes in this package (such as
     * LocationImmediateCallback) lock the same monitor.
     */
    static final Object evalLock = new EvalLock();
    static final long UPDATE_INTERVAL_FAST = 1000L;
    static final long UPDATE_INTERVAL_PERIODIC = 5000L;
    static final long MAX_WAIT_TIME_PERIODIC = 10000L;
    /**
     * LocationImmediateCallback compares the best fix against this. A fix with no accuracy or an
     * accuracy above 10 m keeps periodic updates running.
     */
    static final float ACCURACY_THRESHOLD_METERS = 10.0f;
    /**
     * 60,000 ms. LocationImmediateCallback uses it to delay stopLocationTask after it requests
     * periodic updates.
     */
    static final int LOCATION_LISTEN_TIMEOUT = 1000 * 60;
    private final IBinder binder = new LocalBinder();
    private final Runnable fetchClientConfigTask = new ClientConfigFetcher(this);
    String ssid;
    /**
     * Separate ids give upload and download their own notification entries. A result posted with
     * the same id replaces that test's "in progress" notification.
     */
    int downloadNotificationId = 1, uploadNotificationId = 2;
    WifiManager wifiManager;
    Retrofit retrofit;
    ConnectivityChecker connectivityChecker;
    WifiEvaluator networkEvaluator;
    ClientConfig clientConfig;
    BroadcastReceiver wifiStateReceiver = new WifiRssiReceiver(this);
    ScheduledExecutorService scheduler;
    /**
     * The flags below are read and written under evalLock. They persist across start commands, so
     * a request that cannot run yet stays pending for a later call.
     */
    boolean fetchingClientConfig;
    boolean locationPermissionPending;
    boolean locationListening;
    private ProviderDeterminer providerTracker;
    private Handler backgroundHandler;
    private int fetchClientConfigTries;
    private BackoffPolicy retryPolicy;
    boolean waitingForWifiStrength;
    boolean autoEvalRequested;
    boolean manualEvalRequested;
    // Location Related
    FusedLocationProviderClient locationClient;
    LocationRequest fastLocationRequest, periodicLocationRequest;
    LocationCallback immediateLocationCallback, ongoingLocationCallback;
    Handler mainHandler;
    Runnable stopLocationTask;
    Location bestCurrentLocation;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also re-checks the connection, so a client binding to a newly joined network
        // triggers the new-Wi-Fi setup without a start command.
        checkWifiConnection();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.debug("onCreate()");
        GaltaLinApplication application = (GaltaLinApplication) getApplication();
        retrofit = application.getApiClient();
        connectivityChecker = application.getConnectivityMonitor();
        // One thread per core. It is used to run the client config fetch after each backoff delay.
        scheduler = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        retryPolicy = new BackoffPolicy();
        // Init wifi manager
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Init provider tracker
        providerTracker = new ProviderDeterminer(this, retrofit);
        providerTracker.addListener(this);
        // Initialize/reset flags
        synchronized (evalLock) {
            networkEvaluator = new WifiEvaluator(this, retrofit, connectivityChecker);
            networkEvaluator.addListener(this);
            waitingForWifiStrength = false;
            fetchingClientConfig = false;
            autoEvalRequested = false;
            manualEvalRequested = false;
            locationPermissionPending = false;
            locationListening = false;
        }
        // Register for broadcasts on WiFi changes
        IntentFilter filters = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filters.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filters);
        // Location Init
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // The fast request asks for a fix every 1 s once the device moves 5 m. The periodic one
        // asks every 5 s with batching up to 10 s and a 1 m displacement.
        fastLocationRequest = new LocationRequest();
        fastLocationRequest.setPriority(102);
        fastLocationRequest.setInterval(UPDATE_INTERVAL_FAST);
        fastLocationRequest.setFastestInterval(UPDATE_INTERVAL_FAST);
        fastLocationRequest.setSmallestDisplacement(5.0f);
        periodicLocationRequest = new LocationRequest();
        periodicLocationRequest.setPriority(102);
        periodicLocationRequest.setInterval(UPDATE_INTERVAL_PERIODIC);
        periodicLocationRequest.setFastestInterval(UPDATE_INTERVAL_PERIODIC);
        periodicLocationRequest.setMaxWaitTime(MAX_WAIT_TIME_PERIODIC);
        periodicLocationRequest.setSmallestDisplacement(1.0f);
        immediateLocationCallback = new LocationImmediateCallback(this);
        ongoingLocationCallback = new OngoingLocationCallback(this);
        // Created in onCreate, so it is bound to the main looper. stopLocationTask is posted to
        // it.
        mainHandler = new Handler();
        stopLocationTask = new OngoingLocationTimeout(this);
        // A dedicated looper thread. onDestroy stops it with quitSafely, which lets already-due
        // messages finish.
        HandlerThread background = new HandlerThread("My-Background-Handler");
        background.start();
        backgroundHandler = new Handler(background.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy");
        networkEvaluator.release(this);
        unregisterReceiver(wifiStateReceiver);
        backgroundHandler.getLooper().quitSafely();
        // Location updates are only removed when fine location permission is held, matching where
        // they can have been requested.
        if (hasLocationPermission()) {
            locationClient.removeLocationUpdates(immediateLocationCallback);
            locationClient.removeLocationUpdates(ongoingLocationCallback);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        synchronized (evalLock) {
            LOG.debug("onStartCommand()");
            boolean cancelManual = false;
            // START_STICKY restarts deliver a null intent, which is treated as an auto evaluation
            // request.
            if (intent == null) {
                // A null intent means the system restarted this service
                autoEvalRequested = true;
                LOG.debug("intent is null, this must be a system restart, for now just start evaluating");
            } else {
                // Only one extra is honoured per command, in this order: Wi-Fi connected, manual
                // start, manual cancel.
                if (intent.getBooleanExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.WIFI_CONNECTED", false)) {
                    autoEvalRequested = true;
                    LOG.debug("Start command extra wifi state connected");
                } else if (intent.getBooleanExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.MANUAL_EVAL_START", false)) {
                    manualEvalRequested = true;
                } else if (intent.getBooleanExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.MANUAL_EVAL_CANCEL", false)) {
                    cancelManual = true;
                }
            }
            // checkWifiConnection returns false only when the SSID is unchanged and clientConfig
            // is set. Any true result leaves the requests pending.
            if (manualEvalRequested || autoEvalRequested) {
                // Check the wifi connection now, will report new wifi or info about same
                if (!checkWifiConnection()) {
                    // Same connection, do any pending requests now
                    if (!fetchingClientConfig) {
                        // Manual wins over auto. If both flags are set, only the manual evaluation
                        // starts and autoEvalRequested waits for a later command.
                        if (manualEvalRequested) {
                            manualEvalRequested = false;
                            startManualEvaluating();
                        } else if (autoEvalRequested) {
                            // An auto request for an SSID already being auto evaluated is consumed
                            // without restarting it.
                            if (!networkEvaluator.isAutoEvalRunning()) {
                                autoEvalRequested = false;
                                startAutoEvaluating();
                            } else {
                                autoEvalRequested = false;
                                LOG.debug("Already auto evaluating this SSID, do nothing");
                            }
                        }
                    }
                }
            }
            // Runs after the start logic. If a manual request was pending from an earlier command
            // and this one cancels, the manual evaluation can start above and is then cancelled
            // here.
            if (cancelManual) {
                cancelManualEvaluation();
            }
            return START_STICKY;
        }
    }

    private void cancelManualEvaluation() {
        synchronized (evalLock) {
            // Also drops a pending request, so a manual evaluation that has not started yet will
            // not start later.
            manualEvalRequested = false;
            networkEvaluator.cancelManualEvaluation();
        }
    }

    final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    final void fetchClientConfig() {
        synchronized (evalLock) {
            LOG.debug("doFetchClientConfig, fetchClientConfigTries = " + fetchClientConfigTries);
            // Each call schedules ClientConfigFetcher after the backoff delay for the current try
            // count, then increments that count. For example, at tries 0 it waits delayFor(0) and
            // leaves tries at 1. Once shouldRetry refuses, the fetch is marked finished and the
            // failure is reported.
            if (retryPolicy.shouldRetry(fetchClientConfigTries)) {
                scheduler.schedule(this.fetchClientConfigTask, retryPolicy.delayFor(fetchClientConfigTries), TimeUnit.MILLISECONDS);
                fetchClientConfigTries++;
            } else {
                LOG.debug("Already tried to fetch client config the max number of times, give up");
                fetchingClientConfig = false;
                handleFetchFailure();
            }
        }
    }

    private void beginClientConfigFetch() {
        synchronized (evalLock) {
            // Starts a new fetch sequence only when none is running. Resetting the try count gives
            // each sequence the full set of retries.
            if (!fetchingClientConfig) {
                fetchingClientConfig = true;
                fetchClientConfigTries = 0;
                fetchClientConfig();
            }
        }
    }

    final void handleFetchFailure() {
        synchronized (evalLock) {
            // Tell the listeners that the requested manual evaluation is cancelled
            if (manualEvalRequested) {
                CopyOnWriteArrayList<WeakReference<WifiEvaluator.EvaluatorListener>> listeners = networkEvaluator.getListeners();
                for (WeakReference<WifiEvaluator.EvaluatorListener> l : listeners) {
                    if (l.get() != null) {
                        l.get().onManualStatusChanged(4);
                    }
                }
                manualEvalRequested = false;
            }
        }
    }

    private void startLocationListening() {
        synchronized (evalLock) {
            LOG.debug("initLocationListening()");
            if (hasLocationPermission()) {
                try {
                    // locationListening is set before the asynchronous getLastLocation result
                    // arrives, so checkWifiConnection does not start a second listen meanwhile.
                    locationListening = true;
                    locationClient.getLastLocation().addOnCompleteListener(new LastLocationListener(this));
                } catch (SecurityException se) {
                    LOG.debug("caught SecurityException = " + se.getLocalizedMessage());
                    // Marking permission as pending lets setLocationPermissionGranted or
                    // startManualEvaluating retry listening later.
                    locationPermissionPending = true;
                    locationListening = false;
                }
            } else {
                LOG.debug("We don't have the proper permission to start location listening, set pending");
                locationPermissionPending = true;
                locationListening = false;
            }
        }
    }

    private boolean checkWifiConnection() {
        // Make sure we have connection information
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // No connection info, an "<unknown ssid>" SSID or a missing BSSID counts as no connection.
        // A pending manual request is reported as failed, and true is returned so nothing starts.
        if (wifiInfo == null || wifiInfo.getSSID().equals("<unknown ssid>") || wifiInfo.getBSSID() == null) {
            LOG.debug("We do not have a valid connection, handleFetchFailure() then return true");
            handleFetchFailure();
            return true;
        } else {
            LOG.debug("Attepting to start background service, SSID = " + wifiInfo.getSSID());
            LOG.debug("Wifi Strength = " + wifiInfo.getRssi());
            LOG.debug("We have a valid connection, enter new wifi initialization synchronized block");
            synchronized (evalLock) {
                LOG.debug("Inside new wifi initialization synchronized block");
                // The wifi is new unless the evaluator already has a known SSID equal to the current one
                boolean newWifi = true;
                WifiInfo currentInfo = networkEvaluator.getWifiInfo();
                if (currentInfo != null && (currentInfo.getSSID() != null && !currentInfo.getSSID().equals("<unknown ssid>"))) {
                    if (wifiInfo.getSSID().equals(currentInfo.getSSID())) {
                        newWifi = false;
                    }
                }
                if (newWifi) {
                    LOG.debug("This is a new SSID, start evaluating");
                    initNewWifi(wifiInfo);
                    return true;
                } else {
                    // If we don't have the location set, try to set it now
                    if (bestCurrentLocation == null && !locationListening) {
                        LOG.debug("This is not new wifi info, but we don't have a valid location yet, and we aren't listening for one, so start listening now");
                        startLocationListening();
                    }
                    // A missing config blocks evaluation. The fetch begins and true is returned so
                    // onStartCommand keeps the requests pending.
                    if (clientConfig == null) {
                        LOG.debug("Not a new WiFi, but we don't have clientConfig, so fetch now");
                        beginClientConfigFetch();
                        return true;
                    }
                }
            }
        }
        // Reached only for an unchanged SSID with clientConfig present, the one case where pending
        // evaluations may start.
        LOG.debug("Finished with wifi initialization synchronized block, not a new wifi, returning false");
        return false;
    }

    final void startAutoEvaluating() {
        synchronized (evalLock) {
            try {
                // clientConfig is non-null on the onStartCommand path because checkWifiConnection
                // returns false only when it is set. When background evaluation is disabled
                // nothing starts, and the request has already been cleared.
                if (clientConfig.isBackgroundEvalEnabled()) {
                    networkEvaluator.beginAutoEvaluation(clientConfig.getSpeedTestFrequencySecs(), clientConfig.getEvalSessionLengthSecs(),
                            clientConfig.getEvalSessionMaxDownload(), clientConfig.getEvalSessionMaxUpload(), clientConfig.getWifiStrengthMinToEval());
                }
            } catch (IllegalStateException ise) {
                LOG.error("startAutoEvaluating() illegalstateexception = " + ise.getLocalizedMessage());
            }
        }
    }

    final void startManualEvaluating() {
        synchronized (evalLock) {
            try {
                // A running manual evaluation is cancelled first, so a new manual request always
                // restarts it from scratch.
                if (networkEvaluator.isManualEvalRunning()) {
                    networkEvaluator.cancelManualEvaluation();
                }
                networkEvaluator.beginManualEvaluation();
                // A manual start is also a retry point for location listening that was blocked by
                // missing permission.
                if (locationPermissionPending) {
                    locationPermissionPending = false;
                    startLocationListening();
                }
            } catch (IllegalStateException ise) {
                LOG.error("startManualEvaluating(); illegalstateexception = " + ise.getLocalizedMessage());
            }
        }
    }

    public SpeedTestSession getCurrentSession() {
        // The getters below lock so they read the evaluator consistently with the state changes
        // made under evalLock.
        synchronized (evalLock) {
            return networkEvaluator.getManualResult();
        }
    }

    public ProviderDeterminer getProviderTracker() {
        return providerTracker;
    }

    public boolean isManualEvaluating() {
        synchronized (evalLock) {
            return networkEvaluator.isManualEvalRunning();
        }
    }

    public boolean isAutoEvaluating() {
        synchronized (evalLock) {
            return networkEvaluator.isAutoEvalRunning();
        }
    }

    public void setLocationPermissionGranted() {
        synchronized (evalLock) {
            LOG.debug("setLocationPermissionGranted()");
            // Listening starts only if an earlier attempt recorded the missing permission.
            // Otherwise this call does nothing.
            if (locationPermissionPending) {
                LOG.debug("We were pendingLocationPermission, init now");
                locationPermissionPending = false;
                startLocationListening();
            }
        }
    }

    @Override
    public void onUnchanged() {
        synchronized (evalLock) {
            LOG.debug("onProviderDeterminedSame()");
        }
    }

    @Override
    public void onFetchFailed() {
        LOG.debug("onProviderDeterminationFailed()");
    }

    @Override
    public void onFetchStarted() {
        LOG.debug("onProviderDeterminationStart");
    }

    public void removeEvaluationListener(WifiEvaluator.EvaluatorListener l) {
        synchronized (evalLock) {
            networkEvaluator.removeListener(l);
        }
    }

    final void updateLocation(Location location, boolean forceUpdate) {
        synchronized (evalLock) {
            LOG.debug("onNewLocation, location = " + (location != null ? (location.getLatitude() + ", " + location.getLongitude() + " accuracy = " + location.getAccuracy()) : "null"));
            // A location is accepted if forced, or if it is non-null and there is no best yet, the
            // best has no accuracy, or both have accuracy and the new one is smaller. For example,
            // a best of 25 m followed by 8 m is accepted. A later 30 m fix, or one without
            // accuracy, is ignored.
            if (forceUpdate || location != null && (bestCurrentLocation == null || ((bestCurrentLocation.hasAccuracy() && location.hasAccuracy() && location.getAccuracy() < bestCurrentLocation.getAccuracy()) || !bestCurrentLocation.hasAccuracy()))) {
                if (forceUpdate) {
                    LOG.debug("Force update new location, regardless of whether more accurate than bestCurrentLocation");
                } else {
                    LOG.debug("New location is better than bestCurrentLocation, update now");
                }
                // The accepted location is pushed to both the provider tracker and the evaluator
                // so their sessions share the same position.
                bestCurrentLocation = location;
                providerTracker.setLocation(this.bestCurrentLocation);
                networkEvaluator.setLocation(bestCurrentLocation);
            }
        }
    }

    @Override
    public void onAutoStatusChanged(int status) {
        LOG.debug("onAutoEvalPaused, pausedReason = " + status);
    }

    public void addEvaluationListener(WifiEvaluator.EvaluatorListener l) {
        synchronized (evalLock) {
            networkEvaluator.addListener(l);
        }
    }

    @Override
    public void onAutoEvalStarted() {
        LOG.debug("onAutoEvalResumed");
        // Each auto evaluation start re-runs provider determination against the current connection
        // info.
        providerTracker.determineProvider(wifiManager.getConnectionInfo());
    }

    @Override
    public void onSessionStopped(SpeedTestSession speedTestSession) {
        LOG.debug("Evaluation Session has reached max duration, saving");
        // A session that reached its duration is handed to saveSession, which may drop it (see its
        // rules).
        saveSession(this, speedTestSession);
    }

    @Override
    public void onManualStatusChanged(int status) {
        LOG.debug("onManualEvalCancelled, cancellationReason = " + status);
        resetManualEvaluation();
    }

    @Override
    public void onSessionChanged(SpeedTestSession speedTestSession) {
        LOG.debug("onManualEvalFinished");
        resetManualEvaluation();
    }

    @Override
    public void onSpeedTestProgress(double speed, boolean manual, boolean upload) {
    }

    @Override
    public void onSpeedTestStarted(boolean manual, boolean upload) {
        // Only auto tests post notifications. Manual start events produce none here.
        if (!manual) {
            if (upload) {
                LOG.debug("Auto Upload Test Started");
                showNotification(uploadNotificationId, "Upload Evaluation", "Upload Evaluation in Progress...");
            } else {
                LOG.debug("Auto Download Test Started");
                showNotification(downloadNotificationId, "Download Evaluation", "Download Evaluation in Progress...");
            }
        }
    }

    @Override
    public void onSpeedTestComplete(SpeedTestSession speedTestSession, boolean manual, boolean upload) {
        // Manual results are ignored here. Auto results replace the matching "in progress"
        // notification because they reuse the same id.
        if (!manual) {
            if (upload) {
                LOG.debug("**** New Upload Speed Results *****");
                LOG.debug("ssid = " + ssid);
                LOG.debug("result = " + speedTestSession.getUploadSpeedMbps() + " Mbps");
                LOG.debug("average = " + speedTestSession.getSession().getUploadSpeedAvgMbps() + " Mbps");
                LOG.debug("*************************************");
                String text = "Upload Evaluation Completed:\nSSID -> " + ssid + "\nupload -> " + String.valueOf(speedTestSession.getUploadSpeedMbps()) +
                        " Mbps\naverage -> " + String.valueOf(speedTestSession.getSession().getUploadSpeedAvgMbps()) + " Mbps";
                showNotification(uploadNotificationId, "Upload Evaluation", text);
            } else {
                LOG.debug("**** New Download Speed Results *****");
                LOG.debug("ssid = " + ssid);
                LOG.debug("result = " + speedTestSession.getDownloadSpeedMbps() + " Mbps");
                LOG.debug("average = " + speedTestSession.getSession().getDownloadSpeedAvgMbps() + " Mbps");
                LOG.debug("*************************************");
                String text = "Download Evaluation Completed:\nSSID -> " + ssid + "\ndownload -> " + String.valueOf(speedTestSession.getDownloadSpeedMbps()) +
                        " Mbps\naverage -> " + String.valueOf(speedTestSession.getSession().getDownloadSpeedAvgMbps()) + " Mbps";
                // Show Notification
                showNotification(downloadNotificationId, "Download Evaluation", text);
            }
        }
    }

    @Override
    public void onPingComplete(SpeedTestSession speedTestSession, boolean manual) {
        // Nothing to do.
    }

    @Override
    public void onPingStarted(boolean manual) {
        // Nothing to do
    }

    @Override
    public void onProviderDetermined(WifiProvider provider, WifiNetwork network, AccessPoint accessPoint) {
        synchronized (evalLock) {
            LOG.debug("onProviderDeterminedDifferent()");
            // The ids are read from the tracker's current provider, network and access point, not
            // from the callback arguments. onAccessPointChanged does the same.
            networkEvaluator.setIds(providerTracker.getProvider().getId(), providerTracker.getNetwork().getId(),
                    providerTracker.getAccessPoint().getId());
        }
    }

    @Override
    public void onAccessPointChanged(AccessPoint accessPoint) {
        synchronized (evalLock) {
            LOG.debug("onAccessPointChanged()");
            networkEvaluator.setIds(providerTracker.getProvider().getId(), providerTracker.getNetwork().getId(),
                    providerTracker.getAccessPoint().getId());
        }
    }

    private void initNewWifi(WifiInfo wifiInfo) {
        synchronized (evalLock) {
            if (bestCurrentLocation == null) {
                LOG.debug("initializeEvaluationNewWifi with bestCurrentLocation null");
            } else {
                LOG.debug("initializeEvaluationNewWifi with bestCurrentLocation not null");
            }
            // Finish and persist a running auto evaluation of the previous wifi
            if (networkEvaluator.isAutoEvalRunning()) {
                LOG.debug("initializeEvaluationNewWifi, networkEvaluator isCurrentlyAutoEvaluating, finish and persist");
                SpeedTestSession totalEvaluation = networkEvaluator.finishAutoEvaluation();
                saveSession(this, totalEvaluation);
            }
            startLocationListening();
            networkEvaluator.initialize(this, wifiInfo);
            // Fetch the provider for this wifi connection
            providerTracker.determineProvider(wifiInfo);
            LOG.debug("initializeEvaluationNewWifi, fetch client config");
        }
        // The config fetch starts after the evaluator and provider tracker are set up for the new
        // Wi-Fi.
        beginClientConfigFetch();
    }

    /**
     * Persists only sessions with at least one download or upload evaluation and a provider id. The
     * write is handed to EvaluationPersistService by intent. Static so any Context can call it.
     */
    public static void saveSession(Context c, SpeedTestSession session) {
        NetworkEvaluationSession nes = session.getSession();
        if (nes != null) {
            if (nes.getDownloadSpeedEvalsCount() > 0 || nes.getUploadSpeedEvalsCount() > 0) {
                // Don't persist sessions that aren't associated with a known provider
                if (session.getProviderId()==null) {
                    return;
                }
                // The session is wrapped in ParcelableSession so it can travel as an intent extra.
                // The key must match the one EvaluationPersistService.onStartCommand reads.
                Intent intent = new Intent(c, EvaluationPersistService.class);
                ParcelableSession ps = new ParcelableSession(session);
                intent.putExtra("co.galtalin.android.service.EvaluationPersistService.SESSION_INFO", ps);
                c.startService(intent);
            }
        }
    }

    /**
     * Lets a client bound in the same process cast the IBinder and call the service's public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public BackgroundEvaluationService getService() {
            return BackgroundEvaluationService.this;
        }
    }

    // Show notifications for each speed test result
    private void showNotification(int notificationId, String title, String text) {
        Context context = getBaseContext();
        Intent resultIntent = new Intent(this, HomeActivity.class);
        // Give the Intent to a task stack builder to synthesize a back Task
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Add back stack to intent
        stackBuilder.addParentStack(HomeActivity.class);
        // Add Intent that started activity
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_network_eval_white_24dp);
        builder.setContentIntent(resultPendingIntent);
        // BigTextStyle lets the multi-line result text show in full when the notification is
        // expanded.
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.setBigContentTitle(title);
        notificationStyle.bigText(text);
        builder.setStyle(notificationStyle);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    private void resetManualEvaluation() {
    }
}
