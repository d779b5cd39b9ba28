/*
 * A Profile tagged with the imported backup type. Its constructors only pass their arguments to
 * the matching Profile constructors.
 */
package ralvitor.connector.model;

public class ImportedProfile extends Profile {
    public ImportedProfile() {
        super();
    }

    public ImportedProfile(Long key, SocialType type, String firstName, String lastName,
                           String avatar, String location, String work, String url) {
        super(key, type, firstName, lastName, avatar, location, work, url);
    }

    public ImportedProfile(SocialType type, String firstName, String lastName, String avatar,
                           String location, String work, String url) {
        super(type, firstName, lastName, avatar, location, work, url);
    }

    public ImportedProfile(SocialType type, String firstName, String lastName, String avatar,
                           String location, String work, String url, String comment) {
        super(type, firstName, lastName, avatar, location, work, url, comment);
    }

    public ImportedProfile(SocialType type, String firstName, String lastName, String avatar,
                           String location, String work, String url, String comment, int group) {
        super(type, firstName, lastName, avatar, location, work, url, comment, group);
    }

    /**
     * Profile.getBackup hands this value to BackupItem, so imported profiles are backed up with
     * the type "imported", which BackupItem.getTableName maps to the "imported" table.
     */
    @Override
    protected String getType() {
        return BackupType.IMPORTED.value();
    }

    /**
     * Always returns null, unlike PersonalProfile, so callers get no share text for an imported
     * profile.
     */
    @Override
    public String getShareJson() {
        return null;
    }
}
