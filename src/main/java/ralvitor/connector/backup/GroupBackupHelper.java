/*
 * Sends groups to the backup through BackupHelper.save. doBackup() sends every group
 * CategoryManager still lists as not synced, and doBackup(Category) sends one group at once. Both
 * create the shared instance lazily on first use. getItems turns the pending groups into backup
 * items.
 */
package ralvitor.connector.backup;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.api.BackupApi;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.model.BackupItem;
import ralvitor.connector.model.Category;

public class GroupBackupHelper extends BackupHelper {

    private static BackupHelper instance;

    public static void doBackup(){
        if (instance == null ){
            instance = new GroupBackupHelper();
        }
        instance.save(instance.getItems());
    }

    public static void doBackup(Category item) {
        if (instance == null){
            instance = new GroupBackupHelper();
        }
        List<BackupItem> items = new ArrayList<>();
        items.add(item.getBackup());
        instance.save(items);
    }

    @Override
    protected List<BackupItem> getItems() {
        List<Category> groups = CategoryManager.getInstance().getNotSyncedList();
        // Stays null when no group is pending, and save then returns without a request.
        List<BackupItem> backupItems = null;
        if (groups != null && !groups.isEmpty()){
            backupItems = new ArrayList<>();
            for (Category group : groups){
                backupItems.add(group.getBackup());
            }
        }
        return backupItems;
    }

    @Override
    protected String getUrl() {
        return BackupApi.getBackupStoreUrl();
    }
}
