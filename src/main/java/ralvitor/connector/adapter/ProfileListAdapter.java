/*
 * Binds the user's profiles into rows with two swipe menus: a right share menu open on at most one
 * row (mOpenedPosition) and a left edit/delete menu open on at most one row (mSelectedGroup).
 * setSelectedGroup turns a swipe direction into a state change and returns which animation to run,
 * or null when nothing visible changes. Each row shows either a token-error button, which hands
 * the profile to ITokenErrorHelper, or an unread badge counted per social type. The share buttons
 * send through IShare, and most actions then close the menus via setSwiped(-1).
 */
package ralvitor.connector.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.fragment.ITokenErrorHelper;
import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.Profile;
import ralvitor.connector.share.IServiceAvailability;
import ralvitor.connector.share.IShare;
import ralvitor.connector.share.ShareButtonsHelper;
import ralvitor.connector.utils.ProvidersManager;
import ralvitor.connector.utils.SlideHelper;
import ralvitor.core.AbstractListAdapter;
import ralvitor.core.utils.ViewUtils;
import ralvitor.core.widget.robotoSupport.TextView;

public class ProfileListAdapter extends AbstractListAdapter<Profile> {

    /**
     * May be null, in which case error clicks do nothing.
     */
    private final ITokenErrorHelper errorHelper;
    private final IShare mShareHelper;
    private View.OnClickListener mDetailClickListener;
    /**
     * Row with the right share menu open, or -1.
     */
    private int mOpenedPosition = -1;
    /**
     * Row with the left edit/delete menu open, or -1.
     */
    private int mSelectedGroup = -1;
    private IServiceAvailability mServiceChecker;
    private MessagingHelper mMessagingHelper;

    public ProfileListAdapter(Context context, int resource, List<Profile> objects,
            IServiceAvailability checker, ITokenErrorHelper errorHelper, IShare shareHelper,
            View.OnClickListener listener) {
        super(context, resource, objects);
        this.mServiceChecker = checker;
        this.errorHelper = errorHelper;
        this.mDetailClickListener = listener;
        this.mShareHelper = shareHelper;
        mMessagingHelper = MessagingHelper.getInstance();
        // Label shown on the badge for ten or more unread messages.
        mMaxCountValue = context.getString(R.string.max_count);
    }

    @Override
    protected void initView(View convertView, Profile item, int position) {
        convertView.setTag(item);
        ViewUtils.setImage(convertView, R.id.cardUserAvatar, item.getAvatar(), R.drawable.ic_upload_image_stab);
        ViewUtils.setTextView(convertView, R.id.cardUserName, item.getFullName());
        ViewUtils.setTextView(convertView, R.id.cardUserPosition, item.getWork());
        ViewUtils.setImage(convertView, R.id.cardTypeLogo, ProvidersManager.getProvidersLogo(item.getSocialType()));

        // RIGHT
        View menu = convertView.findViewById(R.id.card_menu);
        // Giving the menu a click listener makes it clickable, so taps on its empty area are taken
        // by the menu and not passed to the row under it.
        menu.setOnClickListener(mEmptyListener);
        if (position == mOpenedPosition) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }
        // Tagged like "Right_5" for row 5; the left menu uses the "Left_" prefix, so the two menus
        // can be told apart by tag.
        menu.setTag("Right_" + position);

        // LEFT
        View editButton = convertView.findViewById(R.id.edit_card_button);
        View deleteButton = convertView.findViewById(R.id.delete_card_button);
        // These buttons are not null-checked, so the row layout must contain both.
        editButton.setOnClickListener(mDetailClickListener);
        editButton.setTag(item);
        deleteButton.setOnClickListener(mDetailClickListener);
        deleteButton.setTag(item);

        View leftmenu = convertView.findViewById(R.id.left_menu);
        if (position == mSelectedGroup) {
            leftmenu.setVisibility(View.VISIBLE);
        } else {
            leftmenu.setVisibility(View.GONE);
        }
        leftmenu.setTag("Left_" + position);
        // LEFT END

        // Sharing buttons
        ShareButtonsHelper.initButtons(
                mServiceChecker, convertView, item, mOnShareClickListener
        );
        // end sharing

        // Swipe buttons
        initSelector(convertView, R.id.card_menu_header, -1, mMenuListener);

