/*
 * Search response body that adds a device id and a list of group results, both copied from its
 * builder at construction.
 */
package com.hihonor.searchservice.basic.kit.search;

import com.hihonor.smartsearch.dev.response.SearchResponseBody;

import java.util.List;

/**
 * Both added fields are final and are set only from the builder.
 */
public class GlobalSearchResponse extends SearchResponseBody {

    private final String deviceId;
    private final List<GroupResult> groupResults;

    public GlobalSearchResponse(GlobalSearchResponse$Builder builder) {
        super(builder);
        this.deviceId = builder.deviceId;
        this.groupResults = builder.groupResults;
    }
}
