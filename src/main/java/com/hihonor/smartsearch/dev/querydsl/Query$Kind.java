/*
 * Lists the query kinds a Query can tag its content with, each paired with the JSON key that names
 * it in the DSL; the serializer writes that key as the single field of the output object.
 */
package com.hihonor.smartsearch.dev.querydsl;

public enum Query$Kind {
    Bool("bool"),
    ConstantScore("constant_score"),
    Exists("exists"),
    Fuzzy("fuzzy"),
    Knn("knn"),
    Match("match"),
    MatchAll("match_all"),
    MatchBoolPrefix("match_bool_prefix"),
    MatchPhrase("match_phrase"),
    MatchPhrasePrefix("match_phrase_prefix"),
    Prefix("prefix"),
    Range("range"),
    Term("term"),
    Terms("terms"),
    Wildcard("wildcard"),
    Contains("contains"),
    Date("date"),
    Defaults("defaults"),
    Multimodal("multimodal"),
    Nested("nested");

    /**
     * Package-private, so code in this package can read it directly as well as through
     * getJsonValue.
     */
    final String jsonValue;

    Query$Kind(String s) {
        jsonValue = s;
    }

    public String getJsonValue() {
        return jsonValue;
    }
}
