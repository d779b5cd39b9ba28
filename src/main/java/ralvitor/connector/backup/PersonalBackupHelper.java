/*
 * Sends personal cards to the backup through BackupHelper.save. doBackup() sends every profile
 * PersonalManager.getList returns, not only pending ones, and doBackup(Profile) sends one card.
 * Both create the shared instance lazily on first use.
 */
package ralvitor.connector.backup;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.api.BackupApi;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.BackupItem;
import ralvitor.connector.model.Profile;

public class PersonalBackupHelper extends BackupHelper {
    private static BackupHelper instance;

    public static void doBackup(){
        if (instance == null) {
            instance = new PersonalBackupHelper();
        }
        instance.save(instance.getItems());
    }

    public static void doBackup(Profile profile){
        if (instance == null){
            instance = new PersonalBackupHelper();
        }
        List<BackupItem> items = new ArrayList<>();
        items.add(profile.getBackup());
        instance.save(items);
    }

    @Override
    protected List<BackupItem> getItems() {
        List<Profile> imported = PersonalManager.getInstance().getList();
        // Stays null when the list is empty, so save sends nothing.
        List<BackupItem> backupItems = null;
        if (imported != null && !imported.isEmpty()){
            backupItems = new ArrayList<>();
            for (Profile item : imported){
                backupItems.add(item.getBackup());
            }
        }
        return backupItems;
    }

    @Override
    protected String getUrl() {
        return BackupApi.getBackupStoreUrl();
    }
}
