package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database, "flipboard.db": the user's state, linked accounts, followed sections and
 * magazines. Handlers run one at a time.
 */
class DatabaseHandler$Helper extends SQLiteOpenHelper {
    static final int VERSION = 1;

    DatabaseHandler$Helper(Context context) {
        super(context, "flipboard.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows keep most objects as serialised BLOB descriptors beside a few plain columns. The
        // other tables use autoincrement id keys, while userstate is keyed by uid.
        db.execSQL("CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, service TEXT, serviceId TEXT, name TEXT, readLater INTEGER DEFAULT 0, descriptor BLOB)");
        db.execSQL("CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB, sectionId TEXT, title TEXT, service TEXT, image TEXT, tocItem BLOB, pos INTEGER DEFAULT 0, remoteId TEXT, private INTEGER, unreadRemoteId TEXT, metaData BLOB, items BLOB)");
        db.execSQL("CREATE TABLE magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, contributor INTEGER DEFAULT 0, descriptor BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all four tables and recreates them, so every stored row is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS userstate");
        db.execSQL("DROP TABLE IF EXISTS accounts");
        db.execSQL("DROP TABLE IF EXISTS sections");
        db.execSQL("DROP TABLE IF EXISTS magazines");
        onCreate(db);
    }

    /**
     * Synchronized on the helper, so one handler's run and its cursor finish before another
     * handler starts.
     */
    final synchronized void perform(String table, boolean write, DatabaseHandler handler) {
        SQLiteDatabase db = write ? getWritableDatabase() : getReadableDatabase();
        handler.perform(db, table);
    }
}
