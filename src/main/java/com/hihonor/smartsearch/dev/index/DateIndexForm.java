/*
 * IndexForm subclass built with a null name, both booleans false and zero flags.
 */
package com.hihonor.smartsearch.dev.index;

public class DateIndexForm extends IndexForm {

    protected DateIndexForm() {
        super(null, false, false, 0);
    }
}
