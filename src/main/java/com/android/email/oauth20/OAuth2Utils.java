package com.android.email.oauth20;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.gmail.AuthStateManager;
import com.android.email.oauth20.gmail.GmailLoginActivity;
import com.android.email.oauth20.microsoft.LiveSession;
import com.android.email.oauth20.microsoft.LiveSessionManager;
import com.android.email.oauth20.microsoft.MsaLoginActivity;
import com.android.email.oauth20.microsoft.office365.MsaO365Activity;
import com.android.emailcommon.mail.MessagingException;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

public class OAuth2Utils {
    private static final String TAG = "appauth->OAuth2Utils";
    private static final String[] oauthAccountDomains = {"@hotmail.com", "@outlook.com", "@live.cn", "@live.com", "@gmail.com"};
    private static final String[] gmailAccountDomains = {"@gmail.com"};
    private static final String[] microsoftAccountDomains = {"@hotmail.com", "@outlook.com", "@live.cn", "@live.com"};
    /**
     * Host lists are compared for exact equality after lowercasing, so a subdomain, a trailing dot
     * or a ":993" port never matches. Entries must stay lowercase.
     */
    private static final String[] gmailHosts = {"imap.gmail.com", "smtp.gmail.com"};
    private static final String[] microsoftHosts = {"imap-mail.outlook.com", "smtp-mail.outlook.com"};
    private static final String[] office365Hosts = {"outlook.office365.com"};
    private static final String[] office365AccountDomains = {"@swisscom.com", "@genomics.cn"};

    private OAuth2Utils() {
    }

