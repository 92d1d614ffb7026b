/*
 * Response that records the index named by its builder, along with whatever the Response base
 * takes from that builder.
 */
package com.hihonor.smartsearch.dev.response;

public class DeleteFormResponse extends Response {
    private static final long serialVersionUID = 0;
    private final String index;

    public DeleteFormResponse(DeleteFormResponse$Builder builder) {
        super(builder);
        this.index = builder.index;
    }
}
