/*
 * Keeps the same read record as the linked-item manager, but with numeric tweet ids: a readTweets
 * table plus an in-memory Set of Long ids. The constructor deletes rows whose readTime is more
 * than 24 hours old and then loads the surviving ids into the set. isTweetRead checks only the
 * set, and additions write to the set and the table together. A static lock guards every later
 * access to the set.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralvitor.connector.model.ReadItem;
import ralvitor.connector.utils.NumberUtils;

public class ReadTweetsManager extends DBManager<ReadItem> {
    private static ReadTweetsManager instance;
    private static final Object mLock = new Object();
    private Set<Long> mReadTweetsListed;

    public ReadTweetsManager() {
        //remove entries which older than 24 hours
        long lastTweetDate = System.currentTimeMillis() - (60 * 60 * 24 * 1000);
        // With now at 100,000,000 ms the cutoff is 13,600,000; older rows are deleted before the
        // set is filled, so those tweets count as unread.
        removeItems(DBHelper.READ_TWEET_DATE_NAME + " < ? ", String.valueOf(lastTweetDate));

        List<ReadItem> list = getList();
        mReadTweetsListed = new HashSet<Long>();
        for (ReadItem item: list) {
            mReadTweetsListed.add(item.getId());
        }
    }

    /** Retrieve static method */
    public static ReadTweetsManager getInstance() {
        if (null == instance) {
            instance = new ReadTweetsManager();
        }
        return instance;
    }

    @Override
    public long addItem(ReadItem item) {
        synchronized (mLock) {
            mReadTweetsListed.add(item.getId());
        }
        return super.addItem(item);
    }

    @Override
    protected String getTableName() {
        return DBHelper.READ_TWEETS_TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(ReadItem item) {
        return item.getContentValues();
    }

    @Override
    protected ReadItem getItemFromCursor(Cursor cursor) {
        return new ReadItem(cursor);
    }

    public boolean isTweetRead(String tweetId) {
        // The string is converted by NumberUtils.parseLong with 0 as the default argument, the
        // same conversion addItems uses, so the same input string maps to the same stored Long.
        long tId = NumberUtils.parseLong(tweetId, 0);
        return isTweetRead(tId);
    }

    public boolean isTweetRead(Long tweetId) {
        boolean res = false;
        synchronized (mLock) {
            // A null id gives false without touching the set.
            if (null != mReadTweetsListed && null != tweetId) {
                res = mReadTweetsListed.contains(tweetId);
            }
        }
        return res;
    }

    public void addItems(Set<String> msgId) {
        List<ReadItem> list = new ArrayList<ReadItem>();
        for(String id: msgId) {
            // Each id is parsed with default 0 before it goes into both the set and the new
            // ReadItem, so the stored value and the value looked up match.
            long tId = NumberUtils.parseLong(id, 0);
            synchronized (mLock) {
                mReadTweetsListed.add(tId);
            }
            list.add(new ReadItem(tId));
        }
        addListItems(list);
    }
}
