/*
 * Records that an item was read, as a numeric id and a read time. The class converts to and from a
 * database row through Cursor and ContentValues.
 */
package ralvitor.connector.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import ralvitor.connector.db.DBHelper;
import ralvitor.connector.utils.NumberUtils;

public class ReadItem implements Serializable {
    private long id;
    private long readTime;

    public ReadItem() {
    }

    /**
     * Stamps the read time with the current clock, as the String constructor also does.
     */
    public ReadItem(long id) {
        this(id, System.currentTimeMillis());
    }

    public ReadItem(String id) {
        this(NumberUtils.parseLong(id, 0), System.currentTimeMillis());
    }

    public ReadItem(long id, long readTime) {
        this.id = id;
        this.readTime = readTime;
    }

    /**
     * The cursor must be on a row whose columns match DBHelper.ID_INDEX and READ_TWEET_DATE_INDEX.
     */
    public ReadItem(Cursor c) {
        setId(c.getLong(DBHelper.ID_INDEX));
        setReadTime(c.getLong(DBHelper.READ_TWEET_DATE_INDEX));
    }

    public ContentValues getContentValues() {
        final ContentValues cValues = new ContentValues();
        cValues.put("_ID", id);
        // A zero read time, as left by the empty constructor, is replaced by the current time. The
        // id is written unchanged, even when it is 0.
        cValues.put("readTime", readTime == 0 ? System.currentTimeMillis() : readTime);
        return cValues;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getId() {
        return id;
    }

    public long getReadTime() {
        return readTime;
    }
}
