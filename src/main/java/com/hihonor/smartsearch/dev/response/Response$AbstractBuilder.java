/*
 * Holds the status fields every response builder shares; each setter stores one value and returns
 * self() so calls chain with the concrete builder type, and the Response constructor later reads
 * these package-private fields directly.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

public abstract class Response$AbstractBuilder<BuilderT extends Response$AbstractBuilder<BuilderT>> extends WithJsonObjectBuilderBase<BuilderT> {
        boolean successful;
        int code;
        String message;
        long took;
        boolean timeOut;

        protected Response$AbstractBuilder() {
        }

        public final BuilderT setCode(final int code) {
            this.code = code;
            // The cast relies on self() returning this same builder typed as its subclass.
            return (BuilderT) this.self();
        }

        public final BuilderT setMessage(final String message) {
            this.message = message;
            return (BuilderT) this.self();
        }

        public final BuilderT setSuccessful(final boolean successful) {
            this.successful = successful;
            return (BuilderT) this.self();
        }
    }
