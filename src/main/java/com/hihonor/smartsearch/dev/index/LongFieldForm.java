/*
 * IndexForm subclass built with a null name, both booleans false, zero flags.
 */
package com.hihonor.smartsearch.dev.index;

public class LongFieldForm extends IndexForm {
    protected LongFieldForm() {
        super(null, false, false, 0);
    }
}
