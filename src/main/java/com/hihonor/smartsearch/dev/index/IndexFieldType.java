/*
 * Empty marker interface with no methods or constants to implement.
 */
package com.hihonor.smartsearch.dev.index;

public interface IndexFieldType {
}
