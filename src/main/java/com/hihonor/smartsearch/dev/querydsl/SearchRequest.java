/*
 * Immutable search request built from a SearchRequest$Builder. The constructor copies scalar
 * values as they are, copies the index list into a new ArrayList, and passes the other collections
 * through ApiTypeHelper's unmodifiable wrappers. clone() rebuilds a request by feeding every field
 * back into a fresh builder through create. hashCode combines the fields with Objects.hash.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.rescore.RescoreOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class SearchRequest implements JsonSerializable {

    /**
     * 名称
     */
    private final String name;

    /**
     * 索引配置
     */
    private final List<String> index;

    private final Map<String, Aggregation> aggs;

    /**
     * 是否打印Explain(分析语句)
     */
    @Nullable
    private final Boolean explain;

    /**
     * 查询排序起始位置
     */
    @Nullable
    private final Integer from;

    /**
     * 超时时间
     */
    @Nullable
    private final Integer timeout;

    /**
     * 最小匹配得分
     */
    @Nullable
    private final Float minScore;

    /**
     * 源字段过滤
     */
    private final List<String> source;

    /**
     * Filter查询条件
     */
    @Nullable
    private Query postFilter;

    /**
     * 查询条件
     */
    @Nullable
    private Query query;

    /**
     * queryString is kept next to query and set independently; the constructor and clone copy
     * both, so a request may carry either or both.
     */
    @Nullable
    private String queryString;
    /**
     * 是否统计查询元素总个数
     */
    @Nullable
    private final Boolean trackTotalHits;

    /**
     * 设置查询结果的总大小
     */
    @Nullable
    private final Integer size;

    /**
     * 排序对象列表(可以按多个字段排序)
     */
    private final List<SortOptions> sort;

    /**
     * 是否使用请求缓存
     */
    @Nullable
    private final Boolean requestCache;

    private final Map<String, Float> indicesBoost;

    private final List<RescoreOptions> rescore;

    @Nullable
    /**
     * 高亮
     */
    private Highlight highLight;

    @Nullable
    /**
     * 运算符
     */
    private Operator defaultOperator;

    SearchRequest(SearchRequest$Builder builder) {
        this.aggs = ApiTypeHelper.unmodifiableMap(builder.aggs);
        this.defaultOperator = builder.defaultOperator;
        this.explain = builder.explain;
        this.from = builder.from;
        // A null builder index becomes an empty list and a non-null one is copied, so later
        // changes to the builder's list do not reach this request.
        this.index = builder.index == null ? new ArrayList<>()
                : new ArrayList<>(builder.index);
        this.indicesBoost = ApiTypeHelper.unmodifiableMap(builder.indicesBoost);
        this.minScore = builder.minScore;
        this.postFilter = builder.postFilter;
        this.queryString = builder.queryString;
        this.query = builder.query;
        this.requestCache = builder.requestCache;
        this.size = builder.size;
        this.sort = ApiTypeHelper.unmodifiableList(builder.sort);
        this.source = ApiTypeHelper.unmodifiableList(builder.source);
        this.timeout = builder.timeout;
        this.trackTotalHits = builder.trackTotalHits;
        this.highLight = builder.highLight;
        this.name = builder.name;
        this.rescore = ApiTypeHelper.unmodifiableList(builder.rescore);
    }

    @Override
    public SearchRequest clone() {
        // Object.clone is not used here; create hands a new SearchRequest$Builder to fillBuilder
        // and builds what it returns, so the copy runs through the same constructor as any new
        // request.
        return create(this::fillBuilder);
    }

    private ObjectBuilder fillBuilder(SearchRequest$Builder builder) {
        // Every stored field is pushed into the builder in one chain. The list and map values go
        // through the builder's combining setters, which start from a fresh builder's null lists
        // and empty indicesBoost map.
        return builder.setAggs(this.aggs).setDefaultOperator(this.defaultOperator)
                .setExplain(this.explain).setFrom(this.from).setHighLight(this.highLight)
                .setIndex(this.index).setIndicesBoost(this.indicesBoost)
                .setMinScore(this.minScore).setPostFilter(this.postFilter).setQuery(this.query)
                .setQueryString(this.queryString).setRequestCache(this.requestCache)
                .setSize(this.size).setSort(this.sort).setSource(this.source)
                .setTimeout(this.timeout).setTrackTotalHits(this.trackTotalHits)
                .setName(this.name).setRescore(this.rescore);
    }

    /**
     * fn receives a new builder and must return a builder whose build() yields the request;
     * typically it calls setters and returns the same builder, e.g. create(b ->
     * b.addIndex("docs").setSize(10)).
     */
    public static SearchRequest create(Function<SearchRequest$Builder, ObjectBuilder<SearchRequest>> fn) {
        return fn.apply(new SearchRequest$Builder()).build();
    }

    @Override
    public int hashCode() {
        // Nulls become Integer 0, which hashes the same as null. The minScore branch is typed
        // float, so a null minScore is hashed as 0.0f, whose hash is also 0. Argument order
        // matters here as in the other hashCode methods.
        return Objects.hash(aggs == null ? 0 : aggs,
                defaultOperator == null ? 0 : defaultOperator,
                explain == null ? 0 : explain,
                from == null ? 0 : from,
                highLight == null ? 0 : highLight,
                index == null ? 0 : index,
                indicesBoost == null ? 0 : indicesBoost,
                minScore == null ? 0 : minScore.floatValue(),
                postFilter == null ? 0 : postFilter,
                query == null ? 0 : query,
                queryString == null ? 0 : queryString,
                requestCache == null ? 0 : requestCache,
                size == null ? 0 : size,
                sort == null ? 0 : sort,
                source == null ? 0 : source,
                timeout == null ? 0 : timeout,
                trackTotalHits == null ? 0 : trackTotalHits,
                rescore == null ? 0 : rescore);
    }

}
