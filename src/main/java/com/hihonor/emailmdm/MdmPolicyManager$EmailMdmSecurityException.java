/*
 * Checked exception type whose only constructor is private and takes no arguments.
 */
package com.hihonor.emailmdm;

class MdmPolicyManager$EmailMdmSecurityException extends Exception {
    private MdmPolicyManager$EmailMdmSecurityException() {
    }
}
