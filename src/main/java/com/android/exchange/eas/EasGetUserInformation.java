/*
 * Validates server settings for a HostAuth by running a Settings request that asks for user
 * information, then records the outcome as a result code in a Bundle. The only constructor sets
 * status-only mode, so performOperation goes through validate. validate registers the client
 * certificate, asks the server for its protocol version through EasOptions when isServerBusy is
 * true, and then runs the base operation. While the base operation runs, isProvisionRetryNeeded
 * stores the server's policy from EasProvision.testPolicy and declines a retry. A -6 result is
 * then turned into a provisioning code from that stored policy. getValidateResult returns the
 * resulting bundle, and getUserInfo returns the parsed user information.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsUserInfoParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class EasGetUserInformation extends EasOperation {
    private Policy mPolicy;
    private final boolean mStatusOnly;
    /**
     * Set by parseResponse only after a 200 response.
     */
    private Bundle mUserInfo;
    /**
     * Replaced by a new bundle on each validate call.
     */
    private Bundle mValidateResult;

    /**
     * With a policy attached, the policy is added to the bundle and the code is 7 when
     * unsupportedPolicies is null, 8 otherwise. Without a policy the code is 103 only for a status-only
     * run whose last result was 3, else 0. mPolicy is the policy the server demanded, read by
     * isProvisionRetryNeeded.
     */
    private int getProvisioningCode(Bundle result) {
        int code = 0;
        if (this.mPolicy != null) {
            // The policy goes into the same bundle that receives the code, so getValidateResult
            // returns both together.
            result.putParcelable("validate_policy_set", this.mPolicy);
            if (this.mPolicy.unsupportedPolicies == null) {
                code = 7;
            } else {
                code = 8;
            }
        } else {
            LogUtils.i("EasGetUserInformation", "writeResultCode->RESULT_PROVISIONING_ERROR->-setupexchange-->mPolicy == null: mStatusOnly:" + this.mStatusOnly + "; mTestResult:" + this.lastResult);
            if (this.mStatusOnly && this.lastResult == 3) {
                code = 103;
                LogUtils.i("EasGetUserInformation", "remoteissue->writeResultCode->RESULT_PROVISIONING_ERROR->-setupexchange-->SHOULD_REMOVE_DEVICE_FROM_OWA_AFTER_REMOTE_WIPE");
            }
        }
        return code;
    }

    private int validate() {
        int result;
        this.mValidateResult = new Bundle(3);
        if (this.mStatusOnly) {
            int versionResult;
            LogUtils.d("EasGetUserInformation", "Performing validation");
            // On a certificate failure the code 17 is written directly and -8 is returned. This
            // bypasses putResultCode, which would have mapped -8 to 16.
            if (!registerClientCert()) {
                LogUtils.w("EasGetUserInformation", "validate->-setupexchange-->won't registerCert, return directly.");
                this.mValidateResult.putInt("validate_result_code", 17);
                return -8;
            }
            if (isServerBusy()) {
                // The options operation is built from this operation; a version result other than
                // 1 is mapped into the bundle and returned at once.
                EasOptions optionsOperation = new EasOptions(this);
                versionResult = optionsOperation.getProtocolVersionFromServer();
                if (versionResult != 1) {
                    LogUtils.w("EasGetUserInformation", "validate->-setupexchange-->versionFromServer: result is no ok!");
                    putResultCode(this.mValidateResult, versionResult);
                    return versionResult;
                } else {
                    String protocolVersion = optionsOperation.getProtocolVersionString();
                    LogUtils.i("EasGetUserInformation", "validate->-setupexchange-->protocolVersion:" + protocolVersion + " ;result:" + versionResult);
                    // The version is set before the base operation runs, so the Settings request
                    // below uses the version the server reported.
                    setProtocolVersion(protocolVersion);
                    this.mValidateResult.putString("validate_protocol_version", protocolVersion);
                }
            }
            // The base run's result is mapped below; for example 1 becomes -1, and -6 becomes 7,
            // 8, 103 or 0 depending on the stored policy.
            versionResult = super.performOperation();
            result = versionResult;
            LogUtils.i("EasGetUserInformation", "validate->-setupexchange-->result:" + result);
            putResultCode(this.mValidateResult, versionResult);
        } else {
            result = -99;
            // -99 has no case, so this stores code 0.
            putResultCode(this.mValidateResult, result);
            return result;
        }
        return result;
    }

    // Maps an operation result to the code stored in the validation bundle
    private void putResultCode(Bundle bundle, int result) {
        int code;
        // -4, -2 and -1 all map to 1, success (1) maps to -1, and any unlisted result such as -99
        // maps to 0.
        switch (result) {
            case -9:
                code = 9;
                break;
            case -8:
                code = 16;
                break;
            case -7:
                code = 5;
                break;
            case -6:
                code = getProvisioningCode(bundle);
                break;
            case -5:
                code = 14;
                break;
            case -4:
            case -2:
            case -1:
                code = 1;
                break;
            case -201:
                code = 4;
                break;
            case -202:
                code = 221;
                break;
            case 1:
                code = -1;
                break;
            default:
                code = 0;
                break;
        }
        bundle.putInt("validate_result_code", code);
    }

    public EasGetUserInformation(Context context, HostAuth hostAuth) {
        // -1L is passed as the account id and the connection details come from the HostAuth.
        // mStatusOnly is final and set to true here, so it stays true.
        super(context, -1L);
        initFromAuth(hostAuth);
        this.mStatusOnly = true;
        this.mPolicy = null;
    }

    @Override
    public int performOperation() {
        if (this.mStatusOnly) {
            return validate();
        }
        LogUtils.i("EasGetUserInformation", "Performing EasGetUserInformation for account %d", Long.valueOf(getAccountId()));
        return super.performOperation();
    }

    public Bundle getUserInfo() {
        return this.mUserInfo;
    }

    /** The result code (and the policy or protocol version) that validate recorded. */
    public Bundle getValidateResult() {
        return this.mValidateResult;
    }

    /** A check only reads the policy the server demands; the account's own sync provisions. */
    @Override
    protected boolean isProvisionRetryNeeded() {
        // Each call overwrites mPolicy. If testPolicy yields null, getProvisioningCode falls to
        // its no-policy branch.
        this.mPolicy = new EasProvision(this).testPolicy();
        return false;
    }

    @Override
    protected boolean isChunkedRequest() {
        return false;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        Serializer s = new Serializer();
        // The request is only nested start tags with an empty innermost 1159 element.
        s.start(1157);
        s.start(1181);
        s.start(1159);
        s.end();
        s.end();
        s.end();
        s.done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) {
        // parseResponse declares no IOException: close errors are logged and swallowed, and other
        // throwables close the stream before being rethrown.
        int code = response.getStatus();
        if (code == 200) {
            InputStream in = null;
            try {
                in = response.getInputStream();
                SettingsUserInfoParser p = new SettingsUserInfoParser(in);
                boolean success = p.parseUserInfoResponse();
                // User info is stored even when the parse reports failure, which then returns -99.
                this.mUserInfo = p.getUserInfo();
                if (success) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            LogUtils.e("EasGetUserInformation", "Failed to Close EasResponse in get  UserInformationSettings");
                        }
                    }
                    return 1;
                }
                LogUtils.e("EasGetUserInformation", "Failure to parse userInfo Get Result");
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.e("EasGetUserInformation", "Failed to Close EasResponse in get  UserInformationSettings");
                    }
                }
            } catch (IOException e) {
                LogUtils.e("EasGetUserInformation", "IOException while getting userInfo setting");
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        LogUtils.e("EasGetUserInformation", "Failed to Close EasResponse in get  UserInformationSettings");
                    }
                }
            } catch (Throwable t) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        LogUtils.e("EasGetUserInformation", "Failed to Close EasResponse in get  UserInformationSettings");
                    }
                }
                throw t;
            }
            return -99;
        } else {
            // A non-200 status returns -99 without reading the body.
            LogUtils.d("EasGetUserInformation", "Failure to parse userInfo Get Result %d", Integer.valueOf(code));
            return -99;
        }
    }
}
