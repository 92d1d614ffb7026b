/*
 * Write response for creation, in which all state comes from the WriteResponseBase builder passed
 * in.
 */
package com.hihonor.smartsearch.dev.response;

public class CreateResponse extends WriteResponseBase {
    private static final long serialVersionUID = 0;

    public CreateResponse(WriteResponseBase$AbstractBuilder<?> abstractBuilder) {
        super(abstractBuilder);
    }
}
