/*
 * Shows a card for the Profile stored under "profile" in the fragment arguments and, when the
 * "personal_card" flag is set, a list of that network's message dialogs with a quick-reply
 * overlay. onActivityCreated fills the header from the profile, builds the list and wires
 * pull-to-refresh. Tapping a dialog calls showReplyDialog, which slides the overlay in and
 * restyles the toolbar; hideReplyDialog undoes both. The isAnswerOpen flag is shared by these two
 * methods, getMenuLayout and onBackPressed. Fresh messages arrive as local "UPDATE_MESSAGES"
 * broadcasts, received only between onResume and onPause, and updateMsg reloads the adapter from
 * MessagingHelper.
 */
package ralvitor.connector.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.adapter.DialogsListAdapter;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.dialog.ShareDialog;
import ralvitor.connector.helper.ISocialHelper;
import ralvitor.connector.helper.ISuccess;
import ralvitor.connector.helper.LocationHelper;
import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.PrefAnswer;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.social.SocialHelper;
import ralvitor.connector.utils.DateFormatUtils;
import ralvitor.connector.utils.FadeHelper;
import ralvitor.connector.utils.ProvidersManager;
import ralvitor.connector.utils.SlideHelper;
import ralvitor.connector.widget.swipelist.SwipeListView;
import ralvitor.core.AbstractListAdapter;
import ralvitor.core.utils.IntentUtils;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.utils.ViewUtils;

/**
 * Implements MainActivity.IGetProfileJson through getShareCard, which hands out share JSON only
 * for personal cards.
 */
public class CardDetailFragment extends XFragment implements MainActivity.IGetProfileJson {

