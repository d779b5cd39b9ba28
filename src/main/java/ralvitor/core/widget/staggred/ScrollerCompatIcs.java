/*
 * Wraps Scroller.getCurrVelocity, which Android first offers at API level 14 (Ice Cream Sandwich).
 */
package ralvitor.core.widget.staggred;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
