package flipboard.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import flipboard.model.FLObject;
import flipboard.model.TocSection;
import flipboard.model.UserState$Data;
import flipboard.persist.DiskPersister;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JsonSerializationWrapperTest {
    @Test
    public void unknownElementsSurviveARoundTrip() {
        String json = "{\"tocSections\":[{\"remoteid\":\"r1\",\"extra\":{\"k\":[1,2]}}],\"unknownTop\":\"u\"}";
        UserState$Data data = JsonSerializationWrapper.fromJsonString(json, UserState$Data.class);
        assertEquals("r1", data.tocSections.get(0).remoteid);
        String out = JsonSerializationWrapper.toJsonString(data);
        assertTrue(out, out.contains("\"unknownTop\":\"u\""));
        assertTrue(out, out.contains("\"extra\":{\"k\":[1,2]}"));
    }

    @Test
    public void iteratesConcatenatedObjects() {
        JsonIterator<FLObject> it = JsonSerializationWrapper.iterateBytes("{\"a\":1}{\"b\":2}".getBytes(), FLObject.class);
        List<FLObject> items = new ArrayList<FLObject>();
        while (it.hasNext()) {
            items.add(it.next());
        }
        it.close();
        assertEquals(2, items.size());
        assertEquals(2, items.get(1).getInt("b"));
    }

    @Test
    public void writerStaysOpenAfterAWrite() {
        StringWriter writer = new StringWriter();
        JsonSerializationWrapper.writeToWriter(Collections.singletonMap("a", 1), writer);
        writer.write("}");
        assertEquals("{\"a\":1}}", writer.toString());
    }

    @Test
    public void persisterStoresAndReadsGenericLists() throws Exception {
        File dir = Files.createTempDirectory("persist").toFile();
        DiskPersister persister = new DiskPersister(dir, new FlipboardSerializer());
        TocSection section = JsonSerializationWrapper.fromJsonString("{\"remoteid\":\"user/1\"}", TocSection.class);
        List<TocSection> sections = new ArrayList<TocSection>();
        sections.add(section);
        persister.put("user/1?x", sections);
        List<?> back = (List<?>) persister.get("user/1?x", new TypeDescriptor<ArrayList<TocSection>>() {}.getType());
        assertEquals("user/1", ((TocSection) back.get(0)).remoteid);
        assertTrue(persister.remove("user/1?x"));
        assertNull(persister.get("user/1?x", Object.class));
    }
}
