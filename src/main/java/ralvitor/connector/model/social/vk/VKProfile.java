/*
 * Holds one user profile and serves it as an IProfile. The display name is built from first and
 * last name with the screen name as fallback, the avatar prefers the larger photo field, and city
 * and country are nested objects read through their title.
 */
package ralvitor.connector.model.social.vk;

import ralvitor.connector.model.IProfile;
import ralvitor.core.utils.StringUtils;

public class VKProfile implements IProfile {

    private String id;
    private String first_name;
    private String last_name;
    private Place city;
    private Place country;
    private String photo_100;
    private String photo_200;

    private String screen_name;

    public VKProfile() {
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCity() {
        // A missing city or country gives an empty string rather than null.
        return city == null ? "" : city.getTitle();
    }

    public String getCountry() {
        return country == null ? "" : country.getTitle();
    }

    public String getPhoto_100() {
        // photo_200 is returned when it is non-empty, otherwise photo_100, which may itself be
        // null.
        return !StringUtils.isEmpty(photo_200) ? photo_200 : photo_100;
    }

    public String getScreen_name() {
        return screen_name;
    }

    @Override
    public String getName() {

        // Examples: "Ann" and "Lee" give "Ann Lee"; only "Lee" gives "Lee" with no leading space;
        // both empty give screen_name, which may be null.
        String name = "";
        if (!StringUtils.isEmpty(first_name)){
            name += first_name;
        }

        if (!StringUtils.isEmpty(last_name)) {
            if (!StringUtils.isEmpty(name)) {
                name += " ";
            }
            name +=last_name;
        }

        if (StringUtils.isEmpty(name)){
            name = screen_name;
        }
        return name;
    }

    @Override
    public String getAvatar() {
        return getPhoto_100();
    }

    @Override
    public String getUserId() {
        return  id;
    }

    /**
     * Private inner class, so only VKProfile builds or reads these objects.
     */
    private class Place {

        private String title;

        private Place(){};

        private Place(String title){
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

}
