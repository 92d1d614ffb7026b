package com.hihonor.emailmdm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SecureUriUtils;

import java.util.Locale;

/**
 * Provider that exposes MDM account policy settings.
 */
public class MdmAccountProvider extends ContentProvider {
    private UriMatcher uriMatcher;

    /**
     * ".../alias/7" gives 7. A missing or non-numeric last segment gives 0.
     */
    private int parseIdFromUri(final Uri uri) {
        String idString = uri.getLastPathSegment();
        int id = HnUtils.parseIntOrDefault(idString, 0);
        return id;
    }

    /**
     * Find the exchange account name matching the given address, ignoring case.
     * @param emailAddress The value passed in from command.
     * @return The real email address.
     */
    private String getRealEmailAddress(String emailAddress) {
        // Compares without regard to case. If no exchange account matches, the input is returned
        // unchanged.
        String tmpEmailAddress = emailAddress.toLowerCase(Locale.ENGLISH);
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType("com.android.email.exchange");
        for (Account account : accounts) {
            String accountName = account.name;
            if (tmpEmailAddress.equals(accountName.toLowerCase(Locale.ENGLISH))) {
                LogUtils.i("MdmAccountProvider", "getRealEmailAddress, "
                        + "account.name=  " + HnUtils.maskEmailAddress(account.name));
                return account.name;
            }
        }
        LogUtils.w("MdmAccountProvider", "the account is not login:"
                + HnUtils.maskEmailAddress(emailAddress));
        return emailAddress;
    }

    /**
     * Return whether the intended account is added by Mdm.
     * @param emailAddress The value passed in from command.
     * @param projection   The value passed in from command.
     * @return The query result.
     */
    public MatrixCursor queryAccountAdded(String emailAddress, String[] projection) {
        // To determine if the account is created by an email mdm
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        // Obtain the policy preferences of the exchange account
        MdmAccountPolicyPreferences instance = MdmAccountPolicyPreferences.
                getInstance(getContext(), emailAddress, "eas");
        // Checks "eas" first, then "imap-pop3", and adds one string value. addRow throws unless
        // the projection has exactly one column. Each getInstance call also caches an instance for
        // this address.
        if (instance.isAccountAddedByMdm()) {
            matrixCursor.addRow(new String[]{"true"});
            // imap/pop account is added by Mdm
        } else if (MdmAccountPolicyPreferences.getInstance(getContext(), emailAddress,
                "imap-pop3").isAccountAddedByMdm()) {
            matrixCursor.addRow(new String[]{"true"});
        } else {
            matrixCursor.addRow(new String[]{"false"});
        }
        return matrixCursor;
    }

