/*
 * Records which items have been read, both in a table of the cache database and in an in-memory
 * set of string ids, so read checks never query the database. The constructor first deletes rows
 * older than 24 hours and then loads the remaining ids into the set. Additions then update the set
 * and the table together. A static lock guards access to the set.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralvitor.connector.model.ReadItemID;

public class ReadLinkedManager extends DBManager<ReadItemID> {
    private static ReadLinkedManager instance;
    private static final Object mLock = new Object();
    private Set<String> mReadLinkedListed;

    public ReadLinkedManager() {
        //remove entries which older than 24 hours
        long lastItemDate = System.currentTimeMillis() - (60 * 60 * 24 * 1000);
        // The window is 86,400,000 ms: with now at 100,000,000 the cutoff is 13,600,000. Rows
        // below it are deleted before the set is loaded, so they are never reported as read.
        removeItems(DBHelper.READ_TWEET_DATE_NAME + " < ? ", String.valueOf(lastItemDate));

        List<ReadItemID> list = getList();
        mReadLinkedListed = new HashSet<String>();
        for (ReadItemID item: list) {
            mReadLinkedListed.add(item.getRealId());
        }
    }

    /** Retrieve static method */
    public static ReadLinkedManager getInstance() {
        if (null == instance) {
            instance = new ReadLinkedManager();
        }
        return instance;
    }

    @Override
    public long addItem(ReadItemID item) {
        synchronized (mLock) {
            // The id enters the set even when the insert that follows returns -1.
            mReadLinkedListed.add(item.getRealId());
        }
        return super.addItem(item);
    }

    @Override
    protected String getTableName() {
        return DBHelper.READ_LINKED_TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(ReadItemID item) {
        return item.getContentValues();
    }

    @Override
    protected ReadItemID getItemFromCursor(Cursor cursor) {
        return new ReadItemID(cursor);
    }

    public boolean isItemRead(String itemId) {
        boolean res = false;
        synchronized (mLock) {
            if (null != mReadLinkedListed && null != itemId) {
                res = mReadLinkedListed.contains(itemId);
            }
        }
        return res;
    }

    public void addItems(Set<String> msgId) {
        List<ReadItemID> list = new ArrayList<ReadItemID>();
        for(String id: msgId) {
            synchronized (mLock) {
                mReadLinkedListed.add(id);
            }
            list.add(new ReadItemID(id));
        }
        // All ids are written in one transaction through addListItems, and its result code is
        // ignored; an empty set writes nothing.
        addListItems(list);
    }
}
