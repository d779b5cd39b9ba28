/*
 * Keeps a static base context, set by constructing an instance, and an optional current context.
 * Once the current context is set, getContext returns it instead of the base.
 */
package ralvitor.core.app;

import android.content.Context;

public class ContextHolder {

    private static Context mContext;
    private static Context mCurrContext;

    public ContextHolder(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mCurrContext != null ? mCurrContext : mContext;
    }

    public static void setContext(Context ctx) {
        mCurrContext = ctx;
    }
}
