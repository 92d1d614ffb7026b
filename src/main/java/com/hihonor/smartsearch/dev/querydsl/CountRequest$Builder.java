package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class CountRequest$Builder
    extends WithJsonObjectBuilderBase<CountRequest$Builder>
    implements ObjectBuilder<CountRequest> {

    /**
     * build
     *
     * @return CountRequest
     */
    @Override
    public CountRequest build() {
        this._checkSingleUse();
        return new CountRequest(this);
    }

    @Nullable
    String name;

    @Nullable
    Operator defaultOperator;

    @Nullable
    List<String> index;

    @Nullable
    Float minScore;

    @Nullable
    Query postFilter;

    @Nullable
    String queryString;

    @Nullable
    Query query;

    @Nullable
    Integer timeout;

    /**
     * index
     *
     * @param v 值
     * @param vs 值列表
     * @return CountRequest$Builder
     */
    public final CountRequest$Builder index(String v, String... vs) {
        // Repeated calls add index names after those given earlier instead of replacing them.
        this.index = ObjectBuilderBase._listAddAll(this.index, v, vs);
        return this;
    }

    /**
     * query
     *
     * @param query 值
     * @return CountRequest$Builder
     */
    public final CountRequest$Builder query(@Nullable Query query) {
        // Null replaces, and so clears, any query set earlier.
        this.query = query;
        return this;
    }
    /**
     * query
     *
     * @param fn 查询
     * @return CountRequest$Builder
     */
    public final CountRequest$Builder query(
        Function<Query.Builder, ObjectBuilder<Query>> fn) {
        // Builds the query from a fresh Query.Builder. It replaces any query set before.
        return this.query(fn.apply(new Query.Builder()).build());
    }

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}
