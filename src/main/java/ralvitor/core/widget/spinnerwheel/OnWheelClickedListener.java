package ralvitor.core.widget.spinnerwheel;

/**
 * Wheel clicked listener interface.
 * <p>Also this listener may be used to get notification about
 * the fact that item was clicked.
 *
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);

}
