/*
 * YES adds bit 64 and marker bit 2 in IndexSupport.getFlags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Pretreatment {
    YES,
    NO,
}
