/*
 * Holds one suggested search field: its name, a value and a long count, which toString prints as
 * Recommendation[field=...,value=...,count=...].
 */
package com.hihonor.searchservice.kit.model;

/**
 * 建议搜索字段
 */
public class Recommendation {
    private String fieldName;
    private String fieldValue;
    private long count;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Recommendation[");
        sb.append("field=").append(fieldName)
                .append(",value=").append(fieldValue)
                .append(",count=").append(count);
        sb.append(']');
        return sb.toString();
    }
}
