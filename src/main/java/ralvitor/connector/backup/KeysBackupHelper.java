/*
 * Sends the stored keys to the backup as a single item through BackupHelper.save. The item is
 * built fresh on each call, so save can stop only because no last sync is set yet.
 */
package ralvitor.connector.backup;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.api.BackupApi;
import ralvitor.connector.model.BackupItem;
import ralvitor.connector.model.BackupType;
import ralvitor.connector.utils.PrefTokenUtils;

public class KeysBackupHelper extends BackupHelper {

    private static BackupHelper instance;

    public static void doBackup(){
        if(instance == null){
            instance = new KeysBackupHelper();
        }
        instance.save(instance.getItems());
    }

    @Override
    protected List<BackupItem> getItems() {
        List<BackupItem> backupItems = new ArrayList<>();
        // Fixed id 1 and status false keep one keys entry. The timestamp is the current time, so
        // each send is newer than the stored entry, and the record is whatever
        // PrefTokenUtils.getBackupTokens returns.
        BackupItem item = new BackupItem(1L, BackupType.KEYS.value(),
                false, System.currentTimeMillis(), PrefTokenUtils.getBackupTokens());
        backupItems.add(item);
        return backupItems;
    }

    @Override
    protected String getUrl() {
        return BackupApi.getBackupStoreUrl();
    }
}
