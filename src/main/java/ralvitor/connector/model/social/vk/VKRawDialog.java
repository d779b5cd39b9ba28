/*
 * Adapts one raw dialog entry, made of a latest message and an unread count, to the IDialog
 * interface. A non-empty chat_id other than "0" marks a group chat, and then user id, title and
 * send target come from the chat. Otherwise they come from the sender's user id and from the
 * profile map that MessagingHelper keeps for this network. Most methods read message without a
 * null check, so every entry must carry a message.
 */
package ralvitor.connector.model.social.vk;

import java.util.Map;
import java.util.Set;

import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.SocialType;
import ralvitor.core.utils.StringUtils;

public class VKRawDialog implements IDialog {

    private VKMessage message;
    private int unread;

    public VKMessage getRawMessage() {
        return message;
    }

    public String getMessage() {
        // Requires both the message and its body to be non-null; leading and trailing whitespace
        // is trimmed.
        return  message.getBody().trim();
    }

    public void setMessage(String msg){

    }

    public String getAvatar() {
        IProfile vkProfile = getVkProfile();
        return vkProfile == null ? null : vkProfile.getAvatar();
    }

    /**
     *
     * return chat id if dialog and contact if message
     */
    @Override
    public String  getUserId() {
        String chat_id = message.getChat_id();

        // chat_id is the decimal string of a long, so the "0" test is what picks the sender
        // instead; e.g. chat_id 0 and user_id 42 give "42".
        if (StringUtils.isEmpty(chat_id) || chat_id.equals("0")){
            chat_id = message.getUserId();
        }
        return chat_id;
    }

    private IProfile getVkProfile() {

        Map<String,IProfile> profiles = MessagingHelper.getInstance().getProfiles(SocialType.VKONTAKTE);

        // The key is always the sender id, even in a group chat, so the avatar is that of whoever
        // sent the last message.
        return  profiles != null && message != null ? profiles.get(message.getUserId()) : null;
    }

    public Long getTime() {
        // Converts seconds to milliseconds, e.g. 1500 becomes 1500000.
        return message.getDate()*1000;
    }

    @Override
    public int getUnreadCount() {
        return unread;
    }


    public String getTitle(){

        if (message == null){
            return "";
        }

        String chat_id = message.getChat_id();

        // Group chats use the message title; one-to-one dialogs prefer the sender's profile name
        // and fall back to the message title when no profile or an empty name is found.
        if (!(StringUtils.isEmpty(chat_id) || chat_id.equals("0"))){
            return message.getTitle();
        }

        IProfile vkProfile = getVkProfile();

        if (vkProfile == null) {
            return message.getTitle();
        }

        String name = vkProfile.getName();

        if (StringUtils.isEmpty(name)){
            name = message.getTitle();
        }

        return name;
    }

    @Override
    public String getTarget() {

        String chat_id = message.getChat_id();

        // Builds a query-style pair, e.g. "chat_id=7" for chat 7 or "user_id=42" for a direct
        // dialog with user 42.
        return !(StringUtils.isEmpty(chat_id) || chat_id.equals("0")) ? "chat_id="+message.getChat_id() :
                "user_id="+ message.getUserId();
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String getMsgId() {
        return String.valueOf(message.getId());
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
        return SocialType.VKONTAKTE;
    }
}
