package com.hihonor.smartsearch.dev.querydsl;

public interface QueryVariant {

    /**
     * 获取查询类型
     *
     * @return Kind
     */
    Query$Kind kind();

    /**
     * 转化为查询语句
     *
     * @return Query
     */
    default Query toQuery() {
        // Wraps this variant in a new Query on every call; the result is not cached.
        return new Query(this);
    }
}
