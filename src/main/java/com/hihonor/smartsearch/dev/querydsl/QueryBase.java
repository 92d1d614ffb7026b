/*
 * Abstract query holding boost and queryName, each read once from a builder at construction; its
 * hashCode is the innermost link of a chain in which subclasses fold their own fields together
 * with super.hashCode().
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 查询基础类
 */
public abstract class QueryBase implements JsonSerializable {

    /**
     * 权重
     */
    @Nullable
    private final Float boost;

    /**
     * 查询名称
     */
    @Nullable
    private String queryName;

    /**
     * 构造方法
     *
     * @param builder builder
     */
    protected QueryBase(QueryBase$AbstractBuilder<?> builder) {
        this.boost = builder.boost;
        this.queryName = builder.queryName;
    }

    @Override
    public int hashCode() {
        // The ternary is typed float, so a null boost becomes 0.0f, whose hash is 0; with both
        // fields null the result is 31*(31+0)+0 = 961.
        return Objects.hash(boost == null ? 0 : Float.valueOf(boost.floatValue()),
                queryName == null ? 0 : queryName);
    }
}
