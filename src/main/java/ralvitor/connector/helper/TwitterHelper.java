/*
 * Connects the app to Twitter: it signs the user in, loads their own profile, posts replies to
 * mentions and turns the mentions timeline into one dialog per user. getProfile either starts the
 * token activity, whose result comes back through onActivityResult into getProfile again, or runs
 * RetrieveProfileTask, which reports to the listener stored by createProfile. Network calls run
 * off the main thread, either in the AsyncTask or in plain threads. Each call builds a fresh
 * client from the tokens in PrefTokenUtils. getMessages throttles itself through lastRequest and
 * caches the user's own handle in userName, then hands dialogs, profiles and counts to
 * MessagingHelper and broadcasts UPDATE_COUNTER and UPDATE_MESSAGES.
 */
package ralvitor.connector.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.api.Api;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.model.social.TwitterDialog;
import ralvitor.connector.model.social.TwitterProfile;
import ralvitor.connector.twitter.PrepareRequestTokenActivity;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.utils.StringUtils;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper implements IOnActivityResult, ISocialHelper {
    /**
     * Request code for the sign-in activity; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    public static final int TWITTER_AUTH = 9004;
    /**
     * Set only by createProfile; while it is null, RetrieveProfileTask still runs but reports to
     * no one.
     */
    private IGetProfile mListener;
    /**
     * When set, its key is copied onto the freshly fetched profile.
     */
    private Profile mCard;
    private Activity mActivity;
    /**
     * Time in milliseconds of the last accepted getMessages call; it starts at 0, so the first
     * call always passes the throttle.
     */
    private long lastRequest;
    /**
     * The user's own handle with a leading "@", filled lazily by getMessages and stripped from
     * merged dialog text by extractMergedDialog.
     */
    private String userName;

    public TwitterHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Without a stored token it opens the sign-in activity for a result and returns; otherwise it
     * fetches the profile asynchronously.
     */
    public void getProfile() {
        if (!PrefTokenUtils.hasTwitterToken()) {
            Intent intent = new Intent(mActivity, PrepareRequestTokenActivity.class);
            mActivity.startActivityForResult(intent, TWITTER_AUTH);

        } else {
            new RetrieveProfileTask().execute();
            Log.d("TwitterHelper", "RetrieveProfileTask called");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the first sign-in the token is stored, so getProfile now fetches the profile.
        if (requestCode == TWITTER_AUTH && resultCode == Activity.RESULT_OK) {
            getProfile();
        }
    }

    @Override
    public void removeProfile() {
        PrefTokenUtils.setTwitterSecretToken(null);
        PrefTokenUtils.setTwitterToken(null);
    }

    @Override
    public void markDialogAsRead(IDialog dialog, ISuccess<String> onSuccess) {
        // Read state is kept locally in MessagingHelper; nothing is sent to Twitter and onSuccess
        // is not invoked.
        MessagingHelper.getInstance().setAlreadyReadMessage(mActivity, dialog);
    }

    @Override
    public void updateProfile(Profile card) {

    }

    @Override
    public void createProfile(IGetProfile listener) {
        // The listener has to be stored before getProfile runs, because the task and the later
        // call after sign-in both report to it.
        mListener = listener;
        getProfile();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread. Errors are reported to the listener
     * from doInBackground on the worker thread, while a profile is delivered in onPostExecute.
     */
    public class RetrieveProfileTask extends AsyncTask<Void, Void, Profile> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected Profile doInBackground(Void... voids) {
            final Twitter twitter = getTwitterInstance();
            try {
                // getId resolves the signed-in account from its credentials, and showUser then
                // loads that account's full user record.
                final User user = twitter.showUser(twitter.getId());
                Profile result = new PersonalProfile(SocialType.TWITTER, user.getName(),
                        null, user.getBiggerProfileImageURL(), user.getLocation(),
                        null, "https://twitter.com/" + user.getScreenName()
                );
                if (mCard != null) {
                    result.setKey(mCard.getKey());
                }
                return result;
            } catch (TwitterException twitterException) {

                // A 401 in either the HTTP status or Twitter's error code, or a status of -1, is
                // reported as BAD_TOKEN; any other failure is reported as NONE.
                if (twitterException.getStatusCode() == -1 ||
                    twitterException.getErrorCode() == 401 ||
                    twitterException.getStatusCode() == 401) {
                    if (mListener != null) {
                        mListener.onError(HelperErrors.BAD_TOKEN);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onError(HelperErrors.NONE);
                    }
                }
                twitterException.printStackTrace();
            }
            // A null result makes onPostExecute do nothing, so the listener only hears about the
            // error.
            return null;
        }

        @Override
        protected void onPostExecute(Profile card) {
            super.onPostExecute(card);

            if (card != null) {
                if (mListener != null) {
                    mListener.onProfileReceived(card);
                    Log.d("TwitterHelper", "recieved " + card.getFullName());
                }
            }
        }
    }

    @Override
    public void sendMessage(final String text, final IDialog dialog, final ISuccess<String> onSuccess) {
        // Dialogs from other networks are ignored without calling onSuccess.
        if (dialog instanceof TwitterDialog) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Twitter twitter = getTwitterInstance();

                    String userName = ((TwitterDialog) dialog).getUserScreenName();
                    // The handle is prefixed so the post reaches the other user. For example,
                    // screen name "bob" and text "hi" give "@bob hi", posted as a reply to the
                    // dialog's status.
                    StatusUpdate reply = new StatusUpdate("@" + userName + " " + text);
                    reply.setInReplyToStatusId(((TwitterDialog) dialog).getReplyId());
                    try {
                        twitter.updateStatus(reply);
                        if (onSuccess != null) {
                            onSuccess.success(mActivity.getString(R.string.social_msg_send_success));
                        }
                        // The dialog is marked read only after a successful post; after a failure
                        // it stays unread.
                        markDialogAsRead(dialog, null);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        if (onSuccess != null) {
                            onSuccess.success(mActivity.getString(R.string.social_msg_send_error));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a new client on every call from the stored token and secret, on the API address of
     * the server setting.
     */
    private Twitter getTwitterInstance() {
        String token = PrefTokenUtils.getTwitterToken();
        String secret = PrefTokenUtils.getTwitterSecretToken();

        AccessToken twitterAccessToken = new AccessToken(token, secret);

        ConfigurationBuilder configuration = new ConfigurationBuilder()
                .setRestBaseURL(Api.getBaseUrl("twitter", "https://api.twitter.com/") + "1.1/");
        Twitter twitter = new TwitterFactory(configuration.build()).getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(twitterAccessToken);
        return twitter;
    }

    @Override
    public void getMessages(final ISuccess onSuccess) {
        long time = System.currentTimeMillis();
        // poll the mentions timeline at most once every two minutes
        if (time - lastRequest < 120000L) {
            return;
        }
        // lastRequest is updated before the worker starts, so a failed fetch still blocks new
        // polls for the full two minutes.
        lastRequest = time;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The own handle is looked up once per helper, before processIncomings,
                    // because extractMergedDialog needs it.
                    if (StringUtils.isEmpty(userName)) {
                        Twitter twitter = getTwitterInstance();
                        final String screenName = twitter.getScreenName();
                        userName = "@" + screenName;
                    }

                    Twitter twitter = getTwitterInstance();
                    ResponseList<Status> responseList = twitter.getMentionsTimeline();
                    processIncomings(responseList, onSuccess);

                } catch (TwitterException e) {
                    e.printStackTrace();
                    if (onSuccess != null) {
                        onSuccess.success(mActivity.getString(R.string.messages_twitter_read_timeline_error));
                    }
                    // Broadcasting on failure too lets the screens refresh and show the error
                    // state.
                    notifyUpdateCards();
                }
            }
        }).start();
    }

    /**
     * Filters the mentions, then collapses them into one dialog per user. The profile map is keyed
     * by user id, so several mentions from one user yield one profile, and the counter counts
     * distinct users rather than mentions.
     */
    private void processIncomings(ResponseList<Status> responseList, ISuccess onSuccess) {
        HashMap<String, IProfile> twitterProfileMap = new HashMap<>();
        List<IDialog> twitterDialogList = new ArrayList<>();
        MessagingHelper messagingHelper = MessagingHelper.getInstance();
        BlackListManager blackListManager = BlackListManager.getInstance();

        for (Status status : responseList) {

            // skip mentions older than 30 minutes before the app start
            if (MainActivity.getStartTime() - status.getCreatedAt().getTime() <= 1800000L) {

                boolean already = messagingHelper.isMessageRead(String.valueOf(status.getId()));

                if (!already) {
                    // already is always false at this point.
                    TwitterDialog twitterDialog = new TwitterDialog(status, already);
                    if (!blackListManager.isBlackListed(twitterDialog)) {
                        twitterDialogList.add(twitterDialog);

                        IProfile profile = new TwitterProfile(status);
                        twitterProfileMap.put(profile.getUserId(), profile);
                    }
                }
            }

        }

        List<IDialog> dialogs = new ArrayList<>();
        // Each extractMergedDialog call removes at least the head of the list, so the loop ends.
        while (!twitterDialogList.isEmpty()) {
            dialogs.add(extractMergedDialog(twitterDialogList));
        }

        messagingHelper.updateCounter(SocialType.TWITTER, twitterProfileMap.size());
        messagingHelper.setDialogs(SocialType.TWITTER, dialogs);
        messagingHelper.setProfiles(SocialType.TWITTER, twitterProfileMap);
        notifyUpdateCards();
    }

    private void notifyUpdateCards() {
        LocalBroadcastManager.getInstance(mActivity)
                .sendBroadcast(new Intent("UPDATE_COUNTER"));

        Intent intent = new Intent("UPDATE_MESSAGES");
        intent.putExtra("profile", SocialType.TWITTER);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    /**
     * Takes the head of the list and folds every later dialog from the same user id into it, then
     * removes them all. For [A1, B1, A2] with A1 and A2 from one user, A2's text is prepended ("A2
     * A1"), A2's message id is recorded, and the list becomes [B1].
     */
    private IDialog extractMergedDialog(List<IDialog> dialogs) {
        List<Integer> markedForMerge = new ArrayList<>();
        IDialog result = dialogs.get(0);

        String userId = result.getUserId();

        for (int i = 1; i < dialogs.size(); i++) {
            IDialog dialog = dialogs.get(i);

            if (dialog.getUserId().equals(userId)) {
                markedForMerge.add(i);
            }
        }

        for (Integer id : markedForMerge) {
            IDialog dialog = dialogs.get(id);
            result.addMergedMsgId(dialog.getMsgId());
            String msg = result.getMessage();
            msg = dialog.getMessage() + " " + msg;
            result.setMessage(msg);
        }

        // Removing from the highest index down keeps the remaining recorded indexes valid.
        for (int i = markedForMerge.size() - 1; i >= 0; i--) {
            dialogs.remove((int) markedForMerge.get(i));
        }

        // we use the first dialog as final dialog so it needed to be removed
        dialogs.remove(0);

        String message = result.getMessage();
        // replaceAll treats the handle as a pattern and puts a space in place of each occurrence;
        // "@me hello" becomes "  hello".
        message = message.replaceAll(userName, " ");
        result.setMessage(message);

        return result;
    }

}
