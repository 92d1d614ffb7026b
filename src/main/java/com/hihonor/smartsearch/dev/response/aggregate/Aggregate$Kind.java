/*
 * Lists the four aggregation kinds, each with its JSON key; readElement matches these strings, and
 * Aggregate$Serializer writes them as the object's key.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

public enum Aggregate$Kind {
        DateHistogram("date_histogram"),
        Histogram("histogram"),
        MultiTerms("multi_terms"),
        Terms("terms"),
        ;

        private final String jsonValue;

        Aggregate$Kind(final String jsonValue) {
            this.jsonValue = jsonValue;
        }

        public String getJsonValue() {
            return this.jsonValue;
        }
    }
