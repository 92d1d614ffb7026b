// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.PromptBehavior: whether an interactive request shows the sign-in page.
package com.microsoft.aad.adal;

public enum PromptBehavior {
    /** Only when no token can be had silently. */
    Auto,
    /** Always, asking for the credentials again. */
    Always
}