        // The token-error button and the unread badge never show together; a token error hides the
        // badge.
        if (!initErrorButton(convertView, item)) {
            initMsgIcon(convertView, item);
        } else {
            hideMsg(convertView);
        }
    }

    private void hideMsg(View convertView) {
        View container = convertView.findViewById(R.id.msg_count_container);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    private String mMaxCountValue;

    /**
     * The count comes from the profile's social type, so all profiles of the same provider show
     * the same number: 3 shows "3" and 15 shows max_count.
     */
    private void initMsgIcon(View convertView, Profile item) {
        View container = convertView.findViewById(R.id.msg_count_container);
        TextView countView = (TextView) convertView.findViewById(R.id.msg_count);
        if (mMessagingHelper != null && container != null && countView != null) {
            int count = mMessagingHelper.getCount(item.getSocialType());
            if (count == 0) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                countView.setText(count < 10 ? String.valueOf(count) : mMaxCountValue);
            }
        }
    }

    public int getOpenedSharePosition() {
        return mOpenedPosition;
    }

    public int getOpenedActionPosition() {
        return mSelectedGroup;
    }

    /**
     * Returns true only when the row has a cardDetails view and the profile has a token error; a
     * row with no such view always shows the badge path.
     */
    private boolean initErrorButton(View convertView, Profile item) {
        boolean showExpiredToken = false;

        ImageView errorButton = (ImageView) convertView.findViewById(R.id.cardDetails);
        if (errorButton != null) {
            if (item.hasTokenError()) {
                errorButton.setTag(item);
                errorButton.setOnClickListener(mOnErrorListener);
                errorButton.setImageResource(R.drawable.ic_expired_token);
                errorButton.setVisibility(View.VISIBLE);
                showExpiredToken = true;
            } else {
                errorButton.setVisibility(View.GONE);
            }
        }

        return showExpiredToken;
    }

    private View.OnClickListener mOnErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the profile set when the button was shown in initErrorButton.
            Profile tag = (Profile) v.getTag();
            if (tag != null && errorHelper != null) {
                errorHelper.resolveError(tag);
            }
        }
    };
    private View.OnClickListener mEmptyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //empty listener implementation to make first layer visible
        }
    };
    private View.OnClickListener mMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Slides out the header's parent view, then clears the share position and any open
            // left menu.
            View parent = (View) v.getParent();
            SlideHelper.slideOutRight(parent);
            setSwiped(-1);
        }
    };
    private View.OnClickListener mOnShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Email, SMS, QR and unknown ids close the menus afterwards. NFC returns without
            // closing them, and Bluetooth closes them only when sendBtCard() returns true.
            Profile profile = (Profile) v.getTag();
            if (profile != null && mShareHelper != null) {
                switch (v.getId()) {
                    case R.id.shareEmail:
                        mShareHelper.sendEmail(profile);
                        break;
                    case R.id.shareNfc:
                        mShareHelper.sendNfc();
                        return;
                    case R.id.shareSms:
                        mShareHelper.sendSms(profile);
                        break;
                    case R.id.shareBluetooth:
                        if (!mShareHelper.sendBtCard())
                        { return; }
                        break;
                    case R.id.shareQr:
                        mShareHelper.sendQrCard(profile);
                        break;
                    default:
                        break;
                }
                setSwiped(-1);
            }
        }
    };

    /**
     * Opens the share menu on pos (or none for -1) and always closes any left menu, then redraws.
     */
    public void setSwiped(int pos) {
        mOpenedPosition = pos;
        mSelectedGroup = -1;
        notifyDataSetChanged();
    }

    /**
     * Sets the selected group of the select buttons (id card menu )
     *
     * @param swipeRight True => close the opened right group or open the left one,
     *                   False => close the opened left group or open the right one
     * @param selectedGroup index of the selected group
     * @return AnimParams that indicate which animation should be performed for that position.
     * If the swipe doesn't change any visible group this method returns null and animation
     * shouldn't be started.
     * @see AnimParams
     */
    public AnimParams setSelectedGroup(boolean swipeRight, int selectedGroup) {
        // Example with the share menu open on row 4 and a right swipe on row 2: the left menu
        // opens on row 2 and the result is LEFT/open, while row 4 keeps its share menu. A right
        // swipe on row 4 would instead close it and return RIGHT/closed, and a right swipe on a
        // row whose left menu is already open returns null. Left swipes mirror this.
        AnimParams animParams = new AnimParams();
        if (swipeRight) {
            if (mOpenedPosition == selectedGroup) {
                mOpenedPosition = -1;
                animParams.setType(Type.RIGHT);
                animParams.setOpen(false);
            } else if (mSelectedGroup == selectedGroup) {
                animParams = null;
            } else {
                mSelectedGroup = selectedGroup;
                animParams.setType(Type.LEFT);
                animParams.setOpen(true);
            }
        } else {
            if (mSelectedGroup == selectedGroup) {
                mSelectedGroup = -1;
                animParams.setType(Type.LEFT);
                animParams.setOpen(false);
            } else if (mOpenedPosition == selectedGroup) {
                animParams = null;
            } else {
                mOpenedPosition = selectedGroup;
                animParams.setType(Type.RIGHT);
                animParams.setOpen(true);
            }
        }

        // Redraws even when returning null.
        notifyDataSetChanged();
        return animParams;
    }

    public Profile getSelectedProfile() {
        // Returns the profile whose share menu is open, or null when none is open.
        return (mOpenedPosition < 0) ? null : getItem(mOpenedPosition);
    }

    /**
     * One animation request: which side moves and whether it opens. The type stays null until set.
     */
    public class AnimParams {

        private Type type;
        private boolean open;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }

    public static enum Type {

        LEFT, RIGHT
    }

    /**
     * The view must exist in the row. It is made visible, tagged with pos as a boxed Integer, and
     * given the listener.
     */
    protected void initSelector(View convertView, int id, int pos, View.OnClickListener listener) {
        View selected = convertView.findViewById(id);
        selected.setVisibility(View.VISIBLE);
        selected.setTag(pos);
        selected.setOnClickListener(listener);
    }
}
