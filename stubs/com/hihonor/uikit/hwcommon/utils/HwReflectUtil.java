// Stand-in for Honor's UI kit HwReflectUtil: calls a method, even a protected or private one, by reflection.
package com.hihonor.uikit.hwcommon.utils;

import android.util.Log;

import java.lang.reflect.Method;

public final class HwReflectUtil {
    private static final String TAG = "HwReflectUtil";

    private HwReflectUtil() {
    }

    /**
     * Calls the method of the given name and parameter types, declared by declaringClass, on the target.
     * Returns its result, or null when the method is missing or fails.
     */
    public static Object callMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args,
            Class<?> declaringClass) {
        try {
            Method method = declaringClass.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "callMethod " + declaringClass.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
