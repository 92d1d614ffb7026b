/*
 * YES sets flag bit 65536 in setCaseInsensitive, NO sets 32768.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$CaseInsensitive {
    YES,
    NO,
}
