/*
 * Concrete builder for SetFormResponse that holds index, version and informCode next to the shared
 * status fields; those three have no setters here, and build() calls checkSingleUse() before it
 * constructs the response.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class SetFormResponse$Builder extends Response$AbstractBuilder<SetFormResponse$Builder> implements ObjectBuilder<SetFormResponse> {

        String index;
        int version;

        Result informCode;

        @Override
        public SetFormResponse build() {
            this.checkSingleUse();
            return new SetFormResponse(this);
        }

        @Override
        protected SetFormResponse$Builder self() {
            return this;
        }
    }
