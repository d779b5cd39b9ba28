/*
 * Keeps blocked contacts in the blackList table and answers isBlackListed from an in-memory copy.
 * The copy is ordered by blackListTime and loaded when the single instance is built. It is
 * reloaded after addItem, clearTable and getList. isBlackListed reads that copy under a lock.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.model.BlackList;
import ralvitor.connector.model.IDialog;

public class BlackListManager extends DBManager<BlackList> {

    private static BlackListManager instance;
    /**
     * Guards only the read in isBlackListed; the cache is replaced without taking it.
     */
    private static final Object mLock = new Object();
    /**
     * Cache sorted by blackListTime and filled at construction. Only addItem, clearTable and
     * getList here refresh it.
     */
    private List<BlackList> mBlackListed = getList(null, null, "blackListTime");

    public static BlackListManager getInstance(){
        if (instance == null){
            instance = new BlackListManager();
        }
        return instance;
    }

    /**
     * The cache is reloaded after the write, so a row added here is seen by isBlackListed right
     * away.
     */
    @Override
    public long addItem(BlackList item) {
        long result = super.addItem(item);
        mBlackListed = getList(null, null, "blackListTime");
        return result;
    }

    @Override
    public long clearTable() {
        long result = super.clearTable();
        mBlackListed = getList(null, null, "blackListTime");
        return result;
    }

    @Override
    protected String getTableName() {
        return "blackList";
    }

    @Override
    protected ContentValues getContentValues(BlackList item) {
        return item.getContentValues();
    }

    @Override
    protected BlackList getItemFromCursor(Cursor cursor) {
        return new BlackList(cursor);
    }

    /**
     * The caller gets the query result and the cache gets its own copy, so changes to the returned
     * list do not reach the cache.
     */
    @Override
    public List<BlackList> getList() {
        List<BlackList> tmpList =  getList(null, null, "blackListTime");
        mBlackListed = new ArrayList<>(tmpList);
        return tmpList;
    }

    /**
     * Matches when both the network and the user id equal the chat's. With no cache, or no match,
     * it returns false.
     */
    public boolean isBlackListed(IDialog chat){
        synchronized (mLock){
            boolean blackListed = false;
            if (mBlackListed != null) {
                // Iterates over a copy, so a cache replaced during the loop does not affect this
                // check.
                List<BlackList> tmpList = new ArrayList<>(mBlackListed);
                for (BlackList blackList : tmpList){
                    if (blackList.getSocial() == chat.getNetwork()
                            && blackList.getNetworkId().equals(chat.getUserId())){
                        blackListed = true;
                        break;
                    }
                }
            }
            return blackListed;
        }
    }
}
