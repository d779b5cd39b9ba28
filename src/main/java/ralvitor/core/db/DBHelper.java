package ralvitor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ralvitor.core.app.ContextHolder;

/**
 * The core library's handle on the app's database. It opens the same file and version as the
 * connector's own helper (cache.db, version 10), so that both see one schema; the connector's
 * helper creates and upgrades the tables.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper mHelper;

    private DBHelper() {
        super(ContextHolder.getContext(), ralvitor.connector.db.DBHelper.DATABASE_NAME, null,
                ralvitor.connector.db.DBHelper.DATABASE_VERSION);
    }

    public static synchronized DBHelper getInstance() {
        if (mHelper == null)
            mHelper = new DBHelper();
        return mHelper;
    }

    /**
     * Hands each cache class (an ICache) to TableCreator.
     */
    public void createTables(Class[] tables) {
        for (Class table : tables) {
            try {
                TableCreator.createOrUpdateTable((ICache) table.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(table.getName(), e);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ralvitor.connector.db.DBHelper.getInstance(ContextHolder.getContext()).onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ralvitor.connector.db.DBHelper.getInstance(ContextHolder.getContext()).onUpgrade(db, oldVersion, newVersion);
    }
}
