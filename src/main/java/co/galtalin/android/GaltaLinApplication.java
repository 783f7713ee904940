/*
 * Builds the app-wide API client and connectivity checker once at process start and exposes them
 * through getters to the rest of the app. onCreate starts the ads SDK, reads the API key, base URI
 * and logging flag from the galtalin.properties asset, and creates a Retrofit client backed by an
 * on-disk cache directory. It then gives the system connectivity service and the derived base URL
 * to the checker. Both fields stay null until onCreate has run, and an unreadable asset aborts
 * startup with a RuntimeException.
 */
package co.galtalin.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import app.network.connectivity.ConnectivityChecker;
import app.network.factory.ApiClientFactory;

import retrofit2.Retrofit;

import co.galtalin.android.cache.CacheFiles;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GaltaLinApplication extends Application {

    private Retrofit apiClient;
    private ConnectivityChecker connectivityMonitor;

    public Retrofit getApiClient() {
        return apiClient;
    }

    public ConnectivityChecker getConnectivityMonitor() {
        return connectivityMonitor;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The ads SDK is started before the properties are read, so it is initialized even if the
        // rest of startup then fails.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The try-with-resources block closes the asset stream whether loading succeeds or throws.
        try (InputStream inputStream = getAssets().open("galtalin.properties")) {
            Properties properties = new Properties();
            properties.load(inputStream);

            String apiKey = properties.getProperty("apiKey");
            String baseUri = properties.getProperty("apiBaseUri");
            // Boolean.parseBoolean gives false for a missing property or any value other than
            // "true" in any letter case, so full call logging is off unless it is set explicitly.
            boolean shouldLogFullApiCalls = Boolean.parseBoolean(properties.getProperty("shouldLogFullApiCalls"));

            File apiCacheDir = CacheFiles.apiCacheDir(this);
            apiClient = ApiClientFactory.createClient(baseUri, apiKey, apiCacheDir, CacheFiles.apiCache(apiCacheDir),
                    shouldLogFullApiCalls);

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The checker receives a base URL derived from the same apiBaseUri property that the
            // client was built with.
            connectivityMonitor = new ConnectivityChecker(cm, ApiClientFactory.baseUrl(baseUri));
        } catch (IOException e) {
            // file galtalin.properties could not be read - this is fatal to the app function
            throw new RuntimeException("Ensure that file galtalin.properties is defined in the assets folder");
        }
    }
}
