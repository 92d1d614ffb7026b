/*
 * Holds one sub-query together with a kind tag that says which sub-query it is. A Query is made
 * either from a QueryVariant, whose own kind is taken, or through the Builder, whose kind methods
 * each build or accept one sub-query and record it with its kind. Reading JSON also goes through
 * the Builder: each key of the object is looked up in a parser map, and unknown keys are skipped.
 * Setting a kind again replaces the earlier kind and value, so a builder holds at most one pair
 * when build is called. Equality and hashing use only kind and value.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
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
        // The kind is read from the variant itself, so on this path the tag always matches the
        // stored object.
        this.kind = v.kind();
        this.value = v;
    }

    /**
     * 构造函数（私有，由 Builder 调用）
     *
     * @param builder Query Builder
     */
    private Query(Query.Builder builder) {
        // Both fields can be null here if no kind method ran and no JSON key matched; the
        // serializer then writes null for this Query.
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes instead of using instanceof means a subclass instance never equals a
        // plain Query.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Query other = (Query) o;
        return Objects.equals(kind, other.kind) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Null parts contribute 0, so two Queries with null kind and value hash alike, in line
        // with equals treating them as equal.
        return Objects.hash(kind == null ? 0 : kind, value == null ? 0 : value);
    }

    /**
     * 流式构建方法，供开发者使用 Lambda 风格构造 Query
     *
     * @param fn 参数构造器接收函数
     * @return 查询对象
     */
    public static Query create(Function<Query.Builder, ObjectBuilder<Query>> fn) {
        // fn gets a fresh builder, and build is called on whatever fn returns; the kind methods
        // return that same builder, so returning their result builds the kind just set.
        return fn.apply(new Query.Builder()).build();
    }

    /**
     * Picks the one sub-query this Query holds, either from a builder function or from JSON keyed
     * by the query kind, for example {"term": {...}}.
     */
    public static class Builder implements ObjectBuilder<Query> {
        /**
         * Stays null until a kind method or readJson sets it; each later set overwrites the
         * earlier one.
         */
        Query$Kind kind;

        Object value;

        /**
         * The Query takes the builder's references as they are, so calling build twice gives two
         * Queries that share the same value object.
         */
        @Override
        public Query build() {
            return new Query(this);
        }

        /**
         * Returning this lets each kind method hand the builder straight back to create; calling
         * two kind methods keeps only the last pair.
         */
        private ObjectBuilder<Query> set(Query$Kind kind, Object value) {
            this.kind = kind;
            this.value = value;
            return this;
        }

        /**
         * Reads each key of the JSON object as a query kind; keys of no known kind are skipped.
         */
        void readJson(JsonElement element, JsonDeserializationContext context) {
            // The parser map is rebuilt on every call and constructed with this builder; each
            // parser receives only the context and the value of its entry.
            Map<String, BiConsumer<JsonDeserializationContext, JsonElement>> parsers = new Query$Builder$KindParsers(this);
            // getAsJsonObject throws for an element that is not an object, such as an array or a
            // string; entries are visited in the object's order.
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                BiConsumer<JsonDeserializationContext, JsonElement> parser = parsers.get(entry.getKey());
                // An unknown key is skipped without error, so reading {"foo": {}} leaves kind and
                // value null.
                if (parser != null) {
                    parser.accept(context, entry.getValue());
                }
            }
        }

        /**
         * Each function overload makes a fresh sub-builder, lets fn configure it, builds whatever
         * fn returns and stores the result under the matching kind.
         */
        public ObjectBuilder<Query> bool(Function<BoolQuery$Builder, ObjectBuilder<BoolQuery>> fn) {
            return set(Query$Kind.Bool, fn.apply(new BoolQuery$Builder()).build());
        }

        /**
         * Direct overloads store the given object as it is; passing null records kind Bool with a
         * null value, which the serializer then writes as null.
         */
        public ObjectBuilder<Query> bool(BoolQuery query) {
            return set(Query$Kind.Bool, query);
        }

        public ObjectBuilder<Query> constantScore(Function<ConstantScoreQuery$Builder, ObjectBuilder<ConstantScoreQuery>> fn) {
            return set(Query$Kind.ConstantScore, fn.apply(new ConstantScoreQuery$Builder()).build());
        }

        public ObjectBuilder<Query> contains(Function<ContainsQuery$Builder, ObjectBuilder<ContainsQuery>> fn) {
            return set(Query$Kind.Contains, fn.apply(new ContainsQuery$Builder()).build());
        }

        public ObjectBuilder<Query> defaults(Function<DefaultsQuery$Builder, ObjectBuilder<DefaultsQuery>> fn) {
            return set(Query$Kind.Defaults, fn.apply(new DefaultsQuery$Builder()).build());
        }

        public ObjectBuilder<Query> exists(Function<ExistsQuery$Builder, ObjectBuilder<ExistsQuery>> fn) {
            return set(Query$Kind.Exists, fn.apply(new ExistsQuery$Builder()).build());
        }

        public ObjectBuilder<Query> fuzzy(Function<FuzzyQuery$Builder, ObjectBuilder<FuzzyQuery>> fn) {
            return set(Query$Kind.Fuzzy, fn.apply(new FuzzyQuery$Builder()).build());
        }

        public ObjectBuilder<Query> knn(Function<KnnQuery$Builder, ObjectBuilder<KnnQuery>> fn) {
            return set(Query$Kind.Knn, fn.apply(new KnnQuery$Builder()).build());
        }

        public ObjectBuilder<Query> match(Function<MatchQuery$Builder, ObjectBuilder<MatchQuery>> fn) {
            return set(Query$Kind.Match, fn.apply(new MatchQuery$Builder()).build());
        }

        /**
         * Only Bool, Match, MatchPhrase, Prefix and Term have an overload that takes an already
         * built sub-query.
         */
        public ObjectBuilder<Query> match(MatchQuery query) {
            return set(Query$Kind.Match, query);
        }

        public ObjectBuilder<Query> matchAll(Function<MatchAllQuery$Builder, ObjectBuilder<MatchAllQuery>> fn) {
            return set(Query$Kind.MatchAll, fn.apply(new MatchAllQuery$Builder()).build());
        }

        public ObjectBuilder<Query> matchBoolPrefix(Function<MatchBoolPrefixQuery$Builder, ObjectBuilder<MatchBoolPrefixQuery>> fn) {
            return set(Query$Kind.MatchBoolPrefix, fn.apply(new MatchBoolPrefixQuery$Builder()).build());
        }

        public ObjectBuilder<Query> matchPhrase(Function<MatchPhraseQuery$Builder, ObjectBuilder<MatchPhraseQuery>> fn) {
            return set(Query$Kind.MatchPhrase, fn.apply(new MatchPhraseQuery$Builder()).build());
        }

        public ObjectBuilder<Query> matchPhrase(MatchPhraseQuery query) {
            return set(Query$Kind.MatchPhrase, query);
        }

        public ObjectBuilder<Query> matchPhrasePrefix(Function<MatchPhrasePrefixQuery$Builder, ObjectBuilder<MatchPhrasePrefixQuery>> fn) {
            return set(Query$Kind.MatchPhrasePrefix, fn.apply(new MatchPhrasePrefixQuery$Builder()).build());
        }

        public ObjectBuilder<Query> multimodal(Function<MultimodalQuery$Builder, ObjectBuilder<MultimodalQuery>> fn) {
            return set(Query$Kind.Multimodal, fn.apply(new MultimodalQuery$Builder()).build());
        }

        public ObjectBuilder<Query> nested(Function<NestedQuery$Builder, ObjectBuilder<NestedQuery>> fn) {
            return set(Query$Kind.Nested, fn.apply(new NestedQuery$Builder()).build());
        }

        public ObjectBuilder<Query> prefix(Function<PrefixQuery$Builder, ObjectBuilder<PrefixQuery>> fn) {
            return set(Query$Kind.Prefix, fn.apply(new PrefixQuery$Builder()).build());
        }

        public ObjectBuilder<Query> prefix(PrefixQuery query) {
            return set(Query$Kind.Prefix, query);
        }

        public ObjectBuilder<Query> range(Function<RangeQuery$Builder, ObjectBuilder<RangeQuery>> fn) {
            return set(Query$Kind.Range, fn.apply(new RangeQuery$Builder()).build());
        }

        /**
         * For example, term(t -> ...) records kind Term, and serializing the built Query gives
         * {"term": {...}} with the TermQuery as the inner value.
         */
        public ObjectBuilder<Query> term(Function<TermQuery$Builder, ObjectBuilder<TermQuery>> fn) {
            return set(Query$Kind.Term, fn.apply(new TermQuery$Builder()).build());
        }

        public ObjectBuilder<Query> term(TermQuery query) {
            return set(Query$Kind.Term, query);
        }

        public ObjectBuilder<Query> terms(Function<TermsQuery$Builder, ObjectBuilder<TermsQuery>> fn) {
            return set(Query$Kind.Terms, fn.apply(new TermsQuery$Builder()).build());
        }

        /**
         * Like every other kind method, this replaces whatever kind and value the builder held
         * before.
         */
        public ObjectBuilder<Query> wildcard(Function<WildcardQuery$Builder, ObjectBuilder<WildcardQuery>> fn) {
            return set(Query$Kind.Wildcard, fn.apply(new WildcardQuery$Builder()).build());
        }
    }
}
