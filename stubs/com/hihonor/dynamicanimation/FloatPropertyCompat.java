// Stand-in for Honor's dynamic animation library com.hihonor.dynamicanimation.FloatPropertyCompat:
// a named float property of an object that an animation reads and writes.
package com.hihonor.dynamicanimation;

public abstract class FloatPropertyCompat<T> {
    final String propertyName;

    public FloatPropertyCompat(String name) {
        propertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
