/*
 * Empty customization hook for the email chips container; it declares no members.
 */
package com.hihonor.mail.chips;

public class HnCustEmailChipsContainer {
}
