// Stand-in for Honor's UI kit HnCardPreferenceCategory part SyncRunnable: after the category's children change,
// finds its first and last visible children again.
package com.hihonor.uikit.hwrecyclerview.card.preference;

class SyncRunnable implements Runnable {
    private final HnCardPreferenceCategory category;

    SyncRunnable(HnCardPreferenceCategory category) {
        this.category = category;
    }

    @Override
    public void run() {
        category.updateVisiblePreferences();
    }
}
