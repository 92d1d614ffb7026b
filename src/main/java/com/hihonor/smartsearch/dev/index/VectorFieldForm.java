/*
 * Index form subclass whose protected constructor passes null, false, false and 0 to IndexForm.
 */
package com.hihonor.smartsearch.dev.index;

/**
 * VectorFieldForm
 */
public class VectorFieldForm extends IndexForm {
    protected VectorFieldForm() {
        super(null, false, false, 0);
    }
}
