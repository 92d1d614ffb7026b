/*
 * Concrete builder for UpdateResponse whose constructor presets result to Result.Updated, so a
 * caller can leave it unset; build() calls checkSingleUse() and then passes this builder to
 * UpdateResponse.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class UpdateResponse$Builder extends WriteResponseBase$AbstractBuilder<UpdateResponse$Builder> implements ObjectBuilder<UpdateResponse> {

        public UpdateResponse$Builder() {

            this.setResult(Result.Updated);
        }

        @Override
        public UpdateResponse build() {
            this.checkSingleUse();
            return new UpdateResponse(this);
        }

        @Override
        protected UpdateResponse$Builder self() {
            return this;
        }
    }
