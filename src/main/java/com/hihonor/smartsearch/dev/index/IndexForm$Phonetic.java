/*
 * YES adds bit 4 and marker bit 2 in IndexSupport.getFlags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Phonetic {
    YES,
    NO,
}
