/*
 * Looks up a child view by id under a parent and sets its text or image. It returns that view, or
 * null when the id is not found, so callers can skip missing views. URL images go through the
 * shared ImageLoader.
 */
package ralvitor.core.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fills the views of a layout: text, drawables and pictures loaded from a URL.
 */
public class ViewUtils {

    public static TextView setTextView(View parent, int id, CharSequence text) {
        TextView view = (TextView) parent.findViewById(id);
        if (view != null) {
            view.setText(text);
            // Setting the text also makes the view visible, so a view hidden in the layout shows
            // once it is filled.
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static View setImage(View parent, int id, int drawableRes) {
        ImageView view = (ImageView) parent.findViewById(id);
        if (view != null)
            view.setImageResource(drawableRes);
        return view;
    }

    public static View setImage(View parent, int id, String url, int placeholderRes) {
        ImageView view = (ImageView) parent.findViewById(id);
        if (view != null) {
            // With no url the placeholder is set at once. Otherwise the loader shows the
            // placeholder while loading, for an empty uri and on failure, and caches the picture
            // in memory and on disk.
            if (StringUtils.isEmpty(url)) {
                view.setImageResource(placeholderRes);
            } else {
                ImageLoader.getInstance().displayImage(url, view, new DisplayImageOptions.Builder()
                        .showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes)
                        .showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).build());
            }
        }
        return view;
    }

    public static void initImage(String url, ImageView view) {
        // Uses the loader's default options, with no placeholder.
        ImageLoader.getInstance().displayImage(url, view);
    }
}
