/*
 * Maps the personal profiles table for CardManager: it names the table, creates PersonalProfile
 * objects, and turns the hasError column into a profile's token-error flag and back. Group is not
 * stored; it is set to -1 on every read. It also finds a profile by its social type. One instance
 * is created on first request and kept in a static field.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;

/**
 * Manager for personal database table.<br/>
 * Contains all database specific operations.
 */
public class PersonalManager extends CardManager {
    private static PersonalManager instance;
    private static final String TAG = PersonalManager.class.getSimpleName();

    /** Retrieve static method */
    public static PersonalManager getInstance() {
        // Not synchronized, so concurrent first calls can each construct a manager.
        if (null == instance) {
            instance = new PersonalManager();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return DBHelper.PERSONAL_TABLE_NAME;
    }

    @Override
    protected Profile getProfile() {
        return new PersonalProfile();
    }

    @Override
    protected void updateBaseProfile(Profile profile, Cursor cursor) {
        profile.setGroup(-1);
        // Only a stored value of exactly 1 counts as a token error; any other number reads as no
        // error.
        profile.setHasTokenError((cursor.getInt(DBHelper.HAS_ERROR_INDEX) == 1));
    }

    @Override
    protected void updateBaseValues(ContentValues values, Profile item) {
        values.put(DBHelper.HAS_ERROR_NAME, item.hasTokenError());
    }

    /**
     * Get item from table by social type
     *
     * @param socialType social type
     * @return item or <code>null</code> if none found
     */
    public Profile getItem(SocialType socialType) {
        Cursor cursor = null;
        final String selection;
        final String[] selectionArgs;
        Profile item = null;

        selection = DBHelper.SOCIAL_TYPE_NAME + " = ? ";
        selectionArgs = new String[] { socialType.value() };

        final String sql = "SELECT * FROM " + getTableName() + " WHERE " + selection;
        try {
            // The social type value is bound as an argument, not concatenated into the SQL. When
            // several rows share it, the loop keeps the last row read, and an SQLiteException
            // leaves the result null.
            cursor = dbReader.rawQuery(sql, selectionArgs);

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = getItemFromCursor(cursor);
                }
            }
        } catch (SQLiteException e) {
        } finally {
            closeCursor(cursor);
        }

        return item;
    }
}
