// Stand-in for Honor's UI kit HwOverScrollLayout type FlingStartEdgeDirection: the edge toward which a fling
// that reaches the content's end was heading.
package com.hihonor.uikit.hwoverscrolllayout.widget;

enum FlingStartEdgeDirection {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
