// Stand-in for Honor's platform API com.hihonor.android.app.IHwActivitySplitterImplEx: the
// activity splitter, which shows two activities side by side. This device has no splitter, so an
// activity is never in split mode.
package com.hihonor.android.app;

import android.app.Activity;

public class IHwActivitySplitterImplEx {
    private final Activity activity;

    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
        this.activity = activity;
    }

    public boolean isSplitMode() {
        return false;
    }
}
