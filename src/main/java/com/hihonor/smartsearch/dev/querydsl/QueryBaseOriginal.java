/*
 * Query base that adds isOriginal to the QueryBaseEx fields, copying it from its builder after the
 * parent constructors have copied the rest.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 查询基类
 */
public abstract class QueryBaseOriginal extends QueryBaseEx {

    /**
     * 是否查询原始值
     */
    @Nullable
    private Boolean isOriginal;

    /**
     * 构造方法
     *
     * @param builder builder
     */
    protected QueryBaseOriginal(QueryBaseOriginal$AbstractBuilder<?> builder) {
        super(builder);
        this.isOriginal = builder.isOriginal;
    }

    @Override
    public int hashCode() {
        // A null flag is hashed as Integer 0, and the parent hash is folded in second.
        return Objects.hash(isOriginal == null ? 0 : isOriginal, super.hashCode());
    }
}
