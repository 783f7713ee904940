/*
 * Stores a single boolean in a private SharedPreferences file; the flag starts false, and
 * markOnboardingCompleted only ever sets it to true.
 */
package co.galtalin.android.util;

import android.content.Context;

/**
 * Remembers, across starts of the app, whether the user has finished the onboarding screens.
 */
public final class OnboardingUtils {

    private static final String PREFS = "co.galtalin.android.onboarding";
    private static final String KEY_COMPLETED = "completed";

    private OnboardingUtils() {
    }

    public static boolean hasCompletedOnboarding(Context context) {
        // Reads false when the file or the key is absent, as on a fresh install or after the app's
        // data is cleared.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_COMPLETED, false);
    }

    public static void markOnboardingCompleted(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this one sees true.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_COMPLETED, true).apply();
    }
}
