/*
 * Sets up the app's Retrofit client. The JSON mapping comes from gson(), and an OkHttp client with
 * a disk cache adds the api key header to every request, then logs it through slf4j. Callbacks are
 * posted to the Android main looper, so enqueue callers can touch views directly. The cache and
 * its directory are built elsewhere and passed in.
 */
package app.network.factory;

import android.os.Handler;
import android.os.Looper;

import co.galtalin.api.client.model.place.image.PlacesApiImage;
import co.galtalin.api.client.model.place.image.SourcedImage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST client: Retrofit with Gson over OkHttp, with the HTTP cache, the api key on
 * every call, and whole calls logged only when asked.
 */
public class ApiClientFactory {

    public static final String API_KEY_HEADER = "X-Api-Key";
    /**
     * Gson uses this pattern both to read and to write dates: milliseconds plus a numeric zone
     * offset such as +0000.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final Logger log = LoggerFactory.getLogger(ApiClientFactory.class);

    /**
     * The models mark what goes over the wire with Expose; anything else stays local. Photos come
     * from the places source.
     */
    public static Gson gson() {
        // JSON wherever a model declares SourcedImage is read as a PlacesApiImage, so the
        // interface type in the models can be deserialized. A new Gson is built on each call.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat(DATE_FORMAT)
                .registerTypeAdapter(SourcedImage.class, (JsonDeserializer<SourcedImage>) (json, type, context) ->
                        context.deserialize(json, PlacesApiImage.class))
                .create();
    }

    public static Retrofit createClient(String baseUri, final String apiKey, File apiCacheDir, Cache cache,
                                        boolean shouldLogFullApiCalls) {
        // Output goes to this class's logger at debug level. BODY adds headers and bodies, while
        // BASIC logs only the request and response lines.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(log::debug);
        logging.setLevel(shouldLogFullApiCalls ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
        log.debug("API cache in {}", apiCacheDir);
        // Application interceptors run in the order they are added, so the logger sees the request
        // after the key header is set. header() replaces any earlier value under that name.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header(API_KEY_HEADER, apiKey).build()))
                .addInterceptor(logging)
                .build();
        // Retrofit rejects a base URI that does not end with a slash, so the given URI must end in
        // one.
        return new Retrofit.Builder()
                .baseUrl(baseUri)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson()))
                // callbacks on the main thread, as Retrofit's own Android platform delivers them
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * Parses the same base URI text as java.net.URL. Malformed text throws instead of returning
     * null.
     */
    public static URL baseUrl(String baseUri) throws MalformedURLException {
        return new URL(baseUri);
    }

}
