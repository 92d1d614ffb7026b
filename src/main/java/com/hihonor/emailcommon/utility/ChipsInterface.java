/*
 * Declares a single method that returns an item's display text.
 */
package com.hihonor.emailcommon.utility;

public interface ChipsInterface {
    String getDisplayText();
}
