/*
 * Builder for DeleteResponse whose constructor presets the result to Deleted before any caller
 * code runs. build() calls checkSingleUse() before constructing the response.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class DeleteResponse$Builder extends WriteResponseBase$AbstractBuilder<DeleteResponse$Builder> implements ObjectBuilder<DeleteResponse> {
    public DeleteResponse$Builder() {
        setResult(Result.Deleted);
    }

    @Override
    public DeleteResponse build() {
        checkSingleUse();
        return new DeleteResponse(this);
    }

    @Override
    protected DeleteResponse$Builder self() {
        return this;
    }
}
