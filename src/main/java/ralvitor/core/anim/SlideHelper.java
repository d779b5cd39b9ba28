/*
 * Static helpers that slide a view in or out along one axis with a single TranslateAnimation,
 * measuring offsets as fractions of the parent's size. Each direction has two overloads: one takes
 * a duration and one defaults to DURATION_400. Every method leads to slideX or slideY, which
 * ignore a null view. The animation moves only what is drawn, so the caller handles the view's
 * final layout or visibility.
 */
package ralvitor.core.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideHelper {
    /**
     * Milliseconds. Both durations are public and not final, so assigning them changes later calls
     * that rely on the defaults.
     */
    public static long DURATION_400 = 400;
    public static long DURATION_300 = 300;

    public static void slideInRight(View v) {
        slideInRight(v, DURATION_400);
    }

    public static void slideInRight(View v, long duration) {

        slideX(v, 1f, 0f, duration);
    }

    public static void slideOutRight(View v) {

        slideOutRight(v, DURATION_400);
    }

    public static void slideOutRight(View v, long duration) {

        slideX(v, 0f, 1f, duration);
    }

    public static void slideOutLeft(View v, long duration){
        // 0f to -1f moves the view one full parent width to the left, out of the parent's bounds.
        slideX(v, 0f, -1f, duration);

    }
    public static void slideOutLeft(View v){
        slideOutLeft(v, DURATION_400);
    }

    public static void slideInLeft(View v, long duration){
        slideX(v, -1f, 0f, duration);
    }
    public static void slideInLeft(View v){
        slideInLeft(v, DURATION_400);
    }

    public static void slideUpIn(View v) {

        slideUpIn(v, DURATION_400);
    }

    public static void slideUpIn(View v, long duration) {

        // -1f starts one parent height above, so the view drops into place at 0f.
        slideY(v, -1f, 0f, duration);
    }
    public static void slideUpOut(View v, long duration) {

        slideY(v, 0f, -1f, duration);
    }
    public static void slideUpOut(View v) {

        slideUpOut(v, DURATION_400);
    }
    public static void slideDownOut(View v, long duration) {

        // 0f to 1f moves the view down by one parent height.
        slideY(v, 0f, 1f, duration);
    }
    public static void slideDownOut(View v) {
        slideDownOut(v, DURATION_400);
    }
    public static void slideDownIn(View v, long duration) {
        // 1f starts one parent height below, so the view rises into place.
        slideY(v, 1f, 0f, duration);
    }
    public static void slideDownIn(View v) {
        slideDownIn(v, DURATION_400);
    }

    public static void slideX(View v, float from, float to, long duration) {
        if (v != null) {
            // Relative-to-parent X fractions: 1f is one full parent width to the right. Y is held
            // at 0.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            anim.setDuration(duration);
            v.startAnimation(anim);
        }
    }

    public static void slideY(View v, float from, float to, long duration) {
        if (v != null) {

            // Same as slideX with the axes swapped: X is held at 0 and from/to scale with the
            // parent's height.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to);
            anim.setDuration(duration);
            v.startAnimation(anim);
        }

    }
}
