/*
 * Abstract Application base whose onCreate sets up shared services in a fixed order. It stores the
 * context, builds the request queue, configures the image loader singleton, obtains the DBHelper
 * singleton, creates cache tables and finally calls initApp. Subclasses change this through
 * overridable hooks rather than by overriding onCreate.
 */
package ralvitor.core.app;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ralvitor.core.db.DBHelper;
import ralvitor.core.uil.DisplayImageConfig;
import ralvitor.core.volley.Volley;

public abstract class CoreApplication extends Application {

    private ContextHolder mContextHolder;
    private RequestQueue mQueue;
    private DBHelper mDBHelper;
    private String AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36";

    @Override
    public void onCreate() {
        super.onCreate();
        // The constructor writes this application into ContextHolder's static fallback, so
        // ContextHolder.getContext works from here on.
        mContextHolder = new ContextHolder(this);
        mQueue = initVolley(this);

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(getDefaultDisplayOptions());
        // Subclass changes must happen before build(), because ImageLoader is initialised with the
        // finished configuration.
        updateImageLoaderConfig(builder);
        ImageLoader.getInstance().init(builder.build());

        mDBHelper = DBHelper.getInstance();

        // Runs after DBHelper is obtained and before initApp, so subclass startup code can use the
        // cache tables.
        createCache();
        initApp();
    }

    protected void createCache() {
        Class[] tables = getCacheClasses();
        // The default getCacheClasses returns null, and then no tables are created.
        if (tables != null)
            DBHelper.getInstance().createTables(tables);
    }

    protected Class[] getCacheClasses() {
        return null;
    }

    protected void initApp() {

    }

    protected RequestQueue initVolley(Context context) {
        // Passes the fixed AGENT string to Volley.newRequestQueue along with two null arguments.
        return Volley.newRequestQueue(context, AGENT, null, null);
    }

    protected DisplayImageOptions getDefaultDisplayOptions() {
        return DisplayImageConfig.getOptions();
    }

    protected void updateImageLoaderConfig(ImageLoaderConfiguration.Builder builder) {
    }

    // Exposes the Volley request queue as a pseudo system service
    @Override
    public Object getSystemService(String name) {
        // Callers get the queue with getSystemService(Volley.SYSTEM_SERVICE_NAME); other names go
        // to the platform. A null name throws here.
        if (name.equals(Volley.SYSTEM_SERVICE_NAME))
            return mQueue;

        return super.getSystemService(name);
    }
}
