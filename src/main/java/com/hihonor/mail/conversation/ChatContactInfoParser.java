package com.hihonor.mail.conversation;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.providers.Address;
import com.android.mail.providers.MessageInfo;
import com.hihonor.emailcommon.utility.ChatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the contact list for a chat view from one message. Each address is kept in two lists:
 * addresses and addressesString (lowercased). handleAddressesForSingleChat removes the same index
 * from both, so the two lists must stay in the same order.
 */
public class ChatContactInfoParser {
    private static final String LOG_TAG = "ChatContactInfoParser";
    private static final int CHAT_GROUP_MAX_CHAT_MEMBERS_NUMBER = 4;
    private String senderAddress;
    private String senderName;
    private String toAddresses;
    private String ccAddresses;
    private String bccAddresses;
    private long accountType;
    private String replyTo;
    private String currentEmail;
    private String accountName;

    /**
     * Creates a parser from a conversation message.
     *
     * @param message ConversationMessage
     * @param replyTo String
     * @param currentEmail String
     */
    public ChatContactInfoParser(ConversationMessage message, String replyTo, String currentEmail) {
        // With a null message every field stays null, and generateAddressesForChat returns an
        // empty list. This constructor never sets sender, accountType or accountName, so only
        // replyTo can supply the first contact.
        if (message == null) {
            LogUtils.w(LOG_TAG, "message is null");
            return;
        }
        this.replyTo = replyTo;
        this.currentEmail = currentEmail;
        toAddresses = message.getTo();
        ccAddresses = message.getCc();
        bccAddresses = message.getBcc();
    }

    /**
     * Creates a parser from a message info.
     *
     * @param info MessageInfo
     * @param accountType int
     * @param currentEmail String
     * @param accountName String
     */
    public ChatContactInfoParser(MessageInfo info, int accountType, String currentEmail,
            String accountName) {
        // info is used at once, so it must not be null.
        senderName = info.senderName;
        senderAddress = info.senderAddress;
        toAddresses = info.to;
        ccAddresses = info.cc;
        bccAddresses = info.bcc;
        this.accountType = accountType;
        this.currentEmail = currentEmail;
        this.accountName = accountName;
    }

    /**
     * generateAddressesForChat
     *
     * @description Builds the list of chat contacts from the first contact and the
     * To, Cc and Bcc addresses
     *
     * @param attender ChatContactInfoParser
     * @return List<Address>
     */
    public static List<Address> generateAddressesForChat(ChatContactInfoParser attender) {
        List<Address> addresses = new ArrayList<>();
        List<String> addressesString = new ArrayList<>();
        if (attender == null) {
            LogUtils.w(LOG_TAG,
                    "generateAddressesForChat->conversation information is null and return");
            return addresses;
        }

        /* first add the first contact */
        generateAddressAndNames(addresses, addressesString, attender);

        // The first contact goes in before To, Cc and Bcc, and each parse is capped at 4 minus
        // addressesString.size(). For example, a non-chat sender makes the size 1, so To can add
        // at most 3.
        addAddresses(addresses, parseAddresses(attender.toAddresses, addressesString));
        addAddresses(addresses, parseAddresses(attender.ccAddresses, addressesString));
        addAddresses(addresses, parseAddresses(attender.bccAddresses, addressesString));

        /* judge whether a single chat */
        handleAddressesForSingleChat(addresses, addressesString, attender);
        return addresses;
    }

    /**
     * generateAddressAndNames
     *
     * @description Adds the first chat contact: the reply-to addresses if present,
     * otherwise the sender
     *
     * @param addresses List<Address>
     * @param addressesString List<String>
     * @param parser ChatContactInfoParser
     */
    private static void generateAddressAndNames(List<Address> addresses,
            List<String> addressesString, ChatContactInfoParser parser) {
        // A non-empty reply-to replaces the sender entirely; the sender is then never added.
        if (!TextUtils.isEmpty(parser.replyTo)) {
            Address[] parseFirst = parseAddresses(parser.replyTo, addressesString);
            addAddresses(addresses, parseFirst);
            return;
        }

        // Chat account types parse the sender, which makes it count against the member limit.
        // Other types add the sender as one address.
        if (ChatUtils.isChat(parser.accountType)) {
            Address[] parseFirst = parseAddresses(parser.senderAddress, addressesString);
            addAddresses(addresses, parseFirst);
        } else {
            if (TextUtils.isEmpty(parser.senderAddress)) {
                return;
            }
            /* The sender address is added as it is, without parsing */
            addresses.add(new Address(parser.senderName, parser.senderAddress));
            // Locale.ENGLISH keeps lowercasing independent of the device locale, so this matches
            // currentEmail, which is lowercased the same way.
            addressesString.add(parser.senderAddress.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * handleAddressesForSingleChat
     *
     * @description For a chat of two addresses, removes the address of the current account
     *
     * @param addresses List<Address>
     * @param addressesString List<String>
     * @param parser ChatContactInfoParser
     */
    private static void handleAddressesForSingleChat(List<Address> addresses,
            List<String> addressesString, ChatContactInfoParser parser) {
        // Only exactly two contacts count as a single chat. With an empty currentEmail the list is
        // left as built.
        if (addresses.size() == 2 && !TextUtils.isEmpty(parser.currentEmail)) {
            /*
             * Remove the current email account, and keep the another email
             * in the last list by default
             */
            int accountIndex = addressesString.indexOf(parser.currentEmail.toLowerCase(
                    Locale.ENGLISH));
            if (accountIndex != -1) {
                // Both lists drop the same index so they stay aligned.
                addressesString.remove(accountIndex);
                addresses.remove(accountIndex);
            } else {
                /* Current account not among the two: rebuild from the first contact only */
                if (ChatUtils.isSessionId(parser.accountName)) {
                    addressesString.clear();
                    addresses.clear();
                    generateAddressAndNames(addresses, addressesString, parser);
                } else {
                    LogUtils.d(LOG_TAG,
                            "handleAddressesForSingleChat->emails count is 2, but without current account");
                }
            }
        }
    }

    private static void addAddresses(List<Address> container, Address[] adds) {
        // A null or empty array leaves the container unchanged.
        if (adds == null || adds.length == 0) {
            LogUtils.w(LOG_TAG,
                    "generateAddressAndNames->addresses is null or length is 0 and return");
            return;
        }

        for (Address address : adds) {
            container.add(address);
        }
    }

    private static Address[] parseAddresses(String addresses, List<String> addressesString) {
        // A null or empty string gives an empty array, never null.
        if (TextUtils.isEmpty(addresses)) {
            return new Address[0];
        }

        /*
         * Limit to 4 chat members in total, counting the addresses already collected
         */
        com.android.emailcommon.mail.Address[] parse = com.android.emailcommon.mail.Address
                .parseLimited(addresses, CHAT_GROUP_MAX_CHAT_MEMBERS_NUMBER - addressesString.size(),
                        addressesString);

        Address[] parseResult = new Address[parse.length];
        for (int i = 0; i < parse.length; i++) {
            parseResult[i] = new Address(parse[i].getName(), parse[i].getAddress());
        }
        return parseResult;
    }

}
