/*
 * Holds a request identifier and a string-keyed parameter map; each instance gets its own random
 * UUID as that identifier.
 */
package com.hihonor.searchservice.appreco.request;

import androidx.annotation.NonNull;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashMap;
import java.util.UUID;

public class RequestParams {
    /**
     * The initializer runs on every construction, so each new instance generates and logs a fresh
     * id.
     */
    private String requestId = genRequestId();

    private final HashMap<String, Object> params = new HashMap<>();

    public RequestParams() {

    }

    @NonNull
    private String genRequestId() {
        String requestId = UUID.randomUUID().toString();
        DSLog.infoTagged("RequestParams", "genRequestId requestId = " + requestId);
        return requestId;
    }
}
