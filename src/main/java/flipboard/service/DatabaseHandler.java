package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of work on a table of the app database. FlipboardManager.databaseOperation runs it:
 * db and table are set, run() is called, and the cursor of the last query is closed afterwards.
 * Column reads (getInt, getBlob ...) read the current row of that cursor.
 */
public abstract class DatabaseHandler {
    protected SQLiteDatabase db;
    protected String table;
    /** The cursor of the last query; dbCursor is the same cursor. */
    protected Cursor cursor;
    protected Cursor dbCursor;

    protected abstract void run();

    final void perform(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        try {
            run();
        } finally {
            closeCursor();
        }
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        dbCursor = null;
    }

    /**
     * Runs a query; the values take the places of the "?" in the SQL.
     */
    public final void query(String sql, String... args) {
        // Only one cursor is held, so a new query ends any reading of rows from the old one.
        closeCursor();
        // The cursor starts before the first row. Callers must move it, for example with
        // moveToNext, before reading columns.
        cursor = db.rawQuery(sql, args);
        dbCursor = cursor;
    }

    public final void rawQuery(String sql, String[] args) {
        query(sql, args);
    }

    public final int getInt(String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and a SQL NULL both read as 0, so they cannot be told apart from a
        // stored 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public final long getLong(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public final String getString(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public final byte[] getBlob(String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    public final byte[] getBytes(String column) {
        return getBlob(column);
    }

    /**
     * Every row of the table, each as its column values.
     */
    public final List<ContentValues> readAll() {
        query("SELECT * FROM " + table);
        // Goes through query, so any earlier cursor is closed. The table name is joined into the
        // SQL text rather than bound as an argument.
        List<ContentValues> rows = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            rows.add(values);
        }
        return rows;
    }

    public final boolean tableExists(String name) {
        // Uses its own cursor and closes it here, so the handler's current cursor and row stay as
        // they were.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
        try {
            return c.moveToNext();
        } finally {
            c.close();
        }
    }

    /**
     * Adds a row to the table; returns its id, or -1 when it could not be added.
     */
    public final int insert(ContentValues values) {
        // The long row id is narrowed to int; -1 passes through unchanged.
        return (int) db.insert(table, null, values);
    }

    /**
     * Changes the matching rows; returns whether any row matched.
     */
    public final boolean update(ContentValues values, String where, String[] args) {
        // Example: an update that matches 3 rows returns true, and one that matches none returns
        // false.
        return db.update(table, values, where, args) > 0;
    }

    /**
     * Deletes the matching rows (all rows for a null where); returns how many were deleted.
     */
    public final int delete(String where, String[] args) {
        return db.delete(table, where, args);
    }

    public final int deleteRows(String where, String[] args) {
        return delete(where, args);
    }
}
