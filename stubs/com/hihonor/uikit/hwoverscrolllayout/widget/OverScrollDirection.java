// Stand-in for Honor's UI kit HwOverScrollLayout type OverScrollDirection: the edge past which the content is scrolled.
package com.hihonor.uikit.hwoverscrolllayout.widget;

enum OverScrollDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