    /**
     * Obtain the sync policy status of the calendar or contacts of the specified account.
     * @param typeCode     The value passed in from command.
     * @param emailAddress The value passed in from command.
     * @param projection   The value passed in from command.
     * @return The query result.
     */
    public MatrixCursor queryEmailSync(int typeCode, String emailAddress, String[] projection) {
        int policyStatus = 0;
        MdmAccountPolicyPreferences instance = MdmAccountPolicyPreferences.getInstance(
                getContext(), emailAddress, "eas");
        // 0 selects calendar. Every other code reads contacts.
        if (typeCode == 0) {
            policyStatus = instance.getEmailCalendarSync();
        } else {
            policyStatus = instance.getEmailContactsSync();
        }
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        matrixCursor.addRow(new String[]{String.valueOf(policyStatus)});
        return matrixCursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // Clears only the "eas" preferences. Returns 1 whenever an address is given, whether or
        // not anything was stored.
        if (match == 100) {
            String emailAddress = SecureUriUtils.getQueryParameter(uri, "key_email_address");
            if (TextUtils.isEmpty(emailAddress)) {
                return 0;
            }
            MdmAccountPolicyPreferences.clearAccount(emailAddress,
                    "eas");
            LogUtils.i("MdmAccountProvider", "delete");
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.EMPTY;
    }

    @Override
    public boolean onCreate() {
        // Codes: 0 syncCalendar, 1 syncContacts, 2 accountAdded, 100 etsDelete, 200 alias/#, 201
        // smime/#, where # is the account id read by parseIdFromUri.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.android.email.hihonor.mdm.provider", "syncCalendar", 0);
        uriMatcher.addURI("com.android.email.hihonor.mdm.provider", "syncContacts", 1);
        uriMatcher.addURI("com.android.email.hihonor.mdm.provider", "accountAdded", 2);
        uriMatcher.addURI("com.android.email.hihonor.mdm.provider", "etsDelete", 100);
        uriMatcher.addURI("com.android.email.hihonor.mdm.provider", "alias/#", 200);
        uriMatcher.addURI("com.android.email.hihonor.mdm.provider", "smime/#", 201);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        LogUtils.i("MdmAccountProvider", "query");
        int match = uriMatcher.match(uri);
        String emailAddress = SecureUriUtils.getQueryParameter(uri, "key_email_address");
        // Every query needs key_email_address and a non-null projection, including alias and
        // smime, whose cursors ignore the projection.
        if (TextUtils.isEmpty(emailAddress) || projection == null) {
            return null;
        }
        switch (match) {
            case 0:
            case 1:
                return queryEmailSync(match, emailAddress, projection);
            case 2:
                return queryAccountAdded(emailAddress, projection);
            case 200:
                // For alias and smime, the first selection argument, when given, replaces the
                // address from the URI.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    emailAddress = selectionArgs[0];
                }
                if (TextUtils.isEmpty(emailAddress)) {
                    return null;
                }

                String[] projectionFa = {"force_alias"};
                int accountId = parseIdFromUri(uri);
                String alias = MdmPolicyManager.getInstance().getExchangeAccountString(
                        getContext(), emailAddress, accountId);

                MatrixCursor cursor2 = new MatrixCursor(projectionFa);
                cursor2.addRow(new String[]{ alias});
                return cursor2;
            case 201:
                if (selectionArgs != null && selectionArgs.length > 0) {
                    emailAddress = selectionArgs[0];
                }
                if (TextUtils.isEmpty(emailAddress)) {
                    return null;
                }

                String[] projectionFs = {"force_smime"};
                boolean isSmime = MdmPolicyManager.getInstance().isExchangePolicyAllowed(
                        getContext(), emailAddress, parseIdFromUri(uri));

                MatrixCursor cursor3 = new MatrixCursor(projectionFs);
                cursor3.addRow(new String[]{String.valueOf(isSmime) });
                return cursor3;
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.i("MdmAccountProvider", "update");
        int match = uriMatcher.match(uri);
        switch (match) {
            case 0:
            case 1:
                // Get the account's email address from the uri.
                String emailAddress = SecureUriUtils.getQueryParameter(uri,
                        "key_email_address");
                if (TextUtils.isEmpty(emailAddress)) {
                    return 0;
                }
                // Obtain the policy preferences of the exchange account
                MdmAccountPolicyPreferences instance = MdmAccountPolicyPreferences.getInstance(
                        getContext(), emailAddress, "eas");

                // Only accounts marked as added by MDM are updated; all others return 0.
                if (instance.isAccountAddedByMdm()) {
                    // Update to specify the email account calendar or contact sync status
                    int syncValue = values.getAsInteger("syncValue");
                    // Use the address as spelled by the logged-in exchange account.
                    Account account = new Account(getRealEmailAddress(emailAddress),
                            "com.android.email.exchange");
                    // Code 0 targets the calendar authority and code 1 targets contacts, matching
                    // which value is stored.
                    String authority = match == 0
                            ? "com.android.calendar" : "com.android.contacts";
                    // Save the status of the exchange account synchronization settings
                    if (match == 0) {
                        instance.setEmailCalendarSync(syncValue);
                    } else {
                        instance.setEmailContactsSync(syncValue);
                    }
                    // Update synchronization status
                    ContentResolver.setSyncAutomatically(account, authority,
                            syncValue == 1 || syncValue == 2);
                    return 1;
                }
                return 0;
            default:
                return 0;
        }
    }
}
