/*
 * Wraps the Aggregation$Builder returned once a variant is chosen, so the caller can finish with
 * build, which delegates to the wrapped builder.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class Aggregation$Builder$ContainerBuilder implements ObjectBuilder<Aggregation> {

    final Aggregation$Builder builder;

    public Aggregation$Builder$ContainerBuilder(Aggregation$Builder builder) {
        this.builder = builder;
    }

    @Override
    public Aggregation build() {
        return builder.build();
    }
}
