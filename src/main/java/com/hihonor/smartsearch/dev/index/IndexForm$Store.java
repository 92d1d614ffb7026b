/*
 * YES makes String and Text field forms add bit 128 to their flags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Store {
    YES,
    NO,
}
