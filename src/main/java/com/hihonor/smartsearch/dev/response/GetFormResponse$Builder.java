/*
 * Builder for GetFormResponse that holds the form list, index name and version in package-visible
 * fields. build() calls checkSingleUse() and passes the builder to the response constructor.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

public class GetFormResponse$Builder extends Response$AbstractBuilder<GetFormResponse$Builder> implements ObjectBuilder<GetFormResponse> {
    List<IndexForm> indexForm;
    String index;
    int version;

    @Override
    public GetFormResponse build() {
        checkSingleUse();
        return new GetFormResponse(this);
    }

    @Override
    protected GetFormResponse$Builder self() {
        return this;
    }
}
