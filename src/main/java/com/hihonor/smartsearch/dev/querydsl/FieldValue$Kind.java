package com.hihonor.smartsearch.dev.querydsl;

/**
 * fieldValue类型
 *
 */
public enum FieldValue$Kind {
    /**
     * Double
     */
    Double,
    /**
     * Long
     */
    Long,
    /**
     * Boolean
     */
    Boolean,
    /**
     * String
     */
    String,
    /**
     * Null
     */
    Null
}
