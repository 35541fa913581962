package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FormatTest {
    @Test
    public void formatsStandardConversions() {
        assertEquals("a x 5 1,234,567 07 009", Format.format("a %s %d %,d %02d %03d", "x", 5, 1234567, 7, 9));
        assertEquals("100% done", Format.format("100%% done"));
        assertEquals("no args", Format.format("no args"));
    }

    @Test
    public void missingOrMismatchedArgumentsDoNotThrow() {
        assertEquals("one null", Format.format("%s %s", "one"));
        assertEquals("bad str", Format.format("bad %d", "str"));
    }

    @Test
    public void exceptionConversionWritesTheStackTrace() {
        RuntimeException e = new RuntimeException("boom");
        String full = Format.format("failed: %E", e);
        assertTrue(full.startsWith("failed: java.lang.RuntimeException: boom"));
        assertTrue(full.contains("\tat "));
        String limited = Format.format("%1E", e);
        assertEquals(2, limited.split("\n").length);
    }

    @Test
    public void joinsItems() {
        assertEquals("a&item=b", Format.join("&item=", Arrays.asList("a", "b")));
        assertEquals("A,B", Format.joinFormatted(",", Arrays.asList("a", "b"), new Format$Selector() {
            @Override
            public String select(Object item) {
                return ((String) item).toUpperCase();
            }
        }));
    }

    @Test
    public void observersAreNotifiedWithTheProxySender() {
        Observable<String, Integer, Object> observable = new Observable$Proxy<String, Integer, Object>("sender");
        final List<String> received = new ArrayList<String>();
        Observer<String, Integer, Object> observer = new Observer<String, Integer, Object>() {
            @Override
            public void notify(String sender, Integer message, Object arg) {
                received.add(sender + ":" + message + ":" + arg);
            }
        };
        observable.addObserver(observer);
        observable.addObserver(observer);
        observable.notifyObservers(1, "x");
        observable.removeObserver(observer);
        observable.notifyObservers(2, null);
        assertEquals(Arrays.asList("sender:1:x"), received);
    }

    @Test
    public void javaUtilHelpers() {
        assertEquals("1.5 KB", JavaUtil.formatBytes(1536));
        assertEquals("10 B", JavaUtil.formatBytes(10));
        assertEquals("abc\u2026", JavaUtil.truncate("abcdef", 4));
        assertEquals("Hello World", JavaUtil.toTitle("hello world"));
        assertEquals(1f, JavaUtil.clamp(3f, 0f, 1f), 0f);
        assertTrue(JavaUtil.isEqual(null, null));
        assertEquals("abc*****", Log.redact(3, "abcdefgh"));
        assertEquals("a+b%26c", HttpUtil.urlEncode("a b&c"));
    }
}
