/*
 * Collects every row not yet synced, in the order groups, personal cards, received cards, and
 * sends them together in one request. ReadBackupHelper calls it right after a restore to send what
 * was held back. Its error handler does nothing, so a failed send leaves the rows pending for the
 * next call.
 */
package ralvitor.connector.backup;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.api.BackupApi;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.BackupItem;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.Profile;

public class PendingBackupHelper extends BackupHelper {

    private static BackupHelper instance;

    public static void doBackup(){
        if (instance == null){
            instance = new PendingBackupHelper();
        }
        instance.save(instance.getItems());
    }

    @Override
    protected List<BackupItem> getItems() {
        List<BackupItem> items = new ArrayList<>();
        // All three lists go into one array. A single answer from the server therefore marks the
        // whole batch through success.
        List<Category> notSyncedCategories = CategoryManager.getInstance().getNotSyncedList();
        for (Category category : notSyncedCategories){
            items.add(category.getBackup());
        }
        List<Profile> notSyncedProfiles = PersonalManager.getInstance().getNotSyncedList();
        for (Profile profile : notSyncedProfiles){
            items.add(profile.getBackup());
        }
        List<Profile> notSyncedImported = ImportedManager.getInstance().getNotSyncedList();
        for (Profile imported : notSyncedImported){
            items.add(imported.getBackup());
        }
        // An empty batch becomes null so that save returns early.
        if (items.isEmpty()){
            items = null;
        }
        return items;
    }

    @Override
    protected String getUrl() {
        return BackupApi.getBackupStoreUrl();
    }

    /**
     * success is not called on error, so the rows keep sync 0 and the next doBackup call sends
     * them again.
     */
    @Override
    protected void error(VolleyError message, List<BackupItem> items) {
        //Ignore backup errors
    }
}
