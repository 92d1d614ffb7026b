/*
 * Mutable builder collecting every setting of a search request: index names, aggregations, query
 * and post filter, query string and default operator, paging, sorting, source filtering,
 * rescoring, index boosts and highlighting. Each setter stores its value and returns this for
 * chaining. The list and map setters hand the existing value and the new one to ObjectBuilderBase
 * helpers and keep the result. build() calls markUsed and passes the builder to SearchRequest's
 * constructor, which reads these package-private fields directly.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.rescore.RescoreOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class SearchRequest$Builder extends WithJsonObjectBuilderBase<SearchRequest$Builder>
        implements ObjectBuilder<SearchRequest> {

    @Nullable
    String name;

    @Nullable
    List<String> index;

    /**
     * aggs has no initializer, so it stays null until setAggs is called.
     */
    Map<String, Aggregation> aggs;

    @Nullable
    Boolean explain;

    @Nullable
    Integer from;

    @Nullable
    Integer timeout;

    @Nullable
    Float minScore;

    @Nullable
    List<String> source;

    @Nullable
    Query postFilter;

    @Nullable
    Query query;

    @Nullable
    String queryString;

    @Nullable
    Boolean trackTotalHits;

    @Nullable
    Integer size;

    @Nullable
    List<SortOptions> sort;

    @Nullable
    Boolean requestCache;

    @Nullable
    List<RescoreOptions> rescore;

    /**
     * Unlike the other collections, this map starts empty, so setIndicesBoost can call putAll
     * without a null check.
     */
    @Nullable
    Map<String, Float> indicesBoost = new HashMap<>();

    @Nullable
    Highlight highLight;

    @Nullable
    Operator defaultOperator;

    @Override
    public SearchRequest build() {
        // markUsed, inherited from WithJsonObjectBuilderBase, runs before the request is created
        // from this builder's current fields.
        markUsed();
        return new SearchRequest(this);
    }

    public final SearchRequest$Builder addIndex(String value0, String... value1) {
        // The current list, the first value and any extra values go to appendToList, and its
        // return value replaces the field; the separate first parameter forces at least one value
        // per call.
        this.index = ObjectBuilderBase.appendToList(this.index, value0, value1);
        return this;
    }

    public final SearchRequest$Builder setIndex(List<String> list) {
        // concatLists receives the current list and the argument, and its result is stored instead
        // of the argument itself.
        this.index = ObjectBuilderBase.concatLists(this.index, list);
        return this;
    }

    public final SearchRequest$Builder setAggs(Map<String, Aggregation> map) {
        // mergeMaps combines the existing aggs with the given map, and the merged result replaces
        // the field.
        this.aggs = ObjectBuilderBase.mergeMaps(this.aggs, map);
        return this;
    }

    public final SearchRequest$Builder setExplain(@Nullable Boolean value) {
        this.explain = value;
        return this;
    }

    public final SearchRequest$Builder setFrom(@Nullable Integer value) {
        this.from = value;
        return this;
    }

    public final SearchRequest$Builder setHighLight(Highlight highlight) {
        this.highLight = highlight;
        return this;
    }

    public final SearchRequest$Builder setTimeout(@Nullable Integer value) {
        this.timeout = value;
        return this;
    }

    public final SearchRequest$Builder setMinScore(@Nullable Float value) {
        this.minScore = value;
        return this;
    }

    public final SearchRequest$Builder addSource(String value0, String... value1) {
        // Same pattern as addIndex, applied to the source field list.
        this.source = ObjectBuilderBase.appendToList(this.source, value0, value1);
        return this;
    }

    public final SearchRequest$Builder setSource(List<String> list) {
        // Same pattern as setIndex: the existing source list and the argument are combined by
        // concatLists.
        this.source = ObjectBuilderBase.concatLists(this.source, list);
        return this;
    }

    public final SearchRequest$Builder setPostFilter(@Nullable Query value) {
        this.postFilter = value;
        return this;
    }

    public final SearchRequest$Builder setName(String value) {
        this.name = value;
        return this;
    }

    public final SearchRequest$Builder setQuery(@Nullable Query value) {
        this.query = value;
        return this;
    }

    /**
     * Builds the Query at once from a new Query.Builder and stores it as with setQuery.
     */
    public final SearchRequest$Builder setQueryBuilder(Function<Query.Builder, ObjectBuilder<Query>> fn) {
        // fn receives a fresh Query.Builder, and whatever builder it returns is built immediately;
        // any earlier query is then overwritten through setQuery.
        return setQuery(fn.apply(new Query.Builder()).build());
    }

    public final SearchRequest$Builder setQueryString(@Nullable String value) {
        this.queryString = value;
        return this;
    }

    public final SearchRequest$Builder setDefaultOperator(@Nullable Operator operator) {
        this.defaultOperator = operator;
        return this;
    }

    public final SearchRequest$Builder setTrackTotalHits(@Nullable Boolean value) {
        this.trackTotalHits = value;
        return this;
    }

    public final SearchRequest$Builder setSize(@Nullable Integer value) {
        this.size = value;
        return this;
    }

    public final SearchRequest$Builder addSort(SortOptions value0, SortOptions... value1) {
        // Same appendToList pattern as addIndex, applied to the sort options.
        this.sort = ObjectBuilderBase.appendToList(this.sort, value0, value1);
        return this;
    }

    public final SearchRequest$Builder setSort(List<SortOptions> list) {
        // Combines the existing sort list with the argument through concatLists, as setIndex does
        // for indices.
        this.sort = ObjectBuilderBase.concatLists(this.sort, list);
        return this;
    }

    public final SearchRequest$Builder setRequestCache(@Nullable Boolean value) {
        this.requestCache = value;
        return this;
    }

    public final SearchRequest$Builder setIndicesBoost(Map<String, Float> map) {
        // putAll merges into the existing map, with later keys winning: {"a":1.0} followed by
        // {"a":2.0,"b":0.5} leaves a=2.0 and b=0.5. A null map makes putAll throw
        // NullPointerException.
        this.indicesBoost.putAll(map);
        return this;
    }

    public final SearchRequest$Builder setRescore(List<RescoreOptions> list) {
        // The rescore list is combined with the existing one through concatLists, in the same way
        // as the other list setters.
        this.rescore = ObjectBuilderBase.concatLists(this.rescore, list);
        return this;
    }

    /**
     * 未实现，调用时抛出AbstractMethodError
     *
     * @return Object
     */
    protected Object baseSelf() {
        throw new AbstractMethodError();
    }
}
