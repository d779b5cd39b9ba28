package ralvitor.connector.model;

import java.io.Serializable;

import ralvitor.connector.utils.PrefUsersProfiles;

/**
 * A group of received cards. Whether it is the default group lives in the preferences; the backup
 * record carries it so that a restore can bring the default back.
 */
public class Category implements Serializable {

    private int key;
    private String title;
    private int pos;
    private boolean isRemoved;
    private long updateTime;
    private boolean isDefault;
    private transient int count;

    public Category() {
    }

    public Category(int key, String title, int pos, boolean isRemoved) {
        this.key = key;
        this.title = title;
        this.pos = pos;
        this.isRemoved = isRemoved;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public BackupItem getBackup() {
        if (updateTime < 1) updateTime = System.currentTimeMillis();
        isDefault = key == PrefUsersProfiles.getDefaultGroup();
        return new BackupItem(key, BackupType.GROUPS.value(), isRemoved, updateTime, this);
    }
}
