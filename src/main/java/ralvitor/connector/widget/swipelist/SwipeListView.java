/*
 * Turns a horizontal drag on a row into swipe callbacks while leaving vertical drags to the list.
 * Both onInterceptTouchEvent and onTouchEvent pass every event to handleSwipe first. handleSwipe
 * records the down point and row, decides on a move whether the gesture is a swipe, and then keeps
 * the rest of the gesture away from the rows and from the list's own scrolling. The gesture state
 * lives in the down fields and mSwiping, which each ACTION_DOWN resets. With no listener set,
 * handleSwipe returns false at once and the view acts as a plain ListView.
 */
package ralvitor.connector.widget.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that reports a horizontal swipe on a row to its OnSwipeListener. A swipe does not
 * count as a click on the row.
 */
public class SwipeListView extends ListView {

    public interface OnSwipeListener {
        /**
         * @param swipeRight true when the finger moves to the right
         * @param position   the adapter position of the row touched
         */
        void onStartSwipe(boolean swipeRight, int position);

        void onMoveSwipe(float deltaX, int position);

        void onFinishSwipe(float deltaX, int position);
    }

    private OnSwipeListener mOnSwipeListener;
    /**
     * System touch slop in pixels for this display. A horizontal drag no longer than this never
     * starts a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Raw list position under the down point, with header rows counted. It is INVALID_POSITION
     * when the finger went down off any row, and then no swipe can start.
     */
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (handleSwipe(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleSwipe(ev))
            return true;
        return super.onTouchEvent(ev);
    }

    /**
     * True while the touch is a horizontal swipe on a row, which the list then keeps for itself.
     */
    private boolean handleSwipe(MotionEvent ev) {
        if (mOnSwipeListener == null)
            return false;
        // This is computed before the switch, so on ACTION_DOWN it still uses the previous
        // gesture's start. That case does not read it.
        float deltaX = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                mSwiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16, a move of dx 20, dy 10 starts a swipe, while dx 20, dy 25
                // does not and the list scrolls instead. The direction is fixed by the sign of
                // deltaX at this moment and is not checked again.
                if (!mSwiping && mDownPosition != INVALID_POSITION && Math.abs(deltaX) > mTouchSlop
                        && Math.abs(deltaX) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    cancelPressedRow(ev);
                    // Positions sent to the listener subtract the header rows. With one header, a
                    // touch on list position 3 reports 2.
                    mOnSwipeListener.onStartSwipe(deltaX > 0, mDownPosition - getHeaderViewsCount());
                }
                if (mSwiping)
                    mOnSwipeListener.onMoveSwipe(deltaX, mDownPosition - getHeaderViewsCount());
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // The last deltaX lets the listener decide where the row ends up. Returning
                    // true keeps the release from reaching the list as a click.
                    mOnSwipeListener.onFinishSwipe(deltaX, mDownPosition - getHeaderViewsCount());
                    return true;
                }
                return false;
            default:
                return mSwiping;
        }
    }

    private void cancelPressedRow(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // This goes straight to ListView's own onTouchEvent, skipping handleSwipe, so the pressed
        // row loses its pressed state and its pending click. obtain copies the event, so the
        // caller's event keeps its own action.
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
