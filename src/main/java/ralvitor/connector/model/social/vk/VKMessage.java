/*
 * Holds one raw message with its sender, chat and group-chat data; the constructor is
 * package-private, so code outside this package cannot create one directly.
 */
package ralvitor.connector.model.social.vk;

public class VKMessage {

    private long id;
    private long date;
    private long user_id;
    private long admin_id;
    private long chat_id;
    private int out;
    private long[] chat_active;
    private int users_count;
    private String title;
    private String body;

    VKMessage() {

    }

    public Long getId() {
        // Autoboxed from a primitive, so the result is never null.
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getUserId() {
        // Numeric ids come back as decimal strings; an unset chat_id reads "0", which VKRawDialog
        // treats as no chat.
        return String.valueOf(user_id);
    }

    public long getAdmin_id() {
        return admin_id;
    }

    public String getChat_id() {
        return String.valueOf(chat_id);
    }

    public int getOut() {
        return out;
    }

    public long[] getChat_active() {
        return chat_active;
    }

    public int getUsers_count() {
        return users_count;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
