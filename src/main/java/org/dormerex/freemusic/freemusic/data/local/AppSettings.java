/*
 * Reads and writes the sleep timer and crossfade settings in the default shared preferences of the
 * context passed in. Each write goes through apply, so the in-memory value changes at once and the
 * disk write happens in the background.
 */
package org.dormerex.freemusic.freemusic.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player's settings, kept in the app's shared preferences.
 */
public class AppSettings {

    /**
     * The keys are public, so code outside this class can use the same preference entries.
     */
    public static final String KEY_SLEEP_MINUTES = "sleep_minutes";
    public static final String KEY_SLEEP_TIMER = "sleep_timer";
    public static final String KEY_CROSSFADE = "crossfade";

    private AppSettings() {}

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns 0 when no value has been stored.
     */
    public static int getSleepMinutes(Context context) {
        return preferences(context).getInt(KEY_SLEEP_MINUTES, 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        preferences(context).edit().putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }

    /**
     * Both boolean settings read false until a value is stored.
     */
    public static boolean isSleepTimerEnabled(Context context) {
        return preferences(context).getBoolean(KEY_SLEEP_TIMER, false);
    }

    public static void setSleepTimerEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_SLEEP_TIMER, enabled).apply();
    }

    public static boolean isCrossfadeEnabled(Context context) {
        return preferences(context).getBoolean(KEY_CROSSFADE, false);
    }
}
