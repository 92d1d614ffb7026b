/*
 * A plain JSON-serializable holder for one term's position, start and end offsets, text and type,
 * with package-private fields and no accessors.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class TermInfo implements JsonSerializable {
    private static final long serialVersionUID = 0;

    Integer position;
    Integer startOffset;
    Integer endOffset;
    String term;
    String termType;
}
