/*
 * Sends an HTTP OPTIONS request and reads the server's protocol versions from the
 * MS-ASProtocolVersions header. parseResponse keeps the highest version listed and the highest one
 * that is also in the supported list, and the two getters return those after a run. No body is
 * built, since createRequest asks the connection for an OPTIONS request instead.
 */
package com.android.exchange.eas;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.exchange.EasResponse;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Asks the server (HTTP OPTIONS) which ActiveSync protocol versions it speaks.
 */
public class EasOptions extends EasOperation {
    private static final String TAG = "EasOptions";
    /** Result of a successful OPTIONS request. */
    private static final int OPTIONS_OK = 1;
    /**
     * Matched as exact strings, so "14.10" would not match "14.1" even though both parse to the
     * same number.
     */
    private static final String[] SUPPORTED_VERSIONS = {"2.5", "12.0", "12.1", "14.0", "14.1"};

    private String serverVersions;
    private String protocolVersion;
    private String serverProtocolVersion;

    public EasOptions(EasOperation parentOperation) {
        super(parentOperation);
    }

    /** Runs the request; returns 1 when a usable version was found. */
    public int getProtocolVersionFromServer() {
        final int result = performOperation();
        // Any other result is passed back as is.
        return result == OPTIONS_OK && protocolVersion != null ? OPTIONS_OK : result;
    }

    public int fetchOptions() {
        return performOperation();
    }

    /** The highest version both sides speak (at most 14.1). */
    public String getProtocolVersionString() {
        return protocolVersion;
    }

    /** The highest version the server speaks. */
    public String getServerProtocolVersion() {
        return serverProtocolVersion;
    }

    @Override
    protected String getCommand() {
        return "OPTIONS";
    }

    @Override
    protected HttpEntity buildRequestEntity() {
        return null;
    }

    @Override
    protected HttpUriRequest createRequest() throws MessagingException {
        return serverConnection.makeOptions();
    }

    @Override
    protected int parseResponse(EasResponse response) {
        serverVersions = response.getHeader("MS-ASProtocolVersions");
        LogUtils.i(TAG, "server versions: %s", serverVersions);
        if (serverVersions == null) {
            return RESULT_OTHER_FAILURE;
        }
        // Both start below any real version so the first parsed value wins. For example, the
        // header "2.5,12.0,14.1,16.0" gives serverProtocolVersion 16.0 and protocolVersion 14.1.
        double best = -1;
        double highest = -1;
        for (String v : serverVersions.split(",")) {
            final String version = v.trim();
            final double value;
            try {
                value = Double.parseDouble(version);
            } catch (NumberFormatException e) {
                // An entry that is not a number is skipped, so one bad entry does not lose the
                // others.
                continue;
            }
            if (value > highest) {
                highest = value;
                serverProtocolVersion = version;
            }
            for (String supported : SUPPORTED_VERSIONS) {
                if (supported.equals(version) && value > best) {
                    best = value;
                    protocolVersion = version;
                }
            }
        }
        // Fails when the server lists no version from the supported list.
        return protocolVersion != null ? OPTIONS_OK : RESULT_OTHER_FAILURE;
    }
}
