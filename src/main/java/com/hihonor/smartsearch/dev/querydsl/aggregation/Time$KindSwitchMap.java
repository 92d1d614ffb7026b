/*
 * Maps each Time$Kind ordinal to a case number: Offset to 1, Time to 2; any other slot stays 0.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

class Time$KindSwitchMap {
    static final int[] $SwitchMap$com$hihonor$smartsearch$dev$querydsl$aggregation$Time$Kind;

    static {
        int[] iArr = new int[Time$Kind.values().length];
        $SwitchMap$com$hihonor$smartsearch$dev$querydsl$aggregation$Time$Kind = iArr;
        // A missing constant's NoSuchFieldError is caught, which leaves only that constant's slot
        // at 0.
        try {
            iArr[Time$Kind.Offset.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$hihonor$smartsearch$dev$querydsl$aggregation$Time$Kind[Time$Kind.Time.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
    }
}
