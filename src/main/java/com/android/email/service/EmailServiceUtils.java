/*
 * Describes, per mail protocol, what its accounts offer, builds a proxy to the service that serves
 * it, and ties app accounts to system accounts. getServiceInfo is the hub: it builds a new
 * EmailServiceInfo on each call from string resources, and the proxy, account-setup and sync
 * methods all start from it. IMAP and POP3 name a service class; Exchange names a class reached by
 * intent, whose component can be turned on or off. Addresses are also classed by their domain
 * against a fixed list.
 */
package com.android.email.service;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.hihonor.email.R;

import java.util.Locale;

/**
 * What each mail protocol's service offers (account type, sync choices, settings rows) and how to
 * reach it: IMAP and POP3 are served in this process by {@link ImapService} and
 * {@link Pop3Service}, Exchange by the Exchange service.
 */
public class EmailServiceUtils {
    private static final String TAG = "EmailServiceUtils";
    /**
     * Class name of the Exchange service in this package: both the bind target and the component
     * that enableServices and disableService switch.
     */
    private static final String EAS_SERVICE_CLASS = "com.android.exchange.service.EasService";
    /**
     * Authorities whose automatic sync setupAccountSync changes; the first three match those
     * AuthenticatorService sets when it adds an account.
     */
    private static final String EMAIL_AUTHORITY = "com.android.email.provider";
    private static final String CALENDAR_AUTHORITY = "com.android.calendar";
    private static final String CONTACTS_AUTHORITY = "com.android.contacts";
    private static final String NOTES_AUTHORITY = "com.hihonor.provider.notepad.exchange.note";
    /** Domains of the company's own mail, whose accounts sync only their calendar. */
    private static final String[] CALENDAR_ONLY_DOMAINS = {"hihonor.com", "honor.com"};

    private EmailServiceUtils() {
    }

    /** The services of one protocol and what its accounts can do. */
    public static class EmailServiceInfo {
        public String protocol;
        public String name;
        public String accountType;
        /**
         * getServiceInfo sets exactly one of serviceClass and serviceClassName: a class for IMAP
         * and POP3, a name for Exchange. getServiceForProtocol tells them apart by serviceClass
         * being null.
         */
        public Class<?> serviceClass;
        public String serviceClassName;
        /**
         * Stays true except for Exchange, where it follows the state of its service component.
         */
        public boolean enabled = true;
        public boolean syncSupported = true;
        public boolean usesSmtp;
        public boolean offerLookback;
        public boolean offerCalendarLookback;
        public boolean offerAttachmentPreload;
        public boolean offerAutoSyncInWifi;
        public boolean requiresSetup;
        public boolean syncContacts;
        public boolean syncCalendar;
        public boolean syncTasks;
        public boolean syncNotes;
        public int defaultSyncInterval = 15;
        /**
         * The labels of the sync-interval choices and their values as strings.
         */
        public CharSequence[] syncIntervalStrings;
        public CharSequence[] syncIntervals;

        @Override
        public String toString() {
            return "EmailServiceInfo: " + protocol + ", " + accountType;
        }
    }

    /** Which kinds of data a new system account syncs. */
    public static class AccountSyncOption {
        public final boolean syncEmail;
        public final boolean syncCalendar;
        public final boolean syncContacts;
        public final boolean syncTasks;
        public final boolean syncNotes;

        public AccountSyncOption(boolean syncEmail, boolean syncCalendar, boolean syncContacts,
                boolean syncTasks, boolean syncNotes) {
            this.syncEmail = syncEmail;
            this.syncCalendar = syncCalendar;
            this.syncContacts = syncContacts;
            this.syncTasks = syncTasks;
            this.syncNotes = syncNotes;
        }
    }

