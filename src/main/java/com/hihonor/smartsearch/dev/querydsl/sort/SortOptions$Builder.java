/*
 * Builds a SortOptions tagged union, where each setter records a kind together with its payload
 * and the last one called wins. populateFrom walks a JSON object whose keys name sort kinds and
 * routes each body through Gson into a nested builder. Both SortOptions deserializers create this
 * builder and call populateFrom, and build() then reads kind and value as they stand.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.Map;
import java.util.function.Function;

public class SortOptions$Builder extends WithJsonObjectBuilderBase<SortOptions$Builder> implements ObjectBuilder<SortOptions> {
    /**
     * Null until one of the setters runs, and build() passes it through unchanged.
     */
    SortOptions$Kind kind;
    /**
     * Holds a FieldSort when kind is FIELD and a ScoreSort when kind is SCORE.
     */
    Object value;

    final void populateFrom(JsonElement json, JsonDeserializationContext context) {
        // Each key names the sort kind; its value holds that sort's body.
        for (Map.Entry entry : json.getAsJsonObject().entrySet()) {
            String key = (String) entry.getKey();
            // With several keys, each one overwrites the earlier choice, so an object with a field
            // key and then a score key ends up as a score sort.
            switch (key) {
                case "field":
                    // The lambda returns the builder Gson deserializes from this entry's value
                    // rather than the fresh one it receives, and fieldSortWith then builds the
                    // returned builder.
                    fieldSortWith(fieldSortBuilder -> deserializeField(context, entry, fieldSortBuilder));
                    break;
                case "score":
                    scoreSortWith(scoreSortBuilder -> deserializeScore(context, entry, scoreSortBuilder));
                    break;
                default:
                    // Any key other than field or score aborts the whole parse.
                    throw new IllegalStateException("SortOptions: Unknown kind " + key);
            }
        }
    }

    private ObjectBuilder deserializeField(JsonDeserializationContext context, Map.Entry entry, FieldSort$Builder builder) {
        // The anonymous TypeToken gives Gson the FieldSort$Builder type, and Gson deserializes the
        // entry's value into that type, which is returned cast to ObjectBuilder.
        return (ObjectBuilder) context.deserialize((JsonElement) entry.getValue(), new TypeToken<FieldSort$Builder>() {
        }.getType());
    }

    private ObjectBuilder deserializeScore(JsonDeserializationContext context, Map.Entry entry, ScoreSort$Builder builder) {
        return (ObjectBuilder) context.deserialize((JsonElement) entry.getValue(), new TypeToken<ScoreSort$Builder>() {
        }.getType());
    }

    @Override
    public SortOptions build() {
        return new SortOptions(this);
    }

    public ObjectBuilder<SortOptions> setFieldSort(FieldSort fieldSort) {
        this.kind = SortOptions$Kind.FIELD;
        this.value = fieldSort;
        return this;
    }

    public ObjectBuilder<SortOptions> fieldSortWith(Function<FieldSort$Builder, ObjectBuilder<FieldSort>> fn) {
        // The function receives a new FieldSort$Builder and may return it or another builder, and
        // whatever it returns is built right away.
        return setFieldSort(fn.apply(new FieldSort$Builder()).build());
    }

    public ObjectBuilder<SortOptions> setScoreSort(ScoreSort scoreSort) {
        this.kind = SortOptions$Kind.SCORE;
        this.value = scoreSort;
        return this;
    }

    public ObjectBuilder<SortOptions> scoreSortWith(Function<ScoreSort$Builder, ObjectBuilder<ScoreSort>> fn) {
        // Same pattern as fieldSortWith: the returned ScoreSort$Builder is built at once and
        // stored with kind SCORE.
        return setScoreSort(fn.apply(new ScoreSort$Builder()).build());
    }

    protected SortOptions$Builder self() {
        throw new AbstractMethodError();
    }
}
