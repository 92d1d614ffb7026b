/*
 * Builder for CreateResponse whose constructor presets the result to Created, so callers need not
 * set it. build() calls checkSingleUse() before constructing the response.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class CreateResponse$Builder extends WriteResponseBase$AbstractBuilder<CreateResponse$Builder> implements ObjectBuilder<CreateResponse> {
    public CreateResponse$Builder() {
        setResult(Result.Created);
    }

    @Override
    public CreateResponse build() {
        checkSingleUse();
        return new CreateResponse(this);
    }

    @Override
    protected CreateResponse$Builder self() {
        return this;
    }
}
