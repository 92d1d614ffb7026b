// Stand-in for Honor's UI widget com.hihonor.android.widget.SearchView: a search field in the system's
// style. Here it is the platform's SearchView with no styling of its own.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
