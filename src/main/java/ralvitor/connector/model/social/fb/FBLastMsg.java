/*
 * Holds one dialog entry built from values already extracted elsewhere, and serves them through
 * IDialog unchanged. The message id is not a constructor argument and is set afterwards through
 * setMsgId.
 */
package ralvitor.connector.model.social.fb;

import java.util.Set;

import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.SocialType;

public class FBLastMsg implements IDialog {

    private String message;
    private String title;
    private String avatar;
    private String userId;
    private Long time;
    private int count;
    private Long msgId;

    public FBLastMsg(String message, String title, Long userId, String avatar, Long time, int count) {
        this.message = message;
        this.title = title;
        this.avatar = avatar;
        // String.valueOf turns a null Long into the text "null" rather than null.
        this.userId = String.valueOf(userId);
        this.time = time;
        this.count = count;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Does nothing; the message stays as passed to the constructor.
     */
    @Override
    public void setMessage(String msg) {
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public Long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return count;
    }

    @Override
    public String getTarget() {
        return String.valueOf(userId);
    }

    @Override
    public String getSubject() {
        return null;
    }

    /**
     * Gives the text "null" until setMsgId stores an id.
     */
    @Override
    public String getMsgId() {
        return String.valueOf(msgId);
    }

    /**
     * Merged ids are not tracked here: getMergedMsgId returns null and addMergedMsgId ignores its
     * argument, so callers must handle a null set.
     */
    @Override
    public Set<String> getMergedMsgId() {
        return null;
    }

    @Override
    public void addMergedMsgId(String id) {

    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    @Override
    public SocialType getNetwork() {
        return SocialType.NONE;
    }
}
