/*
 * Holds one Facebook conversation: its id, its unread count, the participants under "to" and a
 * page of messages under "comments", with the newest message at the end. The getters summarise
 * that page: the joined unread text, the time and author of the last message, and the participant
 * other than a given user. comments and to are dereferenced without null checks, so both must be
 * present before these methods are called.
 */
package ralvitor.connector.model.social.fb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FBDialog {
    public class Users {
        public Long id;
        public String name;
    }

    public class FBMessages {

        public List<FBMessage> data;

        public List<FBMessage> getData() {
            return data;
        }
    }

    public class FBMessage {

        private String message;

        private String created_time;

        private Users from;

        public Long getAuthorId() {
            return from.id;
        }

        public String getMessage() {
            return message;
        }

        public String getCreated_time() {
            return created_time;
        }
    }

    public class FBTo {
        private List<Users> data;

        public List<Users> getData() {
            return data;
        }
    }

    private FBMessages comments;

    private long id;

    private FBTo to;

    private int unread;

    /**
     * Joins the last "unread" messages, oldest first, each followed by a space. For example, 5
     * messages with unread 2 reads indices 3 and 4, giving "d e ". An unread count of 0 gives "",
     * and one above the page's size joins the whole page.
     */
    public String getLastMsgText() {
        List<FBMessage> data = comments.getData();
        String temp = "";
        if (data != null && data.size() > 0) {
            // joins the last "unread" messages, separated by spaces
            for (int i = Math.min(unread, data.size()); i > 0; i--) {
                String message = data.get(data.size() - i).getMessage();
                temp += message == null ? "" : message;
                temp += " ";
            }
        }
        return temp;
    }

    public int getLastMsgCount() {
        return unread;
    }

    /**
     * Parses the last message's created_time with the caller's formatter. An empty page, a null
     * time or a ParseException all fall back to the current system time, so a time is always
     * returned.
     */
    public Long getLastMsgTime(SimpleDateFormat formater) {
        List<FBMessage> data = comments.getData();
        if (data != null && data.size() > 0) {

            String created_time = data.get(data.size() - 1).getCreated_time();
            if (created_time == null) return System.currentTimeMillis();

            try {
                return formater.parse(created_time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Author id of the last message, or 0L when the page has no messages.
     */
    public Long getLastMsgAuthor() {
        List<FBMessage> data = comments.getData();
        if (data != null && data.size() > 0) {
            return data.get(data.size() - 1).getAuthorId();
        }
        return 0L;
    }

    /**
     * Returns the first participant whose id differs from userId, in list order. With ids [5, 9]
     * and userId 5 it returns the entry for 9; if every participant matches, it returns null.
     */
    public Users getCorresponder(Long userId) {
        List<Users> users = getUsers();
        for (Users user : users) {
            if (!user.id.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public List<Users> getUsers() {
        return to.getData();
    }
}
