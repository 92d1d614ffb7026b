/*
 * YES adds bit 256 to String and Text field form flags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Sort {
    YES,
    NO,
}
