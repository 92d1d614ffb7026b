/*
 * Adds the nullable isOriginal flag on top of the QueryBaseEx builder options, and
 * QueryBaseOriginal's constructor reads it; like the other setters, setOriginal returns self() so
 * a chain keeps the concrete builder type.
 */
package com.hihonor.smartsearch.dev.querydsl;

import org.jetbrains.annotations.Nullable;

public abstract class QueryBaseOriginal$AbstractBuilder<BuilderT extends QueryBaseOriginal$AbstractBuilder<BuilderT>>
        extends QueryBaseEx$AbstractBuilder<BuilderT> {

    /**
     * 是否查询原始值
     */
    @Nullable
    Boolean isOriginal;

    /**
     * 构造方法
     */
    protected QueryBaseOriginal$AbstractBuilder() {

    }

    /**
     * 是否查询原始值
     *
     * @param isOriginal original
     * @return BuilderT
     */
    public final BuilderT setOriginal(@Nullable Boolean isOriginal) {
        this.isOriginal = isOriginal;
        return self();
    }

    /**
     * AbstractBuilder self
     *
     * @return BuilderT
     */
    @Override
    protected abstract BuilderT self();
}
