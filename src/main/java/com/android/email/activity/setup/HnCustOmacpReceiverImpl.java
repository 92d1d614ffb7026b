/*
 * Works out two things for a provisioned mail setup: which secure-connection flag an IMAP, POP3 or
 * SMTP server gets, and whether the provisioned address already belongs to a stored account.
 * getAuthFlag changes the caller's flags only when a secure type is given and the system property
 * read once at class load is "true". getExistingAccountCustom must run before isConvertable. It
 * records in isAccountMatched whether an account was found, and isConvertable only reports that
 * value.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustOmacpReceiverImpl extends HnCustOmacpReceiver {
    private static final String TAG = "HnCustOmacpReceiverImpl";

    private static final String SSL_CERTIFICATES = "SSL";

    private static final String START_TLS_CERTIFICATES = "STARTTLS";

    /**
     * Written only by getExistingAccountCustom; an early return there (option off or null address)
     * leaves the previous value in place.
     */
    private boolean isAccountMatched = false;

    /**
     * Read through a reflective system-property call with "" as the default, so a missing property
     * counts as false.
     */
    private static boolean sIsSupportSetSecureType = "true".equalsIgnoreCase(
            (String) HnUtility.invokeSystemProperties("ro.omacp.email_secure_on", "",
            "get"));

    // Flag 1 selects SSL, flag 2 selects STARTTLS.
    @Override
    public int getAuthFlag(String authTypes, String secureTypes, int flags) {
        // authTypes is compared with equals, so it must be non-null once this branch runs. An
        // unknown protocol, or a secure type that matches nothing, returns flags unchanged.
        // Example: ("pop3", "995", 0) gives 1, but ("smtp", "995", 0) gives 0, because each port
        // string is checked only for its own protocol.
        if (sIsSupportSetSecureType && (secureTypes != null)) {
            if (authTypes.equals(
                    "imap")) {
                if ("993".equalsIgnoreCase(secureTypes)
                        || SSL_CERTIFICATES.equalsIgnoreCase(secureTypes)) {
                    flags = 1;
                } else if (START_TLS_CERTIFICATES.equalsIgnoreCase(secureTypes)) {
                    flags = 2;
                }
            } else if (authTypes.equals(
                    "pop3")) {
                if ("995".equalsIgnoreCase(secureTypes)
                        || SSL_CERTIFICATES.equalsIgnoreCase(secureTypes)) {
                    flags = 1;
                } else if (START_TLS_CERTIFICATES.equalsIgnoreCase(secureTypes)) {
                    flags = 2;
                }

            } else if (authTypes.equals(
                    "smtp")) {
                if ("465".equalsIgnoreCase(secureTypes)
                        || SSL_CERTIFICATES.equalsIgnoreCase(secureTypes)) {
                    flags = 1;
                } else if (START_TLS_CERTIFICATES.equalsIgnoreCase(secureTypes)) {
                    flags = 2;
                }
            }

        }
        return flags;
    }

    @Override
    public Account getExistingAccountCustom(Context context, String emailAddressToTest) {

        Cursor c = null;
        Account account = null;

        if (!isCustOptionOn() || emailAddressToTest == null) {
            return account;
        }
        isAccountMatched = false;
        try {
            // Exact match on the address column, reading only the id in column 0.
            c = context.getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION, "emailAddress=?",
                    new String[]{emailAddressToTest}, null);
            while ((c != null) && c.moveToNext()) {
                final long accountId = c.getLong(0);
                if (accountId == -1L) {
                    continue;
                }
                // The first row whose account can be restored wins; the finally block still closes
                // the cursor on that early return.
                account = Account.restoreAccount(context, accountId);
                if (account != null) {
                    isAccountMatched = true;
                    return account;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return account;
    }

    @Override
    public boolean isConvertable() {
        return isAccountMatched;
    }

    private boolean isCustOptionOn() {
        String key = "email_convertable";
        // Read on every call, so a changed setting takes effect on the next lookup.
        String cfgValue = HnUtility.getSettingString(HnUtils.getAppContext(), key);
        return "true".equalsIgnoreCase(cfgValue);
    }
}
