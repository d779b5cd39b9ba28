/*
 * Lists backup categories, each tied to a lowercase string value; safeValueOf turns a string into
 * a constant and falls back to NONE.
 */
package ralvitor.connector.model;

public enum BackupType {

    GROUPS("groups"),
    IMPORTED("imported"),
    PERSONAL("personal"),
    KEYS("keys"),
    NONE("none");

    private final String value;

    BackupType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against value, not against the constant name: "groups"
     * gives GROUPS, while "GROUPS" throws.
     */
    private static BackupType fromValue(String v) {
        for (BackupType c : BackupType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    /**
     * Null input and unknown strings both come back as NONE, so callers never see an exception.
     */
    public static BackupType safeValueOf(String name) {
        BackupType type;
        if (name == null) {
            type = NONE;
        } else {
            try {
                type = fromValue(name);
            } catch (IllegalArgumentException e) {
                type = NONE;
            }
        }
        return type;
    }
}
