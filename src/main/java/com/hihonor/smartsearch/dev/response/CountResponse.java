/*
 * Response carrying a count copied from its builder's total2 field. create() hands a new builder
 * to a caller function and builds whichever builder that function returns.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class CountResponse extends Response {
    private static final long serialVersionUID = 0;
    private final long total;

    public CountResponse(CountResponse$Builder builder) {
        super(builder);
        this.total = builder.total2;
    }

    public static CountResponse create(Function<CountResponse$Builder, ObjectBuilder<CountResponse>> function) {
        return function.apply(new CountResponse$Builder()).build();
    }

    public long getTotal() {
        return this.total;
    }
}
