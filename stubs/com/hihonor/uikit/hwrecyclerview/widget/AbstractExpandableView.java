// Stand-in for Honor's UI kit AbstractExpandableView: finds the expandable view (an app bar) that scrolls together
// with a list.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

public abstract class AbstractExpandableView {
    /** The expandable view that belongs with the list, or null. */
    public abstract View getExpandableView(View attachedRecyclerView);
}
