/*
 * Writes usage records to the Android log under TAG, at info level, and exceptions at error level.
 * Callers pass the event names defined here. A timed event needs startTimerForEvent and then
 * logEventWithTimer with the same name, and the start times the two share are kept in sTimers.
 */
package ralvitor.core.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage log: screens, events and exceptions go to the system log under one tag, timed
 * events with how long they lasted.
 */
public class RalvitorLogger {

    public static final String TAG = "Ralvitor";

    /**
     * Screen and action names passed to logEvent.
     */
    public static final String LOG_SPLASH_SCREEN = "Splash screen";
    public static final String LOG_ABOUT_SCREEN = "About screen";
    public static final String LOG_SETTINGS_SCREEN = "Settings screen";
    public static final String LOG_TUTORIAL_WATCHED_SCREEN = "Tutorial watched";
    public static final String LOG_TUTORIAL_SKIPPED_SCREEN = "Tutorial skipped";
    public static final String LOG_PERSONAL_SCREEN = "Personal cards screen";
    public static final String LOG_CARD_SCREEN = "Card screen";
    public static final String LOG_INCOMING_SCREEN = "Incoming cards screen";
    public static final String LOG_GROUPS_SCREEN = "Groups screen";
    public static final String LOG_BLACK_LIST_SCREEN = "Black list screen";
    public static final String LOG_LOCK_SCREEN = "Lock screen";
    public static final String LOG_ADD_SOCIAL_CARD = "Add social card";
    public static final String LOG_ADD_CUSTOM_CARD = "Add custom card";
    public static final String LOG_NEW_INCOMING_CARD = "New incoming card";

    /**
     * Keys for the params map of logEvent(String, Map).
     */
    public static final String LOG_ADD_SOCIAL_TYPE = "type";
    public static final String LOG_FORD_HAS_DISTRACTION = "distraction";
    public static final String LOG_FORD_LANGUAGE = "language";
    public static final String LOG_FORD_DISPLAY = "display";

    /**
     * Event names for actions in the car, passed to logEvent.
     */
    public static final String LOG_FORD_ANSWER = "Car answer";
    public static final String LOG_FORD_CALL = "Car call";
    public static final String LOG_FORD_GEO_CAR = "Car location from car";
    public static final String LOG_FORD_GEO_NO_GPS = "Car location without GPS";
    public static final String LOG_FORD_GEO_PHONE = "Car location from phone";
    public static final String LOG_FORD_MESSAGE_SEND = "Car message sent";
    public static final String LOG_FORD_NEXT = "Car next";
    public static final String LOG_FORD_PREV = "Car previous";
    public static final String LOG_FORD_READ = "Car read";
    public static final String LOG_FORD_RECHECK = "Car recheck";
    public static final String LOG_FORD_SHOW_DIALOG = "Car show dialog";
    public static final String LOG_FORD_SHOW_DIALOGS_IN_LIST = "Car show dialogs in list";
    public static final String LOG_FORD_SKIP = "Car skip";

    /**
     * Start time in milliseconds for each event name. Each access synchronizes on the map, so
     * calls from several threads do not touch the HashMap at once.
     */
    private static final Map<String, Long> sTimers = new HashMap<String, Long>();

    public static void initLogger(Context context) {
        Log.i(TAG, "logger started for " + context.getPackageName());
    }

    public static void startSession(Context context) {
        // Only the simple class name is logged, so an activity MainActivity shows as "session
        // start: MainActivity".
        Log.i(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void endSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        // The map prints through its own toString, for example "Add social card {type=x}".
        Log.i(TAG, event + " " + params);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void startTimerForEvent(String event) {
        synchronized (sTimers) {
            // Starting the same event again replaces its earlier start time.
            sTimers.put(event, System.currentTimeMillis());
        }
    }

    public static void logEventWithTimer(String event) {
        Long start;
        synchronized (sTimers) {
            // Removing the entry means each start is logged only once. An event started at 1000 ms
            // and logged at 1250 ms gives "<event> 250 ms". A second call, or a call with no
            // start, logs the name alone.
            start = sTimers.remove(event);
        }
        Log.i(TAG, event + (start == null ? "" : " " + (System.currentTimeMillis() - start) + " ms"));
    }
}
