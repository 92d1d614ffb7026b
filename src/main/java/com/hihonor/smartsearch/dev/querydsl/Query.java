package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;
import java.util.function.Function;

/**
 * {@code Query} 类实现了 {@code TaggedUnion}（标签联合）模式。
 * 它本质上是一个“容器”，由 {@code Query.Builder} 负责解析 JSON，并持有具体的子查询（如 MatchQuery, BoolQuery 等）。
 */
public class Query implements TaggedUnion<Query$Kind, Object>, JsonSerializable {

    /**
     * 内部类型标记，用于标识当前 {@code Query} 容器实际持有的是哪一种子查询
     */
    final Query$Kind kind;

    /**
     * 存储实际的子查询对象。在 Java 层面，这里是 Object，但在 JSON 层面它会展开为 kind 指定的字段
     */
    final Object value;

    /**
     * 根据查询变体构造一个查询对象。
     *
     * @param v 查询变体对象
     */
    public Query( QueryVariant v) {
        // The kind comes from the variant itself, so a Query built this way always has a kind that
        // matches the value it holds.
        this.kind = v._queryKind();
        this.value = v;
    }

    /**
     * 构造函数（私有，由 Builder 调用）
     *
     * @param builder Query Builder
     */
    private Query(Query.Builder builder) {
        this.kind = builder.kind;
        this.value = builder.value;
    }

    /**
     * 获取当前 {@code Query} 的逻辑类型（匹配 DSL 中的 Key）
     *
     * @return 查询类型
     */
    public final Query$Kind getKind() {
        return kind;
    }

    /**
     * 获取封装的具体查询内容，需根据 {@code Kind} 进行强制类型转型
     *
     * @return 查询内容
     */
    public final Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Hashes the kind together with the held sub-query, with nulls counted as 0.
        return Objects.hash(kind == null ? 0 : kind, value == null ? 0 : value);
    }

    /**
     * 流式构建方法，供开发者使用 Lambda 风格构造 Query
     *
     * @param fn 参数构造器接收函数
     * @return 查询对象
     */
    public static Query create(Function<Query.Builder, ObjectBuilder<Query>> fn) {
        // Each call gets a fresh builder. build() runs on whatever builder fn returns, normally
        // the one it was given after a variant was chosen.
        return fn.apply(new Query.Builder()).build();
    }
}
