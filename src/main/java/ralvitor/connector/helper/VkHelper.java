package ralvitor.connector.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralvitor.connector.R;
import ralvitor.connector.api.VKApi;
import ralvitor.connector.auth.AuthVKActivity;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.model.social.vk.VKDialogs;
import ralvitor.connector.model.social.vk.VKMessage;
import ralvitor.connector.model.social.vk.VKPersonal;
import ralvitor.connector.model.social.vk.VKProfile;
import ralvitor.connector.model.social.vk.VKRawDialog;
import ralvitor.connector.model.social.vk.VKSendSuccess;
import ralvitor.connector.model.social.vk.VKUsers;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.GetHelper;
import ralvitor.core.volley.helper.IRequestListener;

public class VkHelper implements IOnActivityResult, ISocialHelper {

    private static final int VK_AUTH = 9001;
    private static final int VK_AUTH_MSG = 9011;
    private static final int VK_AUTH_SEND = 9021;

    // VKScript for the execute method: collects unread dialogs together with their unread incoming messages
    String EXECUTE = URLEncoder.encode("" +
            "  var result = [];\n" +
            "    var dialogs =\n" +
            "        API.messages.getDialogs({\"unread\": 1, \"count\": 24});\n" +
            "    var start = 0;\n" +
            "    while (start < dialogs.items.length) {\n" +
            "        var current = dialogs.items[start];\n" +
            "        var dialog;\n" +
            "        if (parseInt(current.message.chat_id) > 0) {\n" +
            "            dialog = API.messages.getHistory({\"chat_id\": current.message.chat_id, \"count\": current.unread});\n" +
            "        } else {\n" +
            "            dialog = API.messages.getHistory({\"user_id\": current.message.user_id, \"count\": current.unread});\n" +
            "        }\n" +
            "        var new_body = \"\";\n" +
            "        var start_item = 0;\n" +
            "        while (start_item < dialog.unread) {\n" +
            "            var item = dialog.items[start_item];\n" +
            "            var incoming = false;\n" +
            "            if (parseInt(item.out) == 0) {\n" +
            "                incoming = true;\n" +
            "            }\n" +
            "            var new_msg = false;\n" +
            "            if (parseInt(item.read_state) == 0) {\n" +
            "                new_msg = true;\n" +
            "            }\n" +
            "            if (new_msg && incoming) {\n" +
            "                new_body = item.body + \" \" + new_body;\n" +
            "            }\n" +
            "            start_item = start_item + 1;\n" +
            "        }\n" +
            "        var temp = {id: current.message.user_id};\n" +
            "        current.message.body = new_body;\n" +
            "        temp.unread = current.unread;\n" +
            "        temp.message = current.message;\n" +
            "        result = result + [temp];\n" +
            "        start = start + 1;\n" +
            "    }\n" +
            "\n" +
            "    return {count: dialogs.count, items: result };");

    private Activity mActivity;
    private IGetProfile mListener;
    private Profile mCard;

    public VkHelper(Activity activity) {
        mActivity = activity;
    }

