package com.hihonor.smartsearch.dev.querydsl;

import org.jetbrains.annotations.Nullable;

/**
 * Every flag starts null, meaning unset. Each setter overwrites the earlier value, and null clears
 * it.
 */
public abstract class QueryBaseEx$AbstractBuilder<BuilderT extends QueryBaseEx$AbstractBuilder<BuilderT>>
        extends QueryBase$AbstractBuilder<BuilderT> {

    /**
     * 是否源字段
     */
    @Nullable
    Boolean isSourceField;

    /**
     * 是否同音字
     */
    @Nullable
    Boolean isHomonym;

    /**
     * 是否同音搜索
     */
    @Nullable
    Boolean isPhonetic;

    /**
     * 是否开启拼音首字母
     */
    @Nullable
    Boolean isPhoneticFirstLetter;

    /**
     * 是否同义字
     */
    @Nullable
    Boolean isSynonym;

    @Nullable
    Boolean isCorrect;

    /**
     * 是否标准化
     */
    @Nullable
    Boolean isStandard;

    /**
     * 构造方法
     */
    protected QueryBaseEx$AbstractBuilder() {

    }

    /**
     * 是否同音字
     *
     * @param isHomonym homonym
     * @return BuilderT
     */
    public final BuilderT setHomonym(@Nullable Boolean isHomonym) {
        // Each setter returns self(), so calls chain on the concrete builder type.
        this.isHomonym = isHomonym;
        return self();
    }

    /**
     * 是否同音搜索
     *
     * @param isPhonetic phonetic
     * @return BuilderT
     */
    public final BuilderT setPhonetic(@Nullable Boolean isPhonetic) {
        this.isPhonetic = isPhonetic;
        return self();
    }

    /**
     * 是否开启拼音首字母
     *
     * @param isPhoneticFirstLetter phoneticFirstLetter
     * @return BuilderT
     */
    public final BuilderT setPhoneticFirstLetter(@Nullable Boolean isPhoneticFirstLetter) {
        this.isPhoneticFirstLetter = isPhoneticFirstLetter;
        return self();
    }

    /**
     * 是否源字段
     *
     * @param isSourceField sourceField
     * @return BuilderT
     */
    public final BuilderT setSourceField(@Nullable Boolean isSourceField) {
        this.isSourceField = isSourceField;
        return self();
    }

    /**
     * 是否标准化
     *
     * @param isStandard standard
     * @return BuilderT
     */
    public final BuilderT setStandard(@Nullable Boolean isStandard) {
        this.isStandard = isStandard;
        return self();
    }

    /**
     * 是否同义字
     *
     * @param isSynonym synonym
     * @return BuilderT
     */
    public final BuilderT setSynonym(@Nullable Boolean isSynonym) {
        this.isSynonym = isSynonym;
        return self();
    }

    /**
     * builder self
     *
     * @return BuilderT
     */
    @Override
    protected abstract BuilderT self();
}
