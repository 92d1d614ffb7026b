/*
 * Extends QueryBase with seven nullable Boolean search options copied from a
 * QueryBaseEx$AbstractBuilder, and implements QueryVariant, so concrete subclasses must supply
 * kind(). The constructor runs QueryBase's constructor first and then copies each flag, and
 * hashCode mixes the flags with the parent hash.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 查询基础类
 */
public abstract class QueryBaseEx extends QueryBase implements QueryVariant {

    /**
     * 是否源字段
     */
    @Nullable
    private final Boolean isSourceField;

    /**
     * 是否同音字
     */
    @Nullable
    private final Boolean isHomonym;

    /**
     * 是否同音搜索
     */
    @Nullable
    private final Boolean isPhonetic;

    /**
     * 是否开启拼音首字母
     */
    @Nullable
    private final Boolean isPhoneticFirstLetter;

    /**
     * 是否同义字
     */
    @Nullable
    private final Boolean isSynonym;

    @Nullable
    private final Boolean isCorrect;

    /**
     * 是否标准化
     */
    @Nullable
    private final Boolean isStandard;

    /**
     * 构造方法
     *
     * @param builder builder
     */
    protected QueryBaseEx(QueryBaseEx$AbstractBuilder<?> builder) {
        // Java requires super(builder) to come first; it copies boost and queryName from the same
        // builder, which works because the builder hierarchy mirrors this class hierarchy.
        super(builder);
        this.isSourceField = builder.isSourceField;
        this.isHomonym = builder.isHomonym;
        this.isPhonetic = builder.isPhonetic;
        this.isPhoneticFirstLetter = builder.isPhoneticFirstLetter;
        this.isSynonym = builder.isSynonym;
        this.isCorrect = builder.isCorrect;
        this.isStandard = builder.isStandard;
    }

    @Override
    public int hashCode() {
        // Objects.hash depends on argument order, so reordering these values changes every hash;
        // the parent hash goes last so that boost and queryName still affect the result.
        return Objects.hash(isCorrect, isHomonym, isPhonetic, isPhoneticFirstLetter, isSourceField, isSynonym, isStandard, super.hashCode());
    }
}
