/*
 * Builds, for one Query.Builder, a lookup from each query kind's JSON name to a handler. A handler
 * takes Gson's deserialization context and a JSON element. It calls the builder method for that
 * kind, passing a function that turns the element into the matching variant builder through Gson.
 * The builder is captured by every handler, so a map serves only the builder it was constructed
 * with. A name with no entry gets null from get, and nothing is invoked.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.HashMap;
import java.util.function.BiConsumer;

// 该 Map 接管了“按需分发”的具体实现细节：按查询类型的 JSON 名称选择对应的解析方法
class Query$Builder$KindParsers extends HashMap<String, BiConsumer<JsonDeserializationContext, JsonElement>> {
    /**
     * Registers 19 entries, one per put, keyed by Query$Kind.getJsonValue(). If two kinds ever
     * returned the same name, the later put would replace the earlier handler.
     */
    Query$Builder$KindParsers(Query.Builder builder) {
        // For example, invoking the Term entry's accept(context, element) calls builder.term. The
        // function handed to term returns the TermQuery$Builder that Gson deserializes from that
        // same element.
        put(Query$Kind.Bool.getJsonValue(), (context, element) -> builder.bool(b -> parseBool(context, element, b)));
        put(Query$Kind.Term.getJsonValue(), (context, element) -> builder.term(b -> parseTerm(context, element, b)));
        // Block-bodied lambdas behave exactly like the expression lambdas above; each one makes a
        // single builder call.
        put(Query$Kind.ConstantScore.getJsonValue(), (context, element) -> {
            builder.constantScore(b -> parseConstantScore(context, element, b));
        });
        put(Query$Kind.Fuzzy.getJsonValue(), (context, element) -> {
            builder.fuzzy(b -> parseFuzzy(context, element, b));
        });
        put(Query$Kind.Knn.getJsonValue(), (context, element) -> {
            builder.knn(b -> parseKnn(context, element, b));
        });
        put(Query$Kind.Match.getJsonValue(), (context, element) -> {
            builder.match(b -> parseMatch(context, element, b));
        });
        put(Query$Kind.MatchAll.getJsonValue(), (context, element) -> {
            builder.matchAll(b -> parseMatchAll(context, element, b));
        });
        put(Query$Kind.MatchBoolPrefix.getJsonValue(), (context, element) -> {
            builder.matchBoolPrefix(b -> parseMatchBoolPrefix(context, element, b));
        });
        put(Query$Kind.MatchPhrase.getJsonValue(), (context, element) -> {
            builder.matchPhrase(b -> parseMatchPhrase(context, element, b));
        });
        put(Query$Kind.MatchPhrasePrefix.getJsonValue(), (context, element) -> {
            builder.matchPhrasePrefix(b -> parseMatchPhrasePrefix(context, element, b));
        });
        put(Query$Kind.Prefix.getJsonValue(), (context, element) -> {
            builder.prefix(b -> parsePrefix(context, element, b));
        });
        put(Query$Kind.Range.getJsonValue(), (context, element) -> {
            builder.range(b -> parseRange(context, element, b));
        });
        put(Query$Kind.Terms.getJsonValue(), (context, element) -> {
            builder.terms(b -> parseTerms(context, element, b));
        });
        put(Query$Kind.Wildcard.getJsonValue(), (context, element) -> {
            builder.wildcard(b -> parseWildcard(context, element, b));
        });
        put(Query$Kind.Contains.getJsonValue(), (context, element) -> {
            builder.contains(b -> parseContains(context, element, b));
        });
        put(Query$Kind.Defaults.getJsonValue(), (context, element) -> {
            builder.defaults(b -> parseDefaults(context, element, b));
        });
        // The last three entries, exists, multimodal and nested, follow the same pattern: the
        // kind's builder method receives a function that deserializes the element.
        put(Query$Kind.Exists.getJsonValue(), (context, element) -> builder.exists(b -> parseExists(context, element, b)));
        put(Query$Kind.Multimodal.getJsonValue(), (context, element) -> builder.multimodal(b -> parseMultimodal(context, element, b)));
        put(Query$Kind.Nested.getJsonValue(), (context, element) -> builder.nested(b -> parseNested(context, element, b)));
    }

    /**
     * Every parse method works the same way. The returned builder is produced by
     * context.deserialize from the element, with the TypeToken giving the target type. For a
     * non-generic class like this, that type is simply the class itself. The result is then cast
     * to the raw ObjectBuilder, and the JSON element alone determines its contents.
     * Deserialization failures from Gson propagate out through the handler that called it.
     */
    private ObjectBuilder parseNested(JsonDeserializationContext context, JsonElement element, NestedQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<NestedQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseMultimodal(JsonDeserializationContext context, JsonElement element, MultimodalQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<MultimodalQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseExists(JsonDeserializationContext context, JsonElement element, ExistsQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<ExistsQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseDefaults(JsonDeserializationContext context, JsonElement element, DefaultsQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<DefaultsQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseContains(JsonDeserializationContext context, JsonElement element, ContainsQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<ContainsQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseWildcard(JsonDeserializationContext context, JsonElement element, WildcardQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<WildcardQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseTerms(JsonDeserializationContext context, JsonElement element, TermsQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<TermsQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseRange(JsonDeserializationContext context, JsonElement element, RangeQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<RangeQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parsePrefix(JsonDeserializationContext context, JsonElement element, PrefixQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<PrefixQuery$Builder>() {}.getType());
    }

    /**
     * The phrase-prefix variant follows the same deserialize-and-cast pattern with
     * MatchPhrasePrefixQuery$Builder as the target type.
     */
    private ObjectBuilder parseMatchPhrasePrefix(JsonDeserializationContext context, JsonElement element, MatchPhrasePrefixQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<MatchPhrasePrefixQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseMatchPhrase(JsonDeserializationContext context, JsonElement element, MatchPhraseQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<MatchPhraseQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseMatchBoolPrefix(JsonDeserializationContext context, JsonElement element, MatchBoolPrefixQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<MatchBoolPrefixQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseMatchAll(JsonDeserializationContext context, JsonElement element, MatchAllQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<MatchAllQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseMatch(JsonDeserializationContext context, JsonElement element, MatchQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<MatchQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseTerm(JsonDeserializationContext context, JsonElement element, TermQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<TermQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseKnn(JsonDeserializationContext context, JsonElement element, KnnQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<KnnQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseFuzzy(JsonDeserializationContext context, JsonElement element, FuzzyQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<FuzzyQuery$Builder>() {}.getType());
    }

    private ObjectBuilder parseConstantScore(JsonDeserializationContext context, JsonElement element, ConstantScoreQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<ConstantScoreQuery$Builder>() {}.getType());
    }

    /**
     * Bool gets no special handling here. Whatever nesting its JSON holds is left to the
     * deserializer that Gson uses for BoolQuery$Builder.
     */
    private ObjectBuilder parseBool(JsonDeserializationContext context, JsonElement element, BoolQuery$Builder b) {
        return (ObjectBuilder) context.deserialize(element, new TypeToken<BoolQuery$Builder>() {}.getType());
    }
}
