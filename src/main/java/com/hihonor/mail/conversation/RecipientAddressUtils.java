/*
 * Builds the participant list and display names for a chat-style conversation. To and cc addresses
 * are merged, duplicates are dropped and the account's own address is removed. The addresses are
 * then turned into names, and the sender is moved or inserted first. A name comes from the photo
 * manager's cached display name unless that is empty or repeats the address, then from the
 * personal name, then from the address.
 */
package com.hihonor.mail.conversation;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.photomanager.PhotoManager;
import com.android.mail.providers.Conversation;
import com.hihonor.emailcommon.utility.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RecipientAddressUtils {

    private RecipientAddressUtils() {

    }

    /**
     * 会话名称获取优先级：有cache并且不等于邮箱地址时使用缓存；否则有personal使用去掉后缀的personal，
     * 没有则使用去掉后缀的邮箱地址
     *
     * @param address
     *            收发件人邮箱地址
     * @param personal
     *            收发件人名称
     * @return username
     */
    public static String getDisplayName(String address, String personal) {
        // Example: address x@y with no usable cache and no personal gives x; with personal a@b it
        // gives a.
        String cached = PhotoManager.getCachedDisplayName(address);
        String name = cached;
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(address)) {
            name = !TextUtils.isEmpty(personal) ? stripDomain(personal) : stripDomain(address);
        }
        return name;
    }

    /**
     * 名称选择：优先使用缓存名称，其次personal，否则使用邮箱地址
     */
    public static String pickDisplayName(String address, String personal) {
        String cached = PhotoManager.getCachedDisplayName(address);
        String name;
        // Same priority as getDisplayName, but nothing is stripped, so the result can be a full
        // address.
        if (!TextUtils.isEmpty(cached) && !cached.equalsIgnoreCase(address)) {
            name = cached;
        } else if (!TextUtils.isEmpty(personal)) {
            name = personal;
        } else {
            name = address;
        }

        return name;
    }

    /**
     * 名称去除后缀
     */
    public static String stripDomain(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Cuts at the first @, so a value without one is returned whole.
        if (address.contains("@")) {
            return address.substring(0, address.indexOf("@"));
        }
        return address;
    }

    public static List<Address> getRecipientAddresses(Conversation latestConversation,
                                                      String accountName) {
        final String toList = latestConversation.toList;

        final String ccList = latestConversation.ccList;

        final List<Address> toAddresses = ChatUtils.getAddressList(toList);
        /*
         * 把to和cc中的成员合并展示，去掉重复的地址
         */
        List<Address> ccAddresses = ChatUtils.getAddressList(ccList);

        // Removing the cc entries from the to list before appending cc keeps one copy of each
        // shared address, placed among the cc entries; matching relies on Address.equals.
        toAddresses.removeAll(ccAddresses);
        toAddresses.addAll(ccAddresses);

        // 去掉当前账户自己的地址
        for (Address address : toAddresses) {
            if (address.getAddress().equalsIgnoreCase(accountName)) {
                toAddresses.remove(address);
                break;
            }
        }
        return toAddresses;
    }

    public static List<String> getRecipientNames(List<Address> recipientAddressList,
                                                 Conversation latestConversation, String accountName) {
        if (recipientAddressList == null || latestConversation == null) {
            LogUtils.w("RecipientAddressUtils",
                    "recipientAddressList or latestConversation is null");
            return new ArrayList<String>();
        }

        String fromName = "";
        String fromAddr = "";
        // 发件人不是自己且非特殊邮箱，或没有其他收件人时，把发件人放在首位
        if (!ChatUtils.isSpecialMailbox(latestConversation.mailboxType)
                && !TextUtils.isEmpty(latestConversation.getFromAddress())
                && !latestConversation.getFromAddress().equalsIgnoreCase(accountName)
                || recipientAddressList.size() <= 0) {
            fromName = getDisplayName(latestConversation.getFromAddress(),
                    getLatestName(latestConversation));
            fromAddr = latestConversation.getFromAddress();
        }

        return buildNameList(recipientAddressList, fromName, fromAddr);
    }

    private static List<String> buildNameList(List<Address> recipientAddressList, String fromName,
                                              String fromAddr) {
        List<String> names = new ArrayList<String>();
        List<String> namesAddress = new ArrayList<String>();
        if (recipientAddressList == null) {
            return names;
        }
        for (Address address : recipientAddressList) {
            names.add(getDisplayName(address.getAddress(), address.getPersonal()));
            namesAddress.add(address.getAddress().toLowerCase(Locale.ENGLISH));
        }

        // Example: names [A, B, C] with sender B become [B, A, C] by a swap. A sender missing from
        // the list is inserted at index 0, giving [S, A, B, C]. Address matching ignores case.
        if (!TextUtils.isEmpty(fromName) && !TextUtils.isEmpty(fromAddr)) {
            if (!namesAddress.contains(fromAddr.toLowerCase(Locale.ENGLISH))) {
                names.add(0, fromName);
            } else {
                Collections.swap(names, 0, namesAddress.indexOf(
                        fromAddr.toLowerCase(Locale.ENGLISH)));
            }
        }
        return names;
    }

    /**
     * Falls back to the sender address when there is no name; getDisplayName then strips it at @.
     */
    private static String getLatestName(Conversation thread) {
        String personal = thread.getFromName();

        if (TextUtils.isEmpty(personal)) {
            personal = thread.getFromAddress();
        }
        return personal;
    }

    public static void resolveDisplayName(Address address) {
        if (address == null) {
            return;
        }
        // Overwrites the personal part with the name chosen from the address and getName().
        address.setPersonal(
                RecipientAddressUtils.pickDisplayName(address.getAddress(), address.getName()));
    }

}
