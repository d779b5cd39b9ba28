/*
 * Stores ids of avatars that are waiting, one row per id, through DBManager. Each row holds only
 * its _ID. A single instance is created lazily.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;

public class AvatarManager extends DBManager<Long> {

    private static AvatarManager instance;

    public static AvatarManager getInstance(){
        if (instance == null){
            instance = new AvatarManager();
        }
        return instance;
    }

    @Override
    protected ContentValues getContentValues(Long item) {
        ContentValues values = new ContentValues();
        values.put("_ID", item);
        return values;
    }

    @Override
    protected Long getItemFromCursor(Cursor cursor) {
        // The id is read back from the DBHelper.ID_INDEX column, the same one getContentValues
        // fills as _ID.
        return cursor.getLong(DBHelper.ID_INDEX);
    }

    @Override
    protected String getTableName() {
        return "pendingAvatars";
    }
}
