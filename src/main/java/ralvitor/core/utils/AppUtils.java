package ralvitor.core.utils;

import ralvitor.core.app.ContextHolder;

/**
 * Reaches the Application's services, including the ones it serves itself (the Volley queue).
 */
public class AppUtils {

    public static Object getSystemService(String name) {
        return ContextHolder.getContext().getApplicationContext().getSystemService(name);
    }
}
