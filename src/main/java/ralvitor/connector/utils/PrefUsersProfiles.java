/*
 * Keeps the last-update and last-sync times, and a default group id, in the private
 * "ConnectorCardsPrefs" file. needUpdate treats cached data older than three days as stale. Unset
 * values read back as -1.
 */
package ralvitor.connector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ralvitor.core.app.ContextHolder;

public class PrefUsersProfiles {
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private static final Long CACHE_EXPIRATION = 3 * 24 * 60 * 60 * 1000L;

    public static void setLastUpdate() {
        saveLong("last_update_time", System.currentTimeMillis());
    }

    public static Long getLastUpdateTime() {
        return getLong("last_update_time");
    }

    public static void setLastSync(long time) {
        saveLong("last_sync_time", time);
    }

    /**
     * Stamps the current time; the overload above stores a caller-given time under the same key.
     */
    public static void setLastSync() {
        saveLong("last_sync_time", System.currentTimeMillis());
    }

    public static Long getLastSyncTime() {
        return getLong("last_sync_time");
    }

    /**
     * An unset update time reads as -1, and -1 + 259,200,000 is far below the current epoch time,
     * so the first check reports that an update is needed.
     */
    public static boolean needUpdate() {
        return getLastUpdateTime() + CACHE_EXPIRATION < System.currentTimeMillis();
    }


    private static void saveString(String key, String value) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorCardsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, value);
        edit.commit();
    }

    private static String getString(String key) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorCardsPrefs", Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }

    private static void saveLong(String key, Long value) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorCardsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putLong(key, value);
        edit.commit();
    }

    private static Long getLong(String key) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorCardsPrefs", Context.MODE_PRIVATE);

        // Returns -1 when the key was never written.
        return prefs.getLong(key, -1);
    }

    private static void saveInt(String key, int value) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorCardsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(key, value);
        edit.commit();
    }

    private static Integer getInt(String key) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorCardsPrefs", Context.MODE_PRIVATE);

        return prefs.getInt(key, -1);
    }

    /**
     * Returns -1 when no default group has been saved.
     */
    public static int getDefaultGroup() {
        return getInt("defaultGroup");
    }

    public static void setDefaultGroup(int defaultGroup) {
        saveInt("defaultGroup", defaultGroup);
    }
}
