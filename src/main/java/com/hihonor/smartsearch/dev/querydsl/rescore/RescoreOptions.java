/*
 * Holds rescore settings built from a RescoreOptions$Builder, filling in unset values at
 * construction so that the window size and the flag are never null afterwards.
 */
package com.hihonor.smartsearch.dev.querydsl.rescore;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

public class RescoreOptions implements JsonSerializable {
    private final String rescoreType;
    private final Integer windowSize;
    private final Boolean isAbsolutePosition;

    public RescoreOptions(RescoreOptions$Builder builder) {
        this.rescoreType = builder.rescoreType;
        // A window size of 0, -5 or null falls back to 100, while 20 stays 20.
        this.windowSize = this.isPositive(builder.windowSize) ? builder.windowSize.intValue() : 100;
        // A null flag becomes false, so only an explicit true survives.
        this.isAbsolutePosition = builder.isAbsolutePosition != null && builder.isAbsolutePosition.booleanValue();
    }

    private boolean isPositive(Integer num) {
        return num != null && num.intValue() > 0;
    }

    @Override
    public int hashCode() {
        Object[] objArr = new Object[3];
        // Type, window size and flag are hashed together, and a null type is replaced with the
        // Integer 0 first.
        Object str = this.rescoreType;
        if (str == null) {
            str = 0;
        }
        objArr[0] = str;
        objArr[1] = this.windowSize;
        objArr[2] = this.isAbsolutePosition;
        return Objects.hash(objArr);
    }
}
