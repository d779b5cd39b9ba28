/*
 * Base for stored contacts. It holds the person's details, a group number, selection and
 * token-error flags, and a removal flag with an update time. Subclasses name a backup type through
 * getType and decide the share text through getShareJson. getBackup packs key, type, removal flag,
 * update time and the whole object into a BackupItem, and getSingleBackupItem turns that into a
 * one-element list string.
 */
package ralvitor.connector.model;

import java.io.Serializable;

import ralvitor.core.utils.HashUtils;
import ralvitor.core.utils.StringUtils;

public abstract class Profile implements Serializable {
    /**
     * Boxed so that null can mean not yet assigned; getKey fills it on the first call.
     */
    private Long key;
    private SocialType social;
    private String firstName;
    private String lastName;
    private String avatar;
    private String location;
    private String work;
    private String url;
    private String comment;
    private String shortUrl;
    private int group;
    /**
     * Set to the creation time by the field constructors but left at 0 by the empty constructor.
     * getBackup replaces any value below 1 with the current time.
     */
    private long lastUpdate;
    private boolean isRemoved;

    /**
     * Selection and token-error state; both default to false, and no constructor sets them.
     */
    private boolean selected;
    private boolean hasTokenError;

    public Profile() {
        // No group yet, as in the constructors below.
        group = -1;
    }

    /**
     * Delegates first and then sets key, so this is the only constructor that supplies a key. The
     * chained constructors set comment to null, group to -1 and lastUpdate to the current time.
     */
    public Profile(Long key, SocialType type, String firstName, String lastName,
                   String avatar, String location, String work, String url) {
        this(type, firstName, lastName, avatar, location, work, url);
        this.key = key;
    }

    public Profile(SocialType type, String firstName, String lastName, String avatar,
                   String location, String work, String url) {
        this(type, firstName, lastName, avatar, location, work, url, null);
    }

    public Profile(SocialType type, String firstName, String lastName, String avatar,
                   String location, String work, String url, String comment) {
        this(type, firstName, lastName, avatar, location, work, url, comment, -1);
    }

    public Profile(SocialType type, String firstName, String lastName, String avatar,
                   String location, String work, String url, String comment, int group) {
        social = type;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
        this.location = location;
        this.work = work;
        this.url = url;
        this.comment = comment;
        this.group = group;
        lastUpdate = System.currentTimeMillis();
        isRemoved = false;
    }

    public Long getKey() {
        if (key == null) {
            // The inputs include the current time, so the key depends on when getKey is first
            // called. Once set, the key stays until setKey changes it, and setKey(null) makes the
            // next call generate a new one.
            key = HashUtils.generateId(System.currentTimeMillis(), getFirstName(), getUrl());
        }
        return key;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public SocialType getSocialType() {
        return social;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocation() {
        return location;
    }

    public String getWork() {
        return work;
    }

    public String getUrl() {
        return url;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public void setFirstName(String name) {
        firstName = name;
    }

    public void setLastName(String name) {
        lastName = name;
    }

    public void setSocial(SocialType social) {
        this.social = social;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getShortUrl() {
        // Falls back to url whenever StringUtils.isEmpty judges shortUrl empty.
        return StringUtils.isEmpty(shortUrl) ? url : shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getFullName() {
        // A null first name is printed as "null", while a null last name becomes empty; for
        // example, first name "A" with no last name gives "A " with a trailing space.
        return new StringBuilder()
                .append(getFirstName())
                .append(" ")
                .append(getLastName() == null ? "" : getLastName())
                .toString();
    }

    public abstract String getShareJson();

    protected abstract String getType();

    public boolean hasTokenError() {
        return hasTokenError;
    }

    public void setHasTokenError(boolean hasTokenError) {
        this.hasTokenError = hasTokenError;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public BackupItem getBackup() {
        // Covers profiles made with the empty constructor or after setLastUpdate(0). The new time
        // is also stored back into the profile.
        if (lastUpdate < 1) lastUpdate = System.currentTimeMillis();
        // getKey may generate and store the key here. Passing this as the record means BackupItem
        // hands the whole profile, flags included, to GsonHelper before encryption.
        return new BackupItem(getKey(), getType(), isRemoved, lastUpdate, this);
    }

    public String getSingleBackupItem() {
        return getBackup().getItemAsArrayString();
    }
}
