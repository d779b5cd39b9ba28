package ralvitor.connector;

/**
 * Build flags of the app.
 */
public final class BuildConfig {
    /** The car head unit (AppLink) part is built in. */
    public static final boolean IS_FORD_BUILD = true;
}
