/*
 * Immutable base for responses: the constructor copies the success flag, code, message, elapsed
 * time and timeout flag from any Response$AbstractBuilder, so every subclass gets these fields,
 * and only the success flag has a getter here.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public abstract class Response implements JsonSerializable {
    private static final long serialVersionUID = 0;

    private final boolean successful;
    private final int code;
    private final String message;
    private long took;
    private final boolean timeOut;

    public Response(final Response$AbstractBuilder<?> builder) {
        this.successful = builder.successful;
        this.code = builder.code;
        this.message = builder.message;
        this.took = builder.took;
        this.timeOut = builder.timeOut;
    }

    public boolean isSuccessful() {
        return this.successful;
    }
}
