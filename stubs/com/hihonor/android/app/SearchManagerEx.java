// Stand-in for Honor's platform API com.hihonor.android.app.SearchManagerEx: names of the
// search suggestion columns.
package com.hihonor.android.app;

public class SearchManagerEx {
    private SearchManagerEx() {
    }

    /**
     * The n-th text column of a suggestion row, e.g. 3 gives "suggest_text_3".
     */
    public static String getSuggestColumnText(int index) {
        return "suggest_text_" + index;
    }
}
