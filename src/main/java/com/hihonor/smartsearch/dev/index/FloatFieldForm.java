/*
 * IndexForm subclass constructed with a null name, both booleans false and flags 0.
 */
package com.hihonor.smartsearch.dev.index;

public class FloatFieldForm extends IndexForm {
    protected FloatFieldForm() {
        super(null, false, false, 0);
    }
}
