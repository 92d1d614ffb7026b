/*
 * Empty class with no fields or methods, carrying no configuration.
 */
package com.hihonor.smartsearch.dev.index;

public class IndexForm$FetchConfig {

}
