/*
 * Coordinates automatic and manual Wi-Fi speed evaluations. All mutable state is shared with the
 * runnables it creates, each of which holds a back-reference, and is guarded by one static lock.
 * The runnables are scheduled on separate auto, manual and status executors. The expected order is
 * construct, initialize with the current WifiInfo, supply a location (which triggers the assistant
 * fetch), then call a begin method. finishAutoEvaluation with results clears the state again, and
 * release unregisters the network receiver. Manual runs take priority: while one is in progress
 * auto evaluation is held at status 4, and it is resumed by handleManualFailure or
 * resumeAutoEvaluation. Listeners are kept as weak references in a copy-on-write list, so they can
 * be notified while listeners are added or removed.
 */
package app.wifi.eval;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import app.backoff.BackoffPolicy;
import app.network.connectivity.ConnectivityChecker;
import app.network.session.SpeedTestSession;

import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;
import co.galtalin.iperf.IperfAndroidJNI;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;

public class WifiEvaluator
{
	static final Logger log = LoggerFactory.getLogger(WifiEvaluator.class);
	/**
	 * Static, so every WifiEvaluator instance and every runnable shares one monitor.
	 */
	static final Object lock = new EvaluatorLock();
	/**
	 * The processor count sets the size of each executor pool and is passed to SpeedTester.
	 */
	private static final int cores = Runtime.getRuntime().availableProcessors();
	private final Runnable fetchRunnable = new FetchAssistantsRunnable(this);
	private final Runnable autoEvalRunnable = new MainEvalControlRunnable(this);
	final Runnable autoDownloadRunnable = new AutoDownloadEvalRunnable(this);
	final Runnable autoUploadRunnable = new AutoUploadEvalRunnable(this);
	final Runnable connectivityMonitorRunnable = new ConnectivityMonitorRunnable(this);
	final Runnable sessionExpiredRunnable = new HandleSessionExpiredRunnable(this);
	final Runnable manualPingRunnable = new ManualPingEvalRunnable(this);
	final Runnable manualDownloadRunnable = new ManualDownloadEvalRunnable(this);
	final Runnable manualUploadRunnable = new ManualUploadEvalRunnable(this);
	private final Runnable autoCancelRunnable = new AutoEvalCancelRunnable(this);
	private final Runnable manualCancelRunnable = new ManualEvalCancelRunnable(this);
	final Runnable connectivityChangedRunnable = new ConnectivityChangedRunnable(this);
	private final IperfAndroidJNI.ProgressListener progressListener = new IperfProgressListener(this);
	private final BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver(this);
	ScheduledExecutorService autoExecutor = Executors.newScheduledThreadPool(cores);
	ScheduledExecutorService manualExecutor = Executors.newScheduledThreadPool(cores);
	ScheduledExecutorService statusExecutor = Executors.newScheduledThreadPool(cores);
	Retrofit retrofit;
	ConnectivityChecker connectivityChecker;
	private BackoffPolicy fetchRetryPolicy;
	BackoffPolicy evalRetryPolicy;
	/**
	 * Set through compareAndSet, so at most one auto cancel runnable is queued until this flag is
	 * cleared.
	 */
	AtomicBoolean autoStatusPending;
	/**
	 * Works the same way for the manual cancel runnable.
	 */
	AtomicBoolean manualStatusPending;
	private Random assistantRandom;
	private Random portRandom;
	SpeedTester speedTester;
	FirebaseAnalytics analytics;
	/**
	 * Null until a fetch succeeds. pickAssistant needs it to be non-null and non-empty.
	 */
	CopyOnWriteArrayList<EvaluationAssistant> assistants;
	// -1 not started, 0 running, 1 fetching assistants, 3 fetching assistants failed, 4 paused for manual evaluation
	int autoEvalStatus;
	// -1 not started, 0..2 running, 3 cancelled, 4 connection failed, 6 fetching assistants failed, 7 server failed
	int manualEvalStatus;
	/**
	 * Set from the connectivity checker in handleManualFailure; 2 and 5 there count as connected.
	 */
	int connectionStatus;
	boolean fetchingAssistants;
	private boolean initialized;
	private boolean receiverRegistered;
	CopyOnWriteArrayList<WeakReference<EvaluatorListener>> listeners;
	Location location;
	SpeedTestSession manualSession;
	SpeedTestSession autoSession;
	int wifiStrength;
	private int fetchTries;
	EvaluationAssistant manualAssistant;
	int autoStatusRetries;
	int manualStatusRetries;
	int autoSpeedTestFrequencySecs;
	int autoSessionLengthSecs;
	ScheduledFuture connectivityMonitorFuture;
	ScheduledFuture sessionFuture;
	int autoMaxDownloads;
	int autoMaxUploads;
	double autoMinWifiStrength;
	EvaluationAssistant assistant;
	private WifiInfo currentWifiInfo;

