/*
 * Count request carrying an optional query, post filter, query string, default operator, minimum
 * score, timeout, a name and an index list. Instances are made from a CountRequest$Builder, either
 * directly or through create(), which passes a fresh builder to the caller's function and builds
 * whatever builder the function returns. The constructor reads each package-private builder field
 * once and wraps only the index list, via ApiTypeHelper.unmodifiable. No field is validated.
 * Getters return the stored values unchanged.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * count请求体
 */
public class CountRequest implements JsonSerializable {
    @Nullable
    private final Operator defaultOperator;
    private final List<String> index;

    @Nullable
    private final Float minScore;

    @Nullable
    private final Query postFilter;

    @Nullable
    private String queryString;

    @Nullable
    private Query query;

    @Nullable
    private final Integer timeout;

    private final String name;

    /**
     * Nothing is required here. An empty builder gives null for every field except index, whose
     * value comes from whatever ApiTypeHelper.unmodifiable returns for an unset list.
     */
    CountRequest(CountRequest$Builder builder) {
        this.defaultOperator = builder.defaultOperator;
        this.index = ApiTypeHelper.unmodifiable(builder.index);
        this.minScore = builder.minScore;
        this.postFilter = builder.postFilter;
        this.queryString = builder.queryString;
        this.query = builder.query;
        this.timeout = builder.timeout;
        this.name = builder.name;

    }

    /**
     * build() is called on the builder the function returns. For example, create(b -> b.index("a",
     * "b")) returns a request whose getIndex() lists a and then b.
     */
    public static CountRequest create(
        Function<CountRequest$Builder, ObjectBuilder<CountRequest>> f) {
        return f.apply(new CountRequest$Builder()).build();
    }
    /**
     * 默认操作符
     *
     * @return default_operator
     */
    @Nullable
    public final Operator getDefaultOperator() {
        return this.defaultOperator;
    }

    /**
     * index
     *
     * @return index
     */
    public final List<String> getIndex() {
        return this.index;
    }

    /**
     * 最小分数
     *
     * @return 最小分数
     */
    @Nullable
    public final Float getMinScore() {
        return this.minScore;
    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // name is left out of the hash, so requests that differ only in name hash alike, and each
        // null field adds 0 in its position.
        return Objects.hash(this.defaultOperator == null ? 0 : this.defaultOperator,
            this.index == null ? 0 : this.index,
            this.minScore == null ? 0 : this.minScore,
            this.postFilter == null ? 0 : this.postFilter,
            this.query == null ? 0 : this.query,
            this.queryString == null ? 0 : this.queryString,
            this.timeout == null ? 0 : this.timeout
        );
    }

    /**
     * 索引名
     *
     * @return name
     */
    public final String getName() {
        return this.name;
    }
    /**
     * Query used to filter documents count.
     *
     *
     * @return 过滤器
     */
    @Nullable
    public final Query getPostFilter() {
        return this.postFilter;
    }

    /**
     * Defines the search definition using the Query DSL.
     *
     * @return 查询条件
     */
    @Nullable
    public final Query getQuery() {
        return this.query;
    }

    /**
     * 查询字符串
     *
     * @return 查询字符串
     */
    @Nullable
    public final String getQueryString() {
        return this.queryString;
    }
    /**
     * 超时时间配置
     *
     * @return 超时时间配置
     */
    @Nullable
    public final Integer getTimeout() {
        return this.timeout;
    }

}
