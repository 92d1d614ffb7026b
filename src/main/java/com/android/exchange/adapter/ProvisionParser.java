package com.android.exchange.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Policy;
import com.hihonor.cust.HnCustUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses a Provision response: the policy key, the security policy (EASProvisionDoc) and a
 * remote wipe request.
 */
public class ProvisionParser extends Parser {
    private static final String TAG = "ProvisionParser";
    private static final int P = Tags.PROVISION << 6;
    private static final int PROVISION = P | 0x05;
    private static final int POLICIES = P | 0x06;
    private static final int POLICY = P | 0x07;
    private static final int POLICY_TYPE = P | 0x08;
    private static final int POLICY_KEY = P | 0x09;
    private static final int DATA = P | 0x0A;
    private static final int STATUS = P | 0x0B;
    private static final int REMOTE_WIPE = P | 0x0C;
    private static final int EAS_PROVISION_DOC = P | 0x0D;
    private static final int DEVICE_PASSWORD_ENABLED = P | 0x0E;
    private static final int ALPHANUMERIC_PASSWORD_REQUIRED = P | 0x0F;
    private static final int REQUIRE_STORAGE_CARD_ENCRYPTION = P | 0x10;
    private static final int PASSWORD_RECOVERY_ENABLED = P | 0x11;
    private static final int ATTACHMENTS_ENABLED = P | 0x13;
    private static final int MIN_PASSWORD_LENGTH = P | 0x14;
    private static final int MAX_INACTIVITY_TIME = P | 0x15;
    private static final int MAX_PASSWORD_FAILS = P | 0x16;
    private static final int MAX_ATTACHMENT_SIZE = P | 0x17;
    private static final int ALLOW_SIMPLE_PASSWORD = P | 0x18;
    private static final int PASSWORD_EXPIRATION = P | 0x19;
    private static final int PASSWORD_HISTORY = P | 0x1A;
    private static final int ALLOW_CAMERA = P | 0x1C;
    private static final int REQUIRE_DEVICE_ENCRYPTION = P | 0x1D;
    private static final int MIN_COMPLEX_CHARS = P | 0x20;
    private static final int MAX_CALENDAR_AGE = P | 0x28;
    private static final int MAX_EMAIL_AGE = P | 0x2A;
    private static final int REQUIRE_MANUAL_SYNC_ROAMING = P | 0x26;

    /** Password modes of the policy. */
    private static final int PASSWORD_MODE_SIMPLE = 0x20;
    private static final int PASSWORD_MODE_STRONG = 0x40;

    private final Context context;
    private final HnCustProvisionParser cust;
    private Policy policy;
    private String policyKey;
    private int policyStatus;
    private boolean remoteWipe;
    private boolean externalServer;
    private boolean isSupportable = true;

    public ProvisionParser(Context context, InputStream in) throws IOException {
        super(in);
        this.context = context;
        final HnCustProvisionParser obj =
                (HnCustProvisionParser) HnCustUtils.createObj(HnCustProvisionParser.class);
        cust = obj != null ? obj : new HnCustProvisionParser();
    }

    public void setExternalServer(boolean external) {
        externalServer = external;
    }

