/*
 * Adapts one dialog record of the ODNOKLASSNIKI network to the IDialog interface used by the
 * messaging code. Raw fields hold the friend id, the last message text and times, and the unread
 * count, and the IDialog methods map them out. Title and avatar are looked up in the profile map
 * that MessagingHelper keeps for this network, keyed by the friend id as a string. Message id,
 * merged ids and subject always come back null, and setMessage and addMergedMsgId leave the object
 * unchanged.
 */
package ralvitor.connector.model.social.ok;

import java.util.Map;
import java.util.Set;

import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.SocialType;

public class OKDialog implements IDialog {



    private long friend_uid;
    private String last_msg_time;
    private String last_view_time;
    /**
     * Millisecond form of the last message time, which getTime returns; the string forms beside it
     * are read only by their own getters.
     */
    private long last_msg_time_ms;
    private long last_view_time_ms;
    private int new_msgs_count;
    private String last_msg_text;
    private long last_author_id;

    public long getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(long friend_uid) {
        this.friend_uid = friend_uid;
    }

    public String getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(String last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public String getLast_view_time() {
        return last_view_time;
    }

    public void setLast_view_time(String last_view_time) {
        this.last_view_time = last_view_time;
    }

    public long getLast_msg_time_ms() {
        return last_msg_time_ms;
    }

    public void setLast_msg_time_ms(long last_msg_time_ms) {
        this.last_msg_time_ms = last_msg_time_ms;
    }

    public long getLast_view_time_ms() {
        return last_view_time_ms;
    }

    public void setLast_view_time_ms(long last_view_time_ms) {
        this.last_view_time_ms = last_view_time_ms;
    }

    public int getNew_msgs_count() {
        return new_msgs_count;
    }

    public void setNew_msgs_count(int new_msgs_count) {
        this.new_msgs_count = new_msgs_count;
    }

    public String getLast_msg_text() {
        return last_msg_text;
    }

    public void setLastMsgText(String last_msg_text) {
        this.last_msg_text = last_msg_text;
    }

    public long getLast_author_id() {
        return last_author_id;
    }

    public void setLast_author_id(long last_author_id) {
        this.last_author_id = last_author_id;
    }

    @Override
    public String getMessage() {
        return last_msg_text;
    }

    @Override
    public void setMessage(String msg) {

    }

    @Override
    public String getTitle() {
        // When no profile is cached for this friend, the title falls back to an empty string, not
        // null, while getAvatar below returns null in the same case.
        IProfile profile = getProfile();

        return profile != null ? profile.getName() : "";
    }

    @Override
    public String getAvatar() {
        IProfile profile = getProfile();

        return profile != null ? profile.getAvatar() : null;
    }

    @Override
    public String getUserId() {
        // The long id becomes its decimal string, e.g. 12345 gives "12345"; the same string is the
        // key getProfile looks up.
        return String.valueOf(friend_uid);
    }

    @Override
    public Long getTime() {
        // Autoboxes the primitive field, so an unset time yields 0, never null.
        return last_msg_time_ms;
    }

    @Override
    public int getUnreadCount() {
        return new_msgs_count;
    }

    @Override
    public String getTarget() {
        // Same value as getUserId: the send target for this network is just the friend id.
        return  String.valueOf(friend_uid);
    }

    @Override
    public String getSubject() {
        return null;
    }

    private IProfile getProfile(){
        // The returned map is used without a null check, so the helper must supply a map for this
        // network before any title or avatar is read.
        Map<String, IProfile> profiles = MessagingHelper.getInstance().getProfiles(SocialType.ODNOKLASSNIKI);
        return profiles.get(getUserId());
    }

    @Override
    public String getMsgId() {
        return null;
    }

    @Override
    public Set<String> getMergedMsgId() {
        return null;
    }

    @Override
    public void addMergedMsgId(String id) {
        // no need
    }

    @Override
    public SocialType getNetwork() {
        return SocialType.ODNOKLASSNIKI;
    }

}
