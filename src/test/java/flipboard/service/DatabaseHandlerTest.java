package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHandlerTest {
    private DatabaseHandler$Helper database;

    @Before
    public void setUp() {
        database = new DatabaseHandler$Helper(RuntimeEnvironment.getApplication());
    }

    private int insertSection(final String uid, final int pos) {
        final int[] id = new int[1];
        database.perform("sections", true, new DatabaseHandler() {
            @Override
            protected void run() {
                ContentValues v = new ContentValues();
                v.put("uid", uid);
                v.put("pos", pos);
                v.put("descriptor", new byte[]{1, 2, 3});
                id[0] = insert(v);
            }
        });
        return id[0];
    }

    @Test
    public void createsTheTablesTheAppQueries() {
        final boolean[] exists = new boolean[5];
        database.perform("sections", false, new DatabaseHandler() {
            @Override
            protected void run() {
                exists[0] = tableExists("userstate");
                exists[1] = tableExists("accounts");
                exists[2] = tableExists("sections");
                exists[3] = tableExists("magazines");
                exists[4] = tableExists("nothing");
            }
        });
        assertTrue(exists[0] && exists[1] && exists[2] && exists[3]);
        assertFalse(exists[4]);
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRows() {
        int first = insertSection("42", 0);
        int second = insertSection("42", 1);
        insertSection("7", 0);
        assertTrue(first > 0 && second > first);

        final int[] positions = new int[2];
        final byte[][] blob = new byte[1][];
        database.perform("sections", false, new DatabaseHandler() {
            @Override
            protected void run() {
                query("SELECT id, pos, descriptor, items FROM sections WHERE uid = ? ORDER BY pos", "42");
                int i = 0;
                while (cursor.moveToNext()) {
                    positions[i++] = getInt("pos");
                    blob[0] = getBlob("descriptor");
                    assertNull(getBytes("items"));
                }
            }
        });
        assertEquals(0, positions[0]);
        assertEquals(1, positions[1]);
        assertEquals(3, blob[0].length);

        final boolean[] updated = new boolean[2];
        final int[] deleted = new int[1];
        final String secondId = String.valueOf(second);
        database.perform("sections", true, new DatabaseHandler() {
            @Override
            protected void run() {
                ContentValues v = new ContentValues();
                v.put("pos", 5);
                updated[0] = update(v, "id = ?", new String[]{secondId});
                updated[1] = update(v, "id = ?", new String[]{"999"});
                deleted[0] = delete("uid = ?", new String[]{"7"});
            }
        });
        assertTrue(updated[0]);
        assertFalse(updated[1]);
        assertEquals(1, deleted[0]);

        final List<ContentValues>[] rows = new List[1];
        database.perform("sections", false, new DatabaseHandler() {
            @Override
            protected void run() {
                rows[0] = readAll();
            }
        });
        assertEquals(2, rows[0].size());
        assertEquals(Integer.valueOf(5), rows[0].get(1).getAsInteger("pos"));
    }
}
