/*
 * Builder for IndexResponse that, unlike the create and delete builders, presets no result.
 * build() calls checkSingleUse() before constructing the response.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class IndexResponse$Builder extends WriteResponseBase$AbstractBuilder<IndexResponse$Builder> implements ObjectBuilder<IndexResponse> {
    @Override
    public IndexResponse build() {
        checkSingleUse();
        return new IndexResponse(this);
    }

    @Override
    protected IndexResponse$Builder self() {
        return this;
    }
}
