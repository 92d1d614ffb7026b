/*
 * Immutable response that carries an index name, a version and a Result next to the shared status
 * fields. create() gives a new builder to the caller's function, which configures it and returns
 * an ObjectBuilder; create() then returns what that ObjectBuilder's build() produces.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class SetFormResponse extends Response {

    private static final long serialVersionUID = 0;
    private final String index;
    private final int version;
    private final Result informCode;

    public SetFormResponse(final SetFormResponse$Builder builder) {
        super(builder);
        this.index= builder.index;
        this.version=builder.version;
        this.informCode=builder.informCode;
    }

    public static SetFormResponse create(final Function<SetFormResponse$Builder, ObjectBuilder<SetFormResponse>> fn) {
        return fn.apply(new SetFormResponse$Builder()).build();
    }
}
