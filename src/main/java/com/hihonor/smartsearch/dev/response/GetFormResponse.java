/*
 * Response for a single form lookup that copies index, version and forms from its builder.
 * create() applies a caller function to a new builder and builds the builder it returns.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.function.Function;

public class GetFormResponse extends Response {
    private static final long serialVersionUID = 0;
    private final List<IndexForm> indexForm;
    private final String index;
    private final int version;

    public GetFormResponse(GetFormResponse$Builder builder) {
        super(builder);
        // Passed through ApiTypeHelper.unmodifiable, whereas GetFormsResponse assigns its
        // builder's list directly.
        this.indexForm = ApiTypeHelper.unmodifiable(builder.indexForm);
        this.index = builder.index;
        // Stays 0 when the builder's version was never assigned, since that field is an int.
        this.version = builder.version;
    }

    public static GetFormResponse create(Function<GetFormResponse$Builder, ObjectBuilder<GetFormResponse>> function) {
        return function.apply(new GetFormResponse$Builder()).build();
    }

    public int getVersion() {
        return this.version;
    }
}
