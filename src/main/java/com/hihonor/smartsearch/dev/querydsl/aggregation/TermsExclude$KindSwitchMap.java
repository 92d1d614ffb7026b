/*
 * Maps each TermsExclude$Kind ordinal to a case number: Terms to 1, Regexp to 2; any other slot
 * stays 0.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

class TermsExclude$KindSwitchMap {
    static final int[] $SwitchMap$com$hihonor$smartsearch$dev$querydsl$aggregation$TermsExclude$Kind;

    static {
        int[] iArr = new int[TermsExclude$Kind.values().length];
        $SwitchMap$com$hihonor$smartsearch$dev$querydsl$aggregation$TermsExclude$Kind = iArr;
        // A constant absent at run time throws NoSuchFieldError, which is caught so that only its
        // own slot stays 0.
        try {
            iArr[TermsExclude$Kind.Terms.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$hihonor$smartsearch$dev$querydsl$aggregation$TermsExclude$Kind[TermsExclude$Kind.Regexp.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
    }
}
