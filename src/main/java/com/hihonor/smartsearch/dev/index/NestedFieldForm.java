/*
 * IndexForm subclass whose constructor passes a null name and zero flags.
 */
package com.hihonor.smartsearch.dev.index;

public class NestedFieldForm extends IndexForm {
    protected NestedFieldForm() {
        super(null, false, false, 0);
    }
}
