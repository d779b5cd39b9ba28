package ralvitor.core.widget.staggred;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

	/**
	 * getCurrVelocity needs API 14; callers must check the level first.
	 */
	@TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
