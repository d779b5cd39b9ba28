/*
 * A Profile tagged with the personal backup type, whose constructors pass straight through to
 * Profile. Unlike ImportedProfile, it produces share text.
 */
package ralvitor.connector.model;

import ralvitor.core.helper.GsonHelper;

public class PersonalProfile extends Profile {
    public PersonalProfile() {
        super();
    }

    public PersonalProfile(Long key, SocialType type, String firstName, String lastName,
                           String avatar, String location, String work, String url) {
        super(key, type, firstName, lastName, avatar, location, work, url);
    }

    public PersonalProfile(SocialType type, String firstName, String lastName, String avatar,
                           String location, String work, String url) {
        super(type, firstName, lastName, avatar, location, work, url);
    }

    public PersonalProfile(SocialType type, String firstName, String lastName, String avatar,
                           String location, String work, String url, String comment) {
        super(type, firstName, lastName, avatar, location, work, url, comment);
    }

    public PersonalProfile(SocialType type, String firstName, String lastName, String avatar,
                           String location, String work, String url, String comment, int group) {
        super(type, firstName, lastName, avatar, location, work, url, comment, group);
    }

    @Override
    protected String getType() {
        return BackupType.PERSONAL.value();
    }

    @Override
    public String getShareJson() {
        // Copies only name, work, location, url, avatar and network into a fresh PersonalProfile.
        // The copy keeps comment and short url null, key null, group -1 and lastUpdate 0, so these
        // values from this profile are left out.
        Profile result = new PersonalProfile();
        result.setFirstName(getFirstName());
        result.setLastName(getLastName());
        result.setWork(getWork());
        result.setLocation(getLocation());
        result.setUrl(getUrl());
        result.setAvatar(getAvatar());
        result.setSocial(getSocialType());
        // The copy, not this profile, is given to GsonHelper.getString, so the returned string
        // covers only the copied fields plus the defaults of a new profile.
        return GsonHelper.getString(result);
    }
}