	/**
	 * If SpeedTester cannot be built, the error is only logged and speedTester stays null.
	 */
	public WifiEvaluator(Context context, Retrofit retrofit, ConnectivityChecker connectivityChecker) {
		this.retrofit = retrofit;
		this.connectivityChecker = connectivityChecker;
		this.fetchRetryPolicy = new BackoffPolicy(1);
		this.evalRetryPolicy = new BackoffPolicy();
		this.autoStatusPending = new AtomicBoolean(false);
		this.manualStatusPending = new AtomicBoolean(false);
		this.assistantRandom = new Random();
		this.portRandom = new Random();

		try {
			this.speedTester = new SpeedTester(cores);
			this.speedTester.addProgressListener(this.progressListener);
		} catch (IllegalArgumentException e) {
			log.error(e.getMessage());
		} catch (InstantiationException e) {
			log.error(e.getMessage());
		}

		this.analytics = FirebaseAnalytics.getInstance(context);
		synchronized (lock) {
			this.autoEvalStatus = -1;
			this.manualEvalStatus = -1;
			this.fetchingAssistants = false;
			this.initialized = false;
			// Starts at 2, the value the runnables require before testing.
			this.connectionStatus = 2;
			this.listeners = new CopyOnWriteArrayList<>();
		}
	}

	final EvaluationAssistant pickAssistant() {
		EvaluationAssistant assistant = null;
		synchronized (lock) {
			// Picks a uniform random index; with 3 assistants it is 0, 1 or 2. An empty list makes
			// nextInt throw IllegalArgumentException.
			assistant = this.assistants.get(this.assistantRandom.nextInt(this.assistants.size()));
		}
		return assistant;
	}

	/**
	 * The caller is expected to hold the lock or have checked state. Setting status 0 before the
	 * ping runnable is queued means that runnable sees a running evaluation.
	 */
	void startManualEvaluation() {
		this.analytics.logEvent("manual_eval_start", null);
		synchronized (lock) {
			this.manualEvalStatus = 0;
			// A session that has already started is replaced by a fresh one before the next run
			// writes into it.
			if (this.manualSession.hasStarted()) {
				this.manualSession = this.manualSession.createFreshSession();
			}
			this.manualExecutor.execute(this.manualPingRunnable);
		}
	}

	public void addListener(EvaluatorListener listener) {
		this.listeners.add(new WeakReference<>(listener));
	}

	/**
	 * Needs initialize() first and no auto run in any status other than -1, so paused (4) and
	 * failed-fetch (3) runs also block a new start.
	 */
	public void beginAutoEvaluation(int speedTestFrequencySecs, int sessionLengthSecs, int maxDownloads, int maxUploads, double minWifiStrength) {
		synchronized (lock) {
			if (!this.initialized) {
				String errmsg = "Must initialize() evaluator before beginAutoEvaluation()";
				log.error(errmsg);
				throw new IllegalStateException(errmsg);
			}
			log.debug("beginAutoEvaluation for ssid = " + this.currentWifiInfo.getSSID() + ", macAddress = " + this.currentWifiInfo.getBSSID());
			if (isAutoEvalRunning()) {
				String errmsg = "Cannot begin a new auto evaluation while one is currently running";
				log.error(errmsg);
				throw new IllegalStateException(errmsg);
			}

			// These limits are kept in package-visible fields for the auto runnables to read.
			this.autoSpeedTestFrequencySecs = speedTestFrequencySecs;
			this.autoSessionLengthSecs = sessionLengthSecs;
			this.autoMaxDownloads = maxDownloads;
			this.autoMaxUploads = maxUploads;
			this.autoMinWifiStrength = minWifiStrength;

			this.autoSession.startSession();
			// May put the run straight into status 4 if a manual evaluation is already in
			// progress.
			resumeAutoEvaluation();
		}
	}

