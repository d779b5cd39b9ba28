/*
 * Binds conversations into rows with the title, last message text, a friendly timestamp, an avatar
 * and an unread badge. The placeholder for picture-only messages and the label for ten or more
 * unread are read from resources once, in the constructor.
 */
package ralvitor.connector.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.utils.DateFormatUtils;
import ralvitor.core.AbstractListAdapter;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.widget.robotoSupport.TextView;

public class DialogsListAdapter extends AbstractListAdapter<IDialog> {

    private final String mPicture;
    private String mMaxCountValue;

    public DialogsListAdapter(Context context, int resource, List<IDialog> objects) {
        super(context, resource, objects);
        // Cached once so each row bind does not look the string up again.
        this.mMaxCountValue = context.getString(R.string.max_count);
        mPicture = context.getString(R.string.picture_only);
    }

    @Override
    protected void initView(View convertView, IDialog item, int position) {
        convertView.setTag(item);
        setTextView(convertView, R.id.msgTitle, item.getTitle());
        String message = item.getMessage();
        // A null or empty message is shown as the picture-only text.
        if (StringUtils.isEmpty(message)) {
            message = mPicture;
        }
        setTextView(convertView, R.id.msgText, message);

        // getTime() is unboxed, so a dialog with no time throws here.
        setTextView(convertView, R.id.msgTime,
                DateFormatUtils.getUserFriendlyDate(item.getTime().longValue())
        );

        setImage(convertView, R.id.msgUserAvatar, item.getAvatar());

        initMsgIcon(convertView, item.getUnreadCount());
    }

    private void initMsgIcon(View convertView, int count) {
        View container = convertView.findViewById(R.id.msg_count_container);
        TextView countView = (TextView) convertView.findViewById(R.id.msg_count);
        if (container != null && countView != null) {
            // 0 hides the badge, 1 to 9 show the digit, and 10 or more show the max_count text;
            // for example, 12 unread shows max_count.
            if (count == 0) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                countView.setText(count < 10 ? String.valueOf(count) : mMaxCountValue);
            }
        }
    }
}