    public Policy getPolicy() {
        return policy;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    public int getPolicyStatus() {
        return policyStatus;
    }

    public boolean getRemoteWipe() {
        return remoteWipe;
    }

    public boolean hasSupportablePolicySet() {
        return policy != null && isSupportable;
    }

    private boolean bool() throws IOException {
        return getValueInt() == 1;
    }

    private void parseProvisionDoc() throws IOException {
        final Policy p = new Policy();
        boolean passwordEnabled = false;
        boolean alphanumeric = false;
        while (nextTag(EAS_PROVISION_DOC) != END) {
            switch (tag) {
                case DEVICE_PASSWORD_ENABLED: {
                    final String value = getValue();
                    passwordEnabled = "1".equals(value);
                    cust.customizeParseProvisionDocWbxml(p, value);
                    break;
                }
                case ALPHANUMERIC_PASSWORD_REQUIRED:
                    alphanumeric = bool();
                    break;
                case MIN_PASSWORD_LENGTH:
                    p.passwordMinLength = getValueInt();
                    break;
                case MAX_PASSWORD_FAILS:
                    p.passwordMaxFails = getValueInt();
                    break;
                case MAX_INACTIVITY_TIME:
                    p.maxScreenLockTime = getValueInt();
                    break;
                case PASSWORD_EXPIRATION:
                    p.passwordExpirationDays = getValueInt();
                    break;
                case PASSWORD_HISTORY:
                    p.passwordHistory = getValueInt();
                    break;
                case MIN_COMPLEX_CHARS:
                    p.passwordComplexChars = getValueInt();
                    break;
                case PASSWORD_RECOVERY_ENABLED:
                    p.passwordRecoveryEnabled = bool();
                    break;
                case ALLOW_SIMPLE_PASSWORD:
                    p.simplePasswordAllowed = bool();
                    break;
                case REQUIRE_DEVICE_ENCRYPTION:
                    p.requireEncryption = bool();
                    break;
                case REQUIRE_STORAGE_CARD_ENCRYPTION:
                    p.requireSdCardEncryption = bool();
                    p.requireEncryptionExternal = p.requireSdCardEncryption;
                    break;
                case ALLOW_CAMERA:
                    p.dontAllowCamera = !bool();
                    break;
                case ATTACHMENTS_ENABLED:
                    p.dontAllowAttachments = !bool();
                    break;
                case MAX_ATTACHMENT_SIZE:
                    p.maxAttachmentSize = getValueInt();
                    break;
                case MAX_CALENDAR_AGE:
                    p.maxCalendarLookback = getValueInt();
                    break;
                case MAX_EMAIL_AGE:
                    p.maxEmailLookback = getValueInt();
                    break;
                case REQUIRE_MANUAL_SYNC_ROAMING:
                    p.requireManualSyncWhenRoaming = bool();
                    p.manualSyncRoaming = p.requireManualSyncWhenRoaming;
                    break;
                default:
                    skipTag();
            }
        }
        if (passwordEnabled) {
            p.passwordMode = alphanumeric ? PASSWORD_MODE_STRONG : PASSWORD_MODE_SIMPLE;
        }
        final ArrayList<Integer> unsupported = new ArrayList<>();
        if (cust.addManualSyncRoamingToUnsupported(p, unsupported)) {
            isSupportable = false;
            final StringBuilder sb = new StringBuilder();
            for (int id : unsupported) {
                sb.append(context.getString(id)).append('\u0001');
            }
            p.unsupportedPolicies = sb.toString();
            p.supported = false;
        }
        policy = p;
    }

    private void parsePolicy() throws IOException {
        String policyType = null;
        while (nextTag(POLICY) != END) {
            switch (tag) {
                case POLICY_TYPE:
                    policyType = getValue();
                    break;
                case POLICY_KEY:
                    policyKey = getValue();
                    break;
                case STATUS:
                    policyStatus = getValueInt();
                    break;
                case DATA:
                    while (nextTag(DATA) != END) {
                        if (tag == EAS_PROVISION_DOC) {
                            parseProvisionDoc();
                        } else {
                            skipTag();
                        }
                    }
                    break;
                default:
                    skipTag();
            }
        }
        LogUtils.i(TAG, "policy type %s, status %d, external %b", policyType, policyStatus,
                externalServer);
    }

    public boolean parse() throws IOException {
        if (nextTag(0) != PROVISION) {
            throw new EasParserException();
        }
        boolean ok = false;
        while (nextTag(0) != END_DOCUMENT) {
            switch (tag) {
                case STATUS: {
                    final int status = getValueInt();
                    ok = status == 1;
                    break;
                }
                case POLICIES:
                    while (nextTag(POLICIES) != END) {
                        if (tag == POLICY) {
                            parsePolicy();
                        } else {
                            skipTag();
                        }
                    }
                    break;
                case REMOTE_WIPE:
                    remoteWipe = true;
                    skipTag();
                    break;
                default:
                    skipTag();
            }
        }
        return ok || remoteWipe || !TextUtils.isEmpty(policyKey);
    }
}
