/*
 * Carries a response with an int meta, a status string and four BackupItem lists. The getters
 * expose the lists under readable names: a as groups, b as personal, c as imported and d as
 * tokens.
 */
package ralvitor.connector.model;

import java.util.List;

public class BackupResponse {
    private int meta;
    private String status;
    // field names match the keys of the deserialized response
    private List<BackupItem> a;
    private List<BackupItem> b;
    private List<BackupItem> c;
    private List<BackupItem> d;

    public int getMeta() {
        return meta;
    }

    public void setMeta(int meta) {
        this.meta = meta;
    }

    public String getStatus() {
        return status;
    }

    public List<BackupItem> getGroups() {
        return a;
    }

    public List<BackupItem> getPersonal() {
        return b;
    }

    public List<BackupItem> getImported() {
        return c;
    }

    public List<BackupItem> getTokens() {
        return d;
    }
}
