/*
 * Holds a profile with name, headline and contact fields plus nested picture, location and
 * position data, and flattens the nesting into plain strings for callers. Each getter walks its
 * nested object and returns null at the first missing level. Position and company both read index
 * 0 of the list that getPositionValues has already checked to be non-empty. The constructor sets
 * only the names and headline; the other fields have no setter here and read as null until
 * assigned some other way.
 */
package ralvitor.connector.model.social;

import java.util.List;

import ralvitor.core.utils.StringUtils;

public class LinkedProfile {
    private String firstName;
    private String lastName;
    private String publicProfileUrl;
    private String headline;
    private String emailAddress;

    private String pictureUrl;
    private Picture pictureUrls;
    private Location location;
    private Position positions;

    public LinkedProfile(String firstName, String lastName, String headline) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.headline = headline;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPublicProfileUrl() {
        return publicProfileUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Prefers the first URL in pictureUrls, and falls back to the plain pictureUrl field when that
     * wrapper is missing, has no entries, or StringUtils.isEmpty reports its first entry empty.
     */
    public String getPictureUrl() {
        if(pictureUrls == null || StringUtils.isEmpty(pictureUrls.getPictureUrl())) {
            return pictureUrl;
        } else {
            return pictureUrls.getPictureUrl();
        }
    }

    public String getLocation() {
        return location == null ? null : location.getName();
    }

    public String getPosition() {
        List<PositionValues> values = getPositionValues();
        if(values == null) {
            return null;
        } else {
            return values.get(0).getTitle();
        }
    }

    public String getCompanyName() {
        List<PositionValues> values = getPositionValues();
        if(values == null) {
            return null;
        } else {
            Company company = values.get(0).getCompany();
            return company == null ? null : company.getName();
        }
    }

    /**
     * Returns null rather than an empty list, so callers only test for null before reading index
     * 0. A positions object with _total 3 but a null or empty list still gives null, and so does
     * one with _total 0 and a filled list.
     */
    private List<PositionValues> getPositionValues() {
        if(positions == null) {
            return null;
        } else if(positions.get_total() < 1) {
            return null;
        } else {
            List<PositionValues> values = positions.getValues();
            if(values == null || values.size() == 0) {
                return null;
            } else {
                return values;
            }
        }
    }



    class Picture {
        private List<String> values;
        Picture() {}
        Picture(List<String> values) {
            this.values = values;
        }

        public String getPictureUrl() {
            if(values == null || values.isEmpty()) {
                return null;
            } else {
                return values.get(0);
            }
        }
    }

    class Location {
        private String name;
        Location(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    class Company {
        private String name;
        Company(String name){
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    class Position {
        /**
         * Checked before the list in getPositionValues; any value below 1 hides the list entirely.
         */
        private int _total;
        private List<PositionValues> values;

        public List<PositionValues> getValues() {
            return values;
        }

        public int get_total() {
            return _total;
        }
    }

    class PositionValues {
        private Company company;
        private String title;
        PositionValues(Company company, String title) {
            this.company = company;
            this.title = title;
        }
        public Company getCompany() {
            return company;
        }

        public String getTitle() {
            return title;
        }
    }
}
