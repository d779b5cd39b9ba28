package ralvitor.core.widget.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel by index, plus a view for empty positions.
 */
public interface WheelViewAdapter {

  /**
   * Each observer registered here should be removed with unregisterDataSetObserver once no longer
   * needed.
   */
  void registerDataSetObserver(DataSetObserver observer);

  void unregisterDataSetObserver(DataSetObserver observer);

  /**
   * Gets items count
   *
   * @return the count of wheel items
   */
  int getItemsCount();

  /**
   * Get a View that displays an item in the given position
   *
   * @param index       the item index
   * @param convertView the old view to reuse if possible
   * @param parent      the parent that this view will eventually be attached to
   * @return the wheel item View
   */
  View getItem(int index, View convertView, ViewGroup parent);

  /**
   * Get a View that displays the "empty" item
   *
   * @param convertView the old view to reuse if possible
   * @param parent      the parent that this view will eventually be attached to
   * @return the empty item View
   */
  View getEmptyItem(View convertView, ViewGroup parent);
}
