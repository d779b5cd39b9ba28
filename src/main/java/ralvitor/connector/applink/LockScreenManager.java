/*
 * Shows and hides a lock overlay on the registered main activity and times how long it stays up
 * through the logger. All state is static and the show, clear and status methods are synchronized
 * on the class, so calls from any thread see one shared flag.
 */
package ralvitor.connector.applink;

import ralvitor.connector.MainActivity;
import ralvitor.core.utils.RalvitorLogger;

public class LockScreenManager {
    /**
     * Set by a show call even when no activity is registered, so a later show does nothing until
     * clear or reset lowers it.
     */
    private static boolean lockScreenUp = false;

    private static MainActivity mainActivityInstance;
    private static long sessionStart;

    public static void setMainActivityInstance(MainActivity mainActivityInstance) {
        LockScreenManager.mainActivityInstance = mainActivityInstance;
    }

    /**
     * Only the false to true change with an activity present shows the lock and starts the timer;
     * a repeat show while up is ignored.
     */
    public static synchronized void showLockScreen() {
        if (!lockScreenUp && mainActivityInstance != null) {
            mainActivityInstance.showLock();

            sessionStart = System.currentTimeMillis();
            RalvitorLogger.startTimerForEvent(RalvitorLogger.LOG_LOCK_SCREEN);
        }
        lockScreenUp = true;
    }

    /**
     * Hides and logs whenever an activity is registered, even if the flag was already down.
     */
    public static synchronized void clearLockScreen() {
        if (mainActivityInstance != null) {
            mainActivityInstance.hideLock();

            long now = System.currentTimeMillis();

            long duration = now - sessionStart;

            RalvitorLogger.logEventWithTimer(RalvitorLogger.LOG_LOCK_SCREEN);
        }
        lockScreenUp = false;
    }

    public static synchronized boolean getLockScreenStatus() {
        return lockScreenUp;
    }

    /**
     * Lowers the flag without hiding the overlay or logging the timer, so the next show starts a
     * fresh session.
     */
    public static synchronized void resetLockScreenStatus() {
        lockScreenUp = false;
    }
}
