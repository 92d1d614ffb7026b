/*
 * Plain YES/NO switch with no behaviour of its own.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Index {
    YES,
    NO,
}