    /** The service info of a protocol ("imap", "pop3", "eas"), or null for others. */
    public static EmailServiceInfo getServiceInfo(Context context, String protocol) {
        // A null protocol, as for an account without a receive host, gives null just like an
        // unknown one.
        if (protocol == null) {
            return null;
        }
        EmailServiceInfo info = new EmailServiceInfo();
        info.protocol = protocol;
        // The common choice lists; Exchange replaces both below.
        CharSequence[] entries = context.getResources().getTextArray(
                R.array.account_settings_check_frequency_entries);
        CharSequence[] values = context.getResources().getTextArray(
                R.array.account_settings_check_frequency_value_strings);
        switch (protocol) {
            case "imap":
                info.name = "IMAP";
                info.accountType = context.getString(R.string.account_manager_type_email);
                info.serviceClass = ImapService.class;
                info.usesSmtp = true;
                info.offerLookback = true;
                info.offerAttachmentPreload = true;
                info.offerAutoSyncInWifi = true;
                break;
            case "pop3":
                info.name = "POP3";
                info.accountType = context.getString(R.string.account_manager_type_email);
                info.serviceClass = Pop3Service.class;
                info.usesSmtp = true;
                info.offerAutoSyncInWifi = true;
                break;
            case "eas":
                info.name = "Exchange";
                info.accountType = context.getString(R.string.account_manager_type_exchange);
                info.serviceClassName = EAS_SERVICE_CLASS;
                info.offerLookback = true;
                info.offerCalendarLookback = true;
                info.offerAttachmentPreload = true;
                info.offerAutoSyncInWifi = true;
                info.requiresSetup = true;
                info.syncContacts = true;
                info.syncCalendar = true;
                info.syncTasks = true;
                info.syncNotes = true;
                // Exchange is offered only while its service component has not been explicitly
                // disabled by disableService.
                info.enabled = isComponentEnabled(context, EAS_SERVICE_CLASS);
                entries = context.getResources().getTextArray(
                        R.array.account_settings_check_frequency_entries_push);
                // The Exchange values are the common ones shifted one place, with "-2" in front.
                // With five common values, pushValues holds six: "-2" at index 0 and the five at
                // indexes 1 to 5.
                CharSequence[] pushValues = new CharSequence[values.length + 1];
                pushValues[0] = "-2";
                System.arraycopy(values, 0, pushValues, 1, values.length);
                values = pushValues;
                break;
            default:
                // Any other protocol has no service here; callers take null as unsupported.
                return null;
        }
        info.syncIntervalStrings = entries;
        info.syncIntervals = values;
        return info;
    }

    public static EmailServiceInfo getServiceInfoForAccount(Context context, long accountId) {
        // Null when the account's protocol is null or not one of the three known ones.
        return getServiceInfo(context, Account.getAccountProtocol(context, accountId));
    }

    /** The proxy to the service of a protocol, or null for an unknown protocol. */
    public static EmailServiceProxy getServiceForProtocol(Context context, String protocol) {
        EmailServiceInfo info = getServiceInfo(context, protocol);
        if (info == null) {
            return null;
        }
        // In-process services are bound by class; Exchange is bound by an explicit intent carrying
        // its action and this package's class name.
        if (info.serviceClass != null) {
            return new EmailServiceProxy(context, info.serviceClass);
        }
        Intent intent = new Intent("com.android.email.EXCHANGE_INTENT");
        intent.setClassName(context.getPackageName(), info.serviceClassName);
        return new EmailServiceProxy(context, intent);
    }

    public static EmailServiceProxy getServiceForAccount(Context context, long accountId) {
        return getServiceForProtocol(context, Account.getAccountProtocol(context, accountId));
    }

    public static EmailServiceProxy getService(Context context, long accountId) {
        return getServiceForAccount(context, accountId);
    }

