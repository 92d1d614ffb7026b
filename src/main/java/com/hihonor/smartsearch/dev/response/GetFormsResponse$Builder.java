/*
 * Builder for GetFormsResponse with a package-visible list of FormResponse entries. build() calls
 * checkSingleUse() and hands the builder to the response constructor.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

public class GetFormsResponse$Builder extends Response$AbstractBuilder<GetFormsResponse$Builder> implements ObjectBuilder<GetFormsResponse> {
    List<FormResponse> formResponse;

    @Override
    public GetFormsResponse build() {
        checkSingleUse();
        return new GetFormsResponse(this);
    }

    @Override
    protected GetFormsResponse$Builder self() {
        return this;
    }
}
