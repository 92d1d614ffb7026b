// Stand-in for Honor's dynamic animation library com.hihonor.dynamicanimation.DynamicAnimation:
// only the view properties that animations run on are needed here.
package com.hihonor.dynamicanimation;

import android.view.View;

public abstract class DynamicAnimation {
    /** A view's horizontal scroll position. */
    public static final FloatPropertyCompat<View> B = new FloatPropertyCompat<View>("scrollX") {
        @Override
        public float getValue(View view) {
            return view.getScrollX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScrollX((int) value);
        }
    };

    /** A view's vertical scroll position. */
    public static final FloatPropertyCompat<View> C = new FloatPropertyCompat<View>("scrollY") {
        @Override
        public float getValue(View view) {
            return view.getScrollY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScrollY((int) value);
        }
    };

    private DynamicAnimation() {
    }
}
