/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.android.emailcommon.eas;

class ExchangeContent$AccessConstructorTag {
}
