package com.hihonor.smartsearch.dev.util;

/**
 * Base of the builders whose setters return the concrete builder through self().
 *
 * @param <B> the concrete builder type
 */
public abstract class WithJsonObjectBuilderBase<B> extends ObjectBuilderBase {
    protected Object self() {
        return this;
    }
}
