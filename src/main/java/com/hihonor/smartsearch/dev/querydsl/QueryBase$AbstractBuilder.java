/*
 * Base fluent builder holding the boost and query name that QueryBase's constructor copies;
 * subclasses close the recursive BuilderT type by implementing self(), so every chained setter
 * returns the concrete builder rather than this base type.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import org.jetbrains.annotations.Nullable;

public abstract class QueryBase$AbstractBuilder<BuilderT extends QueryBase$AbstractBuilder<BuilderT>>
        extends WithJsonObjectBuilderBase<BuilderT> {

    /**
     * 权重
     */
    @Nullable
    Float boost;

    /**
     * 查询名称
     */
    @Nullable
    String queryName;

    /**
     * 构造方法
     */
    protected QueryBase$AbstractBuilder() {

    }

    /**
     * 设置权重
     *
     * @param boost boost
     * @return BuilderT
     */
    public final BuilderT setBoost(Float boost) {
        this.boost = boost;
        return self();
    }

    /**
     * builder self
     *
     * @return BuilderT
     */
    protected abstract BuilderT self();
}
