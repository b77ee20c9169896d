/*
 * Runs one of several unrelated jobs, chosen by kind, through three callback interfaces, casting
 * target and input to a different type in each branch. As a critical section it performs a store
 * task (kind 2) or schedules every active delivery context. As a task listener it copies a
 * successful string result into the activity's pushToken. As a store transform it runs SQL and
 * prunes old events (kind 5), posts a gzipped JSON batch over HTTP (kind 1), or groups cursor rows
 * by event id. A kind paired with the wrong target type fails with ClassCastException.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cct.CctBackend;

import com.miralix.nayanpokharkar.MainActivity;

import encoding.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonDataEncoder;
import json.JsonObjectWriter;

import logging.Logging;

import model.BatchRequest;
import model.BatchResponse;
import model.ResponseParser;

import scheduling.PendingWorkInitializer;

import store.EventStore;
import store.StoreTask;

import sync.SyncGuard;

import tasks.TaskCompleteListener;
import tasks.TaskResult;

import transport.DeliveryContext;

public final class DispatchTask implements TaskCompleteListener, SyncGuard.CriticalSection, EventStore.Transform {
  /**
   * Selects the branch in run and apply; onComplete ignores it.
   */
  public final int kind;
  public final Object target;

  public DispatchTask(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public Object run() {
    // Kind 2 returns whatever StoreTask.perform produces; any other kind treats target as a
    // PendingWorkInitializer and returns null.
    switch (kind) {
      case 2:
        return ((StoreTask) this.target).perform();
      default:
        PendingWorkInitializer context = (PendingWorkInitializer) this.target;
        for (DeliveryContext transportContext : context.store.loadActiveContexts()) {
          context.scheduler.schedule(transportContext, 1);
        }
        return null;
    }
  }

  @Override
  public void onComplete(TaskResult task) {
    MainActivity activity = ((MainActivity) target);
    // A failed task leaves pushToken as it was.
    if (task.isSuccessful()) {
      String token = (String) task.getResult();
      activity.pushToken = token;
    }
  }

  @Override
  public Object apply(Object input) {
    try {
      switch (kind) {
        // Target is a SQL statement run on the input database before the prune below.
        case 5:
          String sql = (String) target;
          SQLiteDatabase db = (SQLiteDatabase) input;
          db.compileStatement(sql).execute();
          // This runs after the target's statement, so any row that statement brings to 16
          // attempts is deleted in the same call.
          db.compileStatement(
                  "DELETE FROM events "
                          + "WHERE num_attempts >= 16")
                  .execute();
          return null;
        // Returns an HttpResponse holding the status, a redirect URL when there is one, and the
        // server's requested wait in milliseconds.
        case 1:
          CctBackend backend = (CctBackend) target;
          CctBackend.HttpRequest request  = (CctBackend.HttpRequest) input;

          Logging.debugFormat("CctTransportBackend", "Making request to: %s", request.url);
          HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
          connection.setConnectTimeout(30_000);
          connection.setReadTimeout(backend.readTimeout);
          connection.setDoOutput(true);
          // Redirects are not followed here; 301, 302 and 307 are handed back to the caller with
          // their Location.
          connection.setInstanceFollowRedirects(false);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
          connection.setRequestProperty("Content-Encoding", "gzip");
          connection.setRequestProperty("Content-Type", "application/json");
          connection.setRequestProperty("Accept-Encoding", "gzip");
          String apiKey = request.apiKey;
          if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
          }
          // The body is gzipped to match the Content-Encoding header, and closing these resources
          // writes the gzip trailer.
          try (OutputStream outputStream = connection.getOutputStream();
               OutputStream gzippedOutputStream = new GZIPOutputStream(outputStream)) {
            JsonDataEncoder requestEncoder = (JsonDataEncoder) backend.dataEncoder;
            BatchRequest requestBody = request.body;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzippedOutputStream));
            JsonObjectWriter jsonWriter =
                    new JsonObjectWriter(
                            writer,
                            requestEncoder.config.objectEncoders,
                            requestEncoder.config.valueEncoders,
                            requestEncoder.config.fallbackEncoder,
                            requestEncoder.config.ignoreNullValues);
            jsonWriter.add(requestBody, false);
            jsonWriter.finish();
            // The writer is never closed, so without this flush its buffered characters would be
            // lost when the gzip stream closes.
            jsonWriter.writer.flush();
          } catch (ConnectException | UnknownHostException e) {
            Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new CctBackend.HttpResponse(500, null, 0);
          } catch (EncodingException | IOException e) {
            Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new CctBackend.HttpResponse(400, null, 0);
          }

          int responseCode = connection.getResponseCode();
          Logging.debug("CctTransportBackend", "Status Code: " + responseCode);
          Logging.debug("CctTransportBackend", "Content-Type: " + connection.getHeaderField("Content-Type"));
          Logging.debug("CctTransportBackend", "Content-Encoding: " + connection.getHeaderField("Content-Encoding"));

          // For example, a 307 with a Location header gives (307, that URL, 0); a missing Location
          // makes new URL throw, and that exception is rethrown unchecked.
          if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String redirectUrl = connection.getHeaderField("Location");
            return new CctBackend.HttpResponse(responseCode, new URL(redirectUrl), 0);
          }
          // Any other non-200 status returns only the code, with no URL and zero wait.
          if (responseCode != 200) {
            return new CctBackend.HttpResponse(responseCode, null, 0);
          }
          // The response is decompressed only when the server declares gzip encoding.
          try (InputStream inputStream = connection.getInputStream();
               InputStream processedInputStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                       ? new GZIPInputStream(inputStream)
                       : inputStream) {
            CctBackend.HttpResponse result = new CctBackend.HttpResponse(
                              responseCode,
                              null,
                              ((BatchResponse) ResponseParser.parse(
                                      new BufferedReader(new InputStreamReader(processedInputStream)))).waitMillis);
            return result;
          }
        default:
          // Groups the metadata rows of the cursor by event id.
          Map metadataIndex = (Map) target;
          Cursor cursor = (Cursor) input;
          while (cursor.moveToNext()) {
            // Column 0 is the event id, autoboxed to Long, so the map's keys must be Longs for
            // later rows to find an existing set.
            long eventId = cursor.getLong(0);
            Set metadata = (Set) metadataIndex.get(eventId);
            if (metadata == null) {
              metadata = new HashSet<>();
              metadataIndex.put(eventId, metadata);
            }
            // Columns 1 and 2 fill the entry's first two fields.
            metadata.add(new EventStore.MetadataEntry(cursor.getString(1), cursor.getString(2), null));
          }
          return null;
      }
    } catch (Throwable undeclared) {
      // The original throwable escapes as itself, not wrapped, even when checked, such as an
      // IOException from the HTTP branch.
      throw sneakyThrow(undeclared);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so nothing is checked at runtime; the RuntimeException return type only
    // lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }

}
