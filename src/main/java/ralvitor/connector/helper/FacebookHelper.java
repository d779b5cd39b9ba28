/*
 * Links the app to a Facebook account: it gets an access token through an auth activity and a
 * token exchange request, fetches dialogs over HTTP, and sends chat messages over XMPP through the
 * shared ChatManager. sendMsg puts outgoing messages in mMessagesQueue. getConnected then chooses
 * to connect, log in or reuse the session, depending on the chat manager's state, and sends
 * whatever is queued once the connection succeeds. getMessages is throttled, and with no stored
 * token it opens the auth activity. The result comes back through onActivityResult, which stores
 * the code and continues the token flow. Incoming chat messages that have a body start a new
 * getMessages.
 */
package ralvitor.connector.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.concurrent.ConcurrentLinkedQueue;

import ralvitor.connector.R;
import ralvitor.connector.api.FaceBookApi;
import ralvitor.connector.auth.AuthFaceBookActivity;
import ralvitor.connector.backup.KeysBackupHelper;
import ralvitor.connector.fbchat.ChatManager;
import ralvitor.connector.fbchat.XMPPConnectionListener;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.social.fb.FacebookDialogs;
import ralvitor.connector.model.social.fb.FacebookProfile;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.helper.GsonHelper;
import ralvitor.core.helper.PrefHelper;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.Volley;
import ralvitor.core.volley.helper.GetHelper;
import ralvitor.core.volley.helper.IRequestListener;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class FacebookHelper implements IOnActivityResult, ISocialHelper, XMPPConnectionListener {
  /**
   * Request code passed to startActivityForResult in getMessages; onActivityResult matches it,
   * stores the returned code and exchanges it at once for an access token.
   */
  private static final int FACEBOOK_AUTH = 9003;
  /**
   * Second request code handled in onActivityResult: the code is stored the same way, but the call
   * goes to getMessages instead of the token exchange.
   */
  private static final int FACEBOOK_AUTH_MSG = 9013;

  private Profile mCard;
  private Activity mActivity;
  private IGetProfile mListener;
  /**
   * Format loaded from R.string.work_at in the constructor and filled with a role and a company
   * name.
   */
  private String mWorkFormat;

  /**
   * Bound to the main looper, so the delayed send-success callbacks run on the UI thread whichever
   * thread drained the queue.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());


  /**
   * Concurrent queue because enqueueing and draining can happen on different threads:
   * startConnection calls connect from a new thread.
   */
  private ConcurrentLinkedQueue<Message> mMessagesQueue =
      new ConcurrentLinkedQueue<Message>();

  /**
   * Time in milliseconds of the last getMessages call that passed the throttle; starting at 0 lets
   * the first call through.
   */
  private long lastTry = 0;

  /**
   * Holds a token, a recipient id and message text; getPostBody turns it into a request body with
   * GsonHelper.getString.
   */
  public class FBpost {
    private String access_token;
    private String rcpt_id;
    private String message;

    public FBpost(String accessToken, String rcptId, String message) {
      this.access_token = accessToken;
      this.rcpt_id = rcptId;
      this.message = message;
    }

    public String getPostBody() {
      return GsonHelper.getString(this);
    }
  }

  public class Meta {
    int code;
  }

  public class FBStubSuccess {
    Meta meta;

    /**
     * Returns 0 when meta is absent, so a missing meta and a code of 0 look the same to callers.
     */
    public int getCode() {
      return meta == null ? 0 : meta.code;
    }
  }

  @Override
  public void updateProfile(Profile profile) {

  }

  @Override
  public void createProfile(final IGetProfile mGetProfileListener) {
    // Keeps the listener so the later token request and dialog fetch can report onStart and
    // onError to it.
    mListener = mGetProfileListener;
    getProfile();
  }

  @Override
  public void sendMessage(String msg, final IDialog dialog, final ISuccess<String> sendSuccess) {
    sendMsg(msg, dialog.getTarget(), sendSuccess);
    markAsRead(dialog);
  }

  private void markAsRead(final IDialog dialog) {
  }

  /**
   * Converts the uid to a JID, queues the message and drains the queue once connected. Because the
   * queue is shared, one drain can send messages queued by earlier calls. Its success callback
   * then fires once for each message it sent, and another call may find the queue empty and never
   * get a callback.
   */
  public void sendMsg(String msg, final String targetUid, final ISuccess<String> success) {
    String to = ChatManager.getJid(targetUid);
    Message message = new Message(to, Message.Type.chat);
    message.setBody(msg);
    mMessagesQueue.add(message);
    getConnected(new ISuccess<ChatManager>() {
      @Override
      public void success(ChatManager chat) {
        sendMsg(chat, success);
      }
    });
  }

  /**
   * Guards the connect, login or reuse decision in getConnected, so concurrent callers check the
   * chat manager state one at a time.
   */
  private final Object mLock = new Object();

  /**
   * The callback runs only after connected receives true. If connecting or logging in fails, it is
   * never called, and queued messages stay queued until a later successful call drains them.
   */
  private void getConnected(final ISuccess<ChatManager> chat) {
    synchronized (mLock) {
      if (!facebookChatManager.isConnectingOrConnected()) {
        startConnection(chat);
      } else {
        if (!facebookChatManager.isLogged()) {
          login(chat);
        } else {
          connected(true, chat);
        }
      }
    }
  }

  private void login(final ISuccess<ChatManager> chat) {
    facebookChatManager.logIn(new ISuccess<Boolean>() {
      @Override
      public void success(Boolean result) {
        connected(result, chat);
      }
    });
  }

  private void startConnection(final ISuccess<ChatManager> chat) {
    // Runs connect off the caller's thread, so getConnected returns before the connection finishes
    // and the callback arrives later through connected.
    new Thread(new Runnable() {
      @Override
      public void run() {
        facebookChatManager.connect(new ISuccess<Boolean>() {
          @Override
          public void success(Boolean result) {
            connected(result, chat);
          }
        });
      }
    }).start();
  }

  @Override
  public void connected(boolean result, ISuccess<ChatManager> chat) {
    if (result) {
      chat.success(facebookChatManager);
    } else {
      Log.d("TEST_FB", "NOT CONNECTED");
      RalvitorLogger.logEvent("XMPP not connected");
    }
  }


  /**
   * Drains every queued message through the chat for the id taken from its JID, with
   * messageListener attached. Each successful send reports "Message was send." 300 ms later on the
   * main thread. An XMPPException reports "Error occured." at once on the current thread, and the
   * loop goes on to the next message.
   */
  private void sendMsg(ChatManager chatManager, final ISuccess<String> success) {
    Message message;
    while ((message = mMessagesQueue.poll()) != null) {
      try {
        String to = message.getTo();
        chatManager.getChat(
            ChatManager.getIdFromJid(to), messageListener
        ).sendMessage(message);
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (success != null) {
              success.success("Message was send.");
            }
          }
        }, 300);
      } catch (XMPPException e) {

        if (success != null) {
          success.success("Error occured.");
        }
        RalvitorLogger.logException(e);
      }
    }
  }

  @Override
  public void removeProfile() {
    // Clears both tokens, so the next getMessages that passes the throttle finds neither token and
    // opens the auth activity.
    PrefTokenUtils.setFaceBookBaseToken(null);
    PrefTokenUtils.setFaceBookToken(null);
  }

  @Override
  public void markDialogAsRead(final IDialog poll, final ISuccess<String> sendSuccess) {
    getConnected(new ISuccess<ChatManager>() {
      @Override
      public void success(ChatManager result) {
        String to = poll.getTarget();
        Chat chat = facebookChatManager.getChat(
            ChatManager.getIdFromJid(to),
            messageListener);
        String jId = ChatManager.getJid(to);
        Message message = new Message(jId, Message.Type.chat);
        message.setBody("Skipped");
        try {
          chat.sendMessage(message);
          if (sendSuccess != null) {
            sendSuccess.success(mActivity.getString(R.string.social_marked_read_success));
          }
        } catch (XMPPException e1) {
          if (sendSuccess != null) {
            sendSuccess.success(mActivity.getString(R.string.social_msg_send_error));
          }
          RalvitorLogger.logException(e1);
        }
        FacebookHelper.this.markAsRead(poll);
      }
    });
  }

  private void getProfile() {
  }

  /**
   * Exchanges the code for an access token with an uncached GET. On success it stores the token,
   * backs it up and calls getProfile. On failure the listener gets HelperErrors.NONE.
   */
  private void requestFaceBookToken(String token) {
    RequestQueue queue = Volley.get();
    if (mListener != null) {
      mListener.onStart();
    }
    StringRequest tokenRequest = new StringRequest(
        FaceBookApi.getTokenUrl(token),
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // Access token is the value between the first '=' and the first '&', or the end.
            int index = response.indexOf("=");
            int endIndex = response.indexOf("&");
            // Example: "access_token=abc&expires=60" has '=' at index 12 and '&' at 16, which
            // gives "abc". With no '=', index is -1, so the result starts at position 0.
            String accessToken = response.substring(index + 1, endIndex < 0 ? response.length() : endIndex);
            PrefTokenUtils.setFaceBookToken(accessToken);
            // Runs after the token is stored, so the backup includes the new token.
            KeysBackupHelper.doBackup();
            getProfile();
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (mListener != null) {
          mListener.onError(HelperErrors.NONE);
        }
      }
    });
    // Disabling the cache makes every exchange go to the network rather than reuse an earlier
    // token response.
    tokenRequest.setShouldCache(false);
    queue.add(tokenRequest);
  }

  /**
   * Saves the Facebook id to preferences. The work text uses mWorkFormat with the role and company
   * when a role exists, and the company name alone otherwise.
   */
  private void showFacebookProfile(FacebookProfile facebookProfile) {
    String name = facebookProfile.getFirstName();
    String surName = facebookProfile.getLastName();
    String role = facebookProfile.getPosition();
    Long id = facebookProfile.getId();
    PrefHelper.put("facebook_id", id.longValue());
    String work;
    if (role != null) {
      work = String.format(mWorkFormat, role, facebookProfile.getCompanyName());
    } else {
      work = facebookProfile.getCompanyName();
    }
    String avatarUrl = FaceBookApi.getAvatarUrl(id);
  }

  @Override
  public void getMessages(final ISuccess success) {
    // Allow at most one attempt every 5 seconds.
    long time = System.currentTimeMillis();
    // Example: calls at 10000 ms and then 12000 ms differ by 2000, so the second call returns at
    // once and lastTry stays at 10000.
    if (time - lastTry < 5000) {
      return;
    }
    lastTry = time;
    if (PrefTokenUtils.hasFaceBookBaseToken() || PrefTokenUtils.hasFaceBookToken()) {
      // The outer check guarantees at least one token, so this branch runs exactly when no access
      // token is stored yet.
      if (!PrefTokenUtils.hasFaceBookToken() && PrefTokenUtils.hasFaceBookBaseToken()) {
        String token = PrefTokenUtils.getFaceBookBaseToken();
        requestFaceBookToken(token);
      } else {
        // A result goes to success only if success is non-null. Errors go to mListener, not
        // success, so success is not called on failure.
        new GetHelper<FacebookDialogs>(
            FaceBookApi.getDialogsUrl(PrefTokenUtils.getFaceBookToken()),
            FacebookDialogs.class,
            new IRequestListener<FacebookDialogs>() {
              @Override
              public void onStartLoad() {
                Log.d("REQUEST_UPDATES", "FB_START");
              }

              @Override
              public void onSuccess(FacebookDialogs response, ResponseStatus status) {
                if (success != null) {
                  success.success(response);
                }
              }

              @Override
              public void onError(VolleyError volleyError, ErrorResponse response) {
                if (mListener != null) {
                  NetworkResponse networkResponse = volleyError.networkResponse;
                  if (networkResponse == null) {
                    mListener.onError(HelperErrors.NONE);
                  } else {
                    mListener.onError(HelperErrors.NONE);
                  }
                }
              }


            },
            true,
            3000L,
            3000L,
            true);
      }
    } else {
      // The hosting activity receives this result and has to forward it to onActivityResult here
      // for the token flow to continue.
      Intent intent = new Intent(mActivity, AuthFaceBookActivity.class);
      mActivity.startActivityForResult(intent, FACEBOOK_AUTH);
    }
  }

  /**
   * Any incoming message that has a body starts a dialog refresh through getMessages, which is
   * still subject to the 5-second throttle.
   */
  private MessageListener messageListener = new MessageListener() {
    @Override
    public void processMessage(Chat chat, Message message) {
      String result = message.getBody();
      Log.d("FB_TEST", "result " + result);
      if (result != null) {
        FacebookHelper.this.getMessages(null);
      }
    }
  };

  private final ChatManager facebookChatManager;

  {
    // Instance initializers run before the constructor body, so the shared chat manager is set
    // before any method can use it.
    facebookChatManager = ChatManager.getInstance();
  }

  public FacebookHelper(Activity activity) {
    mActivity = activity;
    mWorkFormat = mActivity.getString(R.string.work_at);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == FACEBOOK_AUTH && resultCode == Activity.RESULT_OK) {
      String token = data.getStringExtra("code");
      PrefTokenUtils.setFaceBookBaseToken(token);
      KeysBackupHelper.doBackup();
      requestFaceBookToken(token);
    }
    if (requestCode == FACEBOOK_AUTH_MSG && resultCode == Activity.RESULT_OK) {
      String token = data.getStringExtra("code");
      PrefTokenUtils.setFaceBookBaseToken(token);
      KeysBackupHelper.doBackup();
      getMessages(null);
    }
  }
}
