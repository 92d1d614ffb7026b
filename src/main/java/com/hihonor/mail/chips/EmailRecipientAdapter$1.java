/*
 * Empty package-private class holding only a no-argument constructor and no state.
 */
package com.hihonor.mail.chips;

class EmailRecipientAdapter$1 {
    EmailRecipientAdapter$1() {
    }
}
