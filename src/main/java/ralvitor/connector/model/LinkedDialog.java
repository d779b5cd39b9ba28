/*
 * Implements IDialog for a message whose sender is nested as a Sender holding a Person. The title
 * is derived once from the person's first and last names and then cached. The avatar, user id,
 * target and profile all read through from.getPerson(). The merged id set is created lazily and
 * starts with the dialog's own id.
 */
package ralvitor.connector.model;

import java.util.HashSet;
import java.util.Set;

public class LinkedDialog implements IDialog {

    private String id;
    private String subject;
    private long timestamp;
    private String title;
    private Sender from;
    private String body;
    private boolean itemRead;
    private long lastModified;
    private Set<String> mergedIDs;

    public String getMessage() {
        return body;
    }

    public void setMessage(String message) {
        body = message;
    }

    public String getTitle() {
        // The first call caches its result in title: an empty string if from or its person is
        // null, otherwise the person's name. For example, first name "A" and last name "B" give "A
        // B".
        if (title == null) {
            if (from == null) {
                title = "";
            } else {
                Person person = from.getPerson();
                if (person == null) {
                    title = "";
                } else {
                    title = person.getName();
                }
            }
        }
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isItemRead() {
        return itemRead;
    }

    public String getAvatar() {
        // Unlike getTitle, this getter and the other person-based getters do not check for a null
        // sender or person; in that case they throw NullPointerException.
        return from.getPerson().getPictureUrl();
    }

    @Override
    public String getUserId() {
        return from.getPerson().getId();
    }

    @Override
    public Long getTime() {
        return timestamp;
    }

    @Override
    public int getUnreadCount() {
        return 1;
    }

    @Override
    public String getTarget() {
        // Returns the same person id field as getUserId, because Person.getUserId returns id.
        return from.getPerson().getUserId();
    }

    @Override
    public String getMsgId() {
        return id;
    }

    @Override
    public Set<String> getMergedMsgId() {
        // Lazy setup seeds the set with this dialog's own id, so the set is never empty once
        // created. addMergedMsgId performs the same seeding before adding its argument.
        if (mergedIDs == null) {
            mergedIDs = new HashSet<>();
            mergedIDs.add(id);
        }
        return mergedIDs;
    }

    @Override
    public void addMergedMsgId(String id) {
        if (mergedIDs == null) {
            mergedIDs = new HashSet<>();
            mergedIDs.add(this.id);
        }
        mergedIDs.add(id);
    }

    @Override
    public SocialType getNetwork() {
        // Reports SocialType.NONE rather than a specific network.
        return SocialType.NONE;
    }

    public IProfile getProfile() {
        return from.getPerson();
    }

    private class Person implements IProfile {

        private String firstName;
        private String lastName;
        private String id;
        private String pictureUrl;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getId() {
            return id;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getName() {
            // A null part is printed as "null"; for example, first name "A" with no last name
            // gives "A null".
            return firstName + " " + lastName;
        }

        @Override
        public String getAvatar() {
            return pictureUrl;
        }

        @Override
        public String getUserId() {
            return id;
        }

    }

    private class Sender {
        private Person person;

        public Person getPerson() {
            return person;
        }
    }

}
