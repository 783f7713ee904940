/*
 * Offers search suggestions, with fixed suggestions first and then matching past searches. Lookups
 * are debounced on one daemon scheduler thread: each findSuggestions call cancels the previous
 * scheduled lookup before scheduling its own. History lives in memory under its own lock and is
 * saved to shared preferences as one newline-joined string after every change. release must be the
 * last call, since scheduling on a stopped executor throws RejectedExecutionException.
 */
package co.galtalin.android.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Suggests search texts: the fixed suggestions it is given (such as "near me") and the user's past
 * searches, which it keeps in shared preferences, most recent first. Lookups run on a background
 * thread after a delay; a new lookup replaces one that has not run yet.
 */
public class SuggestionsClient {

    public interface Callback {
        /**
         * Called on the client's background thread.
         */
        void onSuggestionsFetched(List<SearchSuggestion> suggestions);
    }

    private static final String PREFS = "co.galtalin.android.search";
    private static final String KEY_HISTORY = "history";
    /**
     * Only this many recent searches are kept; the oldest is dropped beyond it.
     */
    private static final int HISTORY_SIZE = 20;

    private final SharedPreferences prefs;
    private final List<SearchSuggestion> fixedSuggestions;
    /**
     * Guarded by its own monitor, because match reads it on the scheduler thread while
     * addToHistory writes it from callers.
     */
    private final LinkedList<String> history = new LinkedList<>();
    /**
     * A single thread runs lookups one at a time, and as a daemon it never keeps the process
     * alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "search-suggestions");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * The latest scheduled lookup, guarded by this object's monitor through the synchronized
     * methods.
     */
    private ScheduledFuture<?> pending;

    public SuggestionsClient(Context context, List<SearchSuggestion> fixedSuggestions) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied, so later changes to the caller's list do not affect matching.
        this.fixedSuggestions = new ArrayList<>(fixedSuggestions);
        // The saved string splits back into entries; the empty default yields one empty piece,
        // which is skipped.
        for (String entry : prefs.getString(KEY_HISTORY, "").split("\n")) {
            if (!entry.isEmpty()) {
                history.add(entry);
            }
        }
    }

    /**
     * Delivers at most {@code limit} suggestions that contain {@code text} (case ignored; all for
     * an empty text) to the callback, {@code delayMillis} after the last call.
     */
    public synchronized void findSuggestions(final String text, final int limit, long delayMillis, final Callback callback) {
        if (pending != null) {
            // cancel(false) stops a lookup that has not started yet. One already running still
            // delivers its result.
            pending.cancel(false);
        }
        pending = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the scheduler thread, so UI work must be posted to the main
                // thread.
                callback.onSuggestionsFetched(match(text, limit));
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private List<SearchSuggestion> match(String text, int limit) {
        // Trimmed and lowercased in the default locale. An empty needle matches every entry, and '
        // Caf ' becomes 'caf', which matches 'Cafeteria'.
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        List<SearchSuggestion> result = new ArrayList<>();
        for (SearchSuggestion suggestion : fixedSuggestions) {
            // Fixed suggestions fill the result before any history entry, and nothing is added
            // once limit is reached; a limit of zero or less gives an empty list.
            if (result.size() < limit && suggestion.getBody().toLowerCase(Locale.getDefault()).contains(needle)) {
                result.add(suggestion);
            }
        }
        synchronized (history) {
            for (String entry : history) {
                if (result.size() < limit && entry.toLowerCase(Locale.getDefault()).contains(needle)) {
                    // History entries are marked fromHistory and never nearMe.
                    result.add(new SearchSuggestion(entry, true, false));
                }
            }
        }
        return result;
    }

    /**
     * Puts the text at the head of the history (once) and saves the history.
     */
    public void addToHistory(String text) {
        // Blank input is ignored, so the history never holds an empty entry.
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        synchronized (history) {
            // Removing first keeps each text once: searching 'pizza' again moves it to the head
            // instead of adding a copy.
            history.remove(text.trim());
            history.addFirst(text.trim());
            // Trims from the tail, so the oldest searches go first once HISTORY_SIZE is exceeded.
            while (history.size() > HISTORY_SIZE) {
                history.removeLast();
            }
            // Saved while still holding the lock, so the stored string matches the list. apply
            // writes to disk asynchronously.
            prefs.edit().putString(KEY_HISTORY, TextUtils.join("\n", history)).apply();
        }
    }

    /**
     * Stops the background thread; pending lookups are dropped.
     */
    public synchronized void release() {
        // shutdownNow interrupts a running lookup and drops scheduled ones, so no callback fires
        // after it.
        executor.shutdownNow();
    }
}
