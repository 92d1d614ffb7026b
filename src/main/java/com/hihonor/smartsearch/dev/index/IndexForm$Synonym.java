/*
 * YES adds bit 16 and marker bit 2 in IndexSupport.getFlags.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Synonym {
    YES,
    NO,
}
