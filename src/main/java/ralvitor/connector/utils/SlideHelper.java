/*
 * Static helpers that play a one-shot TranslateAnimation on a view along the horizontal or the
 * vertical axis. Offsets are fractions of the parent's width or height. Each public method either
 * takes a duration or falls back to DEFAULT_DURATION. All of them lead to slideX or slideY, which
 * do nothing for a null view. Only the drawing moves, so the view's layout position and visibility
 * stay as the caller left them.
 */
package ralvitor.connector.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideHelper {
    /**
     * Milliseconds. The field is public and not final, so changing it changes every call that
     * omits a duration.
     */
    public static long DEFAULT_DURATION = 400;

    public static void slideInRight(View v) {
        slideInRight(v, DEFAULT_DURATION);
    }

    public static void slideInRight(View v, long duration) {

        // Starts one parent width to the right (1f) and ends at the resting position (0f).
        slideX(v, 1f, 0f, duration);
    }

    public static void slideOutRight(View v) {

        slideOutRight(v, DEFAULT_DURATION);
    }

    public static void slideOutRight(View v, long duration) {

        slideX(v, 0f, 1f, duration);
    }

    public static void slideX(View v, float from, float to, long duration){
        if (v != null) {
            // Only the X fractions vary, relative to the parent's width: -1f to 0f enters from the
            // left, and 0f to 1f leaves to the right. Y stays at 0.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            anim.setDuration(duration);
            v.startAnimation(anim);
        }
    }

    public static void slideOutLeft(View v, long duration){
        slideX(v, 0f, -1f, duration);

    }
    public static void slideOutLeft(View v){
        slideOutLeft(v, DEFAULT_DURATION);
    }

    public static void slideInLeft(View v, long duration){
        slideX(v, -1f, 0f, duration);
    }
    public static void slideInLeft(View v){
        slideInLeft(v, DEFAULT_DURATION);
    }

    public static void slideInTop(View v) {

        slideInTop(v, DEFAULT_DURATION);
    }

    public static void slideInTop(View v, long duration) {

        // Starts one parent height below (1f) and moves up to the resting position (0f).
        slideY(v, 1f, 0f, duration);
    }

    public static void slideOutTop(View v) {

        slideOutTop(v, DEFAULT_DURATION);
    }

    public static void slideOutTop(View v, long duration) {

        slideY(v, 0f, 1f, duration);
    }

    public static void slideY(View v, float from, float to, long duration){
        if (v != null) {

            // Mirrors slideX on the Y axis: X is fixed at 0 and from/to are fractions of the
            // parent's height.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to);
            anim.setDuration(duration);
            v.startAnimation(anim);
        }

    }
}
