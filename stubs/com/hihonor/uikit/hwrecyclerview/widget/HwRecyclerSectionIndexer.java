// Stand-in for Honor's UI kit HwRecyclerSectionIndexer: the sections (index letters) of a sorted list, given each
// section's title and item count, with the mapping between sections and item positions.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

public class HwRecyclerSectionIndexer implements SectionIndexer {
    private final String[] mSections;

    /** The position of each section's first item. */
    private final int[] mPositions;

    private final int mCount;

    public HwRecyclerSectionIndexer(String[] sections, int[] counts) {
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions, position);
        // Between two section starts binarySearch gives -(insertion point) - 1; the section is the one before.
        return index >= 0 ? index : -index - 2;
    }

    /** The title of the section. */
    public String getSectionTitle(int section) {
        return section >= 0 && section < mSections.length ? mSections[section] : "";
    }

    public boolean isFirstItemInSection(int position) {
        int section = getSectionForPosition(position);
        return section >= 0 && mPositions[section] == position;
    }
}
