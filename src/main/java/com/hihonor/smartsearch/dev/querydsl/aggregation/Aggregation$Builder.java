/*
 * Assembles an Aggregation, a tagged union of one variant kind and its value plus optional
 * sub-aggregations. Callers choose a variant either with setHistogram or setTerms, or with
 * histogram or terms, which create a fresh variant builder, let a function fill it and build the
 * result. Either path sets kind and value together and returns a ContainerBuilder around this
 * builder. parseAggregations follows the same path from JSON by asking Gson to deserialize the
 * variant builder.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for Aggregation
 */
public class Aggregation$Builder extends WithJsonObjectBuilderBase<Aggregation$Builder> implements ObjectBuilder<Aggregation> {

    /**
     * The set methods assign kind and value as a pair; the Aggregation constructor requires both.
     */
    AggregationKind kind;

    Object value;

    /**
     * Left null when no sub-aggregations are given; Aggregation wraps it with unmodifiableMap.
     */
    @Nullable
    Map<String, Aggregation> aggregations;

    /**
     * Builds a {@link Aggregation}.
     */
    @Override
    public Aggregation build() {
        _checkSingleUse();
        return new Aggregation(self());
    }

    /**
     * Walks every key of the JSON object. A histogram or terms key selects that variant, and other
     * keys are ignored. If both keys appear, the one seen later in iteration replaces the earlier
     * kind and value.
     */
    final void parseAggregations(JsonElement jsonElement, JsonDeserializationContext context) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            switch (entry.getKey()) {
                case "histogram":
                    // The lambda ignores the fresh builder it receives and returns the builder
                    // Gson produces from the entry's value; histogram then builds that one.
                    histogram(builder ->
                            deserializeHistogram(context, entry, builder));
                    break;
                case "terms":
                    terms(builder ->
                            deserializeTerms(context, entry, builder));
                    break;
            }
        }
    }

    private ObjectBuilder<HistogramAggregation> deserializeHistogram(JsonDeserializationContext context, Map.Entry<String, JsonElement> entry, HistogramAggregation$Builder builder) {
        JsonElement jsonElement = entry.getValue();
        // The anonymous TypeToken subclass keeps the builder type, so Gson deserializes straight
        // into HistogramAggregation$Builder.
        Type type = new TypeToken<HistogramAggregation$Builder>(){}.getType();
        return context.deserialize(jsonElement, type);
    }

    private ObjectBuilder<TermsAggregation> deserializeTerms(JsonDeserializationContext context, Map.Entry<String, JsonElement> entry, TermsAggregation$Builder builder) {
        JsonElement jsonElement = entry.getValue();
        // Same pattern as the histogram case, targeting TermsAggregation$Builder.
        Type type = new TypeToken<TermsAggregation$Builder>(){}.getType();
        return context.deserialize(jsonElement, type);
    }

    public Aggregation$Builder$ContainerBuilder setHistogram(HistogramAggregation variant) {
        this.kind = AggregationKind.Histogram;
        this.value = variant;
        return new Aggregation$Builder$ContainerBuilder(this);
    }

    public Aggregation$Builder$ContainerBuilder histogram(Function<HistogramAggregation$Builder,
            ObjectBuilder<HistogramAggregation>> fn) {
        // fn receives a new builder and may return it or any other ObjectBuilder; whatever its
        // build returns becomes the variant value.
        return setHistogram(fn.apply(new HistogramAggregation$Builder()).build());
    }

    @Override
    protected Aggregation$Builder self() {
        return this;
    }

    public Aggregation$Builder$ContainerBuilder setTerms(TermsAggregation variant) {
        this.kind = AggregationKind.Terms;
        this.value = variant;
        return new Aggregation$Builder$ContainerBuilder(this);
    }

    public Aggregation$Builder$ContainerBuilder terms(Function<TermsAggregation$Builder,
            ObjectBuilder<TermsAggregation>> fn) {
        // Mirrors histogram: the built TermsAggregation becomes the value tagged Terms.
        return setTerms(fn.apply(new TermsAggregation$Builder()).build());
    }

}
