/*
 * Field form for analyzed text: the caller chooses the analyzer, isStored is passed as false and
 * storage is encoded in the flags.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class TextFieldForm extends IndexForm {

    public TextFieldForm(String name,
                         IndexForm$Store store,
                         IndexForm$Search search,
                         IndexForm$Sort sort,
                         String analyzer,
                         IndexForm$IndexSupport indexSupport,
                         Function<IndexForm$FormQueryBuilder, ObjectBuilder<Query>> queryBuilder
    ) {
        // The base is 3 rather than StringFieldForm's 1, plus 128 for store and 256 for sort;
        // unstored, unsorted with phonetic YES gives 4|2|3 = 7.
        super(name,
                false,
                (search == IndexForm$Search.YES),
                indexSupport.getFlags() |
                        ((store == IndexForm$Store.YES)
                                ? 131
                                : 3)
                        | (sort == IndexForm$Sort.YES
                        ? 256
                        : 0),
                analyzer,
                queryBuilder
        );
    }
}
