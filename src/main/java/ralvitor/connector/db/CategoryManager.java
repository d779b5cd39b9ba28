/*
 * Stores groups in the category table and keeps a cache from group id to title. The cache is built
 * at construction, rebuilt by getCategories when empty, and rebuilt on a background thread by
 * updateCategories. Writes go through addItem with the same newer-time rule as CardManager. List
 * queries also count each group's received cards that are not removed.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.model.Category;

public class CategoryManager extends DBManager<Category> {

    /**
     * Alias of the card-count subquery, looked up by name in getItemFromCursor.
     */
    private static final String COUNT_FIELD = "cards_count";
    private static CategoryManager instance;
    /**
     * Volatile because updateCategories replaces the map from another thread.
     */
    private volatile SparseArrayCompat<String> mCategories;

    public static CategoryManager getInstance(){
        if (instance == null ){
            instance  = new CategoryManager();
        }
        return instance;
    }

    /**
     * Loads the cache, then tries to add the sync column. Any SQLException from that statement is
     * swallowed, so construction goes on.
     */
    public CategoryManager(){
        mCategories = getUserCategories();
        try {
            String sql = "ALTER TABLE %s ADD sync INTEGER AFTER `updateTime`";
            sql = String.format(sql, getTableName());
            dbWriter.execSQL(sql);
        } catch (SQLException ex){

        }
    }

    @Override
    public long addItem(Category item) {
        String table = getTableName();
        ContentValues cv = getContentValues(item);
        long id;
        try {
            id = dbWriter.insertOrThrow(table, null, cv);
        } catch (SQLiteConstraintException ex){
            // Compares updateTime, so only a later group change overwrites the stored row. A
            // result of 0 means nothing was written.
            id = dbWriter.update(table, cv, "_ID = ? AND updateTime < ?", new String[]{String.valueOf(item.getKey()), String.valueOf(item.getUpdateTime())});
        }
        return id;
    }

    /**
     * Built from getList, so removed groups have no entry.
     */
    private SparseArrayCompat<String> getUserCategories() {
        List<Category> categories = getList();
        SparseArrayCompat<String> categoriesMap = new SparseArrayCompat<>();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            categoriesMap.put(category.getKey(), category.getTitle());
        }
        return categoriesMap;
    }

    @Override
    public List<Category> getList() {
        return getList("_ID");
    }

    public List<Category> getList(String sortField) {
        return getList(sortField, "");
    }

    /**
     * sortField and additional are put into the SQL as they are. additional follows the WHERE
     * clause, so it must start with a connector such as AND. A SQLiteException returns whatever
     * rows were read before it, often an empty list.
     */
    public List<Category> getList(String sortField, String additional) {
        List<Category> result = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT *, ");
            sql.append("(SELECT count(i.group_type) FROM imported i ");
            // Counts only the imported cards whose group_type is this group and that are not
            // removed.
            sql.append("WHERE i.group_type = c._ID ");
            sql.append(" AND  ( i.status IS NULL OR i.status < 1 ) ");
            sql.append(" GROUP BY i.group_type ) AS ").append(COUNT_FIELD);
            sql.append(" FROM ").append(getTableName()).append(" c ");
            sql.append(" WHERE ( c.status IS NULL OR c.status < 1 ) ").append(additional);
            sql.append(" ORDER BY  ").append(sortField).append(" ASC ");
            Log.e("CATEGORY", sql.toString());
            Cursor cursor = dbReader.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(getItemFromCursor(cursor));
                }
            }
            closeCursor(cursor);
        } catch (SQLiteException sqle) {
            Log.d("DB_ERROR", "no groups " + sqle.getMessage());
        }

        return result;
    }

    public SparseArrayCompat<String> getCategories(){
        // Reloads when the cache is null or empty, so a user with no groups queries again on each
        // call.
        if (mCategories == null || mCategories.size() == 0){
            mCategories = getUserCategories();
        }
        return mCategories;
    }

    public String getCategoryName(int personalCategory) {
        // Uses the cache without reloading and returns null for an unknown id.
        return mCategories.get(personalCategory, null);
    }

    public void updateCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The new map replaces the old one as a whole, so readers see either the old map
                // or the new one.
                mCategories = getUserCategories();
            }
        }).start();
    }

    @Override
    protected String getTableName() {
        return "category";
    }

    @Override
    protected ContentValues getContentValues(Category item) {
        ContentValues values = new ContentValues();
        values.put("_ID", item.getKey());
        values.put("title", item.getTitle());
        values.put("pos", item.getPos());
        values.put("status", item.isRemoved());
        values.put("updateTime", item.getUpdateTime());
        // Any write marks the row synced. The backup helpers find pending groups through
        // getNotSyncedList.
        values.put("sync", 1);
        return values;
    }

    @Override
    protected Category getItemFromCursor(Cursor cursor) {
        Category category = new Category();
        category.setKey(cursor.getInt(DBHelper.ID_INDEX));
        category.setTitle(cursor.getString(DBHelper.CATEGORY_TITLE_INDEX));
        category.setPos(cursor.getInt(DBHelper.CATEGORY_POS_INDEX));
        category.setRemoved(cursor.getInt(DBHelper.CATEGORY_STATUS_INDEX) == 1);
        category.setUpdateTime(cursor.getLong(DBHelper.CATEGORY_UPDATE_INDEX));
        // The count column exists only in getList queries. getLastItem's plain SELECT leaves the
        // count unset.
        int index = cursor.getColumnIndex(COUNT_FIELD);
        if (index >= 0){
            category.setCount(cursor.getInt(index));
        }
        return category;
    }

    /**
     * The group with this key, or null.
     */
    public Category getItem(int key) {
        // Widens to long for DBManager's lookup by key.
        return getItem(Long.valueOf(key));
    }

    public long markRemoved(Category category) {
        category.setRemoved(true);
        category.setUpdateTime(System.currentTimeMillis());
        // Goes through addItem, so the removal is stored only if its current time is later than
        // the stored updateTime.
        return addItem(category);
    }

    public Category getLastItem() {
        // Takes the highest _ID whatever its status, so a removed group can be returned.
        String sql = "SELECT * FROM " + getTableName() + " ORDER BY _ID DESC LIMIT 1";
        Category item = null;
        try{
            Cursor cursor = dbReader.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                item = getItemFromCursor(cursor);
            }
            closeCursor(cursor);
        } catch (SQLiteException ex){

        }

        // Null when the table is empty or the query throws.
        return item;
    }

    public int updateSynced(Category category, int synced){
        // Sets the sync flag for this group's row; BackupHelper.success passes 1 once the server
        // answers.
        return updateSynced("category", Long.valueOf(category.getKey()), synced);
    }

    public void forceSync(){
        forceSync("category");
    }
}
