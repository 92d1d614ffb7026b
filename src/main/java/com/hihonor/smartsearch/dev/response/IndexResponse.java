/*
 * Write response that holds only the state WriteResponseBase takes from its builder.
 */
package com.hihonor.smartsearch.dev.response;

public class IndexResponse extends WriteResponseBase {
    private static final long serialVersionUID = 0;

    public IndexResponse(WriteResponseBase$AbstractBuilder<?> abstractBuilder) {
        super(abstractBuilder);
    }
}
