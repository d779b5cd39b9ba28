package ralvitor.connector.backup;

import com.android.volley.VolleyError;

import java.util.List;

import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.model.BackupItem;
import ralvitor.core.utils.RalvitorLogger;

public abstract class BackupHelper{

    protected void save(){
        save(getItems());
    }

    protected void save(List<BackupItem> backup){
        if (backup != null && backup.size() == 0){
            return;
        }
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