	/**
	 * Needs initialize() first. Statuses 0, 1 and 2 count as running and cause an
	 * IllegalStateException.
	 */
	public void beginManualEvaluation() {
		synchronized (lock) {
			if (!this.initialized) {
				String errmsg = "Must initialize() evaluator before beginManualEvaluation()";
				log.error(errmsg);
				throw new IllegalStateException(errmsg);
			}
			log.debug("beginManualEvaluation for ssid = " + this.currentWifiInfo.getSSID() + ", macAddress = " + this.currentWifiInfo.getBSSID());
			if (isManualEvalRunning()) {
				String errmsg = "Cannot begin a new manual evaluation while one is currently running"; log.error(errmsg);
				throw new IllegalStateException(errmsg);
			}
			if (isAutoEvalRunning()) {
				// manual evaluation waits until the auto evaluation has paused
				this.manualEvalStatus = 2;
				// Also queues the auto cancel runnable, which acts on the pause.
				setAutoEvalStatus(4);
			} else {
				startManualEvaluation();
			}
		}
	}

	/**
	 * Called with the lock held from fetchEvaluationAssistants. Each try schedules the fetch
	 * runnable after the backoff delay for the current try count and then increments the count.
	 */
	final void doFetchEvaluationAssistants() {
		log.debug("doFetchEvaluationAssistants, fetchEvalAssistantsTries = " + this.fetchTries);
		if (this.fetchRetryPolicy.shouldRetry(this.fetchTries)) {
			this.autoExecutor.schedule(this.fetchRunnable, this.fetchRetryPolicy.delayFor(this.fetchTries), TimeUnit.MILLISECONDS);
			this.fetchTries += 1;
		} else {
			synchronized (lock) {
				log.debug("Already tried to fetch eval assistants the max number of times, give up");
				this.fetchingAssistants = false;
				if (this.autoEvalStatus == 1) {
					log.debug("Setting autoEvalStatus to fetching eval assistants failed");
					this.autoEvalStatus = 3;
				}
				if (this.manualEvalStatus == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("eval_failed_reason", "failed_fetching_eval_assistants");
					this.analytics.logEvent("manual_eval_failed", bundle);
					this.manualEvalStatus = 6;
				}
				// Both statuses are sent to every live listener, even when only one of them
				// changed.
				for (WeakReference<EvaluatorListener> ref : this.listeners) {
					if (ref.get() != null) {
						ref.get().onAutoStatusChanged(this.autoEvalStatus);
						ref.get().onManualStatusChanged(this.manualEvalStatus);
					}
				}
			}
		}
	}

	public SpeedTestSession getManualResult() {
		synchronized (lock) {
			return this.manualSession;
		}
	}

	public WifiInfo getWifiInfo() {
		synchronized (lock) {
			return this.currentWifiInfo;
		}
	}

	public CopyOnWriteArrayList<WeakReference<EvaluatorListener>> getListeners() {
		return this.listeners;
	}

	/**
	 * Must run before either begin method. It builds new auto and manual sessions for the SSID and
	 * BSSID, so results from earlier sessions are dropped.
	 */
	public void initialize(Context context, WifiInfo wifiInfo) {
		synchronized (lock) {
			this.currentWifiInfo = wifiInfo;
			this.wifiStrength = wifiInfo.getRssi();
			this.autoSession = new SpeedTestSession(wifiInfo.getSSID(), wifiInfo.getBSSID());
			this.manualSession = new SpeedTestSession(wifiInfo.getSSID(), wifiInfo.getBSSID());
			this.initialized = true;
		}
		// The receiver is registered outside the lock, and receiverRegistered is set only after
		// registration returns, so release() acts only on a registered receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		context.registerReceiver(this.networkChangeReceiver, filter);
		synchronized (lock) {
			this.receiverRegistered = true;
		}
	}

	public boolean isAutoEvalRunning() {
		synchronized (lock) {
			return this.autoEvalStatus != -1;
		}
	}

	/**
	 * 0, 1 and 2 are in progress; -1, 3, 4, 6 and 7 are not.
	 */
	public boolean isManualEvalRunning() {
		synchronized (lock) {
			return (this.manualEvalStatus == 0) || (this.manualEvalStatus == 1) || (this.manualEvalStatus == 2);
		}
	}

	/**
	 * Unregisters the receiver that initialize() registered, also after doFinishAutoEvaluation with
	 * doSendResults has cleared initialized. Does nothing when none is registered.
	 */
	public void release(Context context) {
		synchronized (lock) {
			if (this.receiverRegistered) {
				context.unregisterReceiver(this.networkChangeReceiver);
				this.receiverRegistered = false;
			}
		}
	}

	/**
	 * Matches by identity. All entries for that listener are gathered first and then removed in
	 * one call.
	 */
	public void removeListener(EvaluatorListener listener) {
		List<WeakReference<EvaluatorListener>> toRemove = new ArrayList<>();
		for (WeakReference<EvaluatorListener> l : this.listeners) {
			if (l.get() == listener) {
				toRemove.add(l);
			}
		}
		this.listeners.removeAll(toRemove);
	}

