/*
 * Immutable base for write responses: once Response has copied the status fields, the constructor
 * copies index and result and wraps the three id lists with ApiTypeHelper.unmodifiableList. Of
 * these fields, only failedIds has a getter, generated by Lombok.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;

import lombok.Getter;

public abstract class WriteResponseBase extends Response {
    private static final long serialVersionUID = 0;
    private final List<String> ids;
    private final String index;
    private final Result result;
    private final List<String> successIds;
    @Getter
    private final List<String> failedIds;

    public WriteResponseBase(WriteResponseBase$AbstractBuilder<?> builder) {
        super(builder);

        this.ids = ApiTypeHelper.unmodifiableList(builder.ids);
        this.index = builder.index;
        this.result = builder.result;
        this.successIds = ApiTypeHelper.unmodifiableList(builder.successIds);
        this.failedIds = ApiTypeHelper.unmodifiableList(builder.failedIds);
    }

}
