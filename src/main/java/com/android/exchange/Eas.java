package com.android.exchange;

import java.util.Locale;

/**
 * Protocol version helpers for Exchange ActiveSync.
 */
public class Eas {
    public static final double DEFAULT_PROTOCOL_VERSION = 14.1;

    private static final String[] MICROSOFT_DOMAINS = {
        "outlook.com", "hotmail.com", "live.com", "msn.com", "office365.com"
    };

    /** Parses a version such as "14.1"; null or bad input gives the default version. */
    public static double parseProtocolVersion(String version) {
        if (version == null) {
            return DEFAULT_PROTOCOL_VERSION;
        }
        try {
            return Double.parseDouble(version.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_PROTOCOL_VERSION;
        }
    }

    public static boolean isSameVersion(double v1, double v2) {
        return Math.abs(v1 - v2) < 0.001;
    }

    public static boolean isEas16OrHigher(String version) {
        return version != null && parseProtocolVersion(version) >= 16.0 - 0.001;
    }

    /** Whether the given domain (or address, or account type) belongs to Microsoft's mail service. */
    public static boolean isMicrosoftDomain(String domain) {
        if (domain == null) {
            return false;
        }
        final String d = domain.toLowerCase(Locale.ROOT);
        for (String md : MICROSOFT_DOMAINS) {
            if (d.equals(md) || d.endsWith("." + md) || d.endsWith("@" + md)) {
                return true;
            }
        }
        return false;
    }
}
