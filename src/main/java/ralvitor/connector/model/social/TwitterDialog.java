/*
 * Turns one twitter4j Status into the app's IDialog by copying, at construction, the author's
 * name, larger avatar URL, id and screen name, along with the text and creation time. The status
 * id serves as both the message id string and the reply id, and it also seeds the set of merged
 * message ids that addMergedMsgId grows.
 */
package ralvitor.connector.model.social;

import java.util.HashSet;
import java.util.Set;

import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.SocialType;

import twitter4j.Status;

public class TwitterDialog implements IDialog {

    private String message;
    private String title;
    private String avatar;
    private String userId;
    private Long time;
    private int unreadCount;
    private String messageId;
    private long replyId;
    private final String userScreenName;
    private Set<String> mergedIDs;

    /**
     * isRead maps to an unread count of 0 or 1, so one status counts for at most one unread
     * message.
     */
    public TwitterDialog(Status dialog, boolean isRead) {
        message = dialog.getText();
        title = dialog.getUser().getName();
        avatar = dialog.getUser().getBiggerProfileImageURL();
        userId = String.valueOf(dialog.getUser().getId());
        time = dialog.getCreatedAt().getTime();
        unreadCount = isRead ? 0 : 1;
        messageId = String.valueOf(dialog.getId());
        replyId = dialog.getId();
        userScreenName = dialog.getUser().getScreenName();
        // A HashSet drops repeated ids, so adding the status's own id again leaves the set
        // unchanged.
        mergedIDs = new HashSet<String>();
        mergedIDs.add(messageId);
    }

    public long getReplyId() {
        return replyId;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String msg) {
        message = msg;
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
        return unreadCount;
    }

    /**
     * No recipient or subject applies to a status, so getTarget and getSubject both return null.
     */
    @Override
    public String getTarget() { return null; }

    @Override
    public String getSubject() { return null; }

    @Override
    public String getMsgId() {
        return messageId;
    }

    @Override
    public Set<String> getMergedMsgId() {
        return mergedIDs;
    }

    @Override
    public void addMergedMsgId(String id) {
        mergedIDs.add(id);
    }

    @Override
    public SocialType getNetwork() {
        return SocialType.TWITTER;
    }

    public String getUserScreenName() {
        return userScreenName;
    }
}
