/*
 * Sets up the application object: the database helper is created when the base class asks for app
 * setup, the logger is started after the base class's own onCreate, and a default image-display
 * configuration is supplied to the base class. The image options choose a stub drawable for empty
 * or failed loads, caching in memory and on disk, and a compact bitmap format.
 */
package ralvitor.connector.app;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import ralvitor.connector.R;
import ralvitor.connector.db.DBHelper;
import ralvitor.core.utils.RalvitorLogger;

public class CoreApplication extends ralvitor.core.app.CoreApplication {

    @Override
    protected void initApp() {
        // Called only for its side effect; the returned helper is not kept here.
        DBHelper.getInstance(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RalvitorLogger.initLogger(this);
    }

    @Override
    protected DisplayImageOptions getDefaultDisplayOptions() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 1000x1000 image
        // takes about 2 MB rather than 4 MB but loses alpha. IN_SAMPLE_INT downsamples by a
        // whole-number factor, and resetViewBeforeLoading clears a reused view so it never shows
        // an earlier image while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_upload_image_stab)
                .showStubImage(R.color.transparent)
                .showImageOnFail(R.drawable.ic_upload_image_stab)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        return options;
    }
}