    private static boolean isComponentEnabled(Context context, String className) {
        int state = context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context.getPackageName(), className));
        // Any state other than explicitly disabled counts as enabled, including the manifest
        // default.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    private static void setComponentEnabled(Context context, String className, boolean enabled) {
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), className),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /** Turns off the components of a protocol's service (the Exchange one when no EAS account). */
    public static void disableService(Context context, String protocol) {
        // Only Exchange has a component to switch off, so any other protocol changes nothing.
        if ("eas".equals(protocol)) {
            setComponentEnabled(context, EAS_SERVICE_CLASS, false);
        }
    }

    public static void enableServices(Context context) {
        // Turns the Exchange component back on unconditionally, undoing disableService.
        setComponentEnabled(context, EAS_SERVICE_CLASS, true);
    }

    /** The service info carries localised labels, so nothing is kept across a locale change. */
    public static void onConfigurationChanged(Context context) {
        // Only logs the new locale; the next getServiceInfo call reads the resources again.
        LogUtils.d(TAG, "onConfigurationChanged->locale %s", Locale.getDefault());
    }

    private static String domainOf(String address) {
        // A null address, or one without '@', gives an empty domain, which matches no listed
        // domain.
        if (address == null) {
            return "";
        }
        int at = address.lastIndexOf('@');
        return at < 0 ? "" : address.substring(at + 1).toLowerCase(Locale.ROOT);
    }

    /** An account of the company's own mail, which syncs only its calendar. */
    public static boolean isHonorMailbox(String address) {
        String domain = domainOf(address);
        for (String calendarDomain : CALENDAR_ONLY_DOMAINS) {
            // A listed domain or any subdomain of it matches. For a listed d, "mail.d" matches but
            // "xd" does not, because a dot must come before d.
            if (domain.equals(calendarDomain) || domain.endsWith("." + calendarDomain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These four checks all come down to the same domain test.
     */
    public static boolean isCalendarAccount(String address) {
        return isHonorMailbox(address);
    }

    public static boolean isCalendarSyncAccount(String address) {
        return isHonorMailbox(address);
    }

    public static boolean isManagedAccount(String address) {
        return isHonorMailbox(address);
    }

    public static boolean isFolderListUnsupported(String address) {
        return isHonorMailbox(address);
    }

    /** Protocols whose accounts cannot send mail. */
    public static boolean isReadOnlyProtocol(String protocol) {
        // Null is not read-only; any protocol other than imap, pop3 and eas is.
        return protocol != null && !"imap".equals(protocol) && !"pop3".equals(protocol)
                && !"eas".equals(protocol);
    }

    /**
     * Adds the account to the AccountManager under its protocol's account type; the
     * authenticator turns on sync of what the option asks for and schedules the account's sync
     * interval.
     */
    public static AccountManagerFuture<Bundle> setupAccountManagerAccount(Context context,
            Account account, AccountSyncOption option, AccountManagerCallback<Bundle> callback) {
        // The receive host gives the protocol, and with it the system account type. With no host
        // or an unknown protocol the method returns null before recv is used, and nothing is
        // added.
        HostAuth recv = account.getOrCreateRecvAuth(context);
        EmailServiceInfo info = getServiceInfo(context, recv == null ? null : recv.protocol);
        if (info == null) {
            LogUtils.w(TAG, "setupAccountManagerAccount->no service for the account");
            return null;
        }
        // The keys match what AuthenticatorService.addAccount reads; because "username" is
        // present, it adds the account directly instead of starting setup.
        Bundle options = new Bundle();
        options.putString("username", account.emailAddress);
        options.putString("password", recv.password);
        options.putBoolean("email", option.syncEmail);
        options.putBoolean("calendar", option.syncCalendar);
        options.putBoolean("contacts", option.syncContacts);
        options.putBoolean("tasks", option.syncTasks);
        options.putBoolean("notes", option.syncNotes);
        options.putInt("syncInterval", account.getSyncInterval());
        // No activity is passed, so if the authenticator answers with an intent, the intent comes
        // back in the result bundle instead of being launched.
        return AccountManager.get(context).addAccount(info.accountType, null, null, options, null,
                callback, null);
    }

    public static AccountManagerFuture<Bundle> createAccount(Context context, Account account,
            AccountSyncOption option, AccountManagerCallback<Bundle> callback) {
        return setupAccountManagerAccount(context, account, option, callback);
    }

    /** Sets what an existing system account syncs. */
    public static void setupAccountSync(Context context, Account account, AccountSyncOption option,
            AccountManagerCallback<Bundle> callback) {
        // The system account is found by the app account's address and its protocol's type, so it
        // must have been added under that same name.
        EmailServiceInfo info = getServiceInfoForAccount(context, account.id);
        if (info == null) {
            return;
        }
        android.accounts.Account acct = new android.accounts.Account(account.emailAddress,
                info.accountType);
        // Only automatic sync changes here; each authority was made syncable when the account was
        // added. Mail sync is set for every protocol and the others only where the protocol offers
        // them, so for IMAP and POP3 only mail is touched.
        ContentResolver.setSyncAutomatically(acct, EMAIL_AUTHORITY, option.syncEmail);
        if (info.syncCalendar) {
            ContentResolver.setSyncAutomatically(acct, CALENDAR_AUTHORITY, option.syncCalendar);
        }
        if (info.syncContacts) {
            ContentResolver.setSyncAutomatically(acct, CONTACTS_AUTHORITY, option.syncContacts);
        }
        if (info.syncNotes) {
            ContentResolver.setSyncAutomatically(acct, NOTES_AUTHORITY, option.syncNotes);
        }
    }
}
