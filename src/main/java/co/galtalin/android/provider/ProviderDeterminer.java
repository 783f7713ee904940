/*
 * Works out which WifiProvider, WifiNetwork and AccessPoint belong to the Wi-Fi connection in a
 * WifiInfo, reusing the previous result when the SSID or BSSID still match and otherwise
 * scheduling backend calls. Each call chain (fetch by access point, fetch by network and location,
 * create access point, create provider, link places) is posted on a Handler with a BackoffPolicy
 * delay and counts its attempts in the shared apiCallTries, which the restart methods zero first.
 * A static lock guards the status flags, and the fetching flag keeps a new determineProvider call
 * from starting while one is in progress. Results reach weakly held listeners through the notify
 * methods. Discovered-place associations and suggested edits go through the same API factory
 * against the current provider.
 */
package co.galtalin.android.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.api.DiscoveredPlaceApi;
import app.api.PlaceAssociationApi;
import app.api.ProviderApi;
import app.api.SuggestedEditApi;
import app.backoff.BackoffPolicy;

import co.galtalin.android.util.SsidUtils;
import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.DiscoveredPlaceMatch;
import co.galtalin.api.client.model.place.SuggestedEdit;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProviderDeterminer {
    /**
     * Listener to receive and pass along events related to our WifiProvider getting fetched.
     */
    public interface ProviderListener {
        /**
         * A network call to fetch data about the current WifiProvider has started
         */
        void onFetchStarted();

        /**
         * The current WifiProvider has been determined.
         */
        void onProviderDetermined(WifiProvider wifiProvider, WifiNetwork wifiNetwork, AccessPoint accessPoint);

        /**
         * Called when the access point changed for the current wifiProvider.
         */
        void onAccessPointChanged(AccessPoint accessPoint);

        /**
         * The wifiProvider and access point that were determined are the same as the current ones.
         */
        void onUnchanged();

        /**
         * The call to determine the current WifiProvider failed.
         */
        void onFetchFailed();
    }

    /**
     * Static, so every ProviderDeterminer instance shares this one monitor for its flag fields.
     */
    static final Object lock = new ProviderLock();
    Retrofit apiFactory;
    private Handler handler;
    ProviderApi providerApi;

    WeakReference<Context> context;

    private List<WeakReference<ProviderListener>> listeners;

    private BackoffPolicy retryPolicy;
    /**
     * Attempt counter shared by all the backoff chains; each scheduling method passes it to the
     * retry policy and then increments it, and restartFetchByAccessPoint, restartFetchByNetwork,
     * restartLinkPlaces, createAccessPointForNetwork and createNewProvider reset it to 0 before
     * starting a chain.
     */
    private int apiCallTries;

    /**
     * Receives address-lookup results and turns each one into a createNewProvider call, with or
     * without an address.
     */
    ResultReceiver addressReceiver;

    Location location;
    WifiInfo wifiInfo;
    WifiProvider provider;
    WifiNetwork network;
    AccessPoint accessPoint;
    /**
     * Per-place attempt counts for association creation, keyed by place identifier;
     * prepareRelation seeds an entry with 0, and the two-argument createDiscoveredPlaceRelation
     * needs that entry because it unboxes the stored value.
     */
    private Map<DiscoveredPlaceIdentifier, Integer> placeTries;
    // The previous values, kept so they can be reused and so we can detect if the wifiProvider has actually changed
    private WifiProvider previousProvider;

    private WifiNetwork previousNetwork;
    private AccessPoint previousAccessPoint;
    // true if the current provider was determined from location data
    boolean providerFromLocation;
    // true if we're in the process of fetching a wifiProvider from the API by location
    boolean fetchingByLocation;
    // if this is set to true while fetchingByLocation is true and a call returns, invalidate the result and call again
    boolean invalidateOnReturn;
    // true while we're creating a new WifiProvider
    boolean creatingProvider;
    /**
     * Set once determineProvider has stored a WifiInfo; setLocation uses it to tell whether a
     * location-based retry can be made at all.
     */
    private boolean hasWifiInfo;
    /**
     * True from notifyFetchStarted until notifyFetchFailed, notifyProviderDetermined or
     * notifyAccessPointChanged; determineProvider returns false while it is set.
     */
    private boolean fetching;
    /**
     * Cached matches; when non-null, fetchDiscoveredPlaces answers from them without a network
     * call.
     */
    private List<DiscoveredPlaceMatch> discoveredPlaceMatches;
    private List<DiscoveredPlaceMatch> previousDiscoveredPlaceMatches;

    /**
     * Built once, so each retry reposts the same Runnable instance rather than allocating a new
     * one.
     */
    private final Runnable networkFetchTask = new ProviderByNetworkRunnable(this);
    private final Runnable accessPointFetchTask = new AccessPointProviderFetchTask(this);

    static final Logger logger = LoggerFactory.getLogger(ProviderDeterminer.class);

    /**
     * Both Handlers are created without a Looper argument, so they bind to the constructing
     * thread's Looper, and Android throws if that thread has none; delayed tasks and address
     * results then run on that thread.
     */
    public ProviderDeterminer(Context context, Retrofit apiFactory) {
        this.context = new WeakReference<>(context);
        this.apiFactory = apiFactory;
        providerApi = apiFactory.create(ProviderApi.class);
        addressReceiver = new AddressResultReceiver(new Handler());
        handler = new Handler();
        retryPolicy = new BackoffPolicy();
        placeTries = new HashMap<>();

        listeners = new ArrayList<>();
        // Sets the initial flag values under the shared lock, matching how every other access to
        // these flags is made.
        synchronized (lock) {
            fetching = false;
            fetchingByLocation = false;
            hasWifiInfo = false;
            providerFromLocation = false;
            invalidateOnReturn = false;
            creatingProvider = false;
        }
    }

    /**
     * Builds an AccessPoint from the current wifiInfo's BSSID, so wifiInfo must already be set;
     * the frequency is added only on Lollipop and above because WifiInfo.getFrequency exists from
     * that API level.
     */
    private AccessPoint createAccessPoint() {
        AccessPoint accessPoint = new AccessPoint(wifiInfo.getBSSID());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            accessPoint.setFrequencyMHz(wifiInfo.getFrequency());
        }
        return accessPoint;
    }

    /**
     * If the retry policy accepts the current attempt count, posts accessPointFetchTask after
     * delayFor(count), otherwise reports failure; after a restart the first post uses delayFor(0)
     * and the next uses delayFor(1).
     */
    final void fetchProviderByAccessPoint() {
        logger.debug("doFetchProviderByAccessPoint, activeApiCallTries = " + apiCallTries);
        if (retryPolicy.shouldRetry(apiCallTries)) {
            handler.postDelayed(accessPointFetchTask, retryPolicy.delayFor(apiCallTries));

            // Incremented after posting, so the following attempt is judged and delayed by the
            // next attempt number.
            apiCallTries++;
        } else {
            logger.debug("Already tried to fetch provider by access point the max number of times, give up");
            notifyFetchFailed();
        }
    }

    /**
     * Same backoff scheme as fetchProviderByAccessPoint, but posts the network-and-location task;
     * giving up also ends the fetch through notifyFetchFailed.
     */
    final void fetchProviderByNetworkAndLocation() {
        logger.debug("doFetchProviderByNetworkAndLocation, activeApiCallTries = " + apiCallTries);
        if (retryPolicy.shouldRetry(apiCallTries)) {
            handler.postDelayed(networkFetchTask, retryPolicy.delayFor(apiCallTries));
            apiCallTries++;
        } else {
            logger.debug("Already tried to fetch provider by network and location the max number of times, give up");
            notifyFetchFailed();
        }
    }

    /**
     * Starts a fresh access-point chain with a full retry budget.
     */
    private void restartFetchByAccessPoint() {
        apiCallTries = 0;
        fetchProviderByAccessPoint();
    }

    /**
     * Starts a fresh network-and-location chain with a full retry budget; called from setLocation
     * and other classes in this package.
     */
    final void restartFetchByNetwork() {
        apiCallTries = 0;
        fetchProviderByNetworkAndLocation();
    }

    /**
     * Clears fetching under the lock, then calls listeners outside it; entries whose listener has
     * been collected are skipped but stay in the list.
     */
    final void notifyFetchFailed() {
        synchronized (lock) {
            fetching = false;
        }
        if (listeners != null) {
            for (WeakReference<ProviderListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onFetchFailed();
                }
            }
        }
    }

    /**
     * Called to notify listeners that we're in the process of finding a new WifiProvider
     */
    private void notifyFetchStarted() {
        // Marks a fetch as in progress before telling listeners, so isFetching already returns
        // true inside their onFetchStarted.
        synchronized (lock) {
            fetching = true;
        }
        if (listeners != null) {
            for (WeakReference<ProviderListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onFetchStarted();
                }
            }
        }
    }

    /**
     * Computes both change flags under the lock and notifies after releasing it; provider must be
     * non-null, and accessPoint too when previousAccessPoint is set. With no previous provider,
     * providerChanged is true; with the same place identifier and the same access point id,
     * listeners get onUnchanged.
     */
    final void notifyProviderDetermined() {
        boolean providerChanged, accessPointChanged;
        synchronized (lock) {
            fetching = false;
            providerChanged = !(previousProvider != null && provider.getPlaceIdentifier()
                    .equals(previousProvider.getPlaceIdentifier()));
            accessPointChanged =
                    !(previousAccessPoint != null && accessPoint.getId().equals(previousAccessPoint.getId()));
        }
        if (listeners != null) {
            for (WeakReference<ProviderListener> ref : listeners) {
                if (ref.get() != null) {
                    // A provider change takes precedence, so an access-point change alone is
                    // reported only when the provider's place identifier is the same.
                    if (providerChanged) {
                        ref.get().onProviderDetermined(provider, network, accessPoint);
                    } else if (accessPointChanged) {
                        ref.get().onAccessPointChanged(previousAccessPoint);
                    } else {
                        ref.get().onUnchanged();
                    }
                }
            }
        }
    }

    public WifiProvider getProvider() {
        return provider;
    }

    /**
     * Reads the flag under the lock; setLocation calls this while already holding the lock, which
     * Java's reentrant monitors allow.
     */
    public boolean isFetching() {
        synchronized (lock) {
            return fetching;
        }
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public WifiNetwork getNetwork() {
        return network;
    }

    /**
     * Restarts place linking for the given provider with its attempt count set back to 0.
     */
    final void restartLinkPlaces(WifiProvider wifiProvider) {
        apiCallTries = 0;
        linkPlacesToProvider(wifiProvider);
    }

    /**
     * Compares listeners by identity and removes every matching entry, so a listener added twice
     * through addListener is removed entirely.
     */
    public void removeListener(ProviderListener listener) {
        for (Iterator<WeakReference<ProviderListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<ProviderListener> ref = iterator.next();
            if (ref.get() == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Result code 0 is treated as success, in which case the Address parcelable is read under the
     * sender's result key; any other code creates the provider without an address.
     */
    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Create the new provider with the received address, or without one on failure
            if (resultCode == 0) {
                Address address = resultData.getParcelable("co.galtalin.android.service.FetchAddressIntentService.resultData");
                logger.debug("Successfully received new address -> " + address.toString());
                createNewProvider(address);
            } else {
                createNewProvider(null);
            }
        }
    }

    /**
     * Schedules linking discovered places to the specified WifiProvider, retrying with backoff.
     */
    void linkPlacesToProvider(WifiProvider provider) {
        // On giving up, this reports the provider as determined instead of as failed, so listeners
        // still get the provider when linking places does not succeed.
        logger.debug("doLinkDiscoveredPlacesToProvider, activeApiCallTries = " + apiCallTries);
        if (retryPolicy.shouldRetry(apiCallTries)) {
            Runnable linkPlacesRunnable = new LinkPlacesRunnable(this, provider);
            handler.postDelayed(linkPlacesRunnable, retryPolicy.delayFor(apiCallTries));
            apiCallTries++;
        } else {
            logger.debug("Already tried to link discovered places the max number of times, give up");
            notifyProviderDetermined();
        }
    }

    /**
     * Wraps the listener in a WeakReference, so a listener that nothing else holds can be
     * collected and is then skipped; duplicates are not checked.
     */
    public void addListener(ProviderListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Reacts to a new location in one of two ways: it retries determination when an earlier
     * attempt ended with no provider, or it re-determines a location-based provider once the user
     * has moved far enough.
     */
    public void setLocation(Location location) {
        synchronized (lock) {
            logger.debug("setLocation()");
            Location oldLocation = this.location;
            this.location = location;
            // No provider, a WifiInfo already seen and nothing in flight means an earlier attempt
            // ended without a provider, so all current and previous values are cleared and the
            // network-and-location chain restarts.
            if (provider == null && hasWifiInfo && !isFetching()) {
                logger.debug("We weren't able to determine wifiProvider previously without a valid location, retry now");
                previousProvider = null;
                provider = null;
                previousNetwork = null;
                network = null;
                previousAccessPoint = null;
                accessPoint = null;
                previousDiscoveredPlaceMatches = null;
                discoveredPlaceMatches = null;
                notifyFetchStarted();
                restartFetchByNetwork();
            } else if ((providerFromLocation || fetchingByLocation) && oldLocation != null && location != null) {
                // Only update the wifiProvider if the user has gone more than 50 meters
                if (oldLocation.distanceTo(location) > 50.0F) {
                    // Reached only when the provider came from location data, or a location fetch
                    // is under way, and both locations are known; a move of 30 m changes nothing,
                    // while a move of 80 m triggers this path.
                    logger.debug("We did determine a wifiProvider previously, but distance has change substantially, so re-determine");
                    // While a location fetch is in flight, only invalidateOnReturn is set instead
                    // of starting a second fetch.
                    if (fetchingByLocation) {
                        logger.debug("We're currently in the process of fetching wifiProvider by location, set flag to invalidate once call returns");
                        invalidateOnReturn = true;
                    } else {
                        logger.debug("Not currently fetching wifiProvider by location, fetch now");
                        // Keeps the current values as the previous ones, as determineProvider
                        // does, so notifyProviderDetermined can compare against them.
                        previousProvider = provider;
                        previousNetwork = network;
                        previousAccessPoint = accessPoint;
                        previousDiscoveredPlaceMatches = discoveredPlaceMatches;

                        provider = null;
                        network = null;
                        accessPoint = null;
                        discoveredPlaceMatches = null;
                        notifyFetchStarted();
                        restartFetchByNetwork();
                    }
                }
            }
        }
    }

    /**
     * Schedules a LinkPlaceRunnable for one match using that place's own attempt count, so each
     * place has its own retry budget. With an entry seeded at 0, the task is posted after
     * delayFor(0) and 1 is stored.
     */
    void createDiscoveredPlaceRelation(final WifiProvider provider, DiscoveredPlaceMatch discoveredPlaceMatch) {
        DiscoveredPlaceIdentifier placeIdentifier = discoveredPlaceMatch.getDiscoveredPlace().getPlaceIdentifier();
        int placeCallTries = placeTries.get(placeIdentifier);
        logger.debug("doCreateDiscoveredPlaceRelation, apiCallTries = " + placeCallTries);
        if (retryPolicy.shouldRetry(placeCallTries)) {
            Runnable task = new LinkPlaceRunnable(this, provider, discoveredPlaceMatch, placeIdentifier);
            handler.postDelayed(task, retryPolicy.delayFor(placeCallTries));
            placeCallTries++;
            placeTries.put(placeIdentifier, placeCallTries);
        } else {
            logger.debug("Already tried to create new relation for placeId = " + placeIdentifier.getPlaceId() +
                    " the max number of times, give up");
            // Giving up on one place still reports the provider as determined.
            notifyProviderDetermined();
        }
    }

    /**
     * Links the current provider to a new private place as a user action, with no confidence
     * value.
     */
    public void createPrivatePlaceRelation(Callback<DiscoveredPlaceAssociation> callback) {
        DiscoveredPlace place = DiscoveredPlace.newPrivatePlace();
        createDiscoveredPlaceRelation(provider, place, null, false, callback);
    }

    /**
     * Determines the WifiProvider and sends the data to listeners.
     *
     * @param info The WifiInfo about the network we are connected to.
     * @return Whether an attempt to determine the wifiProvider was started. If another already started attempt is
     * in progress, false is returned.
     */
    public boolean determineProvider(WifiInfo info) {
        // Outcomes: it returns false when a fetch is in progress; it reuses everything when both
        // SSID and BSSID match the previous values; it keeps the provider and network when only
        // the SSID matches; otherwise it fetches by access point.
        synchronized (lock) {
            if (fetching) {
                return false;
            }
            else {
                if (location == null) {
                    logger.debug("determineProvider bestCurrentLocation is null");
                }
                else {
                    logger.debug("determineProvider bestCurrentLocation is not null");
                }
                // Keep the current values as the previous ones, they may be reused for the new network below
                previousProvider = provider;
                previousNetwork = network;
                previousAccessPoint = accessPoint;
                previousDiscoveredPlaceMatches = discoveredPlaceMatches;

                // The current values are cleared before notifyFetchStarted, so the getters return
                // null while a determination runs unless a branch below restores them.
                provider = null;
                network = null;
                accessPoint = null;
                discoveredPlaceMatches = null;
                // Fetching is set here for every branch; each branch then ends in a notify call or
                // a scheduled call chain that later reports.
                notifyFetchStarted();
                wifiInfo = info;
                hasWifiInfo = true;
                // Reset because this determination starts from the WifiInfo and not from location
                // data.
                providerFromLocation = false;
                if (previousProvider != null && previousNetwork != null && previousAccessPoint != null) {
                    logger.debug(previousNetwork.getSSID() + "= " + info.getSSID());
                    logger.debug(previousAccessPoint.getMacAddress() + " = " + info.getBSSID());
                }
                if (previousProvider == null) {
                    logger.debug("wifiProvider is null");
                }
                if (previousAccessPoint == null) {
                    logger.debug("accessPoint is null");
                }
                // If we have all the info we need
                if (previousProvider != null && previousNetwork != null && previousAccessPoint != null &&
                        previousNetwork.getSSID().equals(SsidUtils.normalizeSsid(info.getSSID())) &&
                        previousAccessPoint.getMacAddress().equals(info.getBSSID())) {
                    // The same normalized SSID and the same BSSID restore all previous values;
                    // because provider and access point equal the previous ones, listeners receive
                    // onUnchanged.
                    logger.debug("We already have everything we need for this wifiProvider, notify listeners that provider determined");
                    provider = previousProvider;
                    network = previousNetwork;
                    accessPoint = previousAccessPoint;
                    discoveredPlaceMatches = previousDiscoveredPlaceMatches;
                    notifyProviderDetermined();
                } else if (previousProvider != null && previousNetwork != null &&
                        previousNetwork.getSSID().equals(SsidUtils.normalizeSsid(info.getSSID()))) {
                    // The SSID matches but the BSSID differs, so the provider, network and matches
                    // are kept and the network is searched for an access point with the new BSSID.
                    provider = previousProvider;
                    network = previousNetwork;
                    discoveredPlaceMatches = previousDiscoveredPlaceMatches;
                    AccessPoint existingAccessPoint = previousNetwork.getAccessPointByMacAddress(info.getBSSID());
                    if (existingAccessPoint != null) {
                        logger.debug("We already have everything we need, " +
                                "but we're now switching to a different accessPoint for the same network and provider, notify listeners of access point change");
                        accessPoint = existingAccessPoint;
                        // The previous access point is passed, so listeners learn which one was
                        // left.
                        notifyAccessPointChanged(previousAccessPoint);
                    } else {
                        logger.debug("We already have wifiProvider and network, but this is a new access point, make API call to create now");
                        // The BSSID is unknown to the network, so a new access point is created on
                        // the existing provider and network through the API.
                        createAccessPointForNetwork(previousProvider, previousNetwork);
                    }
                } else {
                    logger.debug("We don't have the wifiProvider currently, null out provider / network / access point " +
                            "and try to fetch provider from API by access point");
                    // Nothing usable was kept from before, so a lookup by SSID and BSSID starts
                    // with a full retry budget.
                    restartFetchByAccessPoint();
                }
                return true;
            }
        }
    }

    /**
     * Resets the attempt count and builds the access point from the current wifiInfo before
     * starting the creation chain.
     */
    void createAccessPointForNetwork(WifiProvider provider, WifiNetwork network) {
        apiCallTries = 0;
        createNewAccessPoint(provider, network, createAccessPoint());
    }

    /**
     * Same backoff scheme as the fetch methods, posting a CreateAccessPointRunnable; giving up
     * ends the fetch as failed.
     */
    final void createNewAccessPoint(WifiProvider wifiProvider, WifiNetwork network, AccessPoint accessPoint) {
        logger.debug("doCreateNewAccessPoint, activeApiCallTries = " + apiCallTries);
        if (retryPolicy.shouldRetry(apiCallTries)) {
            Runnable postTask = new CreateAccessPointRunnable(this, wifiProvider, network, accessPoint);
            handler.postDelayed(postTask, retryPolicy.delayFor(apiCallTries));
            apiCallTries++;
        } else {
            logger.debug("Already tried to create new access point the max number of times, give up");
            notifyFetchFailed();
        }
    }

    /**
     * The creatingProvider flag, checked and set under the lock, makes repeated calls do nothing
     * while a creation is pending. The new provider has one network with one access point, both
     * taken from the current wifiInfo.
     */
    void createNewProvider(Address address) {
        synchronized (lock) {
            if (!creatingProvider) {
                logger.debug("createNewProvider");
                creatingProvider = true;
                apiCallTries = 0;
                // The SSID is normalized the same way determineProvider compares it, so a later
                // determineProvider call on this network matches this provider.
                String ssid = SsidUtils.normalizeSsid(wifiInfo.getSSID());
                AccessPoint ap = createAccessPoint();
                List<AccessPoint> apLst = new ArrayList<>();
                apLst.add(ap);
                WifiNetwork newNetwork = new WifiNetwork(ssid, null, apLst);

                List<WifiNetwork> networks = new ArrayList<>();
                networks.add(newNetwork);

                WifiProvider newProvider = new WifiProvider();
                newProvider.setWifiNetworks(networks);
                // Only create location if we have a location
                if (location != null) {
                    logger.debug("We do have a valid location for new wifiProvider");
                    // Uses the API's own Location model, hence the fully qualified name, copying
                    // latitude, longitude and altitude from the Android fix.
                    co.galtalin.api.client.model.place.Location providerLocation =
                            new co.galtalin.api.client.model.place.Location(this.location.getLatitude(),
                                    this.location.getLongitude(), this.location.getAltitude());
                    if (address != null) {
                        providerLocation.setDisplayAddress1(address.getAddressLine(0));
                        providerLocation.setDisplayAddress2(address.getLocality());
                        providerLocation.setStreet1(address.getAddressLine(0));
                        providerLocation.setCity(address.getLocality());
                        providerLocation.setState(address.getAdminArea());
                        providerLocation.setPostalCode(address.getPostalCode());
                    }
                    newProvider.setLocation(providerLocation);
                } else {
                    logger.debug("We don't have a valid location for new wifiProvider, create it without");
                }
                createProviderRequest(newProvider);
            }
        }
    }

    /**
     * Same backoff scheme, posting a CreateProviderRunnable; on giving up it clears
     * creatingProvider so a later createNewProvider can run again.
     */
    void createProviderRequest(WifiProvider newProvider) {
        logger.debug("doCreateNewAccessPoint, activeApiCallTries = " + apiCallTries);
        if (retryPolicy.shouldRetry(apiCallTries)) {
            Runnable task = new CreateProviderRunnable(this, newProvider);
            handler.postDelayed(task, retryPolicy.delayFor(apiCallTries));
            apiCallTries++;
        } else {
            logger.debug("Already tried to create new provider the max number of times, give up");
            synchronized (lock) {
                creatingProvider = false;
            }
            notifyFetchFailed();
        }
    }

    /**
     * Needs both a current network and a provider with a location, since it reads the SSID and
     * coordinates from them without checks.
     */
    public void getDiscoveredPlaces(Callback<List<DiscoveredPlaceMatch>> callback) {
        fetchDiscoveredPlaces(network.getSSID(), provider.getLocation().getLatitude(),
                provider.getLocation().getLongitude(), callback);
    }

    /**
     * When matches are cached, the callback runs at once on the calling thread with a null Call
     * and a successful Response; otherwise the call is queued through Retrofit.
     */
    final void fetchDiscoveredPlaces(String ssid, double latitude, double longitude,
                                     Callback<List<DiscoveredPlaceMatch>> callback) {
        // Read into a local once, so the null check and the use see the same list.
        List<DiscoveredPlaceMatch> matches = discoveredPlaceMatches;
        if (matches != null) {
            callback.onResponse(null, Response.success(matches));
        } else {
            apiFactory.create(DiscoveredPlaceApi.class).getDiscoveredPlaceMatches(ssid, latitude,
                    longitude).enqueue(callback);
        }
    }

    /**
     * A user-confirmed relation that carries the match's confidence value.
     */
    public void relateMatchedPlace(DiscoveredPlaceMatch discoveredPlaceMatch, Callback<DiscoveredPlaceAssociation> callback) {
        DiscoveredPlace place = discoveredPlaceMatch.getDiscoveredPlace();
        Double conf = discoveredPlaceMatch.getConfidence();
        createDiscoveredPlaceRelation(provider, place, conf, false, callback);
    }

    /**
     * Seeds the place's attempt count with 0 on every call, giving each call a fresh retry budget
     * and satisfying the precondition of the next call.
     */
    void prepareRelation(WifiProvider provider, DiscoveredPlaceMatch discoveredPlaceMatch) {
        placeTries.put(discoveredPlaceMatch.getDiscoveredPlace().getPlaceIdentifier(), 0);
        createDiscoveredPlaceRelation(provider, discoveredPlaceMatch);
    }

    /**
     * Looks for an existing association with the same place identifier on the provider. If one is
     * found, a user action increments its confirmed count and sends an update. If none is found, a
     * new association is created, marked auto-confirmed when autoCreated is set and otherwise
     * given one user confirmation.
     */
    final void createDiscoveredPlaceRelation(final WifiProvider provider, DiscoveredPlace dp, Double confidence,
                                             boolean autoCreated, Callback<DiscoveredPlaceAssociation> callback) {
        DiscoveredPlaceIdentifier placeIdentifier = dp.getPlaceIdentifier();
        logger.debug("Creating new relation for placeId = " + placeIdentifier.getPlaceId() +
                " isAutoCreated = " + autoCreated + (confidence != null ? ", placeMatchConfidence = " + confidence :
                "null"));
        List<DiscoveredPlaceAssociation> allExistingRelations = provider.getAssociatedPlaces();
        boolean relationExists = false;
        DiscoveredPlaceAssociation existingRelation = null;
        if (allExistingRelations != null) {
            // Stops at the first match, which leaves existingRelation pointing at it; with no
            // match it holds the last one examined but is not used.
            for (int relIndex = 0; !relationExists && relIndex < allExistingRelations.size(); relIndex++) {
                existingRelation = allExistingRelations.get(relIndex);
                DiscoveredPlace existingDp = existingRelation.getDiscoveredPlace();
                if (existingDp.getPlaceIdentifier().equals(placeIdentifier)) {
                    relationExists = true;
                }
            }
        }
        PlaceAssociationApi relApi = apiFactory.create(PlaceAssociationApi.class);
        if (relationExists) {
            logger.debug("We already have this discoveredPlaceRelation, update now");
            // For an auto-created request on an existing relation, no call is made and the
            // callback is never invoked.
            if (!autoCreated) {
                existingRelation.incrementUserConfirmedCount();
                final UpdateAssociationCallback cb = new UpdateAssociationCallback(this, existingRelation, provider,
                        callback);
                // Both ids are unboxed, so the provider and the relation must already have server
                // ids.
                relApi.updateAssociation(provider.getId().longValue(),
                        existingRelation.getId().longValue(), existingRelation).enqueue(cb);
            }
        } else {
            logger.debug("This is a new discovered place relation, create now");
            DiscoveredPlaceAssociation relation = new DiscoveredPlaceAssociation(provider.getId(), dp, confidence,
                    false);
            if (autoCreated) {
                relation.setAutoConfirmed();
            } else {
                relation.incrementUserConfirmedCount();
            }
            final CreateAssociationCallback cb = new CreateAssociationCallback(this, relation, provider, callback);
            relApi.createAssociation(provider.getId().longValue(), relation).enqueue(cb);
        }
    }

    /**
     * Sends a suggested change of the current provider's name field; the result is passed on
     * through a SuggestedEditCallback.
     */
    public void suggestEdit(String suggestedName, Callback<SuggestedEdit> callback) {
        // The suggested field is the name
        SuggestedEdit edit = new SuggestedEdit("name", suggestedName);
        SuggestedEditApi suggestedEditApi = apiFactory.create(SuggestedEditApi.class);
        suggestedEditApi.createSuggestedEdit(provider.getId(), edit).enqueue(new SuggestedEditCallback(this, callback));
    }

    /**
     * Ends the fetch like the other notify methods, then passes the access point that was left to
     * the live listeners.
     */
    private void notifyAccessPointChanged(AccessPoint oldAp) {
        synchronized (lock) {
            fetching = false;
        }
        if (listeners != null) {
            for (WeakReference<ProviderListener> ref : listeners) {
                if (ref.get() != null) {
                    ref.get().onAccessPointChanged(oldAp);
                }
            }
        }
    }
}