	public void setLocation(Location loc) {
		synchronized (lock) {
			log.debug("setLocation");
			Location oldLocation = this.location;
			this.location = loc;
			// Fetches when no list is loaded and no fetch is in progress. A null loc still reaches
			// fetchEvaluationAssistants, which returns early without a location.
			if ( !this.fetchingAssistants && ((this.assistants == null) || (this.assistants.isEmpty()))) {
				log.debug("We haven't yet fetched eval assistants, do now that we have location");
				fetchEvaluationAssistants(false);
			} else if (!this.fetchingAssistants && oldLocation != null && loc != null && oldLocation.distanceTo(loc) > 100000.0F) {
				log.debug("We already fetched eval assistants, but the location has changed substantially, so re-fetch now");
				fetchEvaluationAssistants(false);
			}
		}
	}

	public void setWifiStrength(int wifiStrength) {
		synchronized (lock) {
			this.wifiStrength = wifiStrength;
		}
	}

	public void setIds(long providerId, long networkId, long accessPointId) {
		synchronized (lock) {
			this.autoSession.setIds(providerId, networkId, accessPointId);
			this.manualSession.setIds(providerId, networkId, accessPointId);
		}
	}

	/**
	 * The analytics event is sent only for a run in progress, but the status is set to 3 either
	 * way once initialized.
	 */
	public void cancelManualEvaluation() {
		if (isManualEvalRunning()) {
			this.analytics.logEvent("manual_eval_cancelled", null);
		}
		cancelManualEvaluation(3);
	}

	/**
	 * Replaces the session so that later writes by a running step do not reach the cancelled
	 * results. The cancel runnable is queued only if none is pending.
	 */
	private void cancelManualEvaluation(int status) {
		synchronized (lock) {
			log.debug("cancelManualEvaluation");
			if (this.initialized) {
				this.manualEvalStatus = status;
				this.manualSession = this.manualSession.createFreshSession();
				if (this.manualStatusPending.compareAndSet(false, true)) {
					this.manualStatusRetries = 0;
					this.statusExecutor.execute(this.manualCancelRunnable);
				}
			}
		}
	}

	/**
	 * Does nothing when auto status is -1, so a stopped evaluation is never given a new status
	 * here.
	 */
	private void setAutoEvalStatus(int status) {
		if (isAutoEvalRunning()) {
			synchronized (lock) {
				log.debug("Setting autoEvalStatus to " + status);
				this.autoEvalStatus = status;
				if (this.autoStatusPending.compareAndSet(false, true)) {
					this.autoStatusRetries = 0;
					this.statusExecutor.execute(this.autoCancelRunnable);
				}
			}
		}
	}

	/**
	 * Uses the same in-progress set as isManualEvalRunning, applied to any given value.
	 */
	final boolean isManualStatus(int status) {
		synchronized (lock) {
			return (status == 0) || (status == 1) || (status == 2);
		}
	}

	/**
	 * Starts the auto control runnable only when no manual run is active. Otherwise it holds the
	 * run at 4 and reports that status.
	 */
	final void resumeAutoEvaluation() {
		log.debug("resumeAutoEvaluation()");
		if (!isManualEvalRunning()) {
			synchronized (lock) {
				log.debug("Setting autoEvalStatus to running");
				this.autoEvalStatus = 0;
			}
			this.autoExecutor.execute(this.autoEvalRunnable);

			for (WeakReference<EvaluatorListener> ref : this.listeners) {
				if (ref.get() != null) {
					ref.get().onAutoEvalStarted();
				}
			}
		} else {
			synchronized (lock) {
				log.debug("Setting autoEvalStatus to paused manual eval priority");
				this.autoEvalStatus = 4;
			}

			for (WeakReference<EvaluatorListener> ref : this.listeners) {
				if (ref.get() != null) {
					ref.get().onAutoStatusChanged(this.autoEvalStatus);
				}
			}
		}
	}

	/**
	 * True only for status 0, unlike isAutoEvalRunning, which also counts 1, 3 and 4.
	 */
	final boolean isAutoEvaluating() {
		synchronized (lock) {
			return this.autoEvalStatus == 0;
		}
	}

	/**
	 * Returns null when no auto run exists. Otherwise it stops the session and clears state.
	 */
	public SpeedTestSession finishAutoEvaluation() {
		log.debug("finishAutoEvaluation()");
		if (isAutoEvalRunning()) {
			return doFinishAutoEvaluation(true, true);
		}
		return null;
	}

