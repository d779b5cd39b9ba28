package ralvitor.connector.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralvitor.connector.R;
import ralvitor.connector.api.OkApi;
import ralvitor.connector.app.ExtraConstants;
import ralvitor.connector.auth.AuthOkActivity;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.model.social.ok.OKDialog;
import ralvitor.connector.model.social.ok.OKMessage;
import ralvitor.connector.model.social.ok.OKProfile;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.GetHelper;
import ralvitor.core.volley.helper.IRequestListener;

/**
 * Odnoklassniki: card, unread conversations, reply and mark read. SocialHelper does not register
 * this helper for activity results, so while the sign-in screen is open it listens for the local
 * ACTION_ACTIVITY_RESULT broadcast that AuthOkActivity sends, and hands it to onActivityResult.
 */
public class OkHelper implements IOnActivityResult, ISocialHelper {

    private static final int OK_AUTH = 9005;
    private static final int OK_AUTH_MSG = 9015;
    private static final int OK_AUTH_SEND = 9025;

    private static final Type DIALOGS = new TypeToken<List<OKDialog>>() {}.getType();
    private static final Type MESSAGES = new TypeToken<List<OKMessage>>() {}.getType();
    private static final Type PROFILES = new TypeToken<List<OKProfile>>() {}.getType();

