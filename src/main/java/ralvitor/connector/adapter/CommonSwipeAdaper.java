/*
 * Base adapter for lists whose rows reveal a left action menu, with at most one row open at a
 * time. setSelectedItem records which row is open and redraws. initView tags the row and its edit
 * and delete buttons with the item, so the shared click listener can tell which item was tapped,
 * and shows the menu only on the selected row.
 */
package ralvitor.connector.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.fragment.AbstractAcceptedFragment;
import ralvitor.core.AbstractListAdapter;

public abstract class CommonSwipeAdaper<T> extends AbstractListAdapter<T> implements
        AbstractAcceptedFragment.ICardsAdapter {

    private View.OnClickListener mActionClickListener;
    /**
     * Position of the row whose left menu is open, or -1 when none is open.
     */
    private int mSelectedItem = -1;

    public CommonSwipeAdaper(Context context, int resource, List<T> objects,
            View.OnClickListener actionsClickListener) {
        super(context, resource, objects);
        this.mActionClickListener = actionsClickListener;
    }

    @Override
    public void setSelectedItem(boolean swipeRight, int selectedGroup) {
        if (swipeRight) {
            this.mSelectedItem = selectedGroup;
        } else {
            if (this.mSelectedItem == selectedGroup) {
                this.mSelectedItem = -1;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    protected void initView(View convertView, T item, int position) {
        // Tags every view with the item so click handlers can recover it without looking up the
        // position.
        convertView.setTag(item);
        // LEFT
        View editButton = convertView.findViewById(R.id.edit_card_button);
        if (editButton != null) {
            editButton.setOnClickListener(mActionClickListener);
            editButton.setTag(item);
        }
        View deleteButton = convertView.findViewById(R.id.delete_card_button);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(mActionClickListener);
            deleteButton.setTag(item);
        }

        // Unlike the buttons, left_menu is not null-checked, so every row layout must contain it.
        View menu = convertView.findViewById(R.id.left_menu);
        if (position == mSelectedItem) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }
        // The tag encodes the position, e.g. "Left_3" for row 3.
        menu.setTag("Left_" + position);

    }

    public View.OnClickListener getActionClickListener() {
        return mActionClickListener;
    }
}
