/*
 * Holds a Facebook user profile with nested location and work history, and flattens them into
 * strings for callers. Position and company both come from the first work entry only, and each
 * step of that walk returns null where a level is missing.
 */
package ralvitor.connector.model.social.fb;

import java.util.List;

public class FacebookProfile {
    private Long id;
    private String first_name;
    private String last_name;
    private String name;
    private String email;
    private String link;
    private Param location;
    private List<Work> work;

    /**
     * Sets only the two name parts; id, email, link, location and work stay null until assigned
     * some other way.
     */
    public FacebookProfile(String firstName, String lastName) {
        this.first_name = firstName;
        this.last_name = lastName;
    }

    public Long getId() {
        return id;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getEmailAddress() {
        return email;
    }

    public String getLink() {
        return link;
    }

    public String getLocation() {
        return location == null ? null : location.getName();
    }

    /**
     * Null for an absent or empty work list, a null first entry or a missing position object;
     * otherwise the position's name, which may itself be null.
     */
    public String getPosition() {

        if (work == null || work.size() == 0) return null;

        Work firstWork = work.get(0);

        if (firstWork == null) return null;

        Param position = firstWork.getPosition();

        if (position == null) return null;

        return position.getName();
    }

    public String getCompanyName() {

        if (work == null || work.size() == 0) return null;

        Work firstWork = work.get(0);

        if (firstWork == null) return null;

        Param employer = firstWork.getEmployer();

        if (employer == null) return null;

        return employer.getName();
    }

    /**
     * A name and id pair used for location, employer and position alike.
     */
    class Param {
        private String name;
        private Long id;

        Param(String name, Long id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Long getId() {
            return id;
        }
    }

    class Work {
        private Param employer;
        private Param position;
        private String start_date;

        public Param getEmployer() {
            return employer;
        }

        public Param getPosition() {
            return position;
        }

        public String getStart_date() {
            return start_date;
        }
    }
}
