/*
 * Lets a stored object report its row id and the table that holds it.
 */
package flipboard.service;

/**
 * An object stored as a row of the app database.
 */
public interface DatabaseRow {
    /**
     * The row id; 0 when the object is not stored.
     */
    int getDatabaseId();

    String getTableName();
}
