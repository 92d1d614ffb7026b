/*
 * Builder for DeleteFormResponse: its package-visible index field is copied into the response, and
 * build() calls checkSingleUse() first.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class DeleteFormResponse$Builder extends Response$AbstractBuilder<DeleteFormResponse$Builder> implements ObjectBuilder<DeleteFormResponse> {
    String index;

    @Override
    public DeleteFormResponse build() {
        checkSingleUse();
        return new DeleteFormResponse(this);
    }

    @Override
    protected DeleteFormResponse$Builder self() {
        return this;
    }
}
