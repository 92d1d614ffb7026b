// Stand-in for Honor's UI kit HnPinEditText type DrawType: how one PIN circle is drawn.
package com.hihonor.uikit.hwedittext.widget;

enum DrawType {
    /** An empty ring. */
    DRAW_TYPE_STROKE_CIRCLE,
    /** A filled circle. */
    DRAW_TYPE_SOLID_CIRCLE,
    /** A ring filling up as a digit is entered. */
    DRAW_TYPE_APPEAR_CIRCLE,
    /** A filled circle shaking and emptying after a wrong PIN. */
    DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE,
    /** A filled circle emptying as its digit is removed. */
    DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE,
    /** The entered digit itself. */
    DRAW_TYPE_NUMBER
}
