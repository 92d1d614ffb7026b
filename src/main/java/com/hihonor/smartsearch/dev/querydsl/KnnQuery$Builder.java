package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

/**
 * Builder for {@link KnnQuery} implements ObjectBuilder built.
 */
public class KnnQuery$Builder
        extends QueryBase$AbstractBuilder<KnnQuery$Builder>
        implements ObjectBuilder<KnnQuery> {

    /**
     * This is required, because the KnnQuery constructor validates it and demands a non-null
     * value.
     */
    String field;

    /**
     * The query vector used for searching.
     */
    List<Float> queryVector;

    /**
     * The number of nearest neighbor candidates; 10 when unset.
     */
    Integer numCandidates;

    /**
     * Call this to build api type class.
     */
    @Override
    public KnnQuery build() {
        // validate() runs first; the constructor then turns a null numCandidates into 10.
        validate();
        return new KnnQuery(this);
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected KnnQuery$Builder self() {
        return this;
    }

}
