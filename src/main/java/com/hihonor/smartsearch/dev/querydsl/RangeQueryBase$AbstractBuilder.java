/*
 * Builder layer holding the nullable RangeRelation that RangeQueryBase's constructor copies; it
 * extends QueryBase's builder directly, so it carries none of the QueryBaseEx flags.
 */
package com.hihonor.smartsearch.dev.querydsl;

import org.jetbrains.annotations.Nullable;

public abstract class RangeQueryBase$AbstractBuilder<BuilderT extends RangeQueryBase$AbstractBuilder<BuilderT>>
        extends QueryBase$AbstractBuilder<BuilderT> {

    /**
     * 范围查询处理方式
     */
    @Nullable
    RangeRelation relation;

    /**
     * 构造方法
     */
    protected RangeQueryBase$AbstractBuilder() {

    }
}