	/**
	 * Only with doSendResults does this clear wifi info, assistants, autoSession and initialized.
	 * After that, initialize() is required before either begin method.
	 */
	SpeedTestSession doFinishAutoEvaluation(boolean doSendNotifications, boolean doSendResults) {
		synchronized (lock) {
			log.debug("doFinishAutoEvaluation()");

			// The reference is taken before the field is cleared, so the caller still gets the
			// stopped session.
			SpeedTestSession result = this.autoSession;

			this.autoSession.stopSession();
			if (doSendResults) {
				log.debug("clearCurrentWifiInfo");
				this.currentWifiInfo = null;
				this.assistants = null;
				this.autoSession = null;
				this.initialized = false;
				this.autoEvalStatus = -1;
				if (this.sessionFuture != null) {
					// false lets a running session task finish instead of interrupting it.
					this.sessionFuture.cancel(false);
					this.sessionFuture = null;
				}
				if (this.autoStatusPending.compareAndSet(false, true)) {
					this.autoStatusRetries = 0;
					this.statusExecutor.execute(this.autoCancelRunnable);
				}
			}
			return result;
		}
	}

	/**
	 * Ignored while a fetch is in progress. Without a location it proceeds only when forced, which
	 * the manual ping step does.
	 */
	void fetchEvaluationAssistants(boolean forceWithoutLocation) {
		log.debug("fetchEvaluationAssistants forceWithoutLocation = " + forceWithoutLocation);
		synchronized (lock) {
			if (this.fetchingAssistants) {
				return;
			}
			if ((this.location == null) && (!forceWithoutLocation)) {
				return;
			}
			this.fetchingAssistants = true;
			this.fetchTries = 0;
			this.doFetchEvaluationAssistants();
		}
	}

	/**
	 * Random port from the assistant's list; an empty list makes nextInt throw.
	 */
	int pickSpeedTestPort(EvaluationAssistant assistant) {
		List<Integer> ports = assistant.getSpeedTestPorts();
		return ports.get(portRandom.nextInt(ports.size())).intValue();
	}

	void handleManualFailure(String failedUri, Integer failedPort) {
		// A run cancelled with status 3 keeps that status and sends no failure event, but can
		// still resume auto below.
		if (this.manualEvalStatus != 3) {
			int newConnStatus = this.connectivityChecker.getConnectionStatus();
			Bundle bundle = new Bundle();
			synchronized (lock) {
				this.connectionStatus = newConnStatus;
				// Connection statuses 2 and 5 are treated as a server failure (7) and all others
				// as a connection failure (4). The host and port are added only when both are
				// given, so the ping step's null port records neither.
				if ((this.connectionStatus == 2) || (this.connectionStatus == 5)) {
					this.manualEvalStatus = 7;
					bundle.putString("eval_failed_reason", "failed_server");
					if ((failedUri != null) && (failedPort != null)) {
						bundle.putString("eval_assistant_url", failedUri);
						bundle.putInt("eval_assistant_port", failedPort.intValue());
					}
				} else {
					this.manualEvalStatus = 4;
					bundle.putString("eval_failed_reason", "failed_connection");
				}
			}
			this.analytics.logEvent("manual_eval_failed", bundle);
			for (WeakReference<EvaluatorListener> ref : this.listeners) {
				if (ref.get() != null) {
					ref.get().onManualStatusChanged(this.manualEvalStatus);
				}
			}
		}
		synchronized (lock) {
			// A paused auto run is resumed after every manual failure or cancellation that reaches
			// here.
			if (this.autoEvalStatus == 4) {
				resumeAutoEvaluation();
			}
		}
	}

	/**
	 * The same listener under the name the manual evaluation dialog uses.
	 */
	public interface EvaluationListener extends EvaluatorListener {}

	/**
	 * All callbacks are made on executor threads. The manual flag separates manual from auto
	 * events, and upload separates upload from download.
	 */
	public interface EvaluatorListener
	{
		void onAutoEvalStarted();
		void onSessionStopped(SpeedTestSession session);
		void onSessionChanged(SpeedTestSession session);
		void onPingStarted(boolean manual);
		void onPingComplete(SpeedTestSession session, boolean manual);
		void onSpeedTestStarted(boolean manual, boolean upload);
		void onSpeedTestProgress(double speed, boolean manual, boolean upload);
		void onSpeedTestComplete(SpeedTestSession session, boolean manual, boolean upload);
		void onAutoStatusChanged(int status);
		void onManualStatusChanged(int status);
	}
}
