package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.model.BackupItem;
import ralvitor.core.app.ContextHolder;
import ralvitor.core.utils.StringUtils;

/**
 * Abstract class for managing data in database.
 *
 * @param <T> type item for manager
 */
public abstract class DBManager<T> {
    /** Instance of read access database. */
    protected SQLiteDatabase dbReader;

    /** Instance of write access database. */
    protected SQLiteDatabase dbWriter;

    /**
     * Opening both handles here is what triggers DBHelper.onCreate or onUpgrade on first use.
     * ContextHolder must already hold a context, because getInstance keeps the first one it is
     * given.
     */
    public DBManager() {
        DBHelper mDBHelper = DBHelper.getInstance(ContextHolder.getContext());
        dbReader = mDBHelper.getReadableDatabase();
        dbWriter = mDBHelper.getWritableDatabase();
    }

    /**
     * Add item to database.
     *
     * @param item item
     * @return new row's id or <code>-1</code> if an error occurred
     */
    public long addItem(final T item) {
        // SQLiteDatabase.CONFLICT_REPLACE will replace old
        // row, but DELETE to this row will be performed
        return dbWriter.insertWithOnConflict(getTableName(), null,
                               getContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Add item list to database as one transaction.
     *
     * @param list items
     * @return last row's id, <code>-2</code> for an empty list,
     *         <code>-666</code> on SQLite error or <code>-1</code> if another error occurred
     */
    public long addListItems(final List<T> list) {
        // A null or empty list returns -2 before any transaction is started.
        long result = -1L;
        try {
            if (null == list || list.isEmpty()) {
                return -2L;
            }

            SQLiteDatabase db = dbWriter;
            // beginTransactionNonExclusive exists only from API 11, so older devices fall back to
            // an exclusive transaction.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
            for (T item : list) {
                // result keeps the last row id, so a complete run returns the id of the final
                // item. The first negative id stops the loop.
                result = addItem(item);

                if (result < 0) {
                    db.endTransaction();
                    break;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteException e) {
            result = -666L;
        } catch (Exception e) {
            result = -1L;
        } finally {
            // A failed insert leaves the transaction open; ending it here rolls the list back.
            if (dbWriter.inTransaction()) {
                dbWriter.endTransaction();
            }
        }
        return result;
    }

    /**
     * Gets all items from table.
     *
     * @return list of all items
     */
    public List<T> getList() {
        return getList(null, null);
    }

    /**
     * Gets items list from table with no sort.
     *
     * @param selection     where select items clause
     * @param selectionArgs array of arguments in column order
     * @return items list
     */
    public List<T> getList(final String selection,
        final String[] selectionArgs) {
        return getList(selection, selectionArgs, null);
    }

    /**
     * Gets items list from table with sort.
     *
     * @param selection     where select items clause
     * @param selectionArgs array of arguments in column order
     * @param orders        sort order arguments
     * @return items list
     */
    public List<T> getList(final String selection,
        final String[] selectionArgs, final String orders) {
        // Always returns a list, never null; it is empty when nothing matches or a SQLiteException
        // occurs. A null projection returns all columns, so cursor positions match the DBHelper
        // *_INDEX constants.
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = dbReader.query(getTableName(), null, selection,
                selectionArgs, null, null, orders);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(getItemFromCursor(cursor));
                }
            }
        } catch (SQLiteException e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Get single item by id.
     *
     * @param id item id
     * @return item or <code>null</code> if item with passed id isn't exist
     */
    public T getItem(final Long id) {
        // If several rows share the id, the last one read wins. A null id becomes the text "null",
        // which matches no row, so the result is null.
        Cursor cursor = null;
        T result = null;
        try {
            cursor = dbReader.query(getTableName(), null, "_ID = ? ",
                new String[] { String.valueOf(id) }, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = getItemFromCursor(cursor);
                }
            }
        } catch (SQLiteException e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Remove items by id.
     *
     * @param id item id
     * @return number of removed items
     */
    public long removeItem(final Long id) {
        // Unlike getItem, a null id throws NullPointerException here.
        return dbWriter.delete(getTableName(), "_ID = ? ",
            new String[] { id.toString() });
    }

    /**
     * Remove items by id.
     *
     * @param id item id
     * @return number of removed items
     */
    public long removeItem(final int id) {
        return dbWriter.delete(getTableName(), "_ID = ? ", new String[] { String.valueOf(id) });
    }

    /**
     * Remove items by condition.
     *
     * @param clause items remove clause
     * @param args items remove clause arguments
     * @return number of removed items
     */
    public long removeItems(final String clause, final String... args) {
        // A null clause deletes every row in the table.
        return dbWriter.delete(getTableName(), clause, args);
    }

    /**
     * Remove all items from table.
     *
     * @return number of removed items
     */
    public long clearTable() {
        return dbWriter.delete(getTableName(), null, null);
    }

    /**
     * Close cursor from database.
     *
     * @param cursor cursor
     */
    protected void closeCursor(final Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Return name of database table.
     *
     * @return table name
     */
    protected abstract String getTableName();

    /**
     * Create ContentValues with item's data.
     *
     * @param item item
     * @return ContentValues with item's data
     */
    protected abstract ContentValues getContentValues(T item);

    /**
     * Create item from cursor.
     *
     * @param cursor cursor with item's data
     * @return item
     */
    protected abstract T getItemFromCursor(Cursor cursor);

    /**
     * Mark item as synced.
     *
     * @param item backup item
     * @param status sync status
     * @return result code
     */
    public int updateSynced(BackupItem item, final int status) {
        // Returns -1 without touching the database when the item has no table name; otherwise
        // returns the number of rows updated.
        String tableName = item.getTableName();
        if (StringUtils.isEmpty(tableName)) {
            return -1;
        } else {
            return updateSynced(tableName, item.getDbId(), status);
        }
    }

    /**
     * Mark item as synced.
     *
     * @param tableName parent table name
     * @param id item id
     * @param status sync status
     * @return result code
     */
    public int updateSynced(String tableName, Long id,
        final int status) {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.SYNC_NAME, status);
        // The update goes to the caller's table, which may not be this manager's table.
        return dbWriter.update(tableName, cv, "_ID = ? ", new String[] { String.valueOf(id) });
    }

    /**
     * Get items which should be sync
     *
     * @return items list
     */
    public List<T> getNotSyncedList() {
        final String order = DBHelper.UPDATE_NAME;
        // Rows count as not synced when sync is NULL (never set) or below 1, which includes the 0
        // written by forceSync. They are ordered by updateTime ascending. On a table without a
        // sync column the query fails and getList returns an empty list.
        final String selection =
            "" + DBHelper.SYNC_NAME + " IS NULL OR " + DBHelper.SYNC_NAME + " < ? ";
        final String[] selectionArgs = new String[] { String.valueOf(1) };

        return getList(selection, selectionArgs, order);
    }

    /**
     * Reset synced value in dp table.
     *
     * @param table table name
     * @return number of affected rows
     */
    public long forceSync(String table) {
        ContentValues cv = new ContentValues();
        // 0 is chosen so that every row in the table matches the "< 1" filter in getNotSyncedList.
        cv.put(DBHelper.SYNC_NAME, 0);
        return dbWriter.update(table, cv, null, null);
    }
}
