/*
 * Range query base that stores the builder's relation after QueryBase has taken boost and
 * queryName; unlike QueryBaseEx, it carries no search-option flags.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 范围查询基础类
 */
public abstract class RangeQueryBase extends QueryBase {

    /**
     * 范围查询处理方式
     */
    @Nullable
    private final RangeRelation relation;

    /**
     * 构造方法
     *
     * @param builder builder
     */
    protected RangeQueryBase(RangeQueryBase$AbstractBuilder<?> builder) {
        super(builder);
        this.relation = builder.relation;
    }

    @Override
    public int hashCode() {
        // The relation hashes first and the parent hash second, with null mapped to Integer 0.
        return Objects.hash(relation == null ? 0 : relation, super.hashCode());
    }
}
