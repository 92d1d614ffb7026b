// Stand-in for Honor's UI kit helper HwWidgetInstantiator: picks and builds the device flavour (phone, ...) of a
// widget.
package com.hihonor.uikit.hwresources.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;

public final class HwWidgetInstantiator {
    /** Widget flavour for phones: its classes live in the kit's "phone" packages. */
    public static final int TYPE_PHONE = 1;

    private static final String TAG = "HwWidgetInstantiator";
    private static final String KIT_PACKAGE = "com.hihonor.uikit.";
    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static final int TYPE_TABLET = 2;

    private HwWidgetInstantiator() {
    }

    /**
     * The flavour this device takes for a widget: tablets (smallest width of 600 dp or more) take
     * the tablet flavour, other devices the widget's default.
     */
    public static int getCurrentType(Context context, int typeId, int defaultType) {
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP) {
            return TYPE_TABLET;
        }
        return defaultType;
    }

    /** The class name of the widget's flavour: the phone flavour sits in com.hihonor.uikit.phone.*. */
    public static String getDeviceClassName(Context context, Class<?> widgetClass, int type) {
        String name = widgetClass.getName();
        if (type == TYPE_PHONE && name.startsWith(KIT_PACKAGE)) {
            return KIT_PACKAGE + "phone." + name.substring(KIT_PACKAGE.length());
        }
        return name;
    }

    /** Builds the named class with its (Context) constructor, else the given class itself. */
    public static Object instantiate(Context context, String className, Class<?> fallback) {
        Class<?> clazz = fallback;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no class " + className + ", using " + fallback.getName());
        }
        try {
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot instantiate " + clazz.getName(), e);
            return null;
        }
    }
}
