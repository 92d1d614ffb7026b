/*
 * Base description of an indexed field: a name, stored and searchable booleans, an analyzer name,
 * an optional prebuilt Query and an int of flag bits. Every constructor chains down to the
 * six-argument one, which validates the name and builds the query only when a builder function is
 * given; subclasses compute the flag bits themselves.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.function.Function;

public class IndexForm {

    protected String name;
    protected boolean isStored;
    protected boolean isSearchable;
    protected String analyzer;
    protected Query query;
    protected int flags;

    public IndexForm(
            String name,
            boolean isStored,
            boolean isSearchable,
            int indexFlags
    ) {
        this(name, isStored, isSearchable, indexFlags, null);
    }

    protected IndexForm(
            String name,
            boolean isStored,
            boolean isSearchable,
            int indexFlags,
            String analyzer
    ) {
        this(name, isStored, isSearchable, indexFlags, analyzer, null);
    }


    protected IndexForm(
            String name,
            boolean isStored,
            boolean isSearchable,
            int indexFlags,
            String analyzer,
            Function<IndexForm$FormQueryBuilder, ObjectBuilder<Query>> queryBuilder
    ) {
        this.name = ValidHelper.validateField(name);
        this.isStored = isStored;
        this.isSearchable = isSearchable;
        this.analyzer = analyzer;
        if (queryBuilder != null) {
            // The query builder receives the raw name argument, not the validated this.name.
            query = queryBuilder.apply(new IndexForm$FormQueryBuilder(name)).build();
        }
        this.flags = indexFlags;
    }

    public void setCaseInsensitive(IndexForm$CaseInsensitive caseInsensitive) {
        if (caseInsensitive == IndexForm$CaseInsensitive.YES) {
            // Bits only accumulate: calling with YES and then NO leaves both 65536 and 32768 set.
            this.flags = this.flags | 65536;
        } else {
            this.flags = this.flags | 32768;
        }
    }
}