    public static boolean isAddressEmpty(String emailAddress) {
        return TextUtils.isEmpty(emailAddress);
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the match independent of the device locale. For
     * example, "IMAP.GMAIL.COM" still becomes "imap.gmail.com" under a Turkish locale.
     */
    private static boolean isWithinTargetHostServer(String serverAddress, String[] targetHosts) {
        if (TextUtils.isEmpty(serverAddress)) {
            LogUtils.w(TAG, "isWithinTargetHostServer: ServerAddress is null.");
            return false;
        }

        for (String targetHost : targetHosts) {
            if (serverAddress.toLowerCase(Locale.ENGLISH).equals(targetHost)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGmailAccount(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        for (String gmailDomain : gmailAccountDomains) {
            if (address.toLowerCase(Locale.ENGLISH).endsWith(gmailDomain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMicrosoftAccount(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        for (String microsoftDomain : microsoftAccountDomains) {
            if (address.toLowerCase(Locale.ENGLISH).endsWith(microsoftDomain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOffice365Account(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        for (String office365Domain : office365AccountDomains) {
            if (address.toLowerCase(Locale.ENGLISH).endsWith(office365Domain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOAuth20Account(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "isOAuth20AccountType: emailAddress is null.");
            return false;
        }

        for (String accountDomain : oauthAccountDomains) {
            if (emailAddress.toLowerCase(Locale.ENGLISH).endsWith(accountDomain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOAuth20Server(String serverAddress) {
        if (TextUtils.isEmpty(serverAddress)) {
            LogUtils.w(TAG, "isOAuth20AccountType: emailAddress is null.");
            return false;
        }
        return isGmailHost(serverAddress) || isMicrosoftHost(serverAddress);
    }

    public static boolean isGmailHost(String serverAddress) {
        return isWithinTargetHostServer(serverAddress, gmailHosts);
    }

    public static boolean isMicrosoftHost(String serverAddress) {
        return isWithinTargetHostServer(serverAddress, microsoftHosts);
    }

    public static boolean isOffice365Host(String serverAddress) {
        return isWithinTargetHostServer(serverAddress, office365Hosts);
    }

    /**
     * Gmail addresses also need an installed browser that handles both http and https; other
     * addresses skip that check. The address must still end with a domain in oauthAccountDomains,
     * so Office 365 addresses return false here.
     */
    public static boolean isOAuth20LoginSupported(String emailAddress) {
        if (isGmailAccount(emailAddress) && !hasOAuthBrowser(EmailApplication.getInstance())) {
            LogUtils.w(TAG, "There's no browsers for gmail account.");
            return false;
        }
        if (!isOAuth20Account(emailAddress)) {
            return false;
        }
        return true;
    }

    /**
     * indicate whether account type is OAuth20 or not through serverAddress
     * (imap/smtp).
     */
    public static boolean isLoginWithOAuth20FromServer(String serverAddress, String emailAddress) {
        if (TextUtils.isEmpty(serverAddress)) {
            LogUtils.w(TAG, "isLoginWithOAuth20FromServer: serverAddress is null.");
            return false;
        }
        if (isOAuth20Server(serverAddress) && isAddressEmpty(emailAddress)) {
            LogUtils.i(TAG, "use OAuth2.0 protocol emailAddress: " + HnUtils.maskEmailAddress(serverAddress));
            return true;
        }
        return false;
    }

    /**
     * MATCH_ALL lists every matching activity, not only default ones. GET_RESOLVED_FILTER is
     * required because isHttpBrowsable reads info.filter, which is left null without it.
     */
    public static boolean hasOAuthBrowser(Context context) {
        Intent browserIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(HnUtils.getStringSafely(context, R.string.example_domain)));
        final PackageManager pm = context.getPackageManager();
        int resolveFlag = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER;
        final Iterator<ResolveInfo> iterator = pm.queryIntentActivities(browserIntent, resolveFlag).iterator();
        while (iterator.hasNext()) {
            final ResolveInfo info = iterator.next();
            final boolean isDefault = isHttpBrowsable(info);
            if (isDefault) {
                return true;
            }
        }
        return false;
    }

    // a browser handles VIEW/BROWSABLE for both http and https without restricting authorities
    private static boolean isHttpBrowsable(ResolveInfo info) {
        if (!(info.filter.hasAction(Intent.ACTION_VIEW))
                || !info.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                || info.filter.schemesIterator() == null) {
            return false;
        }
        // A filter that lists authorities only handles specific hosts, not arbitrary sites, so it
        // does not count as a general browser.
        if (info.filter.authoritiesIterator() != null) {
            return false;
        }
        final Iterator<String> iterator = info.filter.schemesIterator();
        boolean httpAndHttpsAreSupported = false;
        boolean hasHTTPScheme = false;
        boolean hasHttpsScheme = false;
        // Both schemes must be declared in the same filter. A filter with only "https" fails, even
        // if another filter of the same app declares "http".
        while (iterator.hasNext()) {
            String scheme = iterator.next();
            hasHTTPScheme |= "http".equals(scheme);
            hasHttpsScheme |= "https".equals(scheme);
            if (hasHTTPScheme && hasHttpsScheme) {
                httpAndHttpsAreSupported = true;
                break;
            }
        }
        if (!httpAndHttpsAreSupported) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for empty or unrecognised addresses, and callers treat null as "no login
     * activity".
     */
    private static Class getLoginClassByEmail(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return null;
        }

        // gmail, microsoft or office365
        Class targetClass = null;
        if (isGmailAccount(emailAddress)) {
            targetClass = GmailLoginActivity.class;
        } else if (isMicrosoftAccount(emailAddress)) {
            targetClass = MsaLoginActivity.class;
        } else if (isOffice365Account(emailAddress)) {
            targetClass = MsaO365Activity.class;
        } else {
            LogUtils.w(TAG, "getLoginClassByEmail -> tartet class not found!");
        }

        return targetClass;
    }

    private static Class getLoginClassByHost(String hostAddress) {
        if (TextUtils.isEmpty(hostAddress)) {
            return null;
        }

        // gmail, microsoft or office365
        Class targetClass = null;
        if (isGmailHost(hostAddress)) {
            targetClass = GmailLoginActivity.class;
        } else if (isMicrosoftHost(hostAddress)) {
            targetClass = MsaLoginActivity.class;
        } else if (isOffice365Host(hostAddress)) {
            targetClass = MsaO365Activity.class;
        } else {
            LogUtils.w(TAG, "getLoginClassByHost -> tartet class not found!");
        }

        return targetClass;
    }

    /**
     * Starts the OAuth2 login activity chosen through the email address.
     */
    public static void startOauth2LoginByEmail(Context context, String emailAddress) {
        startOauth2LoginActivity(context, null, emailAddress);
    }

    /**
     * @return whether the intent activity can be started
     */
    public static boolean startOauth2LoginWithHost(Context context, String hostAddress, String emailAddress) {
        return startOauth2LoginActivity(context, hostAddress, emailAddress);
    }

    /**
     * 1.host maybe empty, then get LoginClass throught email address; 2.start
     * activity and add email address for office365.
     */
    private static boolean startOauth2LoginActivity(Context context, String hostPassed, String emailAddress) {
        if (context == null) {
            LogUtils.w(TAG, "startOauth2LoginActivity: context or address is null ,return.");
            return false;
        }
        final Intent intent = new Intent();
        final Class targetClass;
        // A non-empty host decides alone: an unknown host returns false even when the email
        // address would have matched a provider.
        if (!TextUtils.isEmpty(hostPassed)) {
            targetClass = getLoginClassByHost(hostPassed);
        } else {
            targetClass = getLoginClassByEmail(emailAddress);
        }

        if (targetClass == null) {
            LogUtils.w(TAG, "startOauth2LoginActivity unknown type, return!");
            return false;
        }
        intent.setClass(context, targetClass);
        // Only the Office 365 activity receives the address as an extra.
        if (!TextUtils.isEmpty(emailAddress) && targetClass == MsaO365Activity.class) {
            intent.putExtra("extra_emailaddress", emailAddress);
        }
        return Utils.safeStartActivityWithTag(context, intent, TAG);
    }

    public static boolean isInvalidGrant(String errorMsg) {
        // The match is exact apart from case: "INVALID_GRANT" matches, but "invalid_grant:
        // expired" does not.
        if (!TextUtils.isEmpty(errorMsg) && errorMsg.toLowerCase(Locale.ENGLISH).equals("invalid_grant")) {
            LogUtils.w(TAG, "The provided authorization grant or refresh token is" + "invalid, expired, revoked.");
            return true;
        }
        return false;
    }

    public static boolean isAccessDenied(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg) && errorMsg.toLowerCase(Locale.ENGLISH).equals("access_denied")) {
            LogUtils.w(TAG, "The resource owner or authorization server denied the request.");
            return true;
        }
        return false;
    }

    /**
     * Whether the server login signs in with the account's access token: an OAuth provider's
     * address saved without a password, as the sign-in screens save it.
     */
    public static boolean isTokenLogin(String login, String password) {
        return TextUtils.isEmpty(password) && isOAuth20Account(login);
    }

    /**
     * The access token of a signed-in account from its provider's token source: AppAuth's state
     * for Gmail, the Live session for Microsoft. With refresh the stored token is renewed first,
     * for a token the server refused.
     */
    public static String getAccessToken(Context context, String emailAddress, boolean refresh)
            throws MessagingException {
        if (isGmailAccount(emailAddress)) {
            AuthStateManager manager = AuthStateManager.getInstance(context);
            if (refresh) {
                manager.getAuthState(emailAddress).setNeedsTokenRefresh(true);
            }
            return manager.getAccessToken(context, emailAddress);
        }
        LiveSessionManager manager = LiveSessionManager.getInstance(context);
        if (refresh) {
            LiveSession session = manager.readState(emailAddress);
            session.setExpiresIn("");
            manager.writeState(session, emailAddress);
        }
        return manager.getAccessToken(context, emailAddress);
    }

    /** The SASL XOAUTH2 initial response, Base64 of "user=...^Aauth=Bearer ...^A^A". */
    public static String getXoauth2Response(String login, String accessToken) {
        String response = "user=" + login + "\u0001auth=Bearer " + accessToken + "\u0001\u0001";
        return android.util.Base64.encodeToString(response.getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
    }

    /** Whether an OAuth error means the credentials were refused (a new sign-in is needed). */
    public static boolean isAuthenticationFailed(String errorMsg) {
        return isInvalidGrant(errorMsg) || isAccessDenied(errorMsg);
    }
}
