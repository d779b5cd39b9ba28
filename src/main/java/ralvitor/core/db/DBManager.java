/*
 * Generic base for access to one table through the DBHelper singleton. Subclasses supply the table
 * name and the conversions between T and rows. This class adds insert-or-replace, batch insert in
 * one transaction, queries, lookup by _ID and deletes. The reader and writer handles are opened
 * once in the constructor, so DBHelper.getInstance must already be usable when a manager is
 * created.
 */
package ralvitor.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class DBManager<T> {

	protected SQLiteDatabase dbReader;
	protected SQLiteDatabase dbWriter;

	/** Constructor */
	public DBManager() {
		super();
		DBHelper dbHelper = DBHelper.getInstance();
		this.dbReader = dbHelper.getReadableDatabase();
		this.dbWriter = dbHelper.getWritableDatabase();
	}

	protected abstract String getTableName();

	protected abstract ContentValues getContentValues(T object);

	protected abstract T getItemFromCursor(Cursor cursor);

	public long addItem(final T item) {
		// CONFLICT_REPLACE turns an insert that clashes with an existing unique key into a
		// replacement. The method returns the new row id, or -1 on failure.
		return dbWriter.insertWithOnConflict(getTableName(), null, getContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns the last row id on success and -2 for a null or empty list. It returns -666 when
	 * SQLite throws and -1 for other exceptions.
	 */
	public long addListItems(final List<T> items) {
		long result = 0;
		try {
			if (items != null && !items.isEmpty()) {
				result = -1;
				SQLiteDatabase db = dbWriter;
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					// beginTransactionNonExclusive exists only from API 11, which is why the SDK
					// check exists. Older devices use the exclusive beginTransaction instead.
					db.beginTransactionNonExclusive();
				} else {
					db.beginTransaction();
				}
				for (int i = 0; i < items.size(); i++) {
					T item = items.get(i);
					result = addItem(item);
					if (result < 0) {
						db.endTransaction();
						break;
					}
				}
				// Marking the transaction successful before ending it commits all the inserts
				// together.
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				result = -2;
			}
		} catch (SQLiteException sqe) {
			result = -666;
		} catch (Exception e) {
			result = -1;
		} finally {
			// A failed insert leaves the transaction open; ending it here rolls the list back.
			if (dbWriter.inTransaction()) {
				dbWriter.endTransaction();
			}
		}
		return result;
	}

    public List<T> getList() {
        return getList(null, null);
    }

    public List<T> getList(String selection, String[] selectionArgs){

        return getList(selection, selectionArgs, null);
    }
	public List<T> getList(String selection, String[] selectionArgs, String orderBy) {
        List<T> items = new ArrayList<T>();
		try {
			// Null columns select every column, and a null selection returns every row.
			Cursor cursor = dbReader.query(getTableName(), null,selection, selectionArgs, null, null, orderBy);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
                    items.add(getItemFromCursor(cursor));
				}
			}
			// An SQLiteException is swallowed, so callers get an empty or partial list instead of
			// an error.
			closeCursor(cursor);
		} catch (SQLiteException sqe) {
		}
		return items;
	}

	/**
	 * Get with id (unique key)
	 */
	public T getItem(final Long id) {
		T item = null;
		try {
			// Matches the _ID column. If several rows match, the loop keeps the last one. The
			// method returns null when no row matches or the query throws.
			Cursor cursor = dbReader.query(getTableName(), null, "_ID = ? ", new String[] { String.valueOf(id) }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					item = getItemFromCursor(cursor);
				}
			}
			closeCursor(cursor);
		} catch (SQLiteException sqe) {
		}
		return item;
	}

	/**
	 * Remove an item from database
	 * 
	 * @param id - unique key
	 * @return number of rows removed
	 */
	public long removeItem(final Long id) {
		// Calls toString on the id, so a null id throws NullPointerException.
		return dbWriter.delete(getTableName(), "_ID = ? ", new String[] { id.toString() });
	}

	public long removeItem(final int id) {
		return dbWriter.delete(getTableName(), "_ID = ? ", new String[] { String.valueOf(id) });
	}

	/**
	 * Delete all data in table
	 */
	public long clearTable() {
		// A null where clause removes every row in the table.
		return dbWriter.delete(getTableName(), null, null);
	}

	protected void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
