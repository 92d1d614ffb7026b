package com.android.emailcommon.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.android.emailcommon.internet.MimeUtility;
import com.hihonor.emailcommon.utility.ChipsInterface;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One e-mail address with an optional display name (personal).
 *
 * Lists of addresses are stored in the content model in RFC 822 header form
 * ("Name <a@b.c>, d@e.f"), so {@link #pack} and {@link #parse} are each other's inverse.
 */
public class Address implements ChipsInterface {
    /** Separator between addresses in a list string. */
    private static final String LIST_DELIMITER = ", ";

    private static final Address[] EMPTY_ADDRESS_ARRAY = new Address[0];

    /** local@domain, where the domain is one or more dot-separated labels. */
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "^[\\p{L}\\p{N}!#$%&'*+/=?^_`{|}~.\\-]+@"
            + "[\\p{L}\\p{N}](?:[\\p{L}\\p{N}\\-]*[\\p{L}\\p{N}])?"
            + "(?:\\.[\\p{L}\\p{N}](?:[\\p{L}\\p{N}\\-]*[\\p{L}\\p{N}])?)*$");

    /** Characters that force a display name to be quoted in header form. */
    private static final Pattern NEEDS_QUOTES = Pattern.compile("[\"(),.:;<>@\\[\\]\\\\]");

    private String mAddress;

    private String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        setAddress(address);
        setPersonal(personal);
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address == null ? null : address.trim();
    }

    /** The display name, or null when there is none. */
    public String getPersonal() {
        return mPersonal;
    }

    /** Same as {@link #getPersonal()}. */
    public String getName() {
        return mPersonal;
    }

    /**
     * Sets the display name. Surrounding quotes and blanks are dropped, encoded words are
     * decoded, and an empty name becomes null.
     */
    public void setPersonal(String personal) {
        if (personal != null) {
            personal = personal.trim();
            if (personal.length() >= 2 && personal.startsWith("\"") && personal.endsWith("\"")) {
                personal = personal.substring(1, personal.length() - 1).trim();
            }
            if (personal.contains("=?")) {
                personal = MimeUtility.unfoldAndDecode(personal);
            }
            if (TextUtils.isEmpty(personal)) {
                personal = null;
            }
        }
        mPersonal = personal;
    }

    /** "Name <address>" (the name quoted when needed), or just the address. */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(mPersonal) && !mPersonal.equals(mAddress)) {
            String name = mPersonal;
            if (NEEDS_QUOTES.matcher(name).find()) {
                name = "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            }
            return name + " <" + mAddress + ">";
        }
        return mAddress;
    }

    /** The form for a mail header: like {@link #toString()} with the name MIME-encoded. */
    public String toHeader() {
        if (!TextUtils.isEmpty(mPersonal) && !mPersonal.equals(mAddress)) {
            return EncoderUtil.encodeAddressDisplayName(mPersonal) + " <" + mAddress + ">";
        }
        return mAddress;
    }

    /** The form to show to a person: the name, or the address when there is no name. */
    public String toFriendly() {
        return TextUtils.isEmpty(mPersonal) ? mAddress : mPersonal;
    }

    /** The text of this address's recipient chip: {@link #toFriendly()}. */
    @Override
    public String getDisplayText() {
        return toFriendly();
    }

    /** The stored form of this one address. */
    public String pack() {
        return toHeader();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        String other = ((Address) o).mAddress;
        return mAddress == null ? other == null : mAddress.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return mAddress == null ? 0 : mAddress.toLowerCase(Locale.ENGLISH).hashCode();
    }

    // ---- lists ----

    /** Parses a header value or stored list into its valid addresses; never null. */
    public static Address[] parse(String addressList) {
        return parseAddresses(addressList, true, 0, false);
    }

    /** Same as {@link #parse(String)}. */
    public static Address[] parseAddresses(String addressList) {
        return parseAddresses(addressList, true, 0, false);
    }

    /**
     * Parses a list of addresses.
     *
     * @param addressList header value, stored list or typed text
     * @param validOnly drop the entries whose address is not valid
     * @param maxCount stop after this many addresses; 0 for no limit
     * @param unique drop repeated addresses (ignoring case)
     */
    public static Address[] parseAddresses(String addressList, boolean validOnly, int maxCount,
            boolean unique) {
        if (TextUtils.isEmpty(addressList)) {
            return EMPTY_ADDRESS_ARRAY;
        }
        ArrayList<Address> result = new ArrayList<Address>();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
            String address = token.getAddress();
            if (TextUtils.isEmpty(address) || (validOnly && !isValidAddress(address))) {
                continue;
            }
            Address parsed = new Address(address, token.getName());
            if (unique && result.contains(parsed)) {
                continue;
            }
            result.add(parsed);
            if (maxCount > 0 && result.size() >= maxCount) {
                break;
            }
        }
        return result.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /**
     * Parses at most maxCount valid addresses that are not yet in seen (lowercased addresses);
     * each one taken is added to seen.
     */
    public static Address[] parseLimited(String addressList, int maxCount, List<String> seen) {
        ArrayList<Address> result = new ArrayList<Address>();
        for (Address address : parseAddresses(addressList)) {
            if (result.size() >= maxCount) {
                break;
            }
            String key = address.getAddress().toLowerCase(Locale.ENGLISH);
            if (!seen.contains(key)) {
                seen.add(key);
                result.add(address);
            }
        }
        return result.toArray(EMPTY_ADDRESS_ARRAY);
    }

    /** Splits text into RFC 822 tokens (name, address, comment), valid or not. */
    public static Rfc822Token[] tokenize(String text) {
        return Rfc822Tokenizer.tokenize(text);
    }

    /** The stored form of a list, or null for an empty list. */
    public static String pack(Address[] addresses) {
        return toHeader(addresses);
    }

    /** The header form of a list, or null for an empty list. */
    public static String toHeader(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(LIST_DELIMITER);
            }
            sb.append(address.toHeader());
        }
        return sb.toString();
    }

    /** {@link #toString()} of each address joined with ", ", or null for an empty list. */
    public static String toString(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(LIST_DELIMITER);
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    /** {@link #toFriendly()} of each address joined with ", ", or null for an empty list. */
    public static String toFriendly(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(LIST_DELIMITER);
            }
            sb.append(address.toFriendly());
        }
        return sb.toString();
    }

    /** A stored list turned into readable "Name <address>" text, or null when it holds none. */
    public static String fromHeaderToString(String addressList) {
        return toString(parse(addressList));
    }

    /** The first address in a list, or null. */
    public static Address firstAddress(String addressList) {
        Address[] addresses = parse(addressList);
        return addresses.length > 0 ? addresses[0] : null;
    }

    /** The bare e-mail of the first address in a list, or null. */
    public static String getFirstAddress(String addressList) {
        Address first = firstAddress(addressList);
        return first == null ? null : first.getAddress();
    }

    /** The bare e-mails of a list joined with ", ", or null when it holds none. */
    public static String getAddressString(String addressList) {
        Address[] addresses = parse(addressList);
        if (addresses.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(LIST_DELIMITER);
            }
            sb.append(address.getAddress());
        }
        return sb.toString();
    }

    /**
     * The first address of the given lists, in order, that is not the sender; null if there is
     * none.
     */
    public static Address getFirstReceiverAddress(String to, String cc, String bcc,
            String replyTo, String from) {
        for (String list : new String[] {to, cc, bcc, replyTo}) {
            for (Address address : parse(list)) {
                if (!address.getAddress().equalsIgnoreCase(from)) {
                    return address;
                }
            }
        }
        return null;
    }

    /** The first address in the text, or the whole text as an address when nothing parses. */
    public static Address fromString(String text) {
        Address first = firstAddress(text);
        return first != null ? first : new Address(text);
    }

    /**
     * Builds the address of a sender from the first source that holds a valid one: the full
     * sender text, then the sender's address and name, then the fallback address and name.
     * Returns null when none is valid.
     */
    public static Address create(String sender, String senderAddress, String senderPersonal,
            String fallbackPersonal, String fallbackAddress) {
        Address first = firstAddress(sender);
        if (first != null) {
            return first;
        }
        if (isValidAddress(senderAddress)) {
            return new Address(senderAddress, senderPersonal);
        }
        if (isValidAddress(fallbackAddress)) {
            return new Address(fallbackAddress, fallbackPersonal);
        }
        return null;
    }

    /** "Name <email>" for a recipient field, or just the e-mail when the name adds nothing. */
    public static String getDisplayString(String name, String email) {
        return new Address(email, name).toString();
    }

    /** Same as {@link #getDisplayString(String, String)}. */
    public static String formatAddress(String name, String address) {
        return getDisplayString(name, address);
    }

    // ---- validation ----

    /** True when the text is one address (with or without a name) whose e-mail is well formed. */
    public static boolean isValidAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        return tokens.length == 1 && tokens[0].getAddress() != null
                && EMAIL_ADDRESS.matcher(tokens[0].getAddress()).matches();
    }

    /** True when the text is a bare, well-formed e-mail, as a VIP entry must be. */
    public static boolean isValidVipAddress(String address) {
        return !TextUtils.isEmpty(address) && EMAIL_ADDRESS.matcher(address.trim()).matches();
    }
}
