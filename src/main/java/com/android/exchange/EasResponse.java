/*
 * Wraps one HttpURLConnection after the request has been sent. The constructor reads the status
 * and the declared length at once, and the predicates classify that status. The body stream is
 * opened lazily on the first getInputStream call and is then reused. close() releases the stream
 * and the connection; after it, no body is returned.
 */
package com.android.exchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * The answer of the Exchange server to one request: HTTP status, headers and body stream.
 */
public class EasResponse {
    private static final int HTTP_NEED_PROVISIONING = 449;
    private static final int HTTP_REDIRECT = 451;

    private final HttpURLConnection connection;
    private final int status;
    private final long length;
    private InputStream inputStream;
    private boolean closed;

    /**
     * getResponseCode completes the exchange and can throw IOException, so a failed request
     * surfaces here rather than on the first predicate.
     */
    public EasResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        status = connection.getResponseCode();
        // getContentLengthLong gives -1 when the length is unknown, for example with chunked
        // encoding.
        length = connection.getContentLengthLong();
    }

    /** Whether the status says that the protocol version is not supported. */
    public static boolean isProtocolVersionError(int status) {
        // A static test on a given status, so callers can pass either an HTTP code (505) or a
        // protocol status (138).
        return status == 138 || status == 505;
    }

    /** Whether the status says that the folder hierarchy has to be synced again. */
    public static boolean isFolderSyncNeeded(int status) {
        return status == 12 || status == 9;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == HttpURLConnection.HTTP_OK;
    }

    /** A 2xx status other than 200. */
    public boolean hasAbnormalStatus() {
        // Example: 204 gives true, while 200 and 302 give false.
        return status != HttpURLConnection.HTTP_OK && status >= 200 && status < 300;
    }

    public boolean isForbidden() {
        return status == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public boolean isAuthError() {
        return status == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public boolean isMissingCertificate() {
        // Tells a 401 that asks for a client certificate apart from an ordinary credential
        // failure.
        return isAuthError() && connection.getHeaderField("X-MS-Client-Certificate-Required") != null;
    }

    public boolean isProvisionError() {
        // A 403 counts as a provisioning error, so isForbidden responses match here too.
        return status == HTTP_NEED_PROVISIONING || isForbidden();
    }

    public boolean isRedirectError() {
        return status == HTTP_REDIRECT || status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_MOVED_PERM;
    }

    public boolean isServerResponseError() {
        return status >= 500 && status < 600;
    }

    public String getRedirectAddress() {
        final String location = connection.getHeaderField("X-MS-Location");
        // The X-MS-Location header takes precedence over the standard Location header.
        return location != null ? location : connection.getHeaderField("Location");
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public String getStatusDetail() {
        final String retry = connection.getHeaderField("Retry-After");
        return " status=" + status + (retry != null ? " retryAfter=" + retry : "");
    }

    public long getLength() {
        return length;
    }

    /** Whether the body is known to be empty. */
    public boolean isEmpty() {
        // An unknown length (-1) is not treated as empty. Only a declared length of 0 counts.
        return length == 0;
    }

    /** The body; null when there is none. */
    public InputStream getInputStream() {
        if (inputStream == null && !closed) {
            try {
                // Statuses of 400 and above have their body in the error stream, which can be
                // null.
                InputStream in = status >= 400 ? connection.getErrorStream()
                        : connection.getInputStream();
                // The body is decompressed only when the server declared gzip encoding.
                if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                inputStream = in;
            } catch (IOException e) {
                // Leaving the stream null means a later call tries to open it again, as long as
                // the response has not been closed.
                inputStream = null;
            }
        }
        return inputStream;
    }

    public void close() {
        if (closed) {
            return;
        }
        // Setting the flag first makes repeated calls no-ops and stops getInputStream from
        // reopening the stream.
        closed = true;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // Nothing to do: the connection is released anyway.
            }
        }
        connection.disconnect();
    }
}
