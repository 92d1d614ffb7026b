/*
 * Empty subclass of HnCustEmailChipsContainer that adds no members.
 */
package com.hihonor.mail.chips;

public class HnCustEmailChipsContainerImpl extends HnCustEmailChipsContainer {
}
