/*
 * Write response for deletion. create() passes a fresh builder, already set to Deleted, to the
 * caller's function and builds whatever builder it returns.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class DeleteResponse extends WriteResponseBase {
    private static final long serialVersionUID = 0;

    public DeleteResponse(WriteResponseBase$AbstractBuilder<?> abstractBuilder) {
        super(abstractBuilder);
    }

    public static DeleteResponse create(Function<DeleteResponse$Builder, ObjectBuilder<DeleteResponse>> function) {
        return function.apply(new DeleteResponse$Builder()).build();
    }
}
