/*
 * Builds and runs ActiveSync HTTP requests for one account. Requests are assembled as Apache
 * HttpUriRequest objects: makeUriString gives the URI, setHeaders adds credentials, protocol
 * version and agent, and makePost adds the content type, policy key and chunking. executeRequest
 * then copies their method, headers and body onto an HttpURLConnection. The running connection is
 * kept in currentConnection so that stop() from another thread can disconnect it. The stop reason
 * is never cleared, so every later request on this object fails. refuseToken makes the next
 * setHeaders renew the bearer token, and updateRedirectLocation changes the host of all later
 * URIs.
 */
package com.android.exchange.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.microsoft.office365.O365TokenManager;
import com.android.emailcommon.Device;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.exchange.Eas;
import com.android.exchange.EasResponse;
import com.hihonor.cust.HnCustUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP(S) connection to an Exchange server: builds the ActiveSync requests of one account and
 * runs them, one at a time.
 */
public class EasServerConnection {
    private static final String TAG = "EasServerConnection";
    private static final String PATH = "/Microsoft-Server-ActiveSync";
    private static final String DEVICE_TYPE = "Android";

    protected final Context context;
    protected final Account account;
    private final HostAuth hostAuth;
    /**
     * Kept both as the string sent in MS-ASProtocolVersion and as a parsed double for version
     * checks; setProtocolVersion updates the two together.
     */
    private String protocolVersion;
    private double protocolVersionDouble;
    /**
     * Once set, it replaces hostAuth.address in every later URI; nothing here clears it.
     */
    private String redirectHost;
    /**
     * 0 means running. Any nonzero value set by stop makes executeRequest refuse.
     */
    private volatile int stoppedReason;
    private volatile HttpURLConnection currentConnection;
    private volatile boolean connected;
    /** False until the server has answered a request of this connection (and after a 503). */
    private volatile boolean serverAvailable;
    /** Set when the server refused the account's access token: the next request renews it. */
    private boolean tokenRefused;
    /**
     * getUserAgent falls back to the plain agent string when this is null.
     */
    private final HnCustEasUserAgent userAgentCust =
            (HnCustEasUserAgent) HnCustUtils.createObj(HnCustEasUserAgent.class);

    public EasServerConnection(Context context, Account account, HostAuth hostAuth) {
        this.context = context;
        this.account = account;
        this.hostAuth = hostAuth;
        final String version = account != null ? account.protocolVersion : null;
        // A null account or a null account version falls back to Eas.DEFAULT_PROTOCOL_VERSION.
        protocolVersion = version != null ? version : String.valueOf(Eas.DEFAULT_PROTOCOL_VERSION);
        protocolVersionDouble = Eas.parseProtocolVersion(protocolVersion);
    }

    /** Sets the protocol version; returns whether it changed. */
    public boolean setProtocolVersion(String version) {
        // A null or unchanged version leaves both fields as they are and returns false.
        if (version == null || version.equals(protocolVersion)) {
            return false;
        }
        protocolVersion = version;
        protocolVersionDouble = Eas.parseProtocolVersion(version);
        return true;
    }

    public double getProtocolVersion() {
        return protocolVersionDouble;
    }

    /** The policy key sent with each request ("0" before provisioning). */
    public String getSessionKey() {
        // The row is re-read only for a saved account, and the fresh key is written back into the
        // account object. An unsaved account keeps its in-memory key.
        if (account != null && account.isSaved()) {
            // Provisioning stores the new key in the account's row while a request waits to retry.
            try (android.database.Cursor c = context.getContentResolver().query(
                    android.content.ContentUris.withAppendedId(Account.CONTENT_URI, account.id),
                    new String[] {"securitySyncKey"}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    account.securitySyncKey = c.getString(0);
                }
            }
        }
        final String key = account != null ? account.securitySyncKey : null;
        // A null or empty key is sent as "0".
        return TextUtils.isEmpty(key) ? "0" : key;
    }

