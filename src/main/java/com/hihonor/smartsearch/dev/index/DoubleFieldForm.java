/*
 * IndexForm subclass whose constructor passes a null name, false, false and zero flags.
 */
package com.hihonor.smartsearch.dev.index;

public class DoubleFieldForm extends IndexForm {
    protected DoubleFieldForm() {
        super(null, false, false, 0);
    }
}
