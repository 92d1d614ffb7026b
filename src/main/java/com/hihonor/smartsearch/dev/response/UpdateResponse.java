/*
 * A write response with no extra fields; create() gives a new UpdateResponse$Builder, already set
 * to Result.Updated, to the caller's function and builds the ObjectBuilder that function returns.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class UpdateResponse extends WriteResponseBase {
    private static final long serialVersionUID = 0;
    public UpdateResponse(WriteResponseBase$AbstractBuilder<?> builder) {
        super(builder);
    }

    public static UpdateResponse create(final Function<UpdateResponse$Builder, ObjectBuilder<UpdateResponse>> fn) {
        return fn.apply(new UpdateResponse$Builder()).build();
    }
}
