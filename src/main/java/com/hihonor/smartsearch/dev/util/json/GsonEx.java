/*
 * Holds one Gson, built when the class loads, with custom adapters for the query, field value,
 * sort, aggregation, aggregate, index data and file types; getGson hands that same instance to
 * every caller, and JsonSerializable.toJson writes through it.
 */
package com.hihonor.smartsearch.dev.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.FieldValue$DSerializer;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.Query$Deserializer;
import com.hihonor.smartsearch.dev.querydsl.Query$Serializer;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation$Deserializer;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation$Serializer;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions$Deserializer;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions$Serializer;
import com.hihonor.smartsearch.dev.index.IFile$DSerializer;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate$Deserializer;
import com.hihonor.smartsearch.dev.response.aggregate.Aggregate$Serializer;

/**
 * The one Gson that reads and writes the search JSON, with the adapters of the tagged unions.
 */
public final class GsonEx {
    /**
     * Query, SortOptions, Aggregation and Aggregate each get two registrations; Gson keeps both,
     * and an adapter that lacks the reading or writing side passes that side on to the other
     * registration for the same class.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Query.class, new Query$Serializer())
            .registerTypeAdapter(Query.class, new Query$Deserializer())
            .registerTypeAdapter(FieldValue.class, new FieldValue$DSerializer())
            .registerTypeAdapter(SortOptions.class, new SortOptions$Serializer())
            .registerTypeAdapter(SortOptions.class, new SortOptions$Deserializer())
            .registerTypeAdapter(Aggregation.class, new Aggregation$Serializer())
            .registerTypeAdapter(Aggregation.class, new Aggregation$Deserializer())
            .registerTypeAdapter(Aggregate.class, new Aggregate$Serializer())
            .registerTypeAdapter(Aggregate.class, new Aggregate$Deserializer())
            .registerTypeAdapter(IndexData.class, IndexData.SERIALIZER)
            .registerTypeHierarchyAdapter(IFile.class, new IFile$DSerializer())
            .create();

    private GsonEx() {
    }

    public static Gson getGson() {
        // A Gson instance may be shared by several threads, so one static instance serves every
        // caller.
        return GSON;
    }
}
