/*
 * Helpers for the account setup screens: saving an account, finding a mail provider's server
 * settings for a domain, and a few small input and hint utilities. commitSettings either updates a
 * saved account's sync values or, for a new account, saves it, creates its notification channel,
 * seeds default quick responses and backs up accounts. Provider lookup tries its sources in a
 * fixed order, namely a customizable file on the device, vendor policy, bundled XML resources and,
 * for Exchange, a device manager reached by reflection, and the first non-null result wins. File
 * and resource sources share parseProvider, which matches domains with segment and character
 * wildcards, and resolveProvider ties the lookup to an email address and an account.
 */
package com.android.email.activity.setup;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Xml;

import com.android.baseutils.LogUtils;
import com.android.email.EmailAddressValidator;
import com.android.email.provider.AccountBackupRestore;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.VendorPolicyLoader.Provider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.QuickResponse;
import com.android.mail.utils.NotificationUtils;
import com.android.mail.utils.NotificationUtils$MailNotificationChannel;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountSettingsUtils {
    /**
     * Shared validator; resolveProvider uses it to reject malformed addresses before splitting on
     * '@'.
     */
    static final EmailAddressValidator emailValidator = new EmailAddressValidator();
    /**
     * Each pair below is a configuration file name looked up through getCfgFilePath and the
     * absolute path used when no customized copy is found.
     */
    private static final String XML_LOGO_LIST_PATH = "xml/email_logo_list.xml";
    private static final String DEFAULT_LOGO_LIST = "/data/cust/xml/email_logo_list.xml";
    private static final String XML_PROVIDER_EXCHANGE_PATH = "xml/providers_exchange.xml";
    private static final String DEFAULT_PROVIDER_EXCHANGE = "/data/cust/xml/providers_exchange.xml";
    private static final String XML_PROVIDER_PRODUCT_PATH = "xml/providers_product.xml";
    private static final String DEFAULT_PROVIDER_PRODUCT = "/data/cust/xml/providers_product.xml";
    /**
     * Gates the reflection-based device manager lookup in the Exchange branch of
     * findProviderForEmail; it is private and not reassigned in this class.
     */
    private static boolean deviceLookupEnabled = true;

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private AccountSettingsUtils() {
    }

    /**
     * 密码开头结尾是否含有空格
     *
     * @param context the operation context, normally {@code this}.
     * @param inPassword The HwEditText component which already has the password filled in
     */
    static void checkPasswordSpaces(Context context, HwEditText inPassword) {
        Editable password = inPassword.getText();
        // Only flags the field with an error and leaves the text as it is; the len > 0 check skips
        // empty input and keeps charAt(len - 1) in range.
        int len = password.length();
        if (len > 0 && (password.charAt(0) == ' ' || password.charAt(len - 1) == ' ')) {
            inPassword.setError(
                    context.getString(R.string.account_password_spaces_error_new));
        }
    }

    /**
     * 保存账号信息
     */
    public static void commitSettings(Context context, Account account) {
        if (context == null || account == null) {
            LogUtils.w("AccountSettingsUtils", "commitSettings: "
                    + "context or account is null, return!");
            return;
        }
        // A saved account only needs its sync-related values written; calendarLookback is added on
        // top only when HnUtility reports the feature enabled for this context.
        if (account.isSaved()) {
            ContentValues cv = account.toSyncContentValues(true, true);
            if (HnUtility.isEnabled(context)) {
                cv.put("calendarLookback", Integer.valueOf(account.calendarLookback));
            }
            LogUtils.d("AccountSettingsUtils","commitSettings->account update, "
                    + "cv.size:" + cv.size() + "; account:" + account.id);
            account.update(context, cv);
        } else {
            // An Exchange account of 12.0 or later smart-forwards: the flags that
            // EasOperation.setProtocolVersion writes only to an account that exists already.
            if (HnUtils.isNewEasProtocol(account.protocolVersion)) {
                account.flags |= 0x1000 | 0x800 | 0x80;
            }
            // The notification channel and the quick-response rows are keyed by the account id, so
            // they come after save.
            account.save(context);
            NotificationUtils$MailNotificationChannel.initAccountChannelById(context, account.getId());

            String[] quickresponse = context.getResources().getStringArray(R.array.default_quick_responses);
            // One ContentValues is reused: accountKey is set once and quickResponse is overwritten
            // on each pass, so each insert carries one response; empty strings are skipped.
            ContentValues cv = new ContentValues();
            cv.put("accountKey", Long.valueOf(account.id));

            final ContentResolver resolver = context.getContentResolver();
            for (String str : quickresponse) {
                if (!TextUtils.isEmpty(str)) {
                    cv.put("quickResponse", str);
                    LogUtils.d("AccountSettingsUtils",
                            "commitSettings->quickresponse insert, cv.size:" + cv.size());
                    resolver.insert(QuickResponse.CONTENT_URI, cv);
                }
            }
            // Runs once, after the account and all of its quick responses are written.
            AccountBackupRestore.backup(context);
        }
    }

    /**
     * Loads the device manager class by name, creates it with its no-argument constructor and
     * calls getMailProviderForDomain with a null ComponentName. The returned object's fields are
     * read by their declared names and copied into a new Provider, which is completed before it is
     * returned. A null result returns null with a warning, and any exception ends at the error log
     * and returns null; the success path returns from inside the try and never reaches that log.
     */
    private static Provider findProviderFromDeviceManager(String domain) {
        Provider result = null;
        String errorDesc = "Unknown exception";
        try {
            Class<?> mEmailClass = Class.forName("com.hihonor.android.app.admin.DeviceEmailManager");
            Method mMethodName = mEmailClass.getMethod("getMailProviderForDomain",
                    ComponentName.class, String.class);

            Object emailManager = mEmailClass.newInstance();
            Object mailProvider = mMethodName.invoke(emailManager, (ComponentName) null, domain);
            if (null == mailProvider) {
                LogUtils.w("AccountSettingsUtils", "null == mailProvider:");
                return null;
            } else {
                Field idField = mailProvider.getClass().getDeclaredField("id");
                Field labelField = mailProvider.getClass().getDeclaredField("label");
                Field domainField = mailProvider.getClass().getDeclaredField("domain");
                Field incomingUriField = mailProvider.getClass().getDeclaredField("incominguri");
                Field incomingUserNameField = mailProvider.getClass().getDeclaredField(
                        "incomingusername");
                Field incomingFieldField = mailProvider.getClass().getDeclaredField("incomingfield");
                Field outgoingUriField = mailProvider.getClass().getDeclaredField("outgoinguri");
                Field outgoingUserNameField = mailProvider.getClass().getDeclaredField(
                        "outgoingusername");

                LogUtils.d("AccountSettingsUtils", "null != mailProvider");

                String id = (String) idField.get(mailProvider);
                String label = (String) labelField.get(mailProvider);
                String domainResult = (String) domainField.get(mailProvider);
                String incomingUri = (String) incomingUriField.get(mailProvider);
                String incomingUserName = (String) incomingUserNameField.get(mailProvider);
                String incomingField = (String) incomingFieldField.get(mailProvider);
                String outgoingUri = (String) outgoingUriField.get(mailProvider);
                String outgoingUserName = (String) outgoingUserNameField.get(mailProvider);

                // The fourth and fifth constructor arguments are not supplied by the device
                // manager and are passed as null.
                result = new Provider(id, label, domainResult, null, null, incomingUri,
                        incomingUserName, incomingField, outgoingUri, outgoingUserName);
                result.completeSettings();
                LogUtils.d("AccountSettingsUtils", "findProviderForDomain:" + result.toString());
                return result;
            }
        } catch (java.lang.ClassNotFoundException e) {
            result = null;
            errorDesc = "ClassNotFoundException exceptoin.";
        } catch (LinkageError error) {
            result = null;
            errorDesc = "LinkageError is " + error;
        } catch (IllegalAccessException e) {
            result = null;
            errorDesc = "IllegalAccessException is " + e;
        } catch (IllegalArgumentException e) {
            result = null;
            errorDesc = "IllegalArgumentException is " + e;
        } catch (InvocationTargetException e) {
            result = null;
            errorDesc = "InvocationTargetException is " + e;
        } catch (Exception e) {
            result = null;
            errorDesc = "Unknown exception";
        }
        LogUtils.e("AccountSettingsUtils", errorDesc);
        return result;
    }

    /**
     * Look up provider settings based on the email domain.
     *
     * @param domain the domain part of the email address
     * @return the provider settings, or null if the domain isn't known
     */
    public static Provider findProviderForDomain(Context context, String domain) {
        // Sources are tried in order and the first non-null result wins: a domain listed in both
        // the customizable product file and R.xml.providers takes its settings from the file.
        Provider result = findProviderFromExternalFile(context, domain,
                getProductProviderPath());
        if (result == null) {
            result = VendorPolicyLoader.getInstance(context).findProviderForDomain(domain);
        }
        if (result == null) {
            result = findProviderFromXml(context, domain, R.xml.providers_product);
        }
        if (result == null ) {
            result = findProviderInProductEx(context, domain, R.xml.providers_product_ex, true);
        }
        if (result == null) {
            result = findProviderFromXml(context, domain, R.xml.providers);
        }
        return result;
    }

    /**
     * Looks up the provider settings for the domain in the given XML resource.
     */
    public static Provider findProviderFromXml(Context context, String domain, int fileId) {
        // Any failure while loading or parsing is logged and reported as null, and the parser is
        // closed in finally on every path once it is opened.
        XmlResourceParser xml = null;

        if (context == null) {
            return null;
        }
        try {
            xml = context.getResources().getXml(fileId);
            Provider provider = parseProvider(context, domain, xml);
            return provider;
        } catch (Exception e) {
            LogUtils.e("AccountSettingsUtils", "findProviderForDomain->Error while trying "
                    + "to load provider settings.");
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        return null;
    }

    /**
     * Looks the domain up in the providers_product_ex resource and marks any hit with
     * setProductEx(true), so callers can tell these entries apart from other sources.
     */
    private static Provider findProviderInProductEx(Context context, String domain,
            int productExId, boolean fromFmc) {
        Provider result = findProviderFromXml(context, domain, R.xml.providers_product_ex);
        if (result != null) {
            result.setProductEx(true);
        }

        return result;
    }
    /**
     * 轮询provider
     *
     * @param useExchange 是否exchange邮箱
     */
    public static Provider findProviderForEmail(Context context, String emailAddress,
            boolean useExchange) {
        // The Exchange branch uses only Exchange-specific sources: the customizable exchange file,
        // then the bundled resource, then the device manager if enabled. Every other case falls
        // through to the general domain chain.
        if (useExchange) {
            Provider result = findProviderFromExternalFile(context, emailAddress,
                    getExchangeProviderPath());
            if (result == null) {
                result = findProviderFromXml(context, emailAddress, R.xml.providers_exchange);
            }
            if (deviceLookupEnabled && result == null) {
                result = findProviderFromDeviceManager(emailAddress);
            }
            return result;
        }
        return findProviderForDomain(context, emailAddress);
    }

    public static Provider findProviderFromExternalFile(Context context, String domain,
            String path) {
        // A missing file is an expected outcome and is logged as a warning and returned as null.
        // Passing null as the encoding lets the parser work it out from the stream, and the stream
        // is closed in finally whatever happens.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, null);
            Provider provider = parseProvider(context, domain, xmlPullParser);
            return provider;
        } catch (FileNotFoundException e) {
            LogUtils.w("AccountSettingsUtils", "findProviderForDomainFromExternal->not found xml in data:" +
                    e.getMessage());
        } catch (XmlPullParserException e) {
            LogUtils.w("AccountSettingsUtils", "findProviderForDomainFromExternal->Error while trying "
                    + "to load provider settings.");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.w("AccountSettingsUtils", "findProviderForDomainFromExternal->inputstream can't close, "
                            + "exception is " + e.getMessage(), e);
                }
            }
        }
        return null;
    }

    private static File getCfgFile(String fileName) {
        return HwCfgFilePolicy.getCfgFile(fileName, 0);
    }

    /**
     * Returns the canonical path of a customized configuration file when HwCfgFilePolicy finds
     * one, and otherwise the given default path. An IOException while canonicalizing also falls
     * back to the default, so the result is never null when path is not null.
     */
    public static String getCfgFilePath(String fileName, String path) {
        File file;
        LogUtils.d("AccountSettingsUtils","getCfgFilePath->fileName:" + fileName
                + " ;defaultFileName:" + path);
        try {
            file = AccountSettingsUtils.getCfgFile(fileName);
            String rtnFileName = path;
            if (file != null) {
                rtnFileName = file.getCanonicalPath();
                LogUtils.d("AccountSettingsUtils", "getCfgFilePath->rtnFileName:" + rtnFileName);
            } else {
                LogUtils.d("AccountSettingsUtils", "getCfgFilePath->file is null; ");
            }
            return rtnFileName;
        } catch (IOException e) {
            LogUtils.w("AccountSettingsUtils", "getCfgFilePath IOException" + e.toString());
            return path;
        }
    }

    private static String getXmlAttribute(Context context, XmlPullParser xml, String name) {
        // Only resource parsers can resolve references: an attribute that points at a string
        // resource returns that string, and resId 0 means the value is not a reference.
        if (xml instanceof XmlResourceParser) {
            XmlResourceParser parser = (XmlResourceParser) xml;
            int resId = parser.getAttributeResourceValue(null, name, 0);
            if (resId != 0) {
                return context.getString(resId);
            }
        }
        // If the value is any other type (or missing), return the literal string value
        return xml.getAttributeValue(null, name);
    }

    public static String getEmailLogoListPath() {
        LogUtils.d("AccountSettingsUtils", "getXmlPathEmailLogoList");
        return getCfgFilePath(XML_LOGO_LIST_PATH, DEFAULT_LOGO_LIST);
    }

    private static String getExchangeProviderPath() {
        LogUtils.d("AccountSettingsUtils", "getXmlPathExchangeProvider");
        return getCfgFilePath(XML_PROVIDER_EXCHANGE_PATH, DEFAULT_PROVIDER_EXCHANGE);
    }

    /**
     * Match a user-entered domain name with a provider.xml domain entry.  Each is broken into
     * segments (nn.mm.kk.xx), and each segment is compared. The provider.xml element
     * can contain wildcards in any segment.
     * @param domain user-entered domain
     * @param providerDomain provider.xml domain pattern
     * @return true if the domain is an acceptable match to the providerDomain pattern
     */
    @VisibleForTesting
    static boolean matchProvider(String domain, String providerDomain) {
        // Example: "mail.example.com" against "*.example.com" has three segments on each side, the
        // "*" is skipped and the rest compare equal, so it matches; "example.com" against
        // "*.example.com" fails at once because 2 is not 3.
        String[] domainSegments = domain.split("\\.");
        String[] providerSegments = providerDomain.split("\\.");

        if (domainSegments.length != providerSegments.length) {
            return false;
        }

        for (int i = 0; i < domainSegments.length; i++) {
            // Locale.ENGLISH keeps the case mapping independent of the device locale, so
            // locale-specific rules such as the Turkish dotless i cannot break a match.
            String domainSegment = domainSegments[i].toLowerCase(Locale.ENGLISH);
            String providerSegment = providerSegments[i].toLowerCase(Locale.ENGLISH);
            if (providerSegment.equals("*")) {
                continue;
            }
            if (!matchWildcard(domainSegment, providerSegment)) {
                return false;
            }
        }

        return true;
    }

    private static String getProductProviderPath() {
        LogUtils.d("AccountSettingsUtils", "getXmlPathProductProvider");
        return getCfgFilePath(XML_PROVIDER_PRODUCT_PATH, DEFAULT_PROVIDER_PRODUCT);
    }

    /**
     * getResult waits for the account manager operation, and true is returned only when it
     * completes without throwing. The default errorDesc covers AuthenticatorException, whose catch
     * leaves it unchanged, and a null future returns false without logging.
     */
    public static boolean isCreateSuccess(AccountManagerFuture<Bundle> accountManagerFuture) {
        boolean isCreatedSuccess = false;
        if (accountManagerFuture != null) {
            String errorDesc = "isCreateSuccess failed AuthenticatorException";
            try {
                accountManagerFuture.getResult();
                return true;
            } catch (OperationCanceledException e) {
                errorDesc = "isCreateSuccess was canceled";
            } catch (IOException e) {
                errorDesc = "isCreateSuccess failed IOException";
            } catch (AuthenticatorException e) {
            }
            LogUtils.w("AccountSettingsUtils", errorDesc);
        }
        return isCreatedSuccess;
    }

    /**
     * Lengths must be equal and each '?' stands for exactly one character: "m?il" matches "mail"
     * but not "mal" or "maail".
     */
    private static boolean matchWildcard(String input, String pattern) {
        int length = pattern.length();
        if (input.length() != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char inputChar = input.charAt(i);
            char patternChar = pattern.charAt(i);
            if (inputChar != patternChar && patternChar != '?') {
                return false;
            }
        }
        return true;
    }

    /**
     * Missing attributes arrive as null and are passed on as they are.
     */
    private static void parseIncoming(Context context, XmlPullParser xml, Provider outSettings) {
        String uri = getXmlAttribute(context, xml, "uri");
        String username = getXmlAttribute(context, xml, "username");
        String field = getXmlAttribute(context, xml, "field");
        String user = getXmlAttribute(context, xml, "user");
        outSettings.setIncoming(uri, username, field, user);
    }

    private static void parseOutgoing(Context context, XmlPullParser xml, Provider outSettings) {
        String uri = getXmlAttribute(context, xml, "uri");
        String username = getXmlAttribute(context, xml, "username");
        String user = getXmlAttribute(context, xml, "user");
        outSettings.setOutgoing(uri, username, user);
    }

    /**
     * Scans the XML as a small state machine; event 1 is END_DOCUMENT, 2 is START_TAG and 3 is
     * END_TAG. A provider element whose domain matches creates the Provider. Incoming and outgoing
     * elements are applied only while one exists, so children of non-matching entries are ignored.
     * The closing outgoing tag completes the settings, and the closing tag of the matched provider
     * returns it, so the first match in document order wins. Reaching the end without a match, or
     * any exception, gives null.
     */
    private static Provider parseProvider(Context context, String emailAddress, XmlPullParser xmlPullCpser) {
        if (context == null || emailAddress == null || xmlPullCpser == null) {
            return null;
        }
        Provider provider = null;
        try {
            while (true) {
                int xmlEventType = xmlPullCpser.next();
                if (xmlEventType == 1) {
                    return null;
                }
                if (xmlEventType == 2 && "provider".equals(xmlPullCpser.getName())) {
                    String domain = getXmlAttribute(context, xmlPullCpser, "domain");
                    try {
                        if (matchProvider(emailAddress, domain)) {
                            provider = new Provider();
                            String id = getXmlAttribute(context, xmlPullCpser, "id");
                            String label = getXmlAttribute(context, xmlPullCpser, "label");
                            // The stored email value is the lookup key lowercased, which from
                            // resolveProvider is the domain part of the address.
                            String email = emailAddress.toLowerCase(Locale.ENGLISH);
                            String note = getXmlAttribute(context, xmlPullCpser, "note");
                            provider.setBasicInfo(id, label, email, getXmlAttribute(context, xmlPullCpser,
                                    "login"), note);
                        }
                    } catch (IllegalArgumentException e) {
                        // A provider entry whose domain throws here is logged with its line number
                        // and skipped, and scanning continues with the next element.
                        LogUtils.w("AccountSettingsUtils", "providers line: " + xmlPullCpser.getLineNumber()
                                + "; Domain contains multiple globals");
                    }
                } else if (xmlEventType == 2 && "incoming".equals(xmlPullCpser.getName())
                        && provider != null) {
                    parseIncoming(context, xmlPullCpser, provider);
                } else if (xmlEventType == 2 && "outgoing".equals(xmlPullCpser.getName())
                        && provider != null) {
                    parseOutgoing(context, xmlPullCpser, provider);
                } else if (xmlEventType == 3 && "outgoing".equals(xmlPullCpser.getName())
                        && provider != null) {
                    provider.completeSettings();
                } else if (xmlEventType == 3 && "provider".equals(xmlPullCpser.getName())
                        && provider != null) {
                    // Entries from XML sources always get type 0 before they are returned.
                    provider.setType(0);
                    return provider;
                }
            }
        } catch (Exception e) {
            LogUtils.w("AccountSettingsUtils", "parseProvider->Error while trying to load provider settings.", e);
            return null;
        }
    }

    public static SpannableString createHintSpannable(Activity activity, int resId) {
        // Bad input gets an empty spannable rather than null, so callers can set it as a hint
        // without a null check.
        if (activity == null || resId < 0) {
            LogUtils.w("AccountSettingsUtils",
                    "setCustomHint -> activity or resid is not valid");
            return new SpannableString("");
        }
        String hintString = activity.getResources().getString(resId);
        SpannableString fieldHint = new SpannableString(hintString);
        // The true flag makes 16 a size in density-independent pixels rather than raw pixels,
        // applied across the whole hint.
        fieldHint.setSpan(new AbsoluteSizeSpan(16, true), 0, fieldHint.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return fieldHint;
    }

    static Provider resolveProvider(Context context, Provider selectedProvider,
            boolean isExchange, String emailAddress, Account account) {
        Provider findProvider = null;
        if (!TextUtils.isEmpty(emailAddress) && AccountSettingsUtils.emailValidator.isValid(
                emailAddress)) {
            String address = emailAddress.split("@")[1];
            // A provider the caller already chose is kept when it matches this domain, which
            // avoids a new lookup and keeps that choice.
            if (selectedProvider != null && selectedProvider.matchesDomain(address)) {
                findProvider = selectedProvider;
            } else {
                findProvider = findProviderForEmail(context, address, isExchange);
            }
            if (findProvider != null) {
                if (account != null) {
                    HostAuth receiveStore = account.getHostAuthRecv(context);
                    if (receiveStore != null) {
                        // The protocol comes from the account's receiving HostAuth when there is
                        // one, so the provider's templates are expanded for the protocol the
                        // account actually uses.
                        findProvider.setProtocol(receiveStore.protocol);
                    }
                }
                // Templates are filled from the full address, not just the domain found above.
                findProvider.expandTemplates(emailAddress, "", isExchange);
            }
        }
        return findProvider;
    }
}
