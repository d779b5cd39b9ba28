/*
 * Pairs an int meta value with a list of BackupItem entries; the list has no setter, so only
 * getBackup reads it.
 */
package ralvitor.connector.model;

import java.util.List;

public class Backup {
    private int meta;
    private List<BackupItem> response;

    public int getMeta() {
        return meta;
    }

    public void setMeta(int meta) {
        this.meta = meta;
    }

    public List<BackupItem> getBackup() {
        return response;
    }
}
