/*
 * One search hit: the stored IndexData document, its id and score, an optional explanation and a
 * map of HighlightItem lists, of which only doc and docId have getters.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.Map;

public class HitDoc implements JsonSerializable {
    private static final long serialVersionUID = 0;
    private IndexData doc;
    private int docId;
    private Explanation explanation;
    private Map<String, List<HighlightItem>> highlight;
    private boolean isHighlight;
    private float score;

    public IndexData getDoc() {
        return this.doc;
    }

    public int getDocId() {
        return this.docId;
    }
}
