/*
 * Binds BlackList entries into swipeable rows: the base class first wires the edit and delete
 * buttons and the left menu, then this adds the name, the avatar and the social network's icon.
 */
package ralvitor.connector.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.model.BlackList;
import ralvitor.core.utils.ViewUtils;

public class BlackListAdapter extends CommonSwipeAdaper<BlackList> {
    public BlackListAdapter(Context context, int resource, List<BlackList> objects,
                            View.OnClickListener onDelete) {
        super(context, resource, objects, onDelete);
    }

    @Override
    protected void initView(View convertView, BlackList item, int position) {
        super.initView(convertView, item, position);

        setTextView(convertView, R.id.cardUserName, item.getTitle());

        setImage(convertView, R.id.cardUserAvatar, item.getAvatar());

        // item.getSocial() must not be null, or binding the row throws.
        ViewUtils.setImage(convertView, R.id.cardTypeLogo, item.getSocial().getIcon());

    }
}
