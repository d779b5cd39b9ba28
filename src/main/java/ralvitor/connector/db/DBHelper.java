/*
 * Defines the SQLite schema of the cache database as table names, column names, zero-based column
 * positions and column-list fragments, and creates or migrates the tables when Android opens the
 * database. Each fragment starts with a comma and is put into CREATE_TABLE_SQL after the _ID
 * primary key, so the index constants count _ID as column 0 and then follow the fragment order.
 * onCreate builds all seven tables in one transaction. onUpgrade runs every migration step on each
 * version change, ignoring the version numbers, and relies on IF NOT EXISTS and caught
 * SQLExceptions to get past steps already applied. One helper is kept in a static field.
 */
package ralvitor.connector.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class for the database.<br/>
 * Create table script and database upgrade.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS %1$s";
    public static final String EMPTY_STRING = "";
    /**
     * %1$s takes the table name and %2$s a column fragment that goes after the primary key; with
     * EMPTY_STRING the table holds only _ID. For example, readTweets with READ_TWEETS gives
     * "CREATE TABLE IF NOT EXISTS readTweets (_ID LONG NOT NULL PRIMARY KEY , readTime LONG,
     * readItemId VARCHAR)".
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS %1$s (_ID LONG NOT NULL PRIMARY KEY %2$s)";

    public static final String DATABASE_NAME = "cache.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older database file is
     * opened; a device with no file goes through onCreate instead.
     */
    public static final int DATABASE_VERSION = 10;

    //table names
    public static final String PERSONAL_TABLE_NAME = "personal";
    public static final String IMPORTED_TABLE_NAME = "imported";
    public static final String CATEGORY_TABLE_NAME = "category";
    public static final String PENDING_AVATARS_TABLE_NAME = "pendingAvatars";
    public static final String BLACK_LIST_TABLE_NAME = "blackList";
    public static final String READ_TWEETS_TABLE_NAME = "readTweets";
    public static final String READ_LINKED_TABLE_NAME = "readLinked";

    // table fields names
    public static final String ID_NAME = "_ID";
    public static final String NAME_NAME = "name";
    public static final String LAST_NAME_NAME = "last_name";
    public static final String SOCIAL_TYPE_NAME = "social";
    public static final String AVATAR_NAME = "avatar";
    public static final String LOCATION_NAME = "location";
    public static final String WORK_NAME = "work";
    public static final String NETWORK_ID_NAME = "networkId";
    public static final String URL_NAME = "url";
    public static final String COMMENT_NAME = "comment";
    public static final String GROUP_NAME = "group_type";
    public static final String SHORT_URL_NAME = "shortUrl";
    public static final String HAS_ERROR_NAME = "hasError";
    public static final String STATUS_NAME = "status";
    public static final String UPDATE_NAME = "updateTime";
    public static final String SYNC_NAME = "sync";

    // Category table specific fields
    public static final String CATEGORY_TITLE_NAME = "title";
    public static final String CATEGORY_POS_NAME = "pos";
    public static final String CATEGORY_STATUS_NAME = "status";
    public static final String CATEGORY_UPDATE_NAME = "updateTime";

    public static final String BLACKLIST_DATE_NAME = "blackListTime";
    public static final String READ_TWEET_DATE_NAME = "readTime";

    public static final String READ_ITEM_ID_NAME = "readItemId";

    // table fields indexes
    public static final int ID_INDEX = 0;
    /**
     * Positions in a full-row query of a table built from FIELDS, which is what DBManager runs
     * when it passes a null projection: _ID is 0, then each FIELDS column in order, so name is 1
     * and sync is 14. Reordering FIELDS means changing these values.
     */
    public static final int NAME_INDEX = 1;
    public static final int LAST_NAME_INDEX = 2;
    public static final int SOCIAL_TYPE_INDEX = 3;
    public static final int AVATAR_INDEX = 4;
    public static final int LOCATION_INDEX = 5;
    public static final int WORK_INDEX = 6;
    public static final int NETWORK_ID_INDEX = 6;
    public static final int URL_INDEX = 7;
    public static final int COMMENT_INDEX = 8;
    public static final int GROUP_INDEX = 9;
    public static final int SHORT_URL_INDEX = 10;
    public static final int HAS_ERROR_INDEX = 11;
    public static final int STATUS_INDEX = 12;
    public static final int UPDATE_INDEX = 13;
    public static final int SYNC_INDEX = 14;

    // Category table specific field indexes
    public static final int CATEGORY_TITLE_INDEX = 1;
    /**
     * The category table reuses the names status and updateTime but holds them at 3 and 4, so the
     * profile indexes above must not be used on category cursors.
     */
    public static final int CATEGORY_POS_INDEX = 2;
    public static final int CATEGORY_STATUS_INDEX = 3;
    public static final int CATEGORY_UPDATE_INDEX = 4;
    public static final int CATEGORY_SYNC_INDEX = 5;

    /**
     * In blackList, blackListTime comes after _ID, name, last_name, social and avatar, hence
     * position 5.
     */
    public static final int BLACKLIST_DATE_INDEX = 5;

    /**
     * readTweets and readLinked are both built from READ_TWEETS, so these positions hold for both
     * tables.
     */
    public static final int READ_TWEET_DATE_INDEX = 1;
    public static final int READ_ITEM_ID_INDEX = 2;

    // table fields
    public static final String FIELDS =
        ", " + NAME_NAME + " VARCHAR "
                +
        ", " + LAST_NAME_NAME + " VARCHAR  "
                +
        ", " + SOCIAL_TYPE_NAME + " VARCHAR  "
                +
        ", " + AVATAR_NAME + " VARCHAR  "
                +
        ", " + LOCATION_NAME + " VARCHAR   "
                +
        ", " + WORK_NAME + " VARCHAR "
                +
        ", " + URL_NAME + " VARCHAR "
                +
        ", " + COMMENT_NAME + "  VARCHAR "
                +
        ", " + GROUP_NAME + " INTEGER"
                +
        ", " + SHORT_URL_NAME + " VARCHAR"
                +
        ", " + HAS_ERROR_NAME + " INTEGER"
                +
        ", " + STATUS_NAME + " INTEGER "
                +
        ",  " + UPDATE_NAME + " LONG"
                +
        ", " + SYNC_NAME + " INTEGER "
    ;

    // Category table specific fields
    public static final String CATEGORY =
            ", " + CATEGORY_TITLE_NAME + " VARCHAR "
                +
        ", " + CATEGORY_POS_NAME + " INTEGER "
                +
            ",  " + CATEGORY_STATUS_NAME + " INTEGER "
                +
            ",  " + CATEGORY_UPDATE_NAME + " LONG"
                +
        ", " + SYNC_NAME + " INTEGER "
    ;

    /**
     * Unlike FIELDS, this column list has no sync, status or updateTime column.
     */
    public static final String BLACKLIST =
        ", " + NAME_NAME + " VARCHAR "
                +
        ", " + LAST_NAME_NAME + " VARCHAR  "
                +
        ", " + SOCIAL_TYPE_NAME + " VARCHAR  "
                +
        ", " + AVATAR_NAME + " VARCHAR  "
                +
        ", " + BLACKLIST_DATE_NAME + " LONG"
                +
        ", " + NETWORK_ID_NAME + " VARCHAR "
    ;

    /**
     * readTime is compared against cutoffs computed from System.currentTimeMillis() by the read
     * managers' 24-hour cleanup.
     */
    public static final String READ_TWEETS =
        ", " + READ_TWEET_DATE_NAME + " LONG"
                +
        ", " + READ_ITEM_ID_NAME + " VARCHAR"
            ;

    /** Instance of {@link DBHelper} */
    private static DBHelper mHelper;

    public DBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Every construction, not only the one in getInstance, overwrites the static field, so
        // getInstance returns the most recently built helper.
        mHelper = this;
    }

    /**
     * Get instance of class.
     *
     * @param context application
     * @return instance of class
     */
    public static DBHelper getInstance(final Context context) {
        // This lazy check is not synchronized, so two threads calling at once can each build a
        // helper, and the field keeps whichever was assigned last.
        if (null == mHelper) {
            mHelper = new DBHelper(context);
        }
        return mHelper;
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {

        // If any CREATE throws an SQLException, setTransactionSuccessful is skipped and
        // endTransaction rolls back every table; the failure leaves only a debug log entry.
        db.beginTransaction();
        try {

            db.execSQL(String.format(CREATE_TABLE_SQL, PERSONAL_TABLE_NAME, FIELDS));
            db.execSQL(String.format(CREATE_TABLE_SQL, IMPORTED_TABLE_NAME, FIELDS));
            db.execSQL(String.format(CREATE_TABLE_SQL, CATEGORY_TABLE_NAME, CATEGORY));
            db.execSQL(String.format(CREATE_TABLE_SQL, PENDING_AVATARS_TABLE_NAME, EMPTY_STRING));
            db.execSQL(String.format(CREATE_TABLE_SQL, BLACK_LIST_TABLE_NAME, BLACKLIST));
            db.execSQL(String.format(CREATE_TABLE_SQL, READ_TWEETS_TABLE_NAME, READ_TWEETS));
            db.execSQL(String.format(CREATE_TABLE_SQL, READ_LINKED_TABLE_NAME, READ_TWEETS));

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("DBHelper", e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db,
        final int oldVersion, final int newVersion) {
        // sql is reused by every step below, and each step reassigns it before formatting it with
        // a table name.
        String sql = "";
        try {
            // The %s placeholder takes the table name so one statement serves both imported and
            // personal; since both calls share one try, a failure on imported skips personal.
            sql = "ALTER TABLE %s ADD `" + SHORT_URL_NAME + "` VARCHAR AFTER `" + GROUP_NAME +
                "`";
            db.execSQL(String.format(sql, IMPORTED_TABLE_NAME));
            db.execSQL(String.format(sql, PERSONAL_TABLE_NAME));
        } catch (SQLException e) {
        }

        // Each step has its own catch, so one failing statement (such as a column that is
        // already there) does not stop the steps after it.
        try {
            sql = "ALTER TABLE %s ADD `" + HAS_ERROR_NAME + "` INTEGER AFTER `" +
                SHORT_URL_NAME + "`";
            db.execSQL(String.format(sql, IMPORTED_TABLE_NAME));
            db.execSQL(String.format(sql, PERSONAL_TABLE_NAME));
        } catch (SQLException e1) {
        }

        try {
            sql = "ALTER TABLE %s ADD " + STATUS_NAME + " INTEGER AFTER `" + CATEGORY_POS_NAME +
                "`";
            db.execSQL(String.format(sql, CATEGORY_TABLE_NAME));
        } catch (SQLException e2) {
        }

        try {
            sql = "ALTER TABLE %s ADD " + UPDATE_NAME + " LONG AFTER `" + STATUS_NAME + "`";
            db.execSQL(String.format(sql, CATEGORY_TABLE_NAME));
        } catch (SQLException e2) {
        }

        // Four statements share this try: if adding status to imported throws, neither table gets
        // status or updateTime from this block.
        try {
            sql = "ALTER TABLE %s ADD " + STATUS_NAME + " INTEGER AFTER `" + HAS_ERROR_NAME +
                "`";
            db.execSQL(String.format(sql, IMPORTED_TABLE_NAME));
            db.execSQL(String.format(sql, PERSONAL_TABLE_NAME));
            sql = "ALTER TABLE %s ADD " + UPDATE_NAME + " LONG AFTER `" + STATUS_NAME + "`";
            db.execSQL(String.format(sql, IMPORTED_TABLE_NAME));
            db.execSQL(String.format(sql, PERSONAL_TABLE_NAME));
        } catch (SQLException e2) {
        }

        try {
            sql = "ALTER TABLE %s ADD " + SYNC_NAME + " INTEGER AFTER `" + UPDATE_NAME + "`";
            db.execSQL(String.format(sql, IMPORTED_TABLE_NAME));
            db.execSQL(String.format(sql, PERSONAL_TABLE_NAME));
            db.execSQL(String.format(sql, CATEGORY_TABLE_NAME));
        } catch (SQLException e2) {
        }

        // These creation steps use IF NOT EXISTS, so they change nothing on a database that
        // already has the table, for example one made by onCreate.
        try {
            db.execSQL(String.format(CREATE_TABLE_SQL, PENDING_AVATARS_TABLE_NAME, EMPTY_STRING));
        } catch (SQLException e2) {
        }

        try {
            db.execSQL(String.format(CREATE_TABLE_SQL, BLACK_LIST_TABLE_NAME, BLACKLIST));
        } catch (SQLException e2) {
        }

        try {
            db.execSQL(String.format(CREATE_TABLE_SQL, READ_TWEETS_TABLE_NAME, READ_TWEETS));
        } catch (SQLException e2) {
        }

        try {
            db.execSQL(String.format(CREATE_TABLE_SQL, READ_LINKED_TABLE_NAME, READ_TWEETS));
        } catch (SQLException e2) {
        }

        try {
            // Only readLinked is targeted. Where readLinked was just created above, readItemId
            // already comes from READ_TWEETS, so this statement throws into the empty catch.
            sql = "ALTER TABLE %s ADD " + READ_ITEM_ID_NAME + " VARCHAR AFTER `" + READ_TWEET_DATE_NAME + "`";
            db.execSQL(String.format(sql, READ_LINKED_TABLE_NAME));
        } catch (SQLException e2) {
        }
    }
}
