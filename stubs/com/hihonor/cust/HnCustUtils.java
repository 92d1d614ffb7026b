// Stand-in for Honor's customisation framework com.hihonor.cust.HnCustUtils: creates the
// implementation of a customisation type. As on the platform, the implementation of type
// a.b.HnCustX is the class a.b.HnCustXImpl, made by reflection with the constructor whose
// parameters fit the given arguments. Gives null when there is no implementation.
package com.hihonor.cust;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HnCustUtils {
    private static final String TAG = "HnCustUtils";

    private HnCustUtils() {
    }

    public static <T> T createObj(Class<T> type, Object... args) {
        return ImplFactory.create(TAG, type, args);
    }

    /**
     * Finds and calls the implementation's constructor; shared with the extension framework's
     * stand-in, which makes its objects the same way.
     */
    public static final class ImplFactory {
        private ImplFactory() {
        }

        public static <T> T create(String tag, Class<T> type, Object... args) {
            if (type == null) {
                return null;
            }
            Object[] arguments = args == null ? new Object[0] : args;
            String implName = type.getName() + "Impl";
            try {
                Class<?> implClass = Class.forName(implName, true, type.getClassLoader());
                if (!type.isAssignableFrom(implClass)) {
                    Log.w(tag, implName + " is not a " + type.getName());
                    return null;
                }
                Constructor<?> constructor = findConstructor(implClass, arguments);
                if (constructor == null) {
                    Log.w(tag, implName + " has no constructor for the " + arguments.length
                            + " given arguments");
                    return null;
                }
                constructor.setAccessible(true);
                return type.cast(constructor.newInstance(arguments));
            } catch (ClassNotFoundException e) {
                Log.i(tag, "no implementation " + implName);
            } catch (InstantiationException | IllegalAccessException e) {
                Log.w(tag, "cannot create " + implName + ": " + e);
            } catch (InvocationTargetException e) {
                Log.w(tag, "constructor of " + implName + " failed: " + e.getCause());
            }
            return null;
        }

        private static Constructor<?> findConstructor(Class<?> implClass, Object[] args) {
            for (Constructor<?> constructor : implClass.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length != args.length) {
                    continue;
                }
                boolean fits = true;
                for (int i = 0; i < params.length && fits; i++) {
                    fits = args[i] == null ? !params[i].isPrimitive()
                            : wrap(params[i]).isInstance(args[i]);
                }
                if (fits) {
                    return constructor;
                }
            }
            return null;
        }

        private static Class<?> wrap(Class<?> type) {
            if (!type.isPrimitive()) {
                return type;
            }
            if (type == int.class) {
                return Integer.class;
            } else if (type == long.class) {
                return Long.class;
            } else if (type == boolean.class) {
                return Boolean.class;
            } else if (type == float.class) {
                return Float.class;
            } else if (type == double.class) {
                return Double.class;
            } else if (type == short.class) {
                return Short.class;
            } else if (type == byte.class) {
                return Byte.class;
            }
            return Character.class;
        }
    }
}
