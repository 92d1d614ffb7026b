/*
 * Field form for whole-string values: it always uses the analyzer named "emptyAnalyzer" and passes
 * false as isStored, carrying storage only as a flag bit.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class StringFieldForm extends IndexForm {

    public StringFieldForm(
            String name,
            IndexForm$Store store,
            IndexForm$Search search
    ) {
        this(name, store, search, IndexForm$IndexSupport.defaults(), IndexForm$Sort.NO, null);
    }

    public StringFieldForm(String name,
                           IndexForm$Store store,
                           IndexForm$Search search,
                           IndexForm$IndexSupport indexSupport,
                           IndexForm$Sort sort,
                           Function<IndexForm$FormQueryBuilder, ObjectBuilder<Query>> queryBuilder
    ) {
        // Flags are the support bits | 1, plus 128 when stored and 256 when sorted, so stored,
        // sorted and default support give 129|256 = 385; a null indexSupport throws
        // NullPointerException.
        super(name,
                false,
                (search == IndexForm$Search.YES),
                indexSupport.getFlags()
                        | (store == IndexForm$Store.YES
                        ? 129
                        : 1)
                        | (sort == IndexForm$Sort.YES ? 256 : 0),
                "emptyAnalyzer",
                queryBuilder
        );
    }

}
