// Stand-in for Honor's search service SDK: the index entries added, updated and deleted in one change.
package com.hihonor.searchservice.common.model;

import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.List;

public class ChangedIndexContent {
    private final List<IndexData> addedItems;
    private final List<IndexData> updatedItems;
    private final List<IndexData> deletedItems;

    public ChangedIndexContent(List<IndexData> addedItems, List<IndexData> updatedItems,
                               List<IndexData> deletedItems) {
        this.addedItems = addedItems;
        this.updatedItems = updatedItems;
        this.deletedItems = deletedItems;
    }
}