    public void getProfile() {
        if (!PrefTokenUtils.hasVKToken()) {
            Intent intent = new Intent(mActivity, AuthVKActivity.class);
            mActivity.startActivityForResult(intent, VK_AUTH);
        } else {
            new GetHelper<>(VKApi.getProfileUrl(PrefTokenUtils.getVKToken()),
                    VKPersonal.class, new IRequestListener<VKPersonal>() {

                @Override
                public void onStartLoad() {
                    if (mListener != null) {
                        mListener.onStart();
                    }
                }

                @Override
                public void onSuccess(VKPersonal response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID)
                        showVKProfile(response);
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    if (mListener != null) {
                        if (responseError != null && responseError.networkResponse != null &&
                                responseError.networkResponse.statusCode == 401) {
                            mListener.onError(HelperErrors.BAD_TOKEN);
                        } else if (response != null && (response.getErrorCode() == 10 || response.getErrorCode() == 17)) {
                            mListener.onError(HelperErrors.BAD_TOKEN);
                        } else {
                            mListener.onError(HelperErrors.NONE);
                        }
                    }
                }
            }, true);
        }

    }

    private void showVKProfile(VKPersonal response) {
        final String userName = response.getName();
        final String lastName = response.getLastName();
        Profile profile = new PersonalProfile(SocialType.VKONTAKTE, userName,
                lastName, response.getPhoto(),
                response.getCity() + " " + response.getCountry(),
                null,
                "http://vk.com/" + response.getScreenName());
        if (mCard != null) {
            profile.setKey(mCard.getKey());
        }
        getMessages(null);
        if (mListener != null) {
            mListener.onProfileReceived(profile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VK_AUTH && resultCode == Activity.RESULT_OK) {
            String pass = data.getStringExtra("code");
            PrefTokenUtils.setVKToken(pass);
            KeysBackupHelper.doBackup();
            getProfile();
        }
        if ((requestCode == VK_AUTH_MSG || requestCode == VK_AUTH_SEND) && resultCode == Activity.RESULT_OK) {
            String pass = data.getStringExtra("code");
            PrefTokenUtils.setVKToken(pass);
            KeysBackupHelper.doBackup();
            getMessages(null);
        }
    }

    @Override
    public void getMessages(final ISuccess success) {
        if (!PrefTokenUtils.hasVKToken()) {
            Intent intent = new Intent(mActivity, AuthVKActivity.class);
            mActivity.startActivityForResult(intent, VK_AUTH_MSG);
        } else {
            new GetHelper<>(VKApi.getMsgUrl(EXECUTE, PrefTokenUtils.getVKToken()),
                    VKDialogs.class, new IRequestListener<VKDialogs>() {
                @Override
                public void onStartLoad() {
                    Log.d("REQUEST_UPDATES", "VK_START");
                }

                @Override
                public void onSuccess(VKDialogs response, ResponseStatus status) {
                    if (status == ResponseStatus.VALID) {
                        Log.d("REQUEST_UPDATES", "VK_SUCCESS");
                        updateUserInfo(response, success);
                    }
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    Log.d("REQUEST_UPDATES", "VK_ERROR");
                    if (mListener != null) {
                        if (responseError != null && responseError.networkResponse != null && responseError.networkResponse.statusCode == 403 ||
                                responseError != null && responseError.networkResponse != null && responseError.networkResponse.statusCode == 401 ||
                                response != null && (response.getErrorCode() == 10 || response.getErrorCode() == 17)) {
                            mListener.onError(HelperErrors.BAD_TOKEN);
                        } else {
                            mListener.onError(HelperErrors.NONE);
                        }
                    }
                }
            }, true);
        }
    }

    @Override
    public void sendMessage(String msg, IDialog item, ISuccess<String> success) {
        sendMsg(msg, item.getTarget(), success);
    }

    public void sendMsg(String msg, String userId, final ISuccess<String> success) {
        if (!PrefTokenUtils.hasVKToken()) {
            Intent intent = new Intent(mActivity, AuthVKActivity.class);
            mActivity.startActivityForResult(intent, VK_AUTH_SEND);
        } else {
            new GetHelper<>(VKApi.getSendMsgUrl(msg, userId, PrefTokenUtils.getVKToken()),
                    VKSendSuccess.class, new IRequestListener<VKSendSuccess>() {

                @Override
                public void onStartLoad() {

                }

                @Override
                public void onSuccess(VKSendSuccess response, ResponseStatus status) {
                    success.success(mActivity.getString(R.string.social_msg_send_success));
                    getMessages(null);
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    success.success(mActivity.getString(R.string.social_msg_send_error));
                    if (mListener != null) {
                        if (responseError.networkResponse != null && responseError.networkResponse.statusCode == 403 ||
                                responseError.networkResponse != null && responseError.networkResponse.statusCode == 401 ||
                                response != null && (response.getErrorCode() == 10 || response.getErrorCode() == 17)) {
                            mListener.onError(HelperErrors.BAD_TOKEN);
                        } else {
                            mListener.onError(HelperErrors.NONE);
                        }
                    }
                }
            }, true);
        }
    }


    private void updateUserInfo(VKDialogs response, final ISuccess success) {
        if (response == null) {
            notifyUpdateMessages();
            return;
        }
        List<VKRawDialog> rawDialogs = response.getDialogs();
        if (rawDialogs == null) {
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));
            notifyUpdateMessages();
            if (success != null) {
                success.success(response);
            }
            return;
        }
        BlackListManager blackListManager = BlackListManager.getInstance();
        List<IDialog> dialogs = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (VKRawDialog item : rawDialogs) {
            if (!blackListManager.isBlackListed(item)) {
                dialogs.add(item);
                VKMessage message = item.getRawMessage();
                ids.add(message.getUserId());
                long[] users = message.getChat_active();
                if (users != null && users.length > 0) {
                    for (int i = 1; i < users.length; i++) {
                        ids.add(String.valueOf(users[i]));
                    }
                }
            }
        }
        MessagingHelper.getInstance().updateCounter(SocialType.VKONTAKTE, dialogs.size());

        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));
        MessagingHelper.getInstance().setDialogs(SocialType.VKONTAKTE, dialogs);

        String[] array = ids.toArray(new String[0]);
        new GetHelper<>(VKApi.getUsersUrl(PrefTokenUtils
                .getVKToken(), array), VKUsers.class, new IRequestListener<VKUsers>() {
            @Override
            public void onStartLoad() {

            }

            @Override
            public void onSuccess(VKUsers response, ResponseStatus status) {
                List<VKProfile> list = response.getResponse();
                if (list == null) {
                    notifyUpdateMessages();
                    return;
                }
                HashMap<String, IProfile> map = new HashMap<>();
                for (VKProfile item : list) {
                    map.put(item.getId(), item);
                }
                MessagingHelper.getInstance().setProfiles(SocialType.VKONTAKTE, map);
                notifyUpdateMessages();
                if (success != null) {
                    success.success(response);
                }
            }

            @Override
            public void onError(VolleyError responseError, ErrorResponse response) {
                if (mListener != null) {
                    if (responseError.networkResponse != null && responseError.networkResponse.statusCode == 403 ||
                            responseError.networkResponse != null && responseError.networkResponse.statusCode == 401 ||
                            response != null && (response.getErrorCode() == 10 || response.getErrorCode() == 17)) {
                        mListener.onError(HelperErrors.BAD_TOKEN);
                    } else {
                        mListener.onError(HelperErrors.NONE);
                    }
                }
                notifyUpdateMessages();
            }
        }, true);
    }

    private void notifyUpdateMessages() {
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));
            Intent intent = new Intent("UPDATE_MESSAGES");
            intent.putExtra("profile", SocialType.VKONTAKTE);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }


    @Override
    public void updateProfile(final Profile profile) {
        new GetHelper<>(VKApi.getProfileUrl(PrefTokenUtils
                .getVKToken()), VKPersonal.class, new IRequestListener<VKPersonal>() {
            @Override
            public void onStartLoad() {

            }

            @Override
            public void onSuccess(VKPersonal response, ResponseStatus status) {
                final String userName = response.getName();
                final String lastName = response.getLastName();
                Profile personalProfile = new PersonalProfile(SocialType.VKONTAKTE, userName,
                        lastName, response.getPhoto(),
                        response.getCity() + " " + response.getCountry(),
                        null,
                        "http://vk.com/" + response.getScreenName());
                personalProfile.setKey(profile.getKey());
                personalProfile.setShortUrl(profile.getShortUrl());
                PersonalManager.getInstance().addItem(personalProfile);
                PersonalManager.getInstance().updateSynced(personalProfile, 0);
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
        PrefTokenUtils.setVKToken(null);
    }

    @Override
    public void markDialogAsRead(IDialog dialog, final ISuccess<String> success) {
        if (!PrefTokenUtils.hasVKToken()) {
            Intent intent = new Intent(mActivity, AuthVKActivity.class);
            mActivity.startActivityForResult(intent, VK_AUTH_SEND);
        } else {
            String item = dialog.getMsgId();
            String userId = dialog.getUserId();
            userId = userId == null ? "0" : userId;
            new GetHelper<>(VKApi.getMarkReadMsgUrl(item, userId, PrefTokenUtils.getVKToken()),
                    VKSendSuccess.class, new IRequestListener<VKSendSuccess>() {

                @Override
                public void onStartLoad() {

                }

                @Override
                public void onSuccess(VKSendSuccess response, ResponseStatus status) {
                    if (success != null) {
                        success.success(mActivity.getString(R.string.social_marked_read_success));
                    }
                    getMessages(null);
                }

                @Override
                public void onError(VolleyError responseError, ErrorResponse response) {
                    if (success != null) {
                        success.success(mActivity.getString(R.string.social_msg_send_error));
                    }
                    if (mListener != null) {
                        if (responseError.networkResponse != null && responseError.networkResponse.statusCode == 403 ||
                                responseError.networkResponse != null && responseError.networkResponse.statusCode == 401 ||
                                response != null && (response.getErrorCode() == 10 || response.getErrorCode() == 17)) {
                            mListener.onError(HelperErrors.BAD_TOKEN);
                        } else {
                            mListener.onError(HelperErrors.NONE);
                        }
                    }
                }
            }, true);
        }
    }
}
