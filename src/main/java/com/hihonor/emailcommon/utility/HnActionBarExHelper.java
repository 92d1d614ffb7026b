/*
 * Drives the platform's extended action bar and action mode API through reflection, so this code
 * has no direct compile-time dependency on it. The static block resolves the ActionBarEx and
 * ActionModeEx classes, then looks up each method by name and exact parameter types and keeps the
 * handles in static fields. The public wrappers pass a handle to invokeMethod with the Class
 * object as receiver and their arguments in the order of the looked-up types. Lookup and
 * invocation go through HnUtils, so its handling of a missing class or method applies to every
 * wrapper.
 */
package com.hihonor.emailcommon.utility;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.HwToolbar;

import java.lang.reflect.Method;

public class HnActionBarExHelper {
    private static Class<?> actionBarExClass;
    private static Class<?> actionModeExClass;
    private static Method setCustomTitleMethod;
    private static Method setStartIconMethod;
    private static Method setEndIconMethod;
    private static Method setActionBarDraggableMethod;
    private static Method resetDragAnimationMethod;
    private static Method setLazyModeMethod;
    private static Method setCanDragFromContentMethod;
    private static Method setStartContentDescriptionMethod;
    private static Method setEndContentDescriptionMethod;
    private static Method setImageResourceMethod;
    private static Method setActionVisibleMethod;

    static {
        try {
            // If this class is missing, actionBarExClass stays null and every lookup below
            // receives a null class.
            actionBarExClass = Class.forName("com.hihonor.android.widget.ActionBarEx");
        } catch(ClassNotFoundException e) {
            LogUtils.e("ActionBarExHelper", "Get ActionBarEx class notfound->", e.toString());
        }

        // Parameter types must match the platform signature exactly, including primitive boolean.
        // The boolean a wrapper passes is boxed in the varargs array and unboxed again by
        // Method.invoke.
        setStartIconMethod = findMethod(actionBarExClass, "setStartIcon",
            ActionBar.class,HwToolbar.class,boolean.class,Drawable.class,View.OnClickListener.class);
        setEndIconMethod = findMethod(actionBarExClass, "setEndIcon",
            ActionBar.class,HwToolbar.class,boolean.class,Drawable.class,View.OnClickListener.class);
        setCustomTitleMethod = findMethod(actionBarExClass, "setCustomTitle",
            ActionBar.class,HwToolbar.class,View.class);
        setActionBarDraggableMethod = findMethod(actionBarExClass, "setActionBarDraggable",
            ActionBar.class, boolean.class);
        resetDragAnimationMethod = findMethod(actionBarExClass, "resetDragAnimation", ActionBar.class);
        setLazyModeMethod = findMethod(actionBarExClass, "setLazyMode", ActionBar.class,
            boolean.class);
        setCanDragFromContentMethod = findMethod(actionBarExClass, "setCanDragFromContent",
            ActionBar.class,boolean.class);
        setStartContentDescriptionMethod = findMethod(actionBarExClass, "setStartContentDescription",
            HwToolbar.class, CharSequence.class);
        setEndContentDescriptionMethod = findMethod(actionBarExClass, "setEndContentDescription",
            HwToolbar.class, CharSequence.class);
        try {
            // Looked up separately, so a missing ActionModeEx does not stop the action bar handles
            // from resolving.
            actionModeExClass = Class.forName("com.hihonor.android.view.ActionModeEx");
        } catch(ClassNotFoundException e) {
            LogUtils.e("ActionBarExHelper", "Get ActionModeEx class notfound->", e.toString());
        }

        setImageResourceMethod = findMethod(actionModeExClass, "setImageResource",
            ActionMode.class, int.class, int.class);
        setActionVisibleMethod = findMethod(actionModeExClass, "setActionVisible",
            ActionMode.class, boolean.class, boolean.class);
    }
    /**
     * Returns whatever HnUtils.getMethodOrNull gives for this class, name and parameter types.
     */
    private static Method findMethod(Class<?> cls, String method, Class<?>... parameterTypes) {
        return HnUtils.getMethodOrNull(cls, method, parameterTypes);
    }

    /**
     * Discards the return value, so no wrapper can tell its caller whether the platform call took
     * effect.
     */
    private static void invokeMethod(Method method, Object receiver, Object... arguments) {
        HnUtils.invokeMethodSafely(method, receiver, arguments);
    }

    /**
     * 设置标题对应的自定义view
     */
    public static void setCustomTitle(ActionBar actionBar, HwToolbar toolbar, View customView) {
        // Arguments follow the order registered for setCustomTitle: action bar, toolbar, view.
        invokeMethod(setCustomTitleMethod, actionBarExClass, actionBar, toolbar, customView);
    }

    /**
     * 设置actionbar右上角按钮
     *
     * @param endIcon endIcon
     * @param listener listener
     */
    public static void setEndIcon(ActionBar actionBar, HwToolbar toolbar, boolean visible,
        Drawable endIcon, View.OnClickListener listener) {
        // Arguments follow the setEndIcon lookup order: action bar, toolbar, visibility flag,
        // drawable, click listener.
        invokeMethod(setEndIconMethod, actionBarExClass,
            actionBar, toolbar, visible, endIcon, listener);
    }

    /**
     * 设置按钮的contentDescription用于无障碍
     *
     * @param contentDescription 无障碍描述
     */
    public static void setStartContentDescription(HwToolbar toolbar, CharSequence contentDescription) {
        // Only the toolbar and text are passed, matching the HwToolbar and CharSequence lookup,
        // which takes no ActionBar.
        invokeMethod(setStartContentDescriptionMethod, actionBarExClass,
            toolbar, contentDescription);
    }

    /**
     * 设置actionbar左上角返回箭头
     *
     * @param backIcon backIcon
     * @param listener listener
     */
    public static void setStartIcon(ActionBar actionBar, HwToolbar toolbar, boolean visible,
        Drawable backIcon, View.OnClickListener listener) {
        invokeMethod(setStartIconMethod, actionBarExClass,
            actionBar, toolbar,  visible, backIcon, listener);
        // Runs whether or not the reflective call took effect. A visible custom start icon hides
        // the default home-as-up arrow, and a hidden one turns that arrow back on.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!visible);
        }
    }

}
