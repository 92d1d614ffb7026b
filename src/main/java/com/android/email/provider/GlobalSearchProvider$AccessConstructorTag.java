/*
 * Declares an empty package-private class with no members.
 */
package com.android.email.provider;

class GlobalSearchProvider$AccessConstructorTag {
}
