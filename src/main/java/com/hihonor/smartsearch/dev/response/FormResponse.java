/*
 * Data holder for one index's form description: the index name, its IndexForm list, a type and a
 * version, with no accessors declared.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;

public class FormResponse implements JsonSerializable {
    private static final long serialVersionUID = 0;
    private String index;
    private List<IndexForm> indexForm;
    private String type;
    private int version;
}