    public void updateRedirectLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return;
        }
        final Uri uri = Uri.parse(location);
        redirectHost = uri.getHost() != null ? uri.getHost() : location;
    }

    private String getBaseUri() {
        final boolean ssl = hostAuth.shouldUseSsl();
        final String host = redirectHost != null ? redirectHost : hostAuth.address;
        final int port = hostAuth.port;
        final boolean defaultPort = port <= 0 || (ssl && port == 443) || (!ssl && port == 80);
        return (ssl ? "https" : "http") + "://" + host + (defaultPort ? "" : ":" + port) + PATH;
    }

    /** The URI for a command (which may carry extra parameters, e.g. "SendMail&SaveInSent=T"). */
    public String makeUriString(String cmd) {
        String uri = getBaseUri();
        if (cmd != null) {
            String deviceId;
            try {
                deviceId = Device.getDeviceId(context);
            } catch (IOException e) {
                // If the device id cannot be read, the parameter is sent empty instead of failing
                // the request.
                deviceId = "";
            }
            // cmd is appended unencoded, so it may carry its own parameters; only the login is
            // URI-encoded. A null cmd gives the bare path, which makeOptions uses.
            uri += "?Cmd=" + cmd + "&User=" + Uri.encode(hostAuth.login)
                    + "&DeviceId=" + deviceId + "&DeviceType=" + DEVICE_TYPE;
        }
        return uri;
    }

    private String getUserAgent() {
        final String agent = DEVICE_TYPE + "-" + Build.MODEL + "/" + Build.VERSION.RELEASE;
        // The default agent is "Android-" plus the model, a slash and the release; the custom
        // object may rewrite it.
        return userAgentCust != null ? userAgentCust.getUserCustomAgent(agent) : agent;
    }

    private void setHeaders(HttpUriRequest request) throws MessagingException {
        // A missing login fails before any header is set.
        if (hostAuth.login == null) {
            throw new MessagingException("No login for Exchange account");
        }
        if (TextUtils.isEmpty(hostAuth.password)) {
            // An Office 365 sign-in saves no password: its access token is the credential.
            request.setHeader("Authorization", "Bearer " + O365TokenManager.getInstance(context)
                    .fetchAccessToken(hostAuth.login, tokenRefused));
            // The refused flag is cleared only after fetchAccessToken returns. If that call
            // throws, the next attempt still asks for a renewed token.
            tokenRefused = false;
        } else {
            // Basic credentials are login:password encoded as UTF-8, then Base64 without line
            // breaks.
            final String credentials = hostAuth.login + ":" + hostAuth.password;
            request.setHeader("Authorization", "Basic " + Base64.encodeToString(
                    credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        request.setHeader("MS-ASProtocolVersion", protocolVersion);
        request.setHeader("User-Agent", getUserAgent());
        request.setHeader("Accept-Encoding", "gzip");
    }

    /** After a 401: whether the account signs in with a token, which the next request renews. */
    public boolean refuseToken() {
        // An account with a password returns false and leaves the flag off, so its next request
        // sends the same Basic credentials.
        tokenRefused = TextUtils.isEmpty(hostAuth.password);
        return tokenRefused;
    }

    public HttpPost makePost(String url, HttpEntity entity, String contentType, boolean useChunking)
            throws MessagingException {
        final HttpPost post = new HttpPost(url);
        setHeaders(post);
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        // Set after setHeaders; getSessionKey may read the account row on each call.
        post.setHeader("X-MS-PolicyKey", getSessionKey());
        // Streams of unknown length go out chunked (see executeRequest); known lengths never are.
        if (entity instanceof org.apache.http.entity.AbstractHttpEntity) {
            ((org.apache.http.entity.AbstractHttpEntity) entity).setChunked(
                    useChunking && entity.getContentLength() < 0);
        }
        post.setEntity(entity);
        return post;
    }

    public HttpOptions makeOptions() throws MessagingException {
        // An OPTIONS request goes to the bare path with no Cmd parameters and no policy key.
        final HttpOptions options = new HttpOptions(makeUriString(null));
        setHeaders(options);
        return options;
    }

    /** Sends the request and returns the server's answer, which the caller has to close. */
    public EasResponse executeRequest(HttpUriRequest request, long readTimeout, long timeout)
            throws IOException, CertificateException {
        // Only the URI, method, headers and entity of the request are used; the Apache client
        // never sends it.
        final HttpURLConnection conn = (HttpURLConnection) new URL(request.getURI().toString())
                .openConnection();
        // For an HTTPS URL on an account set to trust all certificates, the connection gets the
        // accept-all socket factory and hostname verifier before it connects.
        if (conn instanceof HttpsURLConnection && hostAuth.shouldTrustAllCertificates()) {
            trustAll((HttpsURLConnection) conn);
        }
        conn.setConnectTimeout((int) timeout);
        conn.setReadTimeout((int) readTimeout);
        // Redirects are not followed, so the caller sees the redirect response itself and can call
        // updateRedirectLocation.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(request.getMethod());
        for (Header header : request.getAllHeaders()) {
            conn.setRequestProperty(header.getName(), header.getValue());
        }
        // Published before the stop check so that stop() can reach the connection. It is cleared
        // in finally on both success and failure, so a stop after return does not disconnect the
        // returned response.
        currentConnection = conn;
        try {
            // Checked once the connection is set, so that a stop coming at any time reaches it.
            if (stoppedReason != 0) {
                throw new IOException("Connection stopped, reason " + stoppedReason);
            }
            HttpEntity entity = null;
            if (request instanceof HttpEntityEnclosingRequest) {
                entity = ((HttpEntityEnclosingRequest) request).getEntity();
            }
            if (entity != null) {
                conn.setDoOutput(true);
                final long length = entity.getContentLength();
                // A known length streams with a fixed Content-Length. A negative (unknown) length
                // uses chunked mode, where 0 lets the platform pick the chunk size.
                if (length >= 0) {
                    conn.setFixedLengthStreamingMode(length);
                } else {
                    conn.setChunkedStreamingMode(0);
                }
                // The body is fully written and the stream closed before EasResponse reads the
                // answer.
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            final EasResponse response = new EasResponse(conn);
            connected = true;
            // Any status other than 503 counts as available, including 401 and 500.
            serverAvailable = response.getStatus() != 503;
            LogUtils.d(TAG, "executeRequest -> %s %d", request.getMethod(), response.getStatus());
            return response;
        } catch (IOException e) {
            // On failure the connection is disconnected and the exception rethrown, so the caller
            // gets no response to close, and connected turns false.
            connected = false;
            conn.disconnect();
            throw e;
        } finally {
            currentConnection = null;
        }
    }

    /**
     * A socket factory that takes any server certificate, for an account set to trust all; the
     * mail transport (IMAP, POP3, SMTP) uses it too.
     */
    public static SSLSocketFactory trustAllSocketFactory() throws GeneralSecurityException {
        // The trust manager's checks never throw, so any chain is accepted, and it names no
        // accepted issuers.
        final TrustManager[] trustAll = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAll, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    private static void trustAll(HttpsURLConnection conn) throws CertificateException {
        try {
            conn.setSSLSocketFactory(trustAllSocketFactory());
            // The verifier returns true for every host name.
            conn.setHostnameVerifier((HostnameVerifier) (host, session) -> true);
        } catch (GeneralSecurityException e) {
            // Setup failures surface as CertificateException, the type that executeRequest
            // declares.
            throw new CertificateException(e);
        }
    }

    /** Stops the running request; reason 1 aborts, 2 restarts. */
    public void stop(int reason) {
        // The reason is stored before the disconnect. A request that has not yet reached its check
        // then fails there, and one already sending fails with the I/O error from the disconnect.
        stoppedReason = reason;
        final HttpURLConnection conn = currentConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public int getStoppedReason() {
        return stoppedReason;
    }

    public boolean isStopped() {
        // True from the first stop on, since nothing here resets stoppedReason.
        return stoppedReason != 0;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isServerAvailable() {
        return serverAvailable;
    }
}
