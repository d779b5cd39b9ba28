/*
 * Attaches alpha fade-in or fade-out animations to views, lasting 400 ms unless a duration is
 * given.
 */
package ralvitor.connector.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeHelper {
    public static long DEFAULT_DURATION = 400;

    public static void fadeIn(View view) {
        fadeIn(view, DEFAULT_DURATION);
    }

    public static void fadeIn(View view, long duration) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(duration);
        // Only attaches the animation. Visibility is left unchanged and no fill-after is set, so
        // the view's final look is up to the caller.
        view.setAnimation(fadeIn);
    }

    public static void fadeOut(View view) {
        fadeOut(view, DEFAULT_DURATION);
    }

    public static void fadeOut(View view, long duration) {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration);
        view.setAnimation(fadeOut);
    }

}
