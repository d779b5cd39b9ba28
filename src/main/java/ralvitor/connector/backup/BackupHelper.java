package ralvitor.connector.backup;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvitor.connector.MainActivity;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.model.Backup;
import ralvitor.connector.model.BackupItem;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.core.helper.GsonHelper;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.IRequestListener;
import ralvitor.core.volley.helper.PostHelper;

public abstract class BackupHelper{

    protected void save(){
        save(getItems());
    }

    /**
     * Sends the items as one JSON array for the user; only the server's answer marks them synced.
     * Nothing is sent while this install has not read its backup yet (no last sync): its fresh
     * keys and default groups would be newer than the stored ones and replace them. The rows stay
     * pending and ReadBackupHelper sends them once the backup is restored.
     */
    protected void save(final List<BackupItem> backup){
        if (backup == null || backup.isEmpty() || PrefUsersProfiles.getLastSyncTime() < 0){
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("user", MainActivity.getUserKey());
        new PostHelper<Backup>(getUrl(), Backup.class, GsonHelper.getString(backup), headers, new IRequestListener<Backup>() {
            @Override
            public void onStartLoad() {

            }

            @Override
            public void onSuccess(Backup response, ResponseStatus status) {
                success(backup);
            }

            @Override
            public void onError(VolleyError error, ErrorResponse errorResponse) {
                error(error, backup);
            }
        });
    }

    protected void error(VolleyError message, List<BackupItem> items) {
        RalvitorLogger.logException(message);
    }

    protected void success(List<BackupItem> items) {
        for (BackupItem item : items){
            CategoryManager.getInstance().updateSynced(item, 1);
        }
    }

    protected abstract List<BackupItem> getItems();
    protected abstract String getUrl();
}
