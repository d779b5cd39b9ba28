/*
 * Coordinates the per-network helpers for VK, Odnoklassniki, Twitter and Google Plus that are
 * bound to one Activity. The constructor builds the helpers once, refreshes every stored profile
 * through them, and records itself in a static field so get() can return it. Message polling runs
 * as a self-rearming Runnable on the supplied Handler; each fetch first needs a stored token or
 * profile and the network's sync preference. Activity results fan out to the registered helpers:
 * VK, Google Plus and Twitter, but not the Odnoklassniki helper.
 */
package ralvitor.connector.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralvitor.connector.applink.LockScreenManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.fragment.ConnectorPreferenceFragment;
import ralvitor.connector.helper.GooglePlusHelper;
import ralvitor.connector.helper.IGetProfile;
import ralvitor.connector.helper.IOnActivityResult;
import ralvitor.connector.helper.ISocialHelper;
import ralvitor.connector.helper.OkHelper;
import ralvitor.connector.helper.TwitterHelper;
import ralvitor.connector.helper.VkHelper;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;

public class SocialHelper {
    /**
     * Set by every constructor call, so it holds the most recently built instance; it stays null
     * until the first construction.
     */
    private static SocialHelper instance;
    private Activity mActivity;
    private Handler mHandler;

    private VkHelper vkHelper;
    private OkHelper okHelper;
    private TwitterHelper twitterHelper;
    private GooglePlusHelper googleHelper;

    /**
     * Created on first addHelper call. Because it is a HashSet, adding the same helper twice keeps
     * one entry, and dispatch order is not registration order.
     */
    private Set<IOnActivityResult> mRegisteredHelpers;

    /**
     * Each poll refreshes VK and Odnoklassniki, and tweets only while the lock screen status is
     * true; it re-arms only while that status is true.
     * getCurrentInterval is in seconds, so 30 becomes a 30000 ms delay.
     */
    private Runnable checkMsg = new Runnable() {

        @Override
        public void run() {
            updateVkMsgs();
            updateOkMsgs();
            if (LockScreenManager.getLockScreenStatus())
                updateTweets();

            // Dropping any queued copy first keeps at most one poll pending, for example when
            // recheckMessages posted a run while a delayed one was still waiting.
            mHandler.removeCallbacks(checkMsg);
            if (LockScreenManager.getLockScreenStatus())
                mHandler.postDelayed(checkMsg, ConnectorPreferenceFragment.getCurrentInterval(mActivity) * 1000);
        }
    };


    /**
     * A null handler is accepted; startHelper, stopHelper and recheckMessages then do nothing.
     */
    public SocialHelper(Activity activity, Handler handler) {
        this.instance = this;
        mActivity = activity;
        mHandler = handler;

        initHelpers();
    }

    private void initHelpers() {
        vkHelper = new VkHelper(mActivity);
        okHelper = new OkHelper(mActivity);
        twitterHelper = new TwitterHelper(mActivity);
        googleHelper = new GooglePlusHelper(mActivity);

        addHelper(vkHelper);
        addHelper(googleHelper);
        addHelper(twitterHelper);

        // Runs only after the four helper fields are assigned, because getHelper reads those
        // fields to route each profile.
        checkUpdatesForProfiles();
    }


    /**
     * For each stored profile, looks up the helper for its network and asks it to refresh that
     * profile. Profiles whose type maps to no helper are skipped.
     */
    public void checkUpdatesForProfiles() {
        List<Profile> profiles = PersonalManager.getInstance().getList();

        for (Profile profile : profiles) {
            ISocialHelper helper = getHelper(profile.getSocialType());

            if (helper != null)
                helper.updateProfile(profile);
        }

    }

    /**
     * Posts the first poll to run immediately on the handler's thread; later polls come from the
     * runnable re-posting itself.
     */
    public void startHelper() {
        if (mHandler != null) {
            mHandler.post(checkMsg);
        }
    }

    /**
     * Removes the queued poll. No further polls occur until startHelper or recheckMessages posts
     * one again.
     */
    public void stopHelper() {
        if (mHandler != null) {
            mHandler.removeCallbacks(checkMsg);
        }
    }

