/*
 * Response holding a list of FormResponse entries, taking the builder's list reference as is.
 */
package com.hihonor.smartsearch.dev.response;

import java.util.List;

public class GetFormsResponse extends Response {
    private static final long serialVersionUID = 0;
    private final List<FormResponse> formResponse;

    public GetFormsResponse(GetFormsResponse$Builder builder) {
        super(builder);
        this.formResponse = builder.formResponse;
    }
}
