/*
 * Adds the write result fields to the shared builder: ids, index, result, and the lists of
 * succeeded and failed ids. Only result has a chaining setter, which returns self() cast to the
 * concrete builder type.
 */
package com.hihonor.smartsearch.dev.response;

import java.util.List;

public abstract class WriteResponseBase$AbstractBuilder<BuilderT extends WriteResponseBase$AbstractBuilder<BuilderT>> extends Response$AbstractBuilder<BuilderT> {

        List<String> ids;
        String index;
        Result result;
        List<String> successIds;
        List<String> failedIds;

        @SuppressWarnings("unchecked")
        public BuilderT setResult(final Result result) {
            this.result = result;
            return (BuilderT) this.self();
        }
    }
