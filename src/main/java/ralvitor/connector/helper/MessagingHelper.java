package ralvitor.connector.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvitor.connector.applink.AppLinkService;
import ralvitor.connector.db.ReadLinkedManager;
import ralvitor.connector.db.ReadTweetsManager;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.SocialType;

/**
 * Holds, per network, the unread dialogs, their senders' profiles and the unread counter, and the
 * local read state of tweets and LinkedIn items. Helpers fill it from the main thread and from
 * worker threads, so every access goes through one lock.
 */
public class MessagingHelper {

    private static MessagingHelper instance;

    private final Object mLock = new Object();
    private final Map<SocialType, List<IDialog>> mDialogs = new HashMap<>();
    private final Map<SocialType, Map<String, IProfile>> mProfiles = new HashMap<>();
    private final Map<SocialType, Integer> mCounters = new HashMap<>();

    public static synchronized MessagingHelper getInstance() {
        if (instance == null) {
            instance = new MessagingHelper();
        }
        return instance;
    }

    /**
     * Profiles of the senders, keyed by user id. Never null: a network without profiles gives an
     * empty map.
     */
    public Map<String, IProfile> getProfiles(SocialType type) {
        synchronized (mLock) {
            Map<String, IProfile> profiles = mProfiles.get(type);
            return profiles == null ? Collections.<String, IProfile>emptyMap() : profiles;
        }
    }

    public void setProfiles(SocialType type, Map<String, IProfile> profiles) {
        synchronized (mLock) {
            mProfiles.put(type, new HashMap<>(profiles));
        }
        // The titles of the dialogs come from these profiles, so the car gets its queue again.
        resetCarQueue();
    }

    /**
     * The dialogs of every network in one new list, which the caller may change.
     */
    public List<IDialog> getDialogs() {
        List<IDialog> result = new ArrayList<>();
        synchronized (mLock) {
            for (SocialType type : SocialType.values()) {
                List<IDialog> dialogs = mDialogs.get(type);
                if (dialogs != null) {
                    result.addAll(dialogs);
                }
            }
        }
        return result;
    }

    /**
     * A copy of one network's dialogs; empty when there are none.
     */
    public List<IDialog> getDialogs(SocialType type) {
        synchronized (mLock) {
            List<IDialog> dialogs = mDialogs.get(type);
            return dialogs == null ? new ArrayList<IDialog>() : new ArrayList<>(dialogs);
        }
    }

    /**
     * Replaces one network's dialogs and hands the new queue of all networks to the car service
     * when it runs.
     */
    public void setDialogs(SocialType type, List<IDialog> dialogs) {
        synchronized (mLock) {
            mDialogs.put(type, dialogs == null ? new ArrayList<IDialog>() : new ArrayList<>(dialogs));
        }
        resetCarQueue();
    }

    /**
     * Hands the queue of all networks to the car service when it runs. Called outside the lock:
     * the service takes its own lock and reads getDialogs() again.
     */
    private void resetCarQueue() {
        AppLinkService service = AppLinkService.getInstance();
        if (service != null) {
            service.resetQueue(getDialogs());
        }
    }

    public int getCount(SocialType type) {
        synchronized (mLock) {
            Integer count = mCounters.get(type);
            return count == null ? 0 : count;
        }
    }

    public void updateCounter(SocialType type, int count) {
        synchronized (mLock) {
            mCounters.put(type, count);
        }
    }

    public boolean isMessageRead(String id) {
        synchronized (mLock) {
            return ReadTweetsManager.getInstance().isTweetRead(id);
        }
    }

    /**
     * Stores every tweet folded into the dialog as read, drops the dialog and lowers its network's
     * counter.
     */
    public void setAlreadyReadMessage(Context context, IDialog dialog) {
        synchronized (mLock) {
            ReadTweetsManager.getInstance().addItems(dialog.getMergedMsgId());
            removeDialog(dialog);
        }
        notifyUpdate(context, dialog.getNetwork());
    }

    public boolean isLinkedMessageRead(String id) {
        synchronized (mLock) {
            return ReadLinkedManager.getInstance().isItemRead(id);
        }
    }

    public void setAlreadyReadLinkedMessage(Context context, IDialog dialog) {
        synchronized (mLock) {
            ReadLinkedManager.getInstance().addItems(dialog.getMergedMsgId());
            removeDialog(dialog);
        }
        notifyUpdate(context, dialog.getNetwork());
    }

    /**
     * Called under the lock.
     */
    private void removeDialog(IDialog dialog) {
        SocialType type = dialog.getNetwork();
        List<IDialog> dialogs = mDialogs.get(type);
        if (dialogs != null && dialogs.remove(dialog)) {
            Integer count = mCounters.get(type);
            if (count != null && count > 0) {
                mCounters.put(type, count - 1);
            }
        }
    }

    private void notifyUpdate(Context context, SocialType type) {
        if (context != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.sendBroadcast(new Intent("UPDATE_COUNTER"));
            Intent intent = new Intent("UPDATE_MESSAGES");
            intent.putExtra("profile", type);
            manager.sendBroadcast(intent);
        }
    }
}
