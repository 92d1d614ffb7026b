/*
 * YES makes String and Text field forms pass searchable as true.
 */
package com.hihonor.smartsearch.dev.index;

public enum IndexForm$Search {
    YES,
    NO,
}
