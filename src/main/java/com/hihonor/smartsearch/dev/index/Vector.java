/*
 * Declares an empty public class Vector with no fields or methods.
 */
package com.hihonor.smartsearch.dev.index;

public class Vector {}
