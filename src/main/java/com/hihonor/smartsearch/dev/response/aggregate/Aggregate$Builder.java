/*
 * Collects one aggregation as a kind tag plus its variant value and builds an Aggregate from them.
 * readElement walks the keys of a JSON object, maps each known key to a kind and lets the Gson
 * context deserialize the value into that kind's builder. The matching method then builds the
 * variant and stores it. The terms, histogram, dateHistogram and multiTerms methods each give a
 * new sub-builder to a function and store the build() result of the ObjectBuilder it returns, and
 * the setX methods assign kind and value as a pair.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.Map;
import java.util.function.Function;

public class Aggregate$Builder extends WithJsonObjectBuilderBase<Aggregate$Builder>
            implements ObjectBuilder<Aggregate> {
        /**
         * This tag names the variant held in value; both stay null until a setX method runs.
         */
        Aggregate$Kind kind;
        AggregateVariant value;

        /**
         * Expects a JSON object keyed by aggregation kind, such as {"terms": {...}}, and
         * getAsJsonObject() throws if the element is not an object. Each entry overwrites kind and
         * value, so with several keys the last one in iteration order wins, and an empty object
         * leaves both null.
         */
        final void readElement(final JsonElement origin, final JsonDeserializationContext context) {
            for (final Map.Entry<String, JsonElement> entry : origin.getAsJsonObject().entrySet()) {
                // The keys match the json values of Aggregate$Kind.
                switch (entry.getKey()) {
                    case "date_histogram":
                        // dateHistogram() builds whatever ObjectBuilder this lambda returns, which
                        // here is the one the context deserializes from the entry's value.
                        this.dateHistogram(
                                builder ->
                                        this.deserializeDateHistogram(context, entry, builder));
                        break;
                    case "histogram":
                        this.histogram(
                                builder ->
                                        this.deserializeHistogram(context, entry, builder));
                        break;
                    case "multi_terms":
                        this.multiTerms(
                                builder ->
                                        this.deserializeMultiTerms(context, entry, builder));
                        break;
                    case "terms":
                        this.terms(builder -> this.deserializeTerms(context, entry, builder));
                        break;
                    default:
                        // Any other key aborts the whole read, so one unrecognised kind in a
                        // response makes the Aggregate unreadable; the message names the key.
                        throw new IllegalStateException(
                                "AggregateDeserializer: Unknown kind " + entry.getKey());
                }
            }
        }

        private ObjectBuilder deserializeTerms(
                final JsonDeserializationContext context,
                final Map.Entry<String, JsonElement> entry,
                final TermsAggregate$Builder builder) {
            // The anonymous TypeToken subclass keeps the full builder type, so Gson resolves the
            // adapter for TermsAggregate$Builder; the raw ObjectBuilder cast lets the result fit
            // the Function signature that terms() expects.
            return (ObjectBuilder) context.deserialize(entry.getValue(), new TypeToken<TermsAggregate$Builder>() {
            }.getType());
        }

        private ObjectBuilder deserializeHistogram(
                final JsonDeserializationContext context,
                final Map.Entry<String, JsonElement> entry,
                final HistogramAggregate$Builder builder) {
            // Same pattern as deserializeTerms, with HistogramAggregate$Builder as the target
            // type.
            return (ObjectBuilder) context.deserialize(entry.getValue(), new TypeToken<HistogramAggregate$Builder>() {
            }.getType());
        }

        private ObjectBuilder deserializeMultiTerms(
                final JsonDeserializationContext context,
                final Map.Entry<String, JsonElement> entry,
                final MultiTermsAggregate$Builder builder) {
            // Same pattern, with MultiTermsAggregate$Builder as the target type.
            return (ObjectBuilder) context.deserialize(entry.getValue(), new TypeToken<MultiTermsAggregate$Builder>() {
            }.getType());
        }

        private ObjectBuilder deserializeDateHistogram(
                final JsonDeserializationContext context,
                final Map.Entry<String, JsonElement> entry,
                final DateHistogramAggregate$Builder builder) {
            // Same pattern, with DateHistogramAggregate$Builder as the target type.
            return (ObjectBuilder) context.deserialize(entry.getValue(), new TypeToken<DateHistogramAggregate$Builder>() {
            }.getType());
        }

        /**
         * Returning this builder as ObjectBuilder<Aggregate> lets a caller chain build() straight
         * after choosing the variant.
         */
        public ObjectBuilder<Aggregate> setTerms(final TermsAggregate v) {
            this.kind = Aggregate$Kind.Terms;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Aggregate> terms(
                final Function<TermsAggregate$Builder, ObjectBuilder<TermsAggregate>> fn) {
            // The value stored is the built TermsAggregate from the ObjectBuilder that fn returns,
            // tagged as Terms.
            return this.setTerms(fn.apply(new TermsAggregate$Builder()).build());
        }

        public ObjectBuilder<Aggregate> setHistogram(final HistogramAggregate v) {
            this.kind = Aggregate$Kind.Histogram;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Aggregate> histogram(
                final Function<HistogramAggregate$Builder, ObjectBuilder<HistogramAggregate>> fn) {
            return this.setHistogram(fn.apply(new HistogramAggregate$Builder()).build());
        }

        public ObjectBuilder<Aggregate> setDateHistogram(final DateHistogramAggregate v) {
            this.kind = Aggregate$Kind.DateHistogram;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Aggregate> dateHistogram(
                final Function<DateHistogramAggregate$Builder, ObjectBuilder<DateHistogramAggregate>> fn) {
            return this.setDateHistogram(fn.apply(new DateHistogramAggregate$Builder()).build());
        }

        public ObjectBuilder<Aggregate> setMultiTerms(final MultiTermsAggregate v) {
            this.kind = Aggregate$Kind.MultiTerms;
            this.value = v;
            return this;
        }

        public ObjectBuilder<Aggregate> multiTerms(
                final Function<MultiTermsAggregate$Builder, ObjectBuilder<MultiTermsAggregate>> fn) {
            return this.setMultiTerms(fn.apply(new MultiTermsAggregate$Builder()).build());
        }

        @Override
        public Aggregate build() {
            // checkSingleUse() runs before the Aggregate is constructed from this builder's
            // fields.
            this.checkSingleUse();
            return new Aggregate(this);
        }

        @Override
        protected Aggregate$Builder self() {
            throw new AbstractMethodError();
        }
    }
