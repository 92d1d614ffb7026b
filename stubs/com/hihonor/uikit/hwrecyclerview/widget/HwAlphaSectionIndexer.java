// Stand-in for Honor's UI kit HwAlphaSectionIndexer: an adapter of an alphabetically indexed list, giving its
// section indexer.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.widget.SectionIndexer;

public interface HwAlphaSectionIndexer extends SectionIndexer {
    HwRecyclerSectionIndexer getIndexer();
}
