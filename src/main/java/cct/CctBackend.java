/*
 * Holds the data encoder and the read timeout for batch uploads, plus plain value types that
 * describe one HTTP request and its response.
 */
package cct;

import encoding.DataEncoder;

import java.net.URL;

import model.BatchRequest;

public class CctBackend {
    public final DataEncoder dataEncoder;
    public final int readTimeout;

    public CctBackend(DataEncoder dataEncoder, int readTimeout) {
        this.dataEncoder = dataEncoder;
        this.readTimeout = readTimeout;
    }

    /**
     * One upload: the target URL, the API key to send and the batch body to encode.
     */
    public static final class HttpRequest {
        public final URL url;
        public final String apiKey;
        public final BatchRequest body;

        public HttpRequest(URL url, String apiKey, BatchRequest body) {
            this.url = url;
            this.apiKey = apiKey;
            this.body = body;
        }
    }

    /**
     * What came back: the status code, a redirect URL and a wait time in milliseconds.
     */
    public static final class HttpResponse {
        public final int code;
        public final URL redirectUrl;
        public final long waitMillis;

        public HttpResponse(int code, URL redirectUrl, long waitMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.waitMillis = waitMillis;
        }
    }
}
