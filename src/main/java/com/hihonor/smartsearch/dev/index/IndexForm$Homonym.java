/*
 * YES adds bit 8, plus marker bit 2, in IndexSupport.getFlags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Homonym {
    YES,
    NO,
}
