/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.hihonor.smartsearch.dev.querydsl;

class FieldValue$AccessConstructorTag {}