    /**
     * Cancels the pending delayed poll and runs one now, so the interval restarts from this run.
     */
    public void recheckMessages() {
        if (mHandler != null) {
            mHandler.removeCallbacks(checkMsg);
            mHandler.post(checkMsg);
        }
    }

    /**
     * Runs a one-off fetch for one network with the same gates as the poll. Twitter here does not
     * depend on the lock screen status, and GOOGLE_PLUS or any other type does nothing.
     */
    public void checkMessages(SocialType target) {
        switch (target) {
            case TWITTER:
                updateTweets();
                break;
            case VKONTAKTE:
                updateVkMsgs();
                break;
            case ODNOKLASSNIKI:
                updateOkMsgs();
                break;

        }

    }

    /**
     * Odnoklassniki is gated on having a stored profile of that type rather than on a stored
     * token.
     */
    private void updateOkMsgs() {
        if (hasProfile(SocialType.ODNOKLASSNIKI)
                && ConnectorPreferenceFragment.isSyncable(mActivity, SocialType.ODNOKLASSNIKI))
            okHelper.getMessages(null);
    }

    private void updateVkMsgs() {
        if (PrefTokenUtils.hasVKToken()
                && ConnectorPreferenceFragment.isSyncable(mActivity, SocialType.VKONTAKTE))
            vkHelper.getMessages(null);
    }

    private void updateFacebookMsgs() {

    }

    private void updateLinkedMsgs() {
    }


    /**
     * Scans the stored profiles linearly and stops at the first match. A null list gives false.
     */
    private boolean hasProfile(SocialType target) {
        boolean result = false;
        List<Profile> profileList = PersonalManager.getInstance().getList();
        if (profileList == null)
            return result;

        for (Profile profile : profileList) {
            if (profile.getSocialType() == target) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void addSocialProfile(SocialType type, IGetProfile mGetProfileListener) {
        ISocialHelper helper = getHelper(type);
        if (helper != null)
            helper.createProfile(mGetProfileListener);
    }

    /**
     * Marks the stored profile of this network with the error flag and stamps it with the current
     * time. It then saves the profile again, calls updateSynced with 0, and broadcasts
     * "new_cards_recieved" locally so listeners can reload. Nothing happens if no profile exists
     * for the network.
     */
    public void setHasTokenError(SocialType target, boolean value) {
        PersonalManager manager = PersonalManager.getInstance();
        Profile profile = manager.getItem(target);

        if (profile != null) {
            profile.setHasTokenError(value);
            profile.setLastUpdate(System.currentTimeMillis());
            manager.addItem(profile);
            manager.updateSynced(profile, 0);

            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("new_cards_recieved"));
        }
    }


    /**
     * Any type outside the four cases returns null.
     */
    public ISocialHelper getHelper(SocialType target) {

        ISocialHelper result = null;

        switch (target) {
            case VKONTAKTE:
                result = vkHelper;
                break;
            case ODNOKLASSNIKI:
                result = okHelper;
                break;
            case TWITTER:
                result = twitterHelper;
                break;
            case GOOGLE_PLUS:
                result = googleHelper;
                break;
        }

        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mRegisteredHelpers != null) {
            for (IOnActivityResult helper : mRegisteredHelpers) {
                helper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Protected, so subclasses can register further receivers of activity results.
     */
    protected void addHelper(IOnActivityResult helper) {
        if (mRegisteredHelpers == null)
            mRegisteredHelpers = new HashSet<IOnActivityResult>();
        mRegisteredHelpers.add(helper);
    }

    /**
     * Returns the last constructed instance, or null if none has been built.
     */
    public static SocialHelper get() {
        return instance;
    }

    /**
     * Routes the call to the helper for the dialog's network; a null dialog is ignored.
     */
    public void markDialogAsRead(IDialog dialog) {
        if (dialog != null)
            getHelper(dialog.getNetwork()).markDialogAsRead(dialog, null);
    }

    /**
     * Twitter needs both the token and the secret token, plus the sync preference.
     */
    public void updateTweets() {
        if (PrefTokenUtils.hasTwitterSecretToken() &&
                PrefTokenUtils.hasTwitterToken() &&
                ConnectorPreferenceFragment.isSyncable(mActivity, SocialType.TWITTER))
            twitterHelper.getMessages(null);
    }
}
