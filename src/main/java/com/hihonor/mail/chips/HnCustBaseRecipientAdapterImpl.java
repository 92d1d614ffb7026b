/*
 * Customization for the base recipient adapter that, with predictive address support on, shows a
 * placeholder when a search finds nothing and removes it after three seconds. addCustEntry cancels
 * any pending removal, builds suggestions, and, if both c and the built list are zero, adds the
 * placeholder, pushes the updated entries and posts a delayed clear message to mTimeoutHandler.
 * onSearchStart and onSearchFinish forward to the single registered observer.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.os.Handler;

import com.hihonor.email.HnCustConstants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HnCustBaseRecipientAdapterImpl extends HnCustBaseRecipientAdapter {
    private static final int MSG_ID_CLEAR_NOMATCHES = 1;
    BaseRecipientAdapter mBaseRecipientAdapter;
    private Context mContext;
    private HnCustBaseRecipientAdapter$SearchingObserver mSearchingObserver = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object, so
     * timeouts are handled there.
     */
    Handler mTimeoutHandler = new HnCustBaseRecipientAdapterImpl$TimeoutHandler(this);

    public HnCustBaseRecipientAdapterImpl(BaseRecipientAdapter adapter) {
        super(adapter);
        this.mContext = adapter.context;
        this.mBaseRecipientAdapter = adapter;
    }

    // Placeholder entry (contact id -9999) shown while nothing matches
    private BaseRecipientAdapter.TemporaryEntry getNoMatchesEntry() {
        return new BaseRecipientAdapter.TemporaryEntry("", "", 1, "", -9999L, 0L, "", 0, false);
    }

    @Override
    public void addCustEntry(LinkedHashMap<Long, List<RecipientEntry>> entryMap, List<RecipientEntry> nonAggregatedEntries, Set<String> addresses, int c) {
        if (HnCustConstants.IS_PREDICTIVE_ADDRESS_SUPPORTED) {
            // Cancelling first keeps an older timeout from removing a newer placeholder. For
            // example, with a placeholder posted at 0 s and another at 2 s, the first message
            // would otherwise clear the new one at 3 s, after only 1 s.
            cancelTimeOut();
            List<RecipientEntry> dataSet = this.mBaseRecipientAdapter.buildSuggestionsFromEntries(entryMap, nonAggregatedEntries);
            // The placeholder is added only when both c and the built suggestion list are zero.
            if (c == 0 && dataSet.size() == 0) {
                BaseRecipientAdapter.addTemporaryEntryToSet(getNoMatchesEntry(), true, entryMap, nonAggregatedEntries, addresses);
                this.mBaseRecipientAdapter.updateEntries(this.mBaseRecipientAdapter.buildSuggestionsFromEntries(entryMap, nonAggregatedEntries));
                // Posts the clear message (id 1) 3000 ms later; TimeoutHandler then drops the
                // placeholder if it is still the only entry.
                this.mTimeoutHandler.sendMessageDelayed(this.mTimeoutHandler.obtainMessage(1), 3000L);
            }
        }
    }

    private void cancelTimeOut() {
        this.mTimeoutHandler.removeMessages(1);
    }

    @Override
    public void onSearchStart() {
        if (this.mSearchingObserver != null) {
            this.mSearchingObserver.onSearchStart();
        }
    }

    @Override
    public void onSearchFinish() {
        if (this.mSearchingObserver != null) {
            this.mSearchingObserver.onSearchFinish();
        }
    }

    @Override
    public void registerSearchingObserver(HnCustBaseRecipientAdapter$SearchingObserver observer) {
        // Only one observer is kept: a new registration replaces the previous one, and null stops
        // forwarding.
        this.mSearchingObserver = observer;
    }
}
