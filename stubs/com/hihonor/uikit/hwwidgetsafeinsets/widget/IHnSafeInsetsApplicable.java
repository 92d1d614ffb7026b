// Stand-in for Honor's UI kit IHnSafeInsetsApplicable: something that shifts its content away from the screen's
// unsafe edges (cutouts, curved sides) by the given offsets.
package com.hihonor.uikit.hwwidgetsafeinsets.widget;

public interface IHnSafeInsetsApplicable {
    void applySafeInsetOffset(int startOffset, int endOffset);
}
