/*
 * Binds groups (Category) into swipeable rows showing a title and a member count. The default
 * group id is read from PrefUsersProfiles when the adapter is created and is marked with an icon
 * beside its title. setNewDefault stores a new default and redraws, so the icon moves.
 */
package ralvitor.connector.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.model.Category;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.core.utils.ViewUtils;

public class GroupsListAdapter extends CommonSwipeAdaper<Category> {
    /**
     * Cached copy of the stored default group id, compared against each item's key.
     */
    private long mDefaultGroup = -1;
    public GroupsListAdapter(Context context, int resource, List<Category> objects,
                             View.OnClickListener actionClickListener) {
        super(context, resource, objects, actionClickListener);
        mDefaultGroup = PrefUsersProfiles.getDefaultGroup();
    }

    /**
     * Saves the new default first, then updates the cache, then redraws all rows.
     */
    public void setNewDefault(int defaultGroup) {
        PrefUsersProfiles.setDefaultGroup(defaultGroup);
        mDefaultGroup = defaultGroup;
        notifyDataSetChanged();
    }

    @Override
    protected void initView(View convertView, Category item, int position) {
        super.initView(convertView, item, position);

        TextView title = ViewUtils.setTextView(convertView, R.id.groupTitle, item.getTitle());
        //change icon in drawable left if group is default
        if (title != null) {
            if (item.getKey()==mDefaultGroup) {
                title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_default_group, 0, 0, 0);
                // The padding is in pixels, separating the icon from the title text.
                title.setCompoundDrawablePadding(16);

            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                title.setCompoundDrawablePadding(0);
            }
        }

        int count = item.getCount();
        String countString = null;
        // Counts are capped for display: 42 becomes "(42)", 1500 becomes "(999+)". Negative counts
        // also take the first branch.
        if (count < 1000) {
            countString = "(" + count + ")";
        } else if (count >= 1000) {
            countString = "(999+)";
        }

        ViewUtils.setTextView(convertView, R.id.groupCount, countString);
    }


}
