/*
 * Builder for CountResponse that adds a total to what SearchResponseBody$AbstractBuilder collects,
 * and setTotal chains through self(), which returns this concrete builder.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class CountResponse$Builder extends SearchResponseBody$AbstractBuilder<CountResponse$Builder> implements ObjectBuilder<CountResponse> {
    long total2;

    @Override
    protected CountResponse$Builder self() {
        return this;
    }

    public CountResponse$Builder setTotal(long j) {
        this.total2 = j;
        return self();
    }

    @Override
    public CountResponse build() {
        return new CountResponse(this);
    }
}
