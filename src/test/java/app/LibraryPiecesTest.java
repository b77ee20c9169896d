/*
 * Robolectric tests that check the factory pool, the line reader, the binder wrapper and the
 * data-collection setting through their public behaviour.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;

import app.dynamic.ObjectWrapper;
import app.pool.FactoryPools;
import app.pool.StateVerifier;
import app.text.LineReader;

import datacollection.DataCollectionConfig;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import objpool.ObjectPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Poolable test item whose verifier records whether the item is currently released.
     */
    static class Item implements FactoryPools.Poolable {
        final StateVerifier.DefaultStateVerifier verifier = new StateVerifier.DefaultStateVerifier();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void factoryPoolReusesReleasedInstancesUpToMaxSize() {
        int[] created = {0};
        // The one-element counter array lets the lambda count factory calls.
        ObjectPool<Item> pool = FactoryPools.create(2, () -> {
            created[0]++;
            return new Item();
        });
        Item a = pool.acquire();
        Item b = pool.acquire();
        // Three acquires on an empty pool all go to the factory.
        Item c = pool.acquire();
        assertEquals(3, created[0]);
        a.getVerifier().throwIfRecycled();
        assertTrue(pool.release(a));
        // Once released, the item reports itself as recycled.
        assertThrows(IllegalStateException.class, () -> a.getVerifier().throwIfRecycled());
        assertTrue(pool.release(b));
        // The pool holds at most 2, so the third release is refused.
        assertFalse(pool.release(c));
        // Compared as sets, because the test does not fix the order in which the pool hands items
        // out.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(Arrays.asList(pool.acquire(), pool.acquire())));
        a.getVerifier().throwIfRecycled();
        // The pool is empty again, so this acquire builds a fourth item instead of reusing the
        // refused one.
        assertNotSame(c, pool.acquire());
        assertEquals(4, created[0]);
    }

    @Test
    public void lineReaderSplitsLinesAcrossRefills() throws IOException {
        // "one\n" and "two\r\n" take 9 bytes, so the 8182 x's end at byte 8191, the long line's
        // '\r' is byte 8192, and its '\n' arrives only with the next fill.
        char[] longLine = new char[8182];
        Arrays.fill(longLine, 'x');
        // The first 8192-byte fill ends with the '\r' of the long line's "\r\n".
        String text = "one\ntwo\r\n" + new String(longLine) + "\r\nlast\n";
        LineReader reader = new LineReader(new ByteArrayInputStream(text.getBytes()), StandardCharsets.US_ASCII);
        assertEquals("one", reader.readLine());
        assertEquals("two", reader.readLine());
        assertEquals(new String(longLine), reader.readLine());
        assertEquals("last", reader.readLine());
        // Past the last line the reader throws EOFException instead of returning null.
        assertThrows(EOFException.class, reader::readLine);
        reader.close();
        // Reading after close throws an IOException.
        assertThrows(IOException.class, reader::readLine);
    }

    @Test
    public void objectWrapperAsInterface() {
        ObjectWrapper.Stub stub = new ObjectWrapper.Stub();
        // A local stub is found through its own binder and returned as itself.
        assertSame(stub, ObjectWrapper.Stub.asInterface(stub));
        assertSame(stub, stub.asBinder());
        Binder foreign = new Binder();
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(foreign);
        // A binder without the stub's interface is wrapped in a Proxy around that binder.
        assertTrue(proxy instanceof ObjectWrapper.Stub.Proxy);
        assertSame(foreign, proxy.asBinder());
        assertNull(ObjectWrapper.Stub.asInterface(null));
    }

    @Test
    public void dataCollectionFromPreferenceThenManifestThenDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // With no manifest value and no preference, data collection defaults to enabled.
        assertTrue(new DataCollectionConfig(app, "a", null).dataCollectionEnabled);
        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_data_collection_default_enabled", false);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // A manifest meta-data value of false overrides the default.
        assertFalse(new DataCollectionConfig(app, "a", null).dataCollectionEnabled);
        app.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:a", 0)
                .edit().putBoolean("firebase_data_collection_default_enabled", true).commit();
        // A preference in device-protected storage, in a file named after the app name "a",
        // overrides the manifest value.
        assertTrue(new DataCollectionConfig(app, "a", null).dataCollectionEnabled);
    }
}
