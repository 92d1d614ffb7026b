/*
 * No-op customization hook for the base recipient adapter. Every method ignores its arguments, so
 * with this class the adapter behaves as if no customization were installed.
 */
package com.hihonor.mail.chips;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HnCustBaseRecipientAdapter {
    public HnCustBaseRecipientAdapter(BaseRecipientAdapter adapter) {
    }

    public void registerSearchingObserver(HnCustBaseRecipientAdapter$SearchingObserver observer) {
    }

    public void addCustEntry(LinkedHashMap<Long, List<RecipientEntry>> entryMap, List<RecipientEntry> nonAggregatedEntries, Set<String> addresses, int size) {
    }

    public void onSearchStart() {
    }

    public void onSearchFinish() {
    }
}