    /**
     * Created in onActivityCreated; updateMsg only refreshes it once it is non-null.
     */
    private AbstractListAdapter mAdapter;
    /**
     * Empty-state footer. It is non-null only for personal cards on networks with messaging, and
     * showEmptyView does nothing without it.
     */
    private View mFooter;
    private SwipeListView mList;
    /**
     * Kept as a field so the broadcast receiver can stop the refresh spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * A null args is replaced with an empty Bundle. The fragment then opens without a "profile"
     * entry, and onActivityCreated shows "no profile" and finishes.
     */
    public static CardDetailFragment newInstance(Bundle args) {
        CardDetailFragment fragment = new CardDetailFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.title_card_detail);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_card_detail;
    }

    @Override
    protected void onActivityCreated(final Bundle savedInstanceState, final Context ctx, final View view) {
        if (getArguments() == null){
            showToast("no profile");
            finishFragment();
        } else {
            // A missing or null "profile" entry is handled like missing arguments: a toast, then
            // finishFragment.
            final Profile profile = (Profile) getArguments().getSerializable("profile");
            if (profile == null) {
                showToast("no profile");
                finishFragment();
            } else {

                RalvitorLogger.logEvent(RalvitorLogger.LOG_CARD_SCREEN);

                // The card header is added before setAdapter, following the ListView rule that
                // header and footer views are added before the adapter is set.
                View header = View.inflate(ctx, R.layout.card_header, null);
                initCardDetails(ctx, profile, header);

                mList = (SwipeListView) view.findViewById(R.id.cardsList);
                mList.addHeaderView(header);

                // Read with a false default, so a bundle without the flag is treated as a
                // non-personal card, which shows no dialogs.
                boolean personal = getArguments().getBoolean("personal_card", false);

                final SocialType socialType = profile.getSocialType();
                // The footer is inflated at most once per fragment instance. It is added as
                // non-selectable, so taps on it are not handed to the item click listener.
                if (mFooter == null && socialType.hasMsg() && personal) {
                    mFooter = View.inflate(getActivity(), R.layout.view_no_msg, null);
                    mList.addFooterView(mFooter, null, false);
                }


                // Non-personal cards keep this empty list, so their adapter never shows dialogs.
                List<IDialog> content = new ArrayList<IDialog>();

                if (personal){
                    // This may return null. showEmptyView treats null the same as an empty list,
                    // for example zero dialogs, which shows the footer.
                    content = MessagingHelper.getInstance().getDialogs(socialType);
                    if (socialType.hasMsg()) {
                        if (socialType == SocialType.TWITTER){
                            SocialHelper.get().updateTweets();
                        }
                        // Added after the card header, so the messages header sits directly below
                        // the card details.
                        addMessagingHeader(ctx, mList);
                        showEmptyView(content == null || content.size() == 0);
                    }
                }
                mAdapter = new DialogsListAdapter(ctx, R.layout.adapter_message, content);
                mList.setAdapter(mAdapter);

                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's tag is expected to be an IDialog. When the tag is null,
                        // showReplyDialog does nothing, so rows without one never open the
                        // overlay.
                        final IDialog tag = (IDialog) view.getTag();
                        showReplyDialog(tag, profile);
                    }
                });

                refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only starts a message check. The spinner keeps running until the
                        // receiver gets an "UPDATE_MESSAGES" broadcast whose type matches this
                        // profile's network.
                        SocialHelper.get().checkMessages(socialType);
                    }
                });

                // Hides the overlay views instantly on first display, so the reply panel starts
                // closed with no animation running.
                hideReplyDialog(false);
            }
        }
    }


    private void addMessagingHeader(Context ctx, SwipeListView list){
        View header = View.inflate(ctx , R.layout.view_messages_header, null);
        list.addHeaderView(header);
    }

    /**
     * True while the quick-reply overlay is shown. getMenuLayout reads it to pick the menu, and
     * onBackPressed reads it to decide whether Back only closes the overlay.
     */
    private boolean isAnswerOpen;

    /**
     * Opens the overlay for one dialog. It does nothing unless the root view, the dialog and the
     * activity are all non-null. The two fade layers and the recipient block are faded or slid in,
     * the answer list slides in from the right, and the toolbar switches to quick-reply styling.
     */
    private void showReplyDialog(final IDialog dialog, final Profile profile) {
        View view = getView();
        final FragmentActivity activity = getActivity();
        if (view != null && dialog != null && activity != null){
            final View fade = view.findViewById(R.id.fadeEmptyPlaceholder);
            FadeHelper.fadeIn(fade);
            fade.setVisibility(View.VISIBLE);
            final View fadeback = view.findViewById(R.id.fadeEmptyBackPlaceholder);
            FadeHelper.fadeIn(fadeback);
            fadeback.setVisibility(View.VISIBLE);

            // Only the front fade layer closes the overlay on tap; the back layer has no listener.
            fade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReplyDialog();
                }
            });

            final View block = view.findViewById(R.id.recepientMainBlock);
            block.setVisibility(View.VISIBLE);
            SlideHelper.slideInTop(block);

            ImageView avatar = (ImageView) view.findViewById(R.id.recepientAvatar);
            ViewUtils.initImage(dialog.getAvatar(), avatar);

            ViewUtils.setTextView(view, R.id.recepientTitle, dialog.getTitle());
            String message = dialog.getMessage();
            // A dialog with no text, for example a picture message, shows the picture_only string
            // instead.
            if (StringUtils.isEmpty(message)) {
                message = getString(R.string.picture_only);
            }
            ViewUtils.setTextView(view, R.id.recepientMsg, message);
            ViewUtils.setTextView(view, R.id.recepientTime, DateFormatUtils.getUserFriendlyDate(dialog.getTime()));

            final ListView answerList = (ListView) view.findViewById(R.id.answerList);
            SlideHelper.slideInRight(answerList);
            answerList.setVisibility(View.VISIBLE);

            // The list order fixes item positions: indexes 0 to 3 are the four preference answers
            // and index 4 is the fixed def_msg5 string, which the click handler treats as the
            // location reply.
            final List<String> replies = new ArrayList<String>();

            replies.add(ConnectorPreferenceFragment.getAnswer(activity, PrefAnswer.ANSWER1));
            replies.add(ConnectorPreferenceFragment.getAnswer(activity, PrefAnswer.ANSWER2));
            replies.add(ConnectorPreferenceFragment.getAnswer(activity, PrefAnswer.ANSWER3));
            replies.add(ConnectorPreferenceFragment.getAnswer(activity, PrefAnswer.ANSWER4));
            replies.add(getString(R.string.def_msg5));

            answerList.setAdapter(new AbstractListAdapter<String>(activity, R.layout.adapter_answer_item, replies) {
                @Override
                protected void initView(View convertView, final String item, final int position) {
                    TextView msg = (TextView) convertView.findViewById(R.id.msg);
                    msg.setText(item);
                    // The reply text is stored in the row tag, and the click listener reads it
                    // back from view.getTag() instead of from the adapter.
                    convertView.setTag(item);
                }
            });

            answerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    final String msg = (String) view.getTag();
                    // the last reply sends the current location instead of a text
                    if (position == 4){
                        // Location sending finishes through a callback; hideReplyDialog is posted
                        // to the UI thread because the calling thread is not known here. The
                        // overlay stays open until success is called.
                        LocationHelper locationHelper = new LocationHelper(activity);
                        locationHelper.sendLocation(dialog, new ISuccess<String>() {
                            @Override
                            public void success(String result) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideReplyDialog();
                                    }
                                });
                            }
                        }, false);
                    } else {
                        // Positions 0 to 3 send the tapped text as a message through the network
                        // helper.
                        processMessage(msg, profile, activity, dialog);
                    }
                }
            });

            // Set before invalidateOptionsMenu, so the rebuilt menu sees the overlay as open and
            // getMenuLayout returns close_answer.
            isAnswerOpen = true;

            Toolbar toolbar = ((MainActivity)activity).getToolbar();
            // The current navigation icon is passed to NavigationDrawerFragment before it is
            // cleared from the toolbar.
            NavigationDrawerFragment.setNavigationIcon(toolbar.getNavigationIcon());
            toolbar.setNavigationIcon(null);
            toolbar.setLogo(null);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setBackgroundColor(getResources().getColor(R.color.title));
            activity.setTitle(getString(R.string.quick_reply));
            activity.invalidateOptionsMenu();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Gets the helper for this profile's network and sends the reply. The overlay closes at once,
     * without waiting for the send. SendSuccess later shows the result string as a toast.
     */
    private void processMessage(String msg, Profile profile, FragmentActivity activity, IDialog dialog) {
        ISocialHelper helper = SocialHelper.get().getHelper(profile.getSocialType());
        helper.sendMessage(msg, dialog, new SendSuccess(activity));
        hideReplyDialog();
    }

    private void hideReplyDialog() {
        hideReplyDialog(true);
    }
    /**
     * Undoes showReplyDialog. With animate true, each view plays its out-animation and is set to
     * GONE after the matching helper's DEFAULT_DURATION. With false, all four views go GONE at
     * once. It does nothing when the fragment has no view.
     */
    private void hideReplyDialog(boolean animate) {
        View view = getView();
        if (view != null){
            final View fade = view.findViewById(R.id.fadeEmptyPlaceholder);
            if (animate){
                FadeHelper.fadeOut(fade);
                // The view is set to GONE after the fade's duration so that the out-animation can play first.
                // Without the delay the view would vanish at once.
                fade.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fade.setVisibility(View.GONE);
                    }
                }, FadeHelper.DEFAULT_DURATION);
            } else {
                fade.setVisibility(View.GONE);
            }


            final View fade2 = view.findViewById(R.id.fadeEmptyBackPlaceholder);
            if (animate){
                FadeHelper.fadeOut(fade2);
                fade2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fade2.setVisibility(View.GONE);
                    }
                }, FadeHelper.DEFAULT_DURATION);
            } else {
                fade2.setVisibility(View.GONE);
            }

            // Slides use SlideHelper's duration rather than FadeHelper's, so each GONE waits for
            // its own animation.
            final View block = view.findViewById(R.id.recepientMainBlock);
            if (animate) {
                SlideHelper.slideOutTop(block);
                block.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        block.setVisibility(View.GONE);
                    }
                }, SlideHelper.DEFAULT_DURATION);
            } else {
                block.setVisibility(View.GONE);
            }

            final View answerList = view.findViewById(R.id.answerList);
            if (animate) {
                SlideHelper.slideOutRight(answerList);
                answerList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerList.setVisibility(View.GONE);
                    }
                }, SlideHelper.DEFAULT_DURATION);
            } else {
                answerList.setVisibility(View.GONE);
            }

            // Cleared before invalidateOptionsMenu, so the rebuilt menu goes back to the card's
            // menu.
            isAnswerOpen = false;

            final FragmentActivity activity = getActivity();
            activity.setTitle(getString(R.string.title_card_detail));
            activity.invalidateOptionsMenu();

            // Restores the card-detail toolbar: back icon, logo, title and colours. The navigation
            // tap now pops the back stack, replacing the empty listener set while the overlay was
            // open.
            Toolbar toolbar = ((MainActivity)activity).getToolbar();
            NavigationDrawerFragment.setNavigationIcon(toolbar.getNavigationIcon());
            toolbar.setNavigationIcon(R.drawable.ico_back_btn);
            toolbar.setTitle(R.string.title_card_detail);
            toolbar.setLogo(R.drawable.ic_toolbar_logo);
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            toolbar.setBackgroundColor(getResources().getColor(R.color.background_main));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Static and holding only the activity, so the callback does not keep the fragment itself
     * alive.
     */
    private static class SendSuccess implements ISuccess<String> {

        private final FragmentActivity activity;

        public SendSuccess(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void success(final String result) {
            // The send callback's thread is not known here; Toast display goes through the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills the header with name, avatar and network logo, then appends detail rows in a fixed
     * order: contact (non-web URLs only), organization, place, group, comment. The URL also picks
     * what the show_profile_button does: open a browser, send an email or dial.
     */
    private void initCardDetails(Context ctx, final Profile profile, View header) {
        ViewUtils.setTextView(header, R.id.cardUserName, profile.getFullName());
        ViewUtils.setImage(header, R.id.cardUserAvatar, profile.getAvatar(), R.drawable.ic_upload_image_stab);
        ViewUtils.setImage(header, R.id.cardTypeLogo, ProvidersManager.getProvidersLogo(profile.getSocialType()));

        ViewGroup parent = (ViewGroup) header.findViewById(R.id.details_container);
        String url = profile.getUrl();
        if (url != null) {
            if (url.startsWith("http") || url.startsWith("www")) {
                View button = ViewUtils.setTextView(header, R.id.show_profile_button, getString(profile.getSocialType().getResId()));
                button.setTag(url);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = (String) view.getTag();
                        IntentUtils.openUrl(view.getContext(), url, R.string.select_browser);
                    }
                });

            } else {

                // Any other non-null value is shown as a contact row before it is checked as an
                // email or a phone number.
                initDetailItem(ctx, parent, R.string.card_detail_contact, url);

                if (IntentUtils.isEmailValid(url)) {
                    View button = ViewUtils.setTextView(header, R.id.show_profile_button, getString(R.string.send_email));
                    button.setTag(url);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = (String) view.getTag();
                            IntentUtils.sendEmail(view.getContext(), url);
                        }
                    });
                } else if (url.length() < 25 && !url.contains("http") && !url.contains("www") && !url.contains(".com") && !url.contains("id")){
                    String phoneNumber = PhoneNumberUtils.stripSeparators(url);
                    if (phoneNumber.length() < 15 && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){

                        View button = ViewUtils.setTextView(header, R.id.show_profile_button, getString(R.string.dial));
                        button.setTag(url);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = (String) view.getTag();
                                IntentUtils.dialNumber(view.getContext(), url);
                            }
                        });
                    }
                }
            }
        }

        initDetailItem(ctx, parent, R.string.card_detail_organization, profile.getWork());
        initDetailItem(ctx, parent, R.string.card_detail_place, profile.getLocation());

        // The profile's group value is turned into a display name through CategoryManager; an
        // empty result adds no group row.
        String categoryName = CategoryManager.getInstance().getCategoryName(profile.getGroup());

        initDetailItem(ctx, parent, R.string.card_detail_group, categoryName);
        initDetailItem(ctx, parent, R.string.card_detail_comment, profile.getComment());
    }

    /**
     * Adds a title/value row to the container only when the value is not empty per
     * StringUtils.isEmpty, so missing fields leave no blank rows.
     */
    private void initDetailItem(Context ctx, ViewGroup parent, int title, String value) {
        if (!StringUtils.isEmpty(value)){
            View detail = View.inflate(ctx, R.layout.adapter_detail, null);
            ViewUtils.setTextView(detail, R.id.card_detail_title, getString(title));
            ViewUtils.setTextView(detail, R.id.card_detail_value, value);
            parent.addView(detail);
        }
    }


    /**
     * Returns 0, meaning no menu, for a non-personal card while the overlay is closed. As a side
     * effect it also sets the action bar title to match the chosen menu.
     */
    @Override
    public int getMenuLayout() {
        int menuId = 0;


        final FragmentActivity activity = getActivity();
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();

        if (isAnswerOpen) {
            actionBar.setTitle(R.string.quick_reply);
            menuId = R.menu.close_answer;
        } else {
            boolean isPersonalCard = getArguments() != null && getArguments().getBoolean("personal_card", false);
            if (isPersonalCard){
                actionBar.setTitle(getTitle(activity));
                menuId = R.menu.share_card;
            }
        }
        return menuId;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Returns false for ids this fragment does not own, so other handlers can process them.
        boolean isHandled = true;

        int id = item.getItemId();

        if (id == R.id.share_card) {
            startShareDialog();
        } else if (id == R.id.close_answer){
            hideReplyDialog();
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * Passes the same Profile to ShareDialog in a fresh bundle under the same "profile" key.
     */
    private void startShareDialog() {
        Profile profile = (Profile) getArguments().getSerializable("profile");

        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", profile);

        ShareDialog qrDialog = ShareDialog.newInstance(bundle);
        qrDialog.show(getFragmentManager(), "show_share");
    }

    @Override
    public String getShareCard() {
        String json = null;
        Bundle arguments = getArguments();
        if (arguments != null){
            Profile profile = (Profile) arguments.getSerializable("profile");
            boolean isPersonalCard = arguments.getBoolean("personal_card", false);
            if (profile != null && isPersonalCard){
                json = profile.getShareJson();
            }
        }
        return json;
    }

    /**
     * Returns true only when Back was used to close the overlay; otherwise false, leaving Back to
     * the caller.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (isAnswerOpen){
            hideReplyDialog();
            handled = true;
        }
        return  handled;
    }

    /**
     * The "profile" extra of the broadcast holds a SocialType. Updates for other networks are
     * ignored because they are compared against this card's network.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.isEmpty(action)) {
                if (action.equals("UPDATE_MESSAGES")) {
                    final Profile profile = (Profile) getArguments().getSerializable("profile");
                    SocialType type = (SocialType) intent.getSerializableExtra("profile");
                    if (profile.getSocialType() == type) {
                        Log.d("UPDATE_NOTIFICATION", "s");
                        updateMsg(type);
                        // Stops any pull-to-refresh spinner once matching data has arrived,
                        // whether or not the user started the refresh.
                        if (refreshLayout != null){
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Updates are received only between resume and pause. Broadcasts sent before (a poll that ends
     * while the screen opens, or while paused) never reach this receiver, so the list is reloaded
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the receiver is active only while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(br,
                new IntentFilter("UPDATE_MESSAGES"));
        Profile profile = (Profile) getArguments().getSerializable("profile");
        if (profile != null)
            updateMsg(profile.getSocialType());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }

    /**
     * Reloads dialogs only for personal cards. It updates the empty footer first, then swaps the
     * adapter items and notifies the list.
     */
    private void updateMsg(SocialType type) {
        boolean personal = getArguments().getBoolean("personal_card", false);

        if (personal) {
            List<IDialog> content = MessagingHelper.getInstance().getDialogs(type);
            showEmptyView(content == null || content.size() == 0);
            if (mAdapter != null) {
                mAdapter.setItems(content);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * VISIBLE for a null or empty dialog list, GONE otherwise. It does nothing when no footer was
     * added.
     */
    private void showEmptyView(boolean isEmpty) {
        if (mFooter != null){

            if (isEmpty){
                mFooter.setVisibility(View.VISIBLE);
            } else {
                mFooter.setVisibility(View.GONE);
            }
        }
    }
}
