package ralvitor.connector.api;

/**
 * Addresses of the app's own backup server: storing and reading the backup items, and the
 * avatars. Each address is worked out when asked for, so it follows the server setting of
 * {@link Api}.
 */
public class BackupApi {

    private static final String BACKUP_URL = "https://connector.ralvitor.com/api/";

    private static String getBaseUrl() {
        return Api.getBaseUrl("backup", BACKUP_URL);
    }

    /**
     * POST a JSON array of backup items; the newer update of an item wins on the server.
     */
    public static String getBackupStoreUrl() {
        return getBaseUrl() + "store";
    }

    /**
     * All the user's backup items, split by type.
     */
    public static String getBackupReadUrl() {
        return getBaseUrl() + "read";
    }

    /**
     * Multipart upload; the part is named after generateAvatarFileName(key).
     */
    public static String getPostAvatarUrl() {
        return getBaseUrl() + "avatar";
    }

    /**
     * Where the uploaded avatar of the card with this key is served.
     */
    public static String generateAvatarUrl(long key) {
        return getBaseUrl() + "avatar/" + generateAvatarFileName(key);
    }

    /**
     * Name of the avatar's file in the cache dir and of its upload part.
     */
    public static String generateAvatarFileName(long key) {
        return "avatar_" + key + ".jpg";
    }
}
