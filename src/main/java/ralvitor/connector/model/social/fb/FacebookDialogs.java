/*
 * Wraps a page of FBDialog conversations together with a Summary of unread count, unseen count and
 * update time for the page.
 */
package ralvitor.connector.model.social.fb;

import java.util.List;

public class FacebookDialogs {

    /**
     * Values are stored as given; updated_time stays an unparsed string.
     */
    public class Summary {
        private int unread_count;
        private String updated_time;
        private int unseen_count;

        public int getUnseenCount() {
            return unseen_count;
        }

        public void setUnseenCount(int unseenCount) {
            this.unseen_count = unseenCount;
        }

        public int getUnreadCount() {
            return unread_count;
        }

        public void setUnreadCount(int unread) {
            this.unread_count = unread;
        }

        public String getUpdatedTime() {
            return updated_time;
        }

        public void setUpdatedTime(String updated) {
            this.updated_time = updated;
        }

    }

    private List<FBDialog> data;

    private Summary summary;

    /**
     * Reports 0 when the summary is absent instead of throwing.
     */
    public int getUnreadDialogs() {
        return summary == null ? 0 : summary.getUnreadCount();
    }

    /**
     * Returns the list as held, which is null when no data was assigned.
     */
    public List<FBDialog> getDialogs() {
        return data;
    }
}
