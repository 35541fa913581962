package flipboard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    private DownloadManager manager;

    @Before
    public void setUp() {
        // NetworkManager.instance stays null, so the workers wait and nothing is fetched
        manager = new DownloadManager(RuntimeEnvironment.getApplication());
        manager.clearCache(true);
    }

    @Test
    public void queueRunsHigherPriorityFirstThenOlder() throws Exception {
        Download low = manager.getDownload("http://a.example/low", false, false);
        Thread.sleep(2);
        Download older = manager.getDownload("http://a.example/z-older", false, false);
        Thread.sleep(2);
        Download newer = manager.getDownload("http://a.example/a-newer", false, false);
        low.priority = 10;
        older.priority = 50;
        newer.priority = 50;
        synchronized (manager.queue) {
            manager.queue.add(low);
            manager.queue.add(newer);
            manager.queue.add(older);
            assertSame(older, manager.queue.poll());
            assertSame(newer, manager.queue.poll());
            assertSame(low, manager.queue.poll());
        }
    }

    @Test
    public void cachedUrlIsReadyAndSharedUntilReleased() throws Exception {
        String url = "http://a.example/image.png";
        File file = manager.cacheFile(url);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();

        Download first = manager.getDownload(url, false, false);
        Download second = manager.getDownload(url, false, false);
        assertSame(first, second);
        assertTrue(first.isReady());
        assertEquals(file, first.data.file);

        first.release();
        assertTrue(manager.downloads.containsKey(url));
        second.release();
        assertFalse(manager.downloads.containsKey(url));

        manager.clearCache(true);
        assertFalse(file.exists());
        assertFalse(manager.getDownload(url, false, false).isReady());
    }
}
