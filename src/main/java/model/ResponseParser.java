/*
 * Turns a server reply into a BatchResponse by reading the whole text and pulling one field out of
 * it.
 */
package model;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    /** Reads the server's JSON answer; nextRequestWaitMillis may be a number or a numeric string. */
    public static BatchResponse parse(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] chunk = new char[1024];
        // Reads to the end of the stream in 1024-char chunks; the reader is not closed here.
        for (int n; (n = reader.read(chunk)) != -1; ) {
            text.append(chunk, 0, n);
        }
        try {
            return new BatchResponse(new JSONObject(text.toString()).getLong("nextRequestWaitMillis"));
        } catch (JSONException e) {
            // Malformed JSON and a missing or non-numeric field both end up as this IOException,
            // with the JSON error as its cause.
            throw new IOException("Response has no nextRequestWaitMillis", e);
        }
    }
}
