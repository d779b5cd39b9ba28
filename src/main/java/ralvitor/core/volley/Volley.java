package ralvitor.core.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

import ralvitor.core.app.ContextHolder;
import ralvitor.core.utils.AppUtils;
import ralvitor.core.utils.StringUtils;

/**
 * Builds the app-wide RequestQueue and finds the registered one again.
 */
public class Volley {
	
	/**
	 * Key under which the started queue is looked up through AppUtils.getSystemService.
	 */
	public static final String SYSTEM_SERVICE_NAME = "++++VOLLEY++++";
	
	/** Default on-disk cache directory. */
    private static final String DEFAULT_CACHE_DIR = "volley";
    
	/**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue() {
        // The empty user agent makes the queue build one from the package name and version code.
        return newRequestQueue(ContextHolder.getContext(), "", null, null);
    }
    
    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @param cache Cache. use default if null
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, String userAgent, HttpStack stack, Cache cache) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        if (StringUtils.isEmpty(userAgent)) {
            // Kept only when the package lookup fails.
            userAgent = "volley/0";
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                // Format is packageName/versionCode.
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        
        if(stack == null) {
        	// Without a caller stack, requests go through AndroidHttpClient carrying the user
        	// agent above.
        	stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
        }
        // network bassed on httpstack
        Network network = new BasicNetwork(stack);

        if(cache == null) {
        	// Default cache lives in the "volley" folder under the app cache directory.
        	cache = new DiskBasedCache(cacheDir);
        }
        
        RequestQueue queue = new RequestQueue(cache, network);
        // Dispatcher threads start here, so the returned queue accepts requests at once.
        queue.start();

        return queue;
    }
    
    public static RequestQueue get() {
    	return (RequestQueue) AppUtils.getSystemService(SYSTEM_SERVICE_NAME);
    }

}