    private Activity mActivity;
    private IGetProfile mListener;
    private int mGeneration;

    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this);
            onActivityResult(intent.getIntExtra(ExtraConstants.ACTION_REQUEST_CODE, 0),
                    intent.getIntExtra(ExtraConstants.ACTION_RESULT_CODE, Activity.RESULT_CANCELED), intent);
        }
    };

    public OkHelper(Activity activity) {
        mActivity = activity;
    }

    private void signIn(int requestCode) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mActivity);
        manager.unregisterReceiver(mResultReceiver);
        manager.registerReceiver(mResultReceiver, new IntentFilter(ExtraConstants.ACTION_ACTIVITY_RESULT));

        Intent intent = new Intent(mActivity, AuthOkActivity.class);
        intent.putExtra(ExtraConstants.ACTION_REQUEST_CODE, requestCode);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void getProfile() {
        if (!PrefTokenUtils.hasOKToken()) {
            signIn(OK_AUTH);
        } else {
            new GetHelper<>(OkApi.getCurrentUserUrl(PrefTokenUtils.getOKToken()),
                    OKProfile.class, new IRequestListener<OKProfile>() {

                @Override
                public void onStartLoad() {
                    if (mListener != null) {
                        mListener.onStart();
                    }
                }

                @Override
                public void onSuccess(OKProfile response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID) {
                        getMessages(null);
                        if (mListener != null) {
                            mListener.onProfileReceived(toProfile(response));
                        }
                    }
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    reportError(responseError);
                }
            }, true);
        }
    }

    private Profile toProfile(OKProfile response) {
        String picture = !StringUtils.isEmpty(response.getPic320min()) ? response.getPic320min() : response.getAvatar();
        return new PersonalProfile(SocialType.ODNOKLASSNIKI, response.getFirst_name(),
                response.getLast_name(), picture, response.getLocation(), null,
                "https://ok.ru/profile/" + response.getId());
    }

    /**
     * 401 and 403 mean the token is no longer accepted.
     */
    private void reportError(VolleyError responseError) {
        if (mListener != null) {
            if (responseError != null && responseError.networkResponse != null &&
                    (responseError.networkResponse.statusCode == 401 || responseError.networkResponse.statusCode == 403)) {
                mListener.onError(HelperErrors.BAD_TOKEN);
            } else {
                mListener.onError(HelperErrors.NONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == OK_AUTH || requestCode == OK_AUTH_MSG || requestCode == OK_AUTH_SEND)
                && resultCode == Activity.RESULT_OK) {
            PrefTokenUtils.setOKToken(data.getStringExtra(AuthOkActivity.CODE));
            KeysBackupHelper.doBackup();
            if (requestCode == OK_AUTH) {
                getProfile();
            } else {
                getMessages(null);
            }
        }
    }

    @Override
    public void getMessages(final ISuccess success) {
        if (!PrefTokenUtils.hasOKToken()) {
            signIn(OK_AUTH_MSG);
        } else {
            new GetHelper<>(OkApi.getConversationsUrl(PrefTokenUtils.getOKToken()),
                    DIALOGS, new IRequestListener<List<OKDialog>>() {
                @Override
                public void onStartLoad() {
                    Log.d("REQUEST_UPDATES", "OK_START");
                }

                @Override
                public void onSuccess(List<OKDialog> response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID) {
                        Log.d("REQUEST_UPDATES", "OK_SUCCESS");
                        mGeneration++;
                        updateDialogs(response, mGeneration, success);
                    }
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    Log.d("REQUEST_UPDATES", "OK_ERROR");
                    reportError(responseError);
                }
            }, true);
        }
    }

    /**
     * Keeps the unread, not black-listed conversations, then fills each one's text with its unread
     * incoming messages before showing them. GetHelper may deliver a cached list before the fresh
     * one, so only the chain of the latest delivered list (generation) goes on.
     */
    private void updateDialogs(List<OKDialog> response, final int generation, final ISuccess success) {
        if (response == null) {
            notifyUpdateMessages();
            return;
        }
        BlackListManager blackListManager = BlackListManager.getInstance();
        final List<OKDialog> dialogs = new ArrayList<>();
        final Set<String> pending = new HashSet<>();
        for (OKDialog item : response) {
            if (item.getNew_msgs_count() > 0 && !blackListManager.isBlackListed(item)) {
                dialogs.add(item);
                pending.add(item.getUserId());
            }
        }
        MessagingHelper.getInstance().updateCounter(SocialType.ODNOKLASSNIKI, dialogs.size());
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));

        if (dialogs.isEmpty()) {
            showDialogs(dialogs, generation, success);
            return;
        }
        for (final OKDialog dialog : dialogs) {
            new GetHelper<>(OkApi.getMessagesUrl(dialog.getUserId(), dialog.getNew_msgs_count(),
                    PrefTokenUtils.getOKToken()), MESSAGES, new IRequestListener<List<OKMessage>>() {
                @Override
                public void onStartLoad() {

                }

                @Override
                public void onSuccess(List<OKMessage> response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID) {
                        setUnreadText(dialog, response);
                        done();
                    }
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    // The conversation keeps its last message text.
                    done();
                }

                private void done() {
                    if (pending.remove(dialog.getUserId()) && pending.isEmpty()) {
                        showDialogs(dialogs, generation, success);
                    }
                }
            }, true);
        }
    }

    private void setUnreadText(OKDialog dialog, List<OKMessage> messages) {
        if (messages == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (OKMessage message : messages) {
            if (message.isIncoming() && message.getText() != null) {
                text.append(message.getText()).append(" ");
            }
        }
        if (text.length() > 0) {
            dialog.setLastMsgText(text.toString().trim());
        }
    }

    private void showDialogs(List<OKDialog> items, final int generation, final ISuccess success) {
        if (generation != mGeneration) {
            return;
        }
        List<IDialog> dialogs = new ArrayList<IDialog>(items);
        MessagingHelper.getInstance().setDialogs(SocialType.ODNOKLASSNIKI, dialogs);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));

        if (items.isEmpty()) {
            notifyUpdateMessages();
            if (success != null) {
                success.success(items);
            }
            return;
        }
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getUserId();
        }
        new GetHelper<>(OkApi.getUsersUrl(PrefTokenUtils.getOKToken(), ids),
                PROFILES, new IRequestListener<List<OKProfile>>() {
            @Override
            public void onStartLoad() {

            }

            @Override
            public void onSuccess(List<OKProfile> response, ResponseStatus status) {
                if (status != ResponseStatus.VALID || generation != mGeneration) {
                    return;
                }
                if (response == null) {
                    notifyUpdateMessages();
                    return;
                }
                HashMap<String, IProfile> map = new HashMap<>();
                for (OKProfile item : response) {
                    map.put(item.getId(), item);
                }
                MessagingHelper.getInstance().setProfiles(SocialType.ODNOKLASSNIKI, map);
                notifyUpdateMessages();
                if (success != null) {
                    success.success(response);
                }
            }

            @Override
            public void onError(VolleyError responseError, ErrorResponse response) {
                reportError(responseError);
                notifyUpdateMessages();
            }
        }, true);
    }

    private void notifyUpdateMessages() {
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));
            Intent intent = new Intent("UPDATE_MESSAGES");
            intent.putExtra("profile", SocialType.ODNOKLASSNIKI);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }

    /**
     * A sent reply also marks the conversation read.
     */
    @Override
    public void sendMessage(String msg, final IDialog dialog, final ISuccess<String> success) {
        if (!PrefTokenUtils.hasOKToken()) {
            signIn(OK_AUTH_SEND);
        } else {
            new GetHelper<>(OkApi.getSendMsgUrl(msg, dialog.getTarget(), PrefTokenUtils.getOKToken()),
                    OKMessage.class, new IRequestListener<OKMessage>() {

                @Override
                public void onStartLoad() {

                }

                @Override
                public void onSuccess(OKMessage response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID) {
                        success.success(mActivity.getString(R.string.social_msg_send_success));
                        markDialogAsRead(dialog, null);
                    }
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    success.success(mActivity.getString(R.string.social_msg_send_error));
                    reportError(responseError);
                }
            }, true);
        }
    }

    @Override
    public void updateProfile(final Profile profile) {
        new GetHelper<>(OkApi.getCurrentUserUrl(PrefTokenUtils.getOKToken()),
                OKProfile.class, new IRequestListener<OKProfile>() {
            @Override
            public void onStartLoad() {

            }

            @Override
            public void onSuccess(OKProfile response, ResponseStatus status) {
                if (status == ResponseStatus.VALID) {
                    Profile personalProfile = toProfile(response);
                    personalProfile.setKey(profile.getKey());
                    personalProfile.setShortUrl(profile.getShortUrl());
                    PersonalManager.getInstance().addItem(personalProfile);
                    PersonalManager.getInstance().updateSynced(personalProfile, 0);
                }
            }

            @Override
            public void onError(VolleyError responseError, ErrorResponse response) {

            }
        }, true);
    }

    @Override
    public void createProfile(IGetProfile getProfileListener) {
        mListener = getProfileListener;
        getProfile();
    }

    @Override
    public void removeProfile() {
        PrefTokenUtils.setOKToken(null);
    }

    @Override
    public void markDialogAsRead(IDialog dialog, final ISuccess<String> success) {
        if (!PrefTokenUtils.hasOKToken()) {
            signIn(OK_AUTH_SEND);
        } else {
            new GetHelper<>(OkApi.getMarkReadUrl(dialog.getUserId(), PrefTokenUtils.getOKToken()),
                    OKDialog.class, new IRequestListener<OKDialog>() {

                @Override
                public void onStartLoad() {

                }

                @Override
                public void onSuccess(OKDialog response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID) {
                        if (success != null) {
                            success.success(mActivity.getString(R.string.social_marked_read_success));
                        }
                        getMessages(null);
                    }
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    if (success != null) {
                        success.success(mActivity.getString(R.string.social_msg_send_error));
                    }
                    reportError(responseError);
                }
            }, true);
        }
    }
}
