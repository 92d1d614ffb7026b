// Stand-in for Honor's UI kit HwOverSwipeRefreshListener: told how far an HwSwipeRefreshLayout's content is
// pulled down (0 when it is back in place).
package com.hihonor.uikit.hwswiperefreshlayout.widget;

public interface HwOverSwipeRefreshListener {
    void onTopOverSwipeRefresh(int offset);
}
