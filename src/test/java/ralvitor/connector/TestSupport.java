package ralvitor.connector;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import ralvitor.connector.api.Api;
import ralvitor.connector.applink.LockScreenManager;
import ralvitor.core.volley.Volley;
import standin.StandInServer;

/**
 * Shared test steps: the app keeps singletons (database managers, helpers) in static fields that
 * outlive one Robolectric test, so each test class clears them after every test.
 */
public final class TestSupport {

    private static final String[] SINGLETONS = {
            "ralvitor.connector.db.DBHelper", "ralvitor.core.db.DBHelper",
            "ralvitor.connector.db.PersonalManager", "ralvitor.connector.db.ImportedManager",
            "ralvitor.connector.db.CategoryManager", "ralvitor.connector.db.BlackListManager",
            "ralvitor.connector.db.AvatarManager", "ralvitor.connector.db.ReadTweetsManager",
            "ralvitor.connector.db.ReadLinkedManager", "ralvitor.connector.social.SocialHelper",
            "ralvitor.connector.helper.LocationHelper", "ralvitor.connector.helper.MessagingHelper",
            "ralvitor.connector.applink.AppLinkService"};

    private TestSupport() {
    }

    /**
     * Starts the server stand-in on a free loopback port and points the app at it.
     */
    public static StandInServer startServer() throws IOException {
        StandInServer server = StandInServer.start(0);
        System.setProperty(Api.SERVER_SETTING, server.getBaseUrl());
        return server;
    }

    /**
     * Points the app back at the real services and stops the stand-in, when one was started.
     */
    public static void stopServer(StandInServer server) {
        System.clearProperty(Api.SERVER_SETTING);
        if (server != null)
            server.stop();
    }

    /**
     * Cancels the requests that the test's app still has in flight and stops its queue's threads.
     * Each test has its own app and queue, but all deliver on the one main looper: without this, an
     * answer that comes after the test ends reaches the next test's helpers.
     */
    public static void stopRequests() {
        RequestQueue queue = Volley.get();
        queue.cancelAll(request -> true);
        queue.stop();
    }

    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        LockScreenManager.setMainActivityInstance(null);
        LockScreenManager.resetLockScreenStatus();
    }

    /**
     * Runs the main looper (with its clock) until the condition holds, for work that other threads
     * finish; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
