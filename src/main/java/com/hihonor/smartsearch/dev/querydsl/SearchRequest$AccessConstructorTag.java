/*
 * Declares an empty package-private class; it declares no fields or methods.
 */
package com.hihonor.smartsearch.dev.querydsl;

class SearchRequest$AccessConstructorTag {

}
