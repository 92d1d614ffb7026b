/*
 * Data holder for one node of an explanation tree, in which details nests child Explanation nodes
 * to any depth; no accessors are declared here.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Explanation implements JsonSerializable {
    private static final long serialVersionUID = 0;
    private String description;
    private List<Explanation> details;
    private Map<String, Set<String>> fieldHitFlatten;
    private Map<String, List<TermInfo>> fieldHitTermFlatten;
    private Set<String> fromQueries;
    private String fromQuery;
    private boolean match;
    private String name;
    private int position;
    private Map<String, List<Integer>> sortHitPosition;
    private TermInfo term;
    private String type;
    /**
     * Typed as Number, so both integer and floating-point values fit.
     */
    private Number value;
}
