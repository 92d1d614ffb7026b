/*
 * Declares an empty package-private class that defines no members at all.
 */
package com.hihonor.smartsearch.dev.querydsl;

class MatchQuery$AccessConstructorTag
{
}
