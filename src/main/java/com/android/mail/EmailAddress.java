package com.android.mail;

import android.text.Html;
import android.text.util.Rfc822Token;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser class that takes raw e-mail address strings and returns
 * the display name and the address.
 */
public class EmailAddress {
    private final String name;

    private final String address;

    private EmailAddress(final String name, final String address) {
        this.name = name;
        this.address = address;
    }

    private static final Matcher ADDRESS_MATCHER = Pattern.compile("\\\"?([^\"<]*?)\\\"?\\s*<(.*)>")
            .matcher("");

    /**
     * Parses a raw e-mail address and returns a new instance of this
     * class that contains the parsed items.
     *
     * @param rawAddress the raw address string extracted from the message
     * @return a new instance of the {@link EmailAddress} class
     */
    public static synchronized EmailAddress parse(String rawAddress) {
        final EmailAddress result;
        if (null == rawAddress){
            LogUtils.e("EmailAddress", "null rawAddress in EmailAddress#getEmailAddress");
            // A null input is parsed as an empty string, so the result always has non-null fields.
            rawAddress = "";
        }

        final Matcher m = ADDRESS_MATCHER.reset(rawAddress);

        if (m.matches()) {
            String name = m.group(1);
            String address = m.group(2);

            if (name == null) {
                name = "";
            } else {
                // Html.fromHtml decodes entities such as &amp; in the display name.
                name = Html.fromHtml(name.trim()).toString();
            }

            if (address == null) {
                address = "";
            } else {
                address = Html.fromHtml(address).toString();
            }

            result = new EmailAddress(name, address);
        } else {
            // Input without angle brackets is split by the RFC 822 tokenizer, and only the first
            // token is kept.
            final Rfc822Token[] tokens = Address.tokenize(rawAddress);

            if (tokens.length > 0) {
                String name = tokens[0].getName();

                if (name != null) {
                    name = Html.fromHtml(name.trim()).toString();
                } else {
                    name = "";
                }

                result = new EmailAddress(name, Html.fromHtml(tokens[0].getAddress()).toString());
            } else {
                // When nothing tokenizes, the whole raw string becomes the address and the name is
                // empty.
                result = new EmailAddress("", Html.fromHtml(rawAddress).toString());
            }
        }

        return result;
    }

    public String getAddress2() {
        return this.address;
    }

    public String getName2() {
        return this.name;
    }
}
