/*
 * Exercises DispatchTask, whose behaviour follows the type of its first constructor argument. With
 * a CctBackend it gzips a JSON batch, posts it, and turns the HTTP result into an HttpResponse.
 * With a SQL string it runs the statement on a database and then deletes some rows. With a map it
 * groups metadata cursor rows by event id. With an initializer or store task it runs that, and
 * with the activity it stores a push token. A local HttpServer, started before each test, records
 * request headers and the decompressed body in the shared seen map and replies according to the
 * path, so each HTTP test posts first and reads seen afterwards.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import cct.CctBackend;

import com.miralix.nayanpokharkar.MainActivity;
import com.sun.net.httpserver.HttpServer;

import encoding.ObjectEncoder;
import encoding.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonDataEncoder;

import model.BatchRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scheduling.PendingWorkInitializer;

import store.EventStore;

import tasks.TaskResult;

import transport.DeliveryContext;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    private HttpServer server;
    /**
     * The server handler overwrites this map on every request with three headers and the body
     * under "body", so assertions only ever see the most recent post.
     */
    private final Map<String, String> seen = new HashMap<>();

    /**
     * Encoded through its registered ObjectEncoder; note is either null or a Stamp, which tests
     * both null skipping and value encoding inside nested objects.
     */
    static class Item {
        final String name;
        final Object note;

        Item(String name, Object note) {
            this.name = name;
            this.note = note;
        }
    }

    /**
     * Its ValueEncoder turns every instance into 7, so a Stamp field is written as a bare JSON
     * number.
     */
    static class Stamp {
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port; url() reads the chosen port back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            for (String h : new String[] {"Content-Encoding", "Content-Type", "X-Goog-Api-Key"}) {
                seen.put(h, exchange.getRequestHeaders().getFirst(h));
            }
            // The body is always read through GZIPInputStream, so a request that is not
            // gzip-compressed makes the handler fail.
            seen.put("body", read(new GZIPInputStream(exchange.getRequestBody())));
            // The path picks the reply: /plain sends a wait of "42" as a string, /empty sends an
            // object with no wait field, and every other path sends 3000 as a number.
            byte[] answer = (path.equals("/plain") ? "{\"a\":[1],\"nextRequestWaitMillis\":\"42\"}"
                    : path.equals("/empty") ? "{}" : "{\"nextRequestWaitMillis\":3000}").getBytes(StandardCharsets.UTF_8);
            // Only /gzip compresses its reply, so the client must read both compressed and plain
            // bodies.
            if (path.equals("/gzip")) {
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (OutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(answer);
                }
                answer = zipped.toByteArray();
            }
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1/elsewhere");
            }
            // /moved answers 302 with the Location header set above, /missing answers 404, and
            // every other path answers 200.
            int code = path.equals("/moved") ? 302 : path.equals("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private URL url(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /**
     * BatchRequest always encodes the same fixed fields, whatever request is passed, so body
     * assertions can compare exact strings; fallback serves classes that have no registered
     * encoder.
     */
    private static JsonDataEncoder encoder(boolean ignoreNullValues, ObjectEncoder<Object> fallback) {
        Map<Class<?>, ObjectEncoder<?>> objects = new HashMap<>();
        objects.put(BatchRequest.class, (ObjectEncoder<BatchRequest>) (request, fields) -> {
            fields.put("items", Arrays.asList(new Item("a\"b", null), new Item("c", new Stamp())));
            fields.put("codes", new int[] {1, 2});
            fields.put("ok", true);
        });
        objects.put(Item.class, (ObjectEncoder<Item>) (item, fields) -> {
            fields.put("name", item.name);
            fields.put("note", item.note);
        });
        Map<Class<?>, ValueEncoder<?>> values = new HashMap<>();
        values.put(Stamp.class, (ValueEncoder<Stamp>) stamp -> 7L);
        return new JsonDataEncoder(new JsonDataEncoder.Config(objects, values, fallback, ignoreNullValues));
    }

    private static CctBackend.HttpResponse post(URL url, JsonDataEncoder encoder, BatchRequest body) {
        // Each call builds a fresh DispatchTask and casts apply's result to HttpResponse; "key1"
        // is the value the server later sees in its API key header.
        return (CctBackend.HttpResponse) new DispatchTask(new CctBackend(encoder, 5000), 1)
                .apply(new CctBackend.HttpRequest(url, "key1", body));
    }

    @Test
    public void uploadsGzipJsonBatchAndReadsWaitMillis() throws IOException {
        // The expected body traces the encoder: the first item's null note is dropped because
        // ignoreNullValues is true, its quote is escaped, and the second item's Stamp note becomes
        // 7.
        CctBackend.HttpResponse response = post(url("/gzip"), encoder(true, null), new BatchRequest());
        assertEquals(200, response.code);
        // The 3000 comes from the /gzip reply after decompression, showing that the response is
        // unzipped before parsing.
        assertEquals(3000, response.waitMillis);
        assertNull(response.redirectUrl);
        assertEquals("{\"items\":[{\"name\":\"a\\\"b\"},{\"name\":\"c\",\"note\":7}],\"codes\":[1,2],\"ok\":true}",
                seen.get("body"));
        assertEquals("gzip", seen.get("Content-Encoding"));
        assertEquals("application/json", seen.get("Content-Type"));
        assertEquals("key1", seen.get("X-Goog-Api-Key"));
    }

    @Test
    public void encodingVariantsAndFailure() throws IOException {
        // A class without encoders goes to the fallback encoder, or fails to encode without one.
        ObjectEncoder<Object> fallback = (value, fields) -> fields.put("fallback", true);
        // An anonymous subclass is a different class from BatchRequest, so no registered encoder
        // matches it and the fallback writes its single field.
        CctBackend.HttpResponse response = post(url("/plain"), encoder(false, fallback), new BatchRequest() {
        });
        // The /plain reply carries "42" as a string, and it is still read as the number 42.
        assertEquals(42, response.waitMillis);
        assertEquals("{\"fallback\":true}", seen.get("body"));
        // The same anonymous subclass with no fallback cannot be encoded, and the task reports 400
        // instead of throwing.
        assertEquals(400, post(url("/plain"), encoder(false, null), new BatchRequest() {
        }).code);
        // Without ignoreNullValues a null field is written.
        Map<Class<?>, ObjectEncoder<?>> objects = new HashMap<>();
        // LinkedHashMap keeps insertion order, so the keys appear in the JSON as n then m, in the
        // expected order.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("n", null);
        fields.put("m", Collections.singletonMap("k", "v"));
        objects.put(BatchRequest.class, (ObjectEncoder<BatchRequest>) (r, f) -> f.putAll(fields));
        post(url("/plain"), new JsonDataEncoder(new JsonDataEncoder.Config(objects, new HashMap<>(), null, false)),
                new BatchRequest());
        assertEquals("{\"n\":null,\"m\":{\"k\":\"v\"}}", seen.get("body"));
    }

    @Test
    public void statusCodesAndConnectionFailure() throws IOException {
        // A 302 reply yields the Location header as redirectUrl.
        CctBackend.HttpResponse moved = post(url("/moved"), encoder(true, null), new BatchRequest());
        assertEquals(302, moved.code);
        assertEquals(new URL("http://127.0.0.1/elsewhere"), moved.redirectUrl);
        CctBackend.HttpResponse missing = post(url("/missing"), encoder(true, null), new BatchRequest());
        assertEquals(404, missing.code);
        // The /missing reply body does carry a wait of 3000, yet a 404 reports a wait of 0.
        assertEquals(0, missing.waitMillis);
        // A 200 reply with no nextRequestWaitMillis field makes apply throw IOException.
        assertThrows(IOException.class, () -> post(url("/empty"), encoder(true, null), new BatchRequest()));
        int closedPort;
        // Binding a socket and then closing it yields a local port with no listener, so connecting
        // to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        URL closed = new URL("http://127.0.0.1:" + closedPort + "/");
        // A refused connection comes back as code 500 rather than as a thrown exception.
        assertEquals(500, post(closed, encoder(true, null), new BatchRequest()).code);
    }

    @Test
    public void runsSqlThenDeletesEventsWithManyAttempts() {
        // A null path creates an in-memory database that lives only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (name TEXT, num_attempts INTEGER)");
        db.execSQL("INSERT INTO events VALUES ('a', 3), ('b', 15), ('c', 20)");
        // The update lifts the attempts to 4, 16 and 21; only the row at 4 survives, so the rows
        // with higher counts are deleted after the statement runs.
        new DispatchTask("UPDATE events SET num_attempts = num_attempts + 1", 5).apply(db);
        Cursor cursor = db.rawQuery("SELECT name, num_attempts FROM events", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("a", cursor.getString(0));
        assertEquals(4, cursor.getInt(1));
        cursor.close();
        db.close();
    }

    @Test
    public void groupsMetadataRowsByEventId() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"event_id", "name", "value"});
        cursor.addRow(new Object[] {1L, "a", "x"});
        cursor.addRow(new Object[] {2L, "b", "y"});
        cursor.addRow(new Object[] {1L, "c", "z"});
        Map<Long, Set<EventStore.MetadataEntry>> index = new HashMap<>();
        // Event 1's rows are not next to each other, so the grouping has to merge them into one
        // set rather than rely on row order.
        new DispatchTask(index, 3).apply(cursor);
        assertEquals(2, index.size());
        List<String> one = new ArrayList<>();
        for (EventStore.MetadataEntry entry : index.get(1L)) {
            one.add(entry.key + "=" + entry.value);
        }
        // Sorted first, because a set's iteration order is not defined.
        Collections.sort(one);
        assertEquals(Arrays.asList("a=x", "c=z"), one);
        assertEquals("b", index.get(2L).iterator().next().key);
    }

    @Test
    public void runSchedulesActiveContextsOrPerformsStoreTask() {
        DeliveryContext first = new DeliveryContext() {
        };
        DeliveryContext second = new DeliveryContext() {
        };
        List<Object> scheduled = new ArrayList<>();
        // The first lambda supplies the active contexts; the second records each scheduling call
        // together with its attempt number.
        PendingWorkInitializer initializer = new PendingWorkInitializer(() -> Arrays.asList(first, second),
                (context, attempt) -> scheduled.add(Arrays.asList(context, attempt)));
        // With an initializer, run returns null and schedules every context once, with attempt 1.
        assertNull(new DispatchTask(initializer, 0).run());
        assertEquals(Arrays.asList(Arrays.asList(first, 1), Arrays.asList(second, 1)), scheduled);
        // With a StoreTask, run returns whatever the task returns.
        assertEquals("done", new DispatchTask((store.StoreTask) () -> "done", 2).run());
    }

    @Test
    public void storesTokenOnlyOnSuccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // A successful result's value becomes the activity's pushToken.
        new DispatchTask(activity, 0).onComplete(result(true, "tok1"));
        assertEquals("tok1", activity.pushToken);
        // A failed result leaves the earlier token in place.
        new DispatchTask(activity, 0).onComplete(result(false, "tok2"));
        assertEquals("tok1", activity.pushToken);
    }

    /**
     * A minimal TaskResult that returns a fixed success flag and value.
     */
    private static TaskResult result(boolean ok, Object value) {
        return new TaskResult() {
            @Override
            public boolean isSuccessful() {
                return ok;
            }

            @Override
            public Object getResult() {
                return value;
            }
        };
    }
}
