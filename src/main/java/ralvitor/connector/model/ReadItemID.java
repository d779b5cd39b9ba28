/*
 * Records a read item keyed by a string id. The long id field holds the read time, which also
 * serves as the row's _ID.
 */
package ralvitor.connector.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import ralvitor.connector.db.DBHelper;

public class ReadItemID implements Serializable {
    private long id;
    private String realId;

    public ReadItemID() {
    }

    public ReadItemID(String id) {
        this(id, System.currentTimeMillis());
    }

    public ReadItemID(String id, long readTime) {
        this.realId = id;
        // The time is stored in id, and getReadTime returns id, so the read time and the id are
        // always the same value.
        this.id = readTime;
    }

    public ReadItemID(Cursor c) {
        this.id=c.getLong(DBHelper.ID_INDEX);
        this.realId=c.getString(DBHelper.READ_ITEM_ID_INDEX);
    }

    public ContentValues getContentValues() {
        final ContentValues cValues = new ContentValues();
        // When id is 0, each put reads the clock separately, so _ID and readTime can differ by a
        // few milliseconds.
        cValues.put("_ID", id == 0 ? System.currentTimeMillis() : id);
        cValues.put("readTime", id == 0 ? System.currentTimeMillis() : id);
        cValues.put("readItemId", realId);
        return cValues;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getRealId() {
        return realId;
    }

    public long getReadTime() {
        return id;
    }
}
