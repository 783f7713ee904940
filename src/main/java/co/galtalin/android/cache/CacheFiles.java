/*
 * Names the api subfolder of the app's cache directory and wraps it in an OkHttp Cache with a
 * fixed size limit.
 */
package co.galtalin.android.cache;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

/**
 * Where the REST client keeps its HTTP cache.
 */
public class CacheFiles {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; OkHttp evicts the oldest entries once the cache grows
     * past this.
     */
    private static final long API_CACHE_SIZE = 10L * 1024 * 1024;

    public static File apiCacheDir(Context context) {
        return new File(context.getCacheDir(), "api");
    }

    public static Cache apiCache(File apiCacheDir) {
        return new Cache(apiCacheDir, API_CACHE_SIZE);
    }
}
