package com.android.mail;

/**
 * Source of contact info, looked up by e-mail address.
 */
public interface ContactInfoSource {
    /**
     * lookup Contact Info.
     * 
     * @param email
     * @return ContactInfo
     */
    ContactInfo lookupContactInfo(String email);
}
