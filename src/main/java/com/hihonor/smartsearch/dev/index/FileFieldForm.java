/*
 * IndexForm subclass built with a null name, no stored or searchable setting, zero flags.
 */
package com.hihonor.smartsearch.dev.index;

public class FileFieldForm extends IndexForm {
    protected FileFieldForm() {
        super(null, false, false, 0);
    }
}
