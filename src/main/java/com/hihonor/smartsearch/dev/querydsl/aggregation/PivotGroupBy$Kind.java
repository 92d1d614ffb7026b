/*
 * Tags for the group-by variants, each carrying the JSON key name used for it.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum PivotGroupBy$Kind {

    DateHistogram("date_histogram"),

    GeotileGrid("geotile_grid"),

    Histogram("histogram"),

    Terms("terms"),

    ;

    private final String jsonValue;

    PivotGroupBy$Kind(String jsonValue) {
        this.jsonValue = jsonValue;
    }

}
