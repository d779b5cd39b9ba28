package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import ralvitor.connector.model.ImportedProfile;
import ralvitor.connector.model.Profile;

/** ImportedManager. */
public class ImportedManager extends CardManager {
    /**
     * Created on the first getInstance call; creating it opens the database through DBManager.
     */
    private static ImportedManager instance;
    private static final String TAG = ImportedManager.class.getSimpleName();

    /** Retrieve static method */
    public static ImportedManager getInstance() {
        if (null == instance) {
            instance = new ImportedManager();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return DBHelper.IMPORTED_TABLE_NAME;
    }

    @Override
    protected void updateBaseProfile(Profile profile, Cursor cursor) {
        // Read by position, so GROUP_INDEX must match the group_type column (9).
        profile.setGroup(cursor.getInt(DBHelper.GROUP_INDEX));

    }

    @Override
    protected Profile getProfile() {
        return new ImportedProfile();
    }

    @Override
    protected void updateBaseValues(ContentValues values, Profile item) {
        values.put(DBHelper.GROUP_NAME, item.getGroup());

    }

    /**
     * Gets imported items from table by group.
     *
     * @param group items group
     * @return items
     */
    public List<Profile> getList(final int group) {
        String selection;
        String[] selectionArgs;
        String orderBy;
        List<Profile> result;

        // A negative group returns the rows of every group; otherwise rows are filtered by group.
        // Either way rows with status >= 1 are hidden, and results are sorted by first name then
        // last name.
        if (group < 0) {
            result = getList();
        } else {
            selection = DBHelper.GROUP_NAME + " = ? "
                +
                "AND ( " + DBHelper.STATUS_NAME + " IS NULL OR "
                + DBHelper.STATUS_NAME + " < ? ) ";
            selectionArgs = new String[] { String.valueOf(group),
                "1" };
            orderBy = DBHelper.NAME_NAME + " , " + DBHelper.LAST_NAME_NAME;
            result = getList(selection, selectionArgs, orderBy);
        }
        return result;
    }

    /**
     * Get list of imported profiles filtered by search string
     *
     * @param search search string
     * @return list of imported profiles
     */
    public List<Profile> getList(String search) {
        String selection;
        String[] selectionArgs;
        String orderBy;
        List<Profile> result;

        selection = " ( "
            + DBHelper.LAST_NAME_NAME + " LIKE ? OR "
            + DBHelper.NAME_NAME + " LIKE ? "
            +
            " ) AND ( "
            + DBHelper.STATUS_NAME + " IS NULL OR "
            + DBHelper.STATUS_NAME + " < ? ) ";
        // Surrounding % makes this a substring match. Any % or _ in the search text also acts as a
        // wildcard, and a null search becomes the literal "%null%".
        selectionArgs = new String[] { "%" + search + "%",
            "%" + search + "%",
            "1" };
        orderBy = DBHelper.NAME_NAME + " , " + DBHelper.LAST_NAME_NAME;
        result = getList(selection, selectionArgs, orderBy);

        return result;
    }
}
