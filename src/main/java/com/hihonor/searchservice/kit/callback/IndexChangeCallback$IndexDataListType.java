/*
 * Subclass of Gson's TypeToken whose getType() yields List<IndexData>, letting Gson turn a JSON
 * array into a typed list.
 */
package com.hihonor.searchservice.kit.callback;

import com.google.gson.reflect.TypeToken;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.List;

class IndexChangeCallback$IndexDataListType extends TypeToken<List<IndexData>> {
    final IndexChangeCallback callback;

    IndexChangeCallback$IndexDataListType(IndexChangeCallback callback) {
        super();

        this.callback = callback;
    }
}
