/*
 * IndexForm subclass constructed with a null name, false, false and flags 0.
 */
package com.hihonor.smartsearch.dev.index;

public class PrimaryKeyFieldForm extends IndexForm {
    protected PrimaryKeyFieldForm() {
        super(null, false, false, 0);
    }
}
