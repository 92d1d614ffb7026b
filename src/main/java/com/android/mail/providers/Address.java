package com.android.mail.providers;

import android.text.TextUtils;

import java.util.Objects;

/**
 * A name and an email address as the mail screens show them.
 */
public class Address {
    private final String name;
    private final String address;

    public Address(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The first address of a header value such as "Name <a@b.c>, d@e.f"; null when it has none. */
    public static Address getEmailAddress(String rawAddress) {
        if (TextUtils.isEmpty(rawAddress)) {
            return null;
        }
        com.android.emailcommon.mail.Address[] parsed =
                com.android.emailcommon.mail.Address.parse(rawAddress);
        if (parsed == null || parsed.length == 0) {
            return null;
        }
        return new Address(parsed[0].getPersonal(), parsed[0].getAddress());
    }

    public static Address parse(String rawAddress) {
        return getEmailAddress(rawAddress);
    }

    /** The stored form of a header value: its addresses, packed as the provider keeps them. */
    public static String packAddress(String rawAddress) {
        if (TextUtils.isEmpty(rawAddress)) {
            return rawAddress;
        }
        return com.android.emailcommon.mail.Address.pack(
                com.android.emailcommon.mail.Address.parse(rawAddress));
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(name)) {
            return address;
        }
        return "\"" + name.replace("\"", "\\\"") + "\" <" + address + ">";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        return Objects.equals(name, other.name) && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address);
    }
}
