/*
 * Common view of a conversation item: message text, sender details, time, unread count, target,
 * message ids with their merged ids, and the network.
 */
package ralvitor.connector.model;

import java.util.Set;

public interface IDialog {
    String getMessage();

    void setMessage(String s);

    String getTitle();

    String getSubject();

    String getAvatar();

    String getUserId();

    Long getTime();

    int getUnreadCount();

    String getTarget();

    String getMsgId();

    Set<String> getMergedMsgId();

    void addMergedMsgId(String id);

    SocialType getNetwork();
}
