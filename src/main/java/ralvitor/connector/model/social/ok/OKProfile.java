/*
 * Holds one ODNOKLASSNIKI user profile and serves it as an IProfile, choosing between two picture
 * fields for the avatar and joining city and country for the location.
 */
package ralvitor.connector.model.social.ok;

import ralvitor.connector.model.IProfile;
import ralvitor.core.utils.StringUtils;

public class OKProfile implements IProfile {

    private String first_name;
    private String last_name;
    private String name;
    private String pic320min;
    private String pic_3;
    private Long uid;
    private Location location;

    public OKProfile() {

    }

    public String getId() {
        // A null uid gives the four-letter string "null", not a null reference; getUserId behaves
        // the same way.
        return String.valueOf(uid);
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getName() {
        return name;
    }

    public String getPic320min() {
        return pic320min;
    }

    public String getLocation() {
        // With no location the result is empty; otherwise city and country name are joined by one
        // space, and a missing part prints as "null".
        return location == null ? "" : location.city + " " + location.countryName;
    }

    public class Location {
        private String countryCode;
        private String country;
        private String city;
        private String countryName;
    }

    @Override
    public String getAvatar() {
        // pic_3 wins when it is non-empty; otherwise pic320min is returned even if it is null.
        return !StringUtils.isEmpty(pic_3) ? pic_3 : pic320min;
    }

    @Override
    public String getUserId() {
        return String.valueOf(uid);
    }
}
