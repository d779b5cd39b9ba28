/*
 * Restores the backup in one request and reports to an OnBackupRestored listener. On success, each
 * private restore method decrypts its records, parses them and copies the server's update time, id
 * and removed status into them. It then passes them to the matching manager. Only then is the last
 * sync set and the held-back data sent. On failure the listener is told and nothing local changes.
 */
package ralvitor.connector.backup;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ralvitor.connector.MainActivity;
import ralvitor.connector.api.BackupApi;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.BackupItem;
import ralvitor.connector.model.BackupResponse;
import ralvitor.connector.model.BackupTokens;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.ImportedProfile;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.utils.PrefUsersProfiles;
import ralvitor.core.helper.GsonHelper;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.EncryptionHelper;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.IRequestListener;
import ralvitor.core.volley.helper.PostHelper;

public class ReadBackupHelper {

    /**
     * The caller gets exactly one of these per restoreBackup call, from the request's answer.
     */
    public interface OnBackupRestored {
        void backupRestoreFinish();
        void backupRestoreError();
    }

    /**
     * Reads the user's whole backup from the server and merges it into the local data: groups,
     * personal cards, received cards, then the keys. The newer update of a row wins, and removed
     * items come back hidden. Then the last sync is set, which lets BackupHelper send again, and
     * what was held until now is sent: every row still pending (e.g. the default groups the backup
     * did not have, cards made while the server could not be reached) and the keys.
     */
    public static void restoreBackup(final OnBackupRestored listener){
        Map<String, String> headers = new HashMap<>();
        // The user key header picks whose backup is read, as it does for BackupHelper's sends.
        headers.put("user", MainActivity.getUserKey());
        // No body is sent; the header alone identifies the request.
        new PostHelper<BackupResponse>(BackupApi.getBackupReadUrl(), BackupResponse.class, null, headers, new IRequestListener<BackupResponse>() {
            @Override
            public void onStartLoad() {

            }

            @Override
            public void onSuccess(BackupResponse response, ResponseStatus status) {
                // Groups go first. The default-group preference is set there before the cards are
                // merged.
                restoreCategories(response.getGroups());
                restorePersonal(response.getPersonal());
                restoreImported(response.getImported());
                restoreKeys(response.getTokens());
                // Must come before the two sends: BackupHelper.save returns without sending while
                // the last sync time is below zero.
                PrefUsersProfiles.setLastSync();
                PendingBackupHelper.doBackup();
                // Runs after restoreKeys, so the keys sent are those left after the stored ones
                // were saved locally.
                KeysBackupHelper.doBackup();
                // The two sends report only to their own listeners. This call does not depend on
                // their answers.
                listener.backupRestoreFinish();
            }

            @Override
            public void onError(VolleyError error, ErrorResponse errorResponse) {
                // The last sync is not set on failure, so BackupHelper keeps holding back its
                // sends.
                listener.backupRestoreError();
            }
        });
    }

    /**
     * Only the first item is read. If decryption or parsing throws, the stack trace is printed and
     * saveTokens is not called.
     */
    private static void restoreKeys(List<BackupItem> keys) {
        if (keys != null && ! keys.isEmpty()){
            try {
                String decrypted = EncryptionHelper.decryptString(keys.get(0).getRecord());
                BackupTokens tokens = GsonHelper.parse(decrypted, BackupTokens.class);
                PrefTokenUtils.saveTokens(tokens);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole loop is in one try. If one record fails to decrypt or parse, nothing from this
     * list is passed to addListItems.
     */
    private static void restoreImported(List<BackupItem> imported) {
        if (imported != null && !imported.isEmpty()){
            try {
                List<Profile> importedProfiles = new ArrayList<>();
                for (BackupItem item : imported){
                    String decrypted = item.getRecord();
                    decrypted = EncryptionHelper.decryptString(decrypted);
                    ImportedProfile profile = GsonHelper.parse(decrypted, ImportedProfile.class);
                    // The server's update time, id and status override whatever the decrypted
                    // record held, so the merge compares server times.
                    profile.setLastUpdate(item.getUpdate());
                    profile.setKey(item.getDbId());
                    profile.setRemoved(item.isStatus());
                    importedProfiles.add(profile);
                }
                ImportedManager.getInstance().addListItems(importedProfiles);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as restoreImported, but for PersonalProfile records passed to PersonalManager.
     */
    private static void restorePersonal(List<BackupItem> personal){
        if (personal != null && !personal.isEmpty()){
            try {
                List<Profile> personalProfiles = new ArrayList<>();
                for (BackupItem item : personal){
                    String decrypted = item.getRecord();
                    decrypted = EncryptionHelper.decryptString(decrypted);
                    PersonalProfile profile = GsonHelper.parse(decrypted, PersonalProfile.class);
                    profile.setLastUpdate(item.getUpdate());
                    profile.setKey(item.getDbId());
                    profile.setRemoved(item.isStatus());
                    personalProfiles.add(profile);
                }
                PersonalManager.getInstance().addListItems(personalProfiles);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys are narrowed to int for Category. One bad record drops the whole list, as in the other
     * restore methods.
     */
    private static void restoreCategories(List<BackupItem> groups) {
        if (groups != null && ! groups.isEmpty()){
            try {
                List<Category> categories = new ArrayList<>();
                for (BackupItem item : groups){
                    String decrypted = item.getRecord();
                    decrypted = EncryptionHelper.decryptString(decrypted);
                    Category category = GsonHelper.parse(decrypted, Category.class);
                    category.setUpdateTime(item.getUpdate());
                    category.setKey((int) item.getDbId());
                    category.setRemoved(item.isStatus());
                    // Every default group found overwrites the preference, so with several, the
                    // last one in the list is kept.
                    if (category.isDefault()){
                        PrefUsersProfiles.setDefaultGroup(category.getKey());
                    }
                    categories.add(category);
                }
                CategoryManager.getInstance().addListItems(categories);
                // Rebuilds the id-to-title cache on a background thread, so lookups right after
                // may still see the old names.
                CategoryManager.getInstance().updateCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
