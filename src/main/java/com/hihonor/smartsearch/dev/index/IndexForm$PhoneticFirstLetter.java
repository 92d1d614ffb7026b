/*
 * YES adds bit 8192 and marker bit 2 in IndexSupport.getFlags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$PhoneticFirstLetter {
    YES,
    NO,
}
