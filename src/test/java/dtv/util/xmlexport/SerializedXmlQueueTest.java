/*
 * Tests a file-backed queue of serialized requests: a fresh queue on the same directory reloads
 * only the requests stored under its own auth code, oldest first, and removing through its
 * iterator deletes the file. Reading stored requests depends on the "ccenc" key, which setUp
 * generates along with the customer and key store properties before each test. tearDown clears
 * both properties so no test leaks them.
 */
package dtv.util.xmlexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dtv.util.crypto.SecretKeyCipherManager;
import dtv.util.crypto.SecretKeyCipherManagerTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerializedXmlQueueTest {

    @Rule
    public TemporaryFolder tmp_ = new TemporaryFolder();

    private File keys_;

    @Before
    public void setUp() throws Exception {
        keys_ = tmp_.newFolder("keys");
        System.setProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY, "ACME");
        System.setProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY, keys_.getPath());
        SecretKeyCipherManager.getInstance().generateStoredCipher(keys_, "ccenc", "AES/CBC/PKCS5Padding", 256,
            new byte[16], null, null, "ACME");
    }

    @After
    public void tearDown() {
        System.clearProperty(SecretKeyCipherManager.CUSTOMER_ID_PROPERTY);
        System.clearProperty(SecretKeyCipherManagerTest.KEY_STORE_PROPERTY);
    }

    @Test
    public void testStoreReloadRemove() throws Exception {
        File dir = tmp_.newFolder("queue");
        byte[] text = "first request, h\u00e9llo".getBytes(StandardCharsets.UTF_8);
        SerializedXmlQueue queue = new SerializedXmlQueue("AUTH1", dir, "req");
        queue.store(new XmlSerializableByteArray("r1", text));
        // The pause gives the second request a later timestamp, so oldest-first order is r1 then
        // r2.
        Thread.sleep(5);
        queue.store(new XmlSerializableByteArray("r2", new byte[2000]));
        assertEquals(2, queue.size());

        // a new queue on the same directory finds the requests of its own auth code, oldest first
        assertEquals(0, new SerializedXmlQueue("AUTH2", dir, "req").size());
        SerializedXmlQueue again = new SerializedXmlQueue("AUTH1", dir, "req");
        assertEquals(2, again.size());
        Iterator<SerializedXmlQueue.Element> it = again.iterator();
        XmlSerializableByteArray r1 = (XmlSerializableByteArray) it.next().getRequest();
        assertEquals("r1", r1.getSerializableId());
        assertArrayEquals(text, r1.getBytes());
        // Removing through the iterator deletes r1's file from the directory as well as dropping
        // it from the queue.
        it.remove();
        SerializedXmlQueue.Element e2 = it.next();
        assertArrayEquals(new byte[2000], ((XmlSerializableByteArray) e2.getRequest()).getBytes());
        assertFalse(it.hasNext());
        assertEquals(1, again.size());
        // The isFile filter counts only request files, leaving out any subdirectory.
        assertEquals(1, dir.listFiles((File f) -> f.isFile()).length);

        // without the ccenc key the stored request can't be read and goes to the error directory
        assertEquals(1, keys_.listFiles().length);
        keys_.listFiles()[0].delete();
        assertEquals(0, new SerializedXmlQueue("AUTH1", dir, "req").size());
        // The unreadable request is moved into the "error" subdirectory under its own file name,
        // which is why the fresh queue comes up empty.
        assertArrayEquals(new String[] {e2.getFileName()}, new File(dir, "error").list());
    }

    @Test
    public void testRequestsOfTheSameMillisecondAreAllKept() throws Exception {
        File dir = tmp_.newFolder("queue");
        new SerializedXmlQueue("AUTH1", dir, "req").store(new XmlSerializableByteArray("r1", new byte[1]));
        // the file of a second request stored in the same millisecond differs only by its id
        File first = dir.listFiles()[0];
        // Both files being loaded shows that two requests with the same timestamp don't overwrite
        // or hide each other.
        Files.copy(first.toPath(), new File(dir, first.getName().replace("-r1.", "-r2.")).toPath());
        assertEquals(2, new SerializedXmlQueue("AUTH1", dir, "req").size());
    }
}
