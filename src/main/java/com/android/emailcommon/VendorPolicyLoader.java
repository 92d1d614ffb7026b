package com.android.emailcommon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads settings from an optional vendor policy package that a device maker may install in the
 * system image. Without that package every question gets the default answer.
 */
public class VendorPolicyLoader {
    private static final String TAG = "VendorPolicyLoader";
    private static final String POLICY_PACKAGE = "com.android.email.policy";
    private static final String POLICY_CLASS = "com.android.email.policy.EmailPolicy";
    private static final String GET_POLICY_METHOD = "getPolicy";

    private static final String USE_ALTERNATE_EXCHANGE_STRINGS = "useAlternateExchangeStrings";
    private static final String FIND_PROVIDER = "findProviderForDomain";
    private static final String FIND_PROVIDER_IN_DOMAIN = FIND_PROVIDER + ".inDomain";
    private static final String FIND_PROVIDER_OUT_URI = FIND_PROVIDER + ".outUri";
    private static final String FIND_PROVIDER_OUT_USERNAME = FIND_PROVIDER + ".outUsername";
    private static final String FIND_PROVIDER_NOTE = FIND_PROVIDER + ".note";

    private static VendorPolicyLoader sInstance;

    /** The policy method of the vendor package, or null when there is none. */
    private final Method policyMethod;

    private VendorPolicyLoader(Context context) {
        policyMethod = loadPolicyMethod(context);
    }

