/*
 * Looks up, once when the class is loaded, the ActionBarEx and ActionModeEx classes by name
 * through reflection, and resolves three ActionBarEx methods whose parameter lists begin with
 * ActionBar. A missing class is logged and its field stays null, and the method lookups still run
 * with that value. The results are kept in static fields.
 */
package com.hihonor.emailcommon.utility;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.baseutils.LogUtils;

import java.lang.reflect.Method;

/**
 * Helper class of pack ActionBarEx
 */
public class ActionBarExHelper {
    /**
     * Stays null when the class lookup below fails, and that null is still passed to every
     * findMethod call.
     */
    private static Class<?> actionBarExClass;

    private static Class<?> actionModeExClass;

    private static Method setEndIconMethod;

    private static Method setActionBarDraggableMethod;

    private static Method resetDragAnimationMethod;

    static {
        // Catching ClassNotFoundException lets class initialization go on, so a device without
        // this class still loads the helper.
        try {
            actionBarExClass = Class.forName("com.hihonor.android.app.ActionBarEx");
        } catch (ClassNotFoundException e) {
            LogUtils.e("ActionBarExHelper", "Get ActionBarEx class notfound->",
                    e.toString());
        }

        // The argument list must match the declared signature exactly (ActionBar, primitive
        // boolean, Drawable, OnClickListener), which is why Boolean.TYPE is used rather than
        // Boolean.class.
        setEndIconMethod = findMethod(actionBarExClass, "setEndIcon", new Class[]{ActionBar.class,
                Boolean.TYPE, Drawable.class, View.OnClickListener.class});
        setActionBarDraggableMethod = findMethod(actionBarExClass,
                "setActionBarDraggable", new Class[]{ActionBar.class, Boolean.TYPE});
        resetDragAnimationMethod = findMethod(actionBarExClass,
                "resetDragAnimation", new Class[]{ActionBar.class});

        try {
            actionModeExClass = Class.forName("com.hihonor.android.view.ActionModeEx");
        } catch (ClassNotFoundException e) {
            LogUtils.e("ActionBarExHelper", "Get ActionModeEx class notfound->",
                    e.toString());
        }

    }

    /**
     * Varargs wrapper that hands the lookup to HnUtils.getMethodOrNull, so each method field may
     * end up null on its own.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>... param) {
        return HnUtils.getMethodOrNull(cls, name, param);
    }
}
