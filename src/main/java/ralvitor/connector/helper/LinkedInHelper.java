/*
 * Connects the app to LinkedIn using a two-stage credential kept in PrefTokenUtils: an
 * authorization code returned by AuthLinkedInActivity, then an access token obtained with that
 * code. Each action (profile, send, mark read, fetch messages) checks the same three states. With
 * no credential it launches the auth activity, with only the code it exchanges the code for a
 * token, and with a token it makes the HTTP call. A successful exchange stores the token, backs up
 * keys and re-enters getProfile. Fetched dialogs are filtered, merged by user and subject, and
 * announced through the local broadcasts "UPDATE_COUNTER" and "UPDATE_MESSAGES". Sending or
 * marking as read refreshes the list through getMessages.
 */
package ralvitor.connector.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.api.LinkedInApi;
import ralvitor.connector.auth.AuthLinkedInActivity;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.LinkedDialog;
import ralvitor.connector.model.LinkedDialogs;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.social.LinkedProfile;
import ralvitor.connector.model.social.LinkedToken;
import ralvitor.connector.model.social.vk.VKSendSuccess;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.GetHelper;
import ralvitor.core.volley.helper.IRequestListener;
import ralvitor.core.volley.helper.PostHelper;
import ralvitor.core.volley.helper.PutHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInHelper implements IOnActivityResult, ISocialHelper {

	/**
	 * Put into the params map that sendMessage and markDialogAsRead hand to PostHelper and
	 * PutHelper, next to their JSON payloads.
	 */
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_VALUE = "application/json";
	/**
	 * These request codes tell apart which action started the auth activity. onActivityResult
	 * stores and exchanges the code returned for any of them.
	 */
	private static final int LINKED_IN_AUTH = 9002;
	private static final int LINKED_IN_AUTH_MSG = 9012;
	private static final int LINKED_IN_AUTH_SEND = 9022;

	private Activity mActivity;
	/**
	 * Set by updateProfile.
	 */
	private Profile mCard;
	/**
	 * Set only by createProfile, so error and start callbacks reach a caller only after that call;
	 * every use checks for null.
	 */
	private IGetProfile mListener;
	/**
	 * Text shown for a merged dialog whose message ends up empty, read once from resources in the
	 * constructor.
	 */
	private String mPicSend;

	public LinkedInHelper(Activity mActivity) {
		this.mActivity = mActivity;
		mPicSend = mActivity.getString(R.string.MC_FORD_CONTAINS_IMAGE);
	}

	@Override
	public void updateProfile(Profile card) {
		mCard = card;
		getProfile();
	}

	@Override
	public void createProfile(IGetProfile listener) {
		mListener = listener;
		getProfile();
	}

	@Override
	public void removeProfile() {
		PrefTokenUtils.setLinkedInBaseToken(null);
		PrefTokenUtils.setLinkedInToken(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed auth result stores nothing, so the next action lands in the same
		// branch again.
		if ((requestCode == LINKED_IN_AUTH || requestCode == LINKED_IN_AUTH_MSG || requestCode == LINKED_IN_AUTH_SEND)
				&& resultCode == Activity.RESULT_OK) {
			String token = data.getStringExtra("code");
            // The code is saved before the exchange, so if the exchange fails a later action can
            // retry it from the code-only branch.
            PrefTokenUtils.setLinkedInBaseToken(token);
            KeysBackupHelper.doBackup();
            requestLinkedInToken(token);
		}
	}

	@Override
	public void sendMessage(final String msg, final IDialog iDialog, final ISuccess<String> success) {
		// On the two auth branches the message is not sent or kept. With only the base code, success
		// is told that it was not sent.
		if(!PrefTokenUtils.hasLinkedInToken() && !PrefTokenUtils.hasLinkedInBaseToken()) {
			Intent intent = new Intent(mActivity, AuthLinkedInActivity.class);
			mActivity.startActivityForResult(intent, LINKED_IN_AUTH_SEND);
		}
		else if(!PrefTokenUtils.hasLinkedInToken() && PrefTokenUtils.hasLinkedInBaseToken()) {
			requestLinkedInToken(PrefTokenUtils.getLinkedInBaseToken());
			success.success(mActivity.getString(R.string.social_msg_send_error));
		}
		else {
            HashMap<String,String> params = new HashMap<>();
            params.put(HEADER_CONTENT_TYPE,CONTENT_VALUE);
            // The cast needs a LinkedDialog; any other IDialog implementation throws
            // ClassCastException here.
            String payload = getSendMsgPayload(msg, (LinkedDialog) iDialog);
            new PostHelper<>(LinkedInApi.getSendMsgUrl(PrefTokenUtils.getLinkedInToken()), VKSendSuccess.class, payload, params, new IRequestListener<VKSendSuccess>() {
                @Override
                public void onStartLoad() {

                }

                @Override
                public void onSuccess(VKSendSuccess response, ResponseStatus status) {
                    success.success(mActivity.getString(R.string.social_msg_send_success));
                    // The reply is marked read locally before the refresh, so processDialogs drops
                    // this dialog from the new list.
                    MessagingHelper.getInstance().setAlreadyReadLinkedMessage(mActivity, iDialog);
                    getMessages(null);
                }

                @Override
                public void onError(VolleyError error, ErrorResponse errorResponse) {
                    // Every failure reports the auth-error text to the caller; only HTTP 401 or
                    // 403 also reports BAD_TOKEN, and only if a listener is set.
                    success.success(mActivity.getString(R.string.social_msg_auth_error));
                    if(error != null) {
                        RalvitorLogger.logException(error);
                        if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                            if(mListener != null) {
                                mListener.onError(HelperErrors.BAD_TOKEN);
                            }
                        }
                    }
                }
            });
		}
	}

    /**
     * Builds the reply body. For example, target "abc", msgId 5, subject "Hi" and message "ok"
     * give
     * {"body":"ok","recipients":{"values":[{"person":{"_path":"/people/abc"}}]},"reply-on":{"id":5},"subject":"RE:
     * Hi"}. If a put throws JSONException, the fields added before it are returned.
     */
    private String getSendMsgPayload(String message, LinkedDialog iDialog) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("body",message);
            JSONObject pathjObject = new JSONObject();
            pathjObject.put("_path","/people/"+iDialog.getTarget());
            JSONObject personObject = new JSONObject();
            personObject.put("person",pathjObject);
            JSONArray personArray = new JSONArray();
            personArray.put(personObject);
            JSONObject recipientsObject = new JSONObject();
            recipientsObject.put("values",personArray);
            jsonObject.put("recipients",recipientsObject);
            JSONObject replyOnObject = new JSONObject();
            replyOnObject.put("id",iDialog.getMsgId());
            jsonObject.put("reply-on",replyOnObject);
            jsonObject.put("subject","RE: "+iDialog.getSubject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Fetches the profile with the access token. On HTTP 401 it exchanges the stored code again,
     * and a successful exchange calls back into this method. Any other error reports NONE. A
     * response that is not VALID is ignored.
     */
    private void getProfile() {
		if(!PrefTokenUtils.hasLinkedInToken() && !PrefTokenUtils.hasLinkedInBaseToken()) {
			Intent intent = new Intent(mActivity, AuthLinkedInActivity.class);
			mActivity.startActivityForResult(intent, LINKED_IN_AUTH);
		}
		else if(!PrefTokenUtils.hasLinkedInToken() && PrefTokenUtils.hasLinkedInBaseToken()) {
			requestLinkedInToken(PrefTokenUtils.getLinkedInBaseToken());
		}
		else {
			new GetHelper<>(LinkedInApi.getProfileUrl(PrefTokenUtils.getLinkedInToken()), LinkedProfile.class, new IRequestListener<LinkedProfile>() {
				@Override
				public void onStartLoad() {
					if(mListener != null) {
						mListener.onStart();
					}
				}

				@Override
				public void onSuccess(LinkedProfile response, ResponseStatus status) {
					if (status == ResponseStatus.VALID) {
						showProfile(response);
					}
				}

				@Override
				public void onError(VolleyError error, ErrorResponse errorResponse) {
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
						requestLinkedInToken(PrefTokenUtils.getLinkedInBaseToken());
					} else if(mListener != null) {
						mListener.onError(HelperErrors.NONE);
					}
				}
			}, true, 3000L, 3000L, true);
		}
	}

	private void showProfile(LinkedProfile response) {
	}

	private void requestLinkedInToken(String token) {
		// Exchanges the given code for an access token; the request carries no body and no extra
		// params.
		new PostHelper<>(LinkedInApi.getTokenUrl(token), LinkedToken.class, null, null, new IRequestListener<LinkedToken>() {
			@Override
			public void onStartLoad() {
				if(mListener != null) {
					mListener.onStart();
				}
			}

			@Override
			public void onSuccess(LinkedToken response, ResponseStatus status) {
				PrefTokenUtils.setLinkedInToken(response.getAccessToken());
				KeysBackupHelper.doBackup();
				// Now that a token is stored, this call takes the request branch instead of
				// starting another exchange.
				getProfile();
			}

			@Override
			public void onError(VolleyError error, ErrorResponse errorResponse) {

				// An HTTP status of 400 or above means the code was refused, reported as
				// BAD_TOKEN. No response or a lower status reports NONE and refreshes the counters
				// and messages.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode >= 400) {
					if (mListener != null) {
						mListener.onError(HelperErrors.BAD_TOKEN);
					}
				} else {
					if (mListener != null) {
						mListener.onError(HelperErrors.NONE);
					}
					notifyUpdateCards();
				}
			}
		});
	}

	@Override
	public void markDialogAsRead(final IDialog iDialog, final ISuccess<String> success) {
		// The dialog is marked read locally before the credential checks, so processDialogs hides
		// it even when no remote request is made.
		MessagingHelper.getInstance().setAlreadyReadLinkedMessage(mActivity, iDialog);

		if(!PrefTokenUtils.hasLinkedInToken() && !PrefTokenUtils.hasLinkedInBaseToken()) {
			Intent intent = new Intent(mActivity, AuthLinkedInActivity.class);
			mActivity.startActivityForResult(intent, LINKED_IN_AUTH_SEND);
		}
		else if(!PrefTokenUtils.hasLinkedInToken() && PrefTokenUtils.hasLinkedInBaseToken()) {
			requestLinkedInToken(PrefTokenUtils.getLinkedInBaseToken());
		}
		else {
            HashMap<String,String> params = new HashMap<>();
            params.put(HEADER_CONTENT_TYPE,CONTENT_VALUE);
            String payload = "{\"item-read\":true}";
            new PutHelper<>(LinkedInApi.getMarkReadUrl(iDialog.getMsgId(), PrefTokenUtils.getLinkedInToken()), LinkedDialogs.class, payload, params, new IRequestListener<LinkedDialogs>() {
                @Override
                public void onStartLoad() {
                    Log.d("REQUEST_UPDATES", "LINKED_START");
                }

                @Override
                public void onSuccess(LinkedDialogs response, ResponseStatus status) {
                    if(success!=null) {
                        success.success(mActivity.getString(R.string.social_marked_read_success));
                    }
                    getMessages(null);
                }

                @Override
                public void onError(VolleyError error, ErrorResponse er) {
                    if(success!=null) {
                        success.success(mActivity.getString(R.string.social_msg_send_error));
                    }
                    if(mListener != null) {
                        // BAD_TOKEN is reported for HTTP 401 or 403, or an ErrorResponse code of
                        // 10 or 17. Every other failure, including a null error, gives NONE.
                        if ((error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode == 403)||
                            (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode == 401) ||
                            (er!=null&&er.getErrorCode()==10)|| (er!=null&&er.getErrorCode()==17)){
                            mListener.onError(HelperErrors.BAD_TOKEN);
                        }
                        else {
                            mListener.onError(HelperErrors.NONE);
                        }
                    }
                }
            });
		}
	}

	@Override
	public void getMessages(final ISuccess success) {
		if(!PrefTokenUtils.hasLinkedInToken() && !PrefTokenUtils.hasLinkedInBaseToken()) {
			Intent intent = new Intent(mActivity, AuthLinkedInActivity.class);
			mActivity.startActivityForResult(intent, LINKED_IN_AUTH_MSG);
		}
		else if(!PrefTokenUtils.hasLinkedInToken() && PrefTokenUtils.hasLinkedInBaseToken()) {
			requestLinkedInToken(PrefTokenUtils.getLinkedInBaseToken());
		}

        else {
			new GetHelper<>(LinkedInApi.getMsgUrl(PrefTokenUtils.getLinkedInToken()), LinkedDialogs.class, new IRequestListener<LinkedDialogs>() {
				@Override
				public void onStartLoad() {
					Log.d("REQUEST_UPDATES", "LINKED_START");
				}

				@Override
				public void onSuccess(LinkedDialogs response, ResponseStatus status) {
					Log.d("REQUEST_UPDATES", "LINKED_SUCCESS");
					if (status == ResponseStatus.VALID) {
						processDialogs(response, success);

					}
				}

				@Override
				public void onError(VolleyError error, ErrorResponse errorResponse) {
					Log.d("REQUEST_UPDATES", "LINKED_ERROR");
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {

					}
					if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {

					}
					notifyUpdateCards();
				}
			}, true);
		}
	}

	/**
	 * Returns true only when errorResponse carries a message that Gson parses into a
	 * LinkedInAuthError whose errorCode is 0. A null message gives false; a message that is not
	 * JSON makes Gson throw.
	 */
	private boolean expiredToken(ErrorResponse errorResponse) {
		boolean result = false;
		Gson gson = new Gson();
		String message = errorResponse.getMessage();

		if(message != null) {
			LinkedInAuthError error = gson.fromJson(message, LinkedInAuthError.class);
			if(error != null && error.getErrorCode() == 0) {
				result = true;
			}
		}
		return  result;
	}

	/**
	 * Gson fills these fields by name from the JSON error message.
	 */
	private class LinkedInAuthError {
		private int errorCode;
		private String message;

		public int getErrorCode() {
			return errorCode;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Keeps dialogs that are not blacklisted, fall within two hours before
	 * MainActivity.getStartTime(), and are unread locally and remotely. The window is 1000*60*60*2
	 * = 7,200,000. Dialogs dated after the start time give a negative difference and also pass.
	 * The listener receives the filtered and merged dialogs.
	 */
	private void processDialogs(LinkedDialogs dialogs, ISuccess listener) {
		HashMap<String, IProfile> profileMap = new HashMap<>();
		List<IDialog> dialogList = new ArrayList<>();
		BlackListManager blackListManager = BlackListManager.getInstance();
		MessagingHelper messagingHelper = MessagingHelper.getInstance();

		List<LinkedDialog> list = dialogs.getValues();
		if (list != null) {
			for (LinkedDialog dialog : list) {
				// only unread dialogs from the last two hours
				if(!blackListManager.isBlackListed(dialog) && ((MainActivity.getStartTime() - dialog.getTime()) <= 1000*60*60*2)) {
					// The remote item-read flag and the local read store are checked together;
					// either one hides the dialog.
					boolean alreadyRead = messagingHelper.isLinkedMessageRead(String.valueOf(dialog.getMsgId())) || dialog.isItemRead();
					if (!alreadyRead) {
						dialogList.add(dialog);
						IProfile profile = dialog.getProfile();
						profileMap.put(profile.getUserId(), profile);
					}
				}
			}
		}

		List<IDialog> mergedDialogs = new ArrayList<>();

		// Each extractMergedDialog call removes at least the head, so the list shrinks on every
		// pass and the loop ends.
		while(!dialogList.isEmpty()) {
			mergedDialogs.add(extractMergedDialog(dialogList));
		}

		// The broadcasts go out before the listener gets the merged list.
		notifyUpdateCards();

		if (listener != null) {
			listener.success(mergedDialogs);
		}

	}

	private void notifyUpdateCards() {
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("UPDATE_COUNTER"));
		Intent intent = new Intent("UPDATE_MESSAGES");
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	/**
	 * Takes the first dialog as head and folds in every later dialog with the same user id and an
	 * equal subject (two null subjects count as equal). Each match's message is put in front of
	 * the head's, and its id is recorded on the head. Example: [A "hi" S, B "x" S, A "there" S]
	 * gives ids [2], then head message "there hi", then "S.   there hi", and leaves [B] in the
	 * list.
	 */
	private IDialog extractMergedDialog(List<IDialog> dialogs) {
		List<Integer> ids = new ArrayList<>();
		IDialog head = dialogs.get(0);
		String userId = head.getUserId();

		String subject = head.getSubject();
		for (int i = 1; i < dialogs.size(); i++) {
			IDialog d = dialogs.get(i);

			boolean sameUser = d.getUserId().equals(userId);
			boolean sameSubject = false;

			if ((subject == null && d.getSubject() == null) || (subject != null && subject.equals(d.getSubject()))) {
				sameSubject = true;
			}

			if (sameUser && sameSubject) {
				ids.add(i);
			}
		}

		for (Integer id : ids) {
			IDialog d = dialogs.get(id);
			head.addMergedMsgId(d.getMsgId());

			String msg = head.getMessage();

			msg = d.getMessage() + " " + msg;

			head.setMessage(msg);
		}

		for (int i = ids.size() - 1; i >= 0; i--) {
			// Each entry is cast to int so this removes by index, not by Integer value. Going in
			// descending order keeps the remaining indices valid. The head at 0 is removed last.
			dialogs.remove((int) ids.get(i));
		}
		dialogs.remove(0);

		String msg = head.getMessage();
		// Dialogs without text, such as image-only ones, get the placeholder string instead.
		if(StringUtils.isEmpty(msg)) {
			msg = mPicSend;
		}

		// A non-empty subject is put in front with a period and three spaces.
		if(!StringUtils.isEmpty(subject)) {
			msg = subject + ".   " + msg;
		}

		head.setMessage(msg);
		return head;
	}

}
