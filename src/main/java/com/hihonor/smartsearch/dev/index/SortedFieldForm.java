/*
 * IndexForm subclass built with a null name, nothing stored or searchable, zero flags.
 */
package com.hihonor.smartsearch.dev.index;

public class SortedFieldForm extends IndexForm {
    protected SortedFieldForm() {
        super(null, false, false, 0);
    }
}
