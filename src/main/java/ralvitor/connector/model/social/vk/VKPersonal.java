/*
 * Wraps a reply whose response is a list of profiles and treats its first entry as the user's own
 * profile. Each getter goes through getProfile and returns null when the list is null or empty.
 */
package ralvitor.connector.model.social.vk;

import java.util.List;

public class VKPersonal  {

    private List<VKProfile> response;

    public VKPersonal() {
    }

    public String getId() {
        VKProfile profile = getProfile();
        return profile == null ? null : profile.getId();
    }

    public String getName(){
        VKProfile profile = getProfile();
        return profile == null ? null : profile.getFirst_name();
    }

    public String getLastName(){
        VKProfile profile = getProfile();
        return profile == null ? null : profile.getLast_name();
    }

    public String getPhoto(){
        VKProfile profile = getProfile();
        // VKProfile.getPhoto_100 prefers photo_200 when that field is non-empty, so this may
        // return the larger photo.
        return profile == null ? null : profile.getPhoto_100();
    }

    public String getScreenName(){
        VKProfile profile = getProfile();
        return profile == null ? null : profile.getScreen_name();
    }

    public String getCity() {
        VKProfile profile = getProfile();
        // City and country come back as empty strings, not null, when the profile exists but lacks
        // them.
        return profile == null ? null : profile.getCity();
    }

    public String getCountry() {
        VKProfile profile = getProfile();
        return profile == null ? null : profile.getCountry();
    }

    public VKProfile getProfile() {
        // Entries after the first are ignored.
        if (response != null && response.size() > 0)
            return response.get(0);

        return null;
    }
}