    public static synchronized VendorPolicyLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VendorPolicyLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Only a package that is part of the system image is trusted.
     */
    private static Method loadPolicyMethod(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(POLICY_PACKAGE, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                LogUtils.w(TAG, "vendor policy package is not a system package, ignored");
                return null;
            }
            Context policyContext = context.createPackageContext(POLICY_PACKAGE,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            Class<?> clazz = policyContext.getClassLoader().loadClass(POLICY_CLASS);
            return clazz.getMethod(GET_POLICY_METHOD, String.class, Bundle.class);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils.w(TAG, "vendor policy package unusable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Asks the vendor package one question; an empty bundle when it has no answer.
     */
    private Bundle getPolicy(String policy, Bundle args) {
        Bundle result = null;
        if (policyMethod != null) {
            try {
                result = (Bundle) policyMethod.invoke(null, policy, args);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LogUtils.w(TAG, "getPolicy " + policy + " failed: " + e.getMessage());
            }
        }
        return result != null ? result : Bundle.EMPTY;
    }

    /** Whether the Exchange setup screens use the vendor's alternate wording. */
    public boolean isAlternateTitle() {
        return getPolicy(USE_ALTERNATE_EXCHANGE_STRINGS, null)
                .getBoolean(USE_ALTERNATE_EXCHANGE_STRINGS, false);
    }

    /**
     * The server settings the vendor package has for a mail domain, or null.
     */
    public Provider findProviderForDomain(String domain) {
        Bundle args = new Bundle();
        args.putString(FIND_PROVIDER_IN_DOMAIN, domain);
        Bundle result = getPolicy(FIND_PROVIDER, args);
        String incomingUri = result.getString(FIND_PROVIDER_OUT_URI + ".incoming");
        if (TextUtils.isEmpty(incomingUri)) {
            return null;
        }
        Provider provider = new Provider(domain, domain, domain, null,
                result.getString(FIND_PROVIDER_NOTE), incomingUri,
                result.getString(FIND_PROVIDER_OUT_USERNAME + ".incoming"), null,
                result.getString(FIND_PROVIDER_OUT_URI + ".outgoing"),
                result.getString(FIND_PROVIDER_OUT_USERNAME + ".outgoing"));
        provider.completeSettings();
        return provider;
    }

    /**
     * Server settings for the accounts of one mail domain. The uri templates have the form
     * scheme://host[:port] (e.g. "imap+ssl+://imap.example.com"); in the username templates
     * $email stands for the address, $user for its local part and $domain for its domain.
     */
    public static class Provider implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String label;
        public String domain;
        public String login;
        public String note;
        public String incomingUriTemplate;
        public String incomingUsernameTemplate;
        public String outgoingUriTemplate;
        public String outgoingUsernameTemplate;
        /** Protocols the user may choose between for the incoming server, e.g. imap and pop3. */
        public ArrayList<String> fieldOptions = new ArrayList<>();
        public String protocol;
        /** 0 for a provider from the settings files, other values for other sources. */
        public int type;
        /** Whether the provider came from the product's extra list. */
        public boolean productEx;
        // Results of expandTemplates
        public String incomingUri;
        public String incomingUsername;
        public String outgoingUri;
        public String outgoingUsername;

        public Provider() {
        }

        public Provider(String id, String label, String domain, String login, String note,
                String incomingUriTemplate, String incomingUsernameTemplate, String incomingField,
                String outgoingUriTemplate, String outgoingUsernameTemplate) {
            setBasicInfo(id, label, domain, login, note);
            setIncoming(incomingUriTemplate, incomingUsernameTemplate, incomingField, null);
            setOutgoing(outgoingUriTemplate, outgoingUsernameTemplate, null);
        }

        public void setBasicInfo(String id, String label, String domain, String login,
                String note) {
            this.id = id;
            this.label = label;
            this.domain = domain;
            this.login = login;
            this.note = note;
        }

        /**
         * field lists the protocols to choose from, separated by commas; user is the username
         * template used when username is missing.
         */
        public void setIncoming(String uriTemplate, String usernameTemplate, String field,
                String user) {
            incomingUriTemplate = uriTemplate;
            incomingUsernameTemplate = usernameTemplate != null ? usernameTemplate : user;
            fieldOptions = new ArrayList<>();
            if (!TextUtils.isEmpty(field)) {
                for (String option : field.split(",")) {
                    if (!option.trim().isEmpty()) {
                        fieldOptions.add(option.trim());
                    }
                }
            }
            protocol = schemeProtocol(uriTemplate);
        }

        public void setOutgoing(String uriTemplate, String usernameTemplate, String user) {
            outgoingUriTemplate = uriTemplate;
            outgoingUsernameTemplate = usernameTemplate != null ? usernameTemplate : user;
        }

        /**
         * Fills in what the settings left out: logins default to the full address and a missing
         * outgoing server to SMTP over TLS on the incoming host.
         */
        public void completeSettings() {
            if (incomingUsernameTemplate == null) {
                incomingUsernameTemplate = "$email";
            }
            if (outgoingUriTemplate == null && incomingUriTemplate != null) {
                String host = incomingUriTemplate.substring(incomingUriTemplate.indexOf("://") + 3);
                outgoingUriTemplate = "smtp+ssl+://" + host.replaceFirst(":\\d+$", "");
            }
            if (outgoingUsernameTemplate == null) {
                outgoingUsernameTemplate = incomingUsernameTemplate;
            }
        }

        public void setProtocol(String protocol) {
            if (TextUtils.isEmpty(protocol)) {
                return;
            }
            this.protocol = protocol;
            incomingUriTemplate = replaceProtocol(incomingUriTemplate, protocol);
        }

        /**
         * Takes option i of fieldOptions as the incoming protocol.
         */
        public void selectFieldOption(int i) {
            setProtocol(fieldOptions.get(i));
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setProductEx(boolean productEx) {
            this.productEx = productEx;
        }

        /**
         * Whether the provider serves the mail domain; "*" in the provider's domain matches one
         * whole domain segment.
         */
        public boolean matchesDomain(String testDomain) {
            if (domain == null || testDomain == null) {
                return false;
            }
            String[] patternParts = domain.toLowerCase(Locale.ENGLISH).split("\\.");
            String[] testParts = testDomain.toLowerCase(Locale.ENGLISH).split("\\.");
            if (patternParts.length != testParts.length) {
                return false;
            }
            for (int i = 0; i < patternParts.length; i++) {
                if (!"*".equals(patternParts[i]) && !patternParts[i].equals(testParts[i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds the server uris and logins for an address. userName, when given, replaces the
         * local part of the address for $user. For Exchange the incoming scheme becomes eas.
         */
        public void expandTemplates(String email, String userName, boolean isExchange) {
            int at = email.indexOf('@');
            String user = !TextUtils.isEmpty(userName) ? userName
                    : (at >= 0 ? email.substring(0, at) : email);
            String mailDomain = at >= 0 ? email.substring(at + 1) : "";
            String incomingTemplate = isExchange ? replaceProtocol(incomingUriTemplate, "eas")
                    : incomingUriTemplate;
            incomingUri = expand(incomingTemplate, email, user, mailDomain);
            incomingUsername = expand(incomingUsernameTemplate, email, user, mailDomain);
            outgoingUri = expand(outgoingUriTemplate, email, user, mailDomain);
            outgoingUsername = expand(outgoingUsernameTemplate, email, user, mailDomain);
        }

        private static String expand(String template, String email, String user, String domain) {
            if (template == null) {
                return null;
            }
            return template.replace("$email", email).replace("$user", user)
                    .replace("$domain", domain);
        }

        /** "imap+ssl+://host" with pop3 gives "pop3+ssl+://host". */
        private static String replaceProtocol(String uriTemplate, String protocol) {
            if (uriTemplate == null) {
                return null;
            }
            int end = uriTemplate.indexOf("://");
            if (end < 0) {
                return uriTemplate;
            }
            String scheme = uriTemplate.substring(0, end);
            int plus = scheme.indexOf('+');
            String security = plus >= 0 ? scheme.substring(plus) : "";
            return protocol + security + uriTemplate.substring(end);
        }

        private static String schemeProtocol(String uriTemplate) {
            if (uriTemplate == null || !uriTemplate.contains("://")) {
                return null;
            }
            String scheme = uriTemplate.substring(0, uriTemplate.indexOf("://"));
            int plus = scheme.indexOf('+');
            return plus >= 0 ? scheme.substring(0, plus) : scheme;
        }

        @Override
        public String toString() {
            return "[Provider " + id + " " + domain + " in:" + incomingUriTemplate + " out:"
                    + outgoingUriTemplate + "]";
        }
    }
}
