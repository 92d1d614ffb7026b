/*
 * Marker type for message recipients; encryption accepts arrays of it.
 */
package com.android.smime;

public interface Contact {

}
