/*
 * Runs the Exchange ActiveSync Provision exchange as a short series of requests on one
 * EasOperation. mPhase chooses which request body buildRequestEntity writes and how parseResponse
 * reads the reply. An entry point first sends the initial request (phase 0), whose response stores
 * the policy, its key and its status. A remote-wipe answer (3) leads to a wipe acknowledgement
 * (phase 2) and PolicyServiceProxy.remoteWipe. Otherwise the policy goes to PolicyServiceProxy
 * and, in provision, is acknowledged (phase 1) to get the final key, so each phase must follow the
 * one before it on the same instance.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.PolicyServiceProxy;
import com.android.exchange.Eas;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.ProvisionParser;
import com.android.exchange.adapter.Serializer;
import com.hihonor.cust.HnCustUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class EasProvision extends EasOperation {
    /**
     * Set by parseResponse in phase 0 and read by the later phases and entry points; stays null
     * until a phase-0 response parses.
     */
    private Policy mPolicy = null;
    /**
     * Holds the key from the initial response, then is replaced by the key from the acknowledge
     * response; it is written into the request only in phase 1.
     */
    private String mPolicyKey = null;
    /**
     * Status sent in the acknowledge request; performAckRequest sets it, and the customization
     * object may rewrite it just before serialization.
     */
    private String mStatus = null;
    /**
     * 0 initial, 1 acknowledge, 2 wipe, as the log messages name them; both the request body and
     * the response handling switch on it.
     */
    private int mPhase = 0;
    private int mPolicyStatus;
    /**
     * Created once when the class loads; if it is null, mStatus is sent unchanged.
     */
    private static HnCustEasProvision custProvision = null;

    static {
        custProvision = (HnCustEasProvision) HnCustUtils.createObj(HnCustEasProvision.class);
    }

    public EasProvision(EasOperation service) {
        super(service);
    }

    @Override // com.android.exchange.eas.EasOperation
    protected String getCommand() {
        return "Provision";
    }

    @Override // com.android.exchange.eas.EasOperation
    protected HttpEntity buildRequestEntity() throws IOException {
        String contentType = getProvisionContentType();
        String deviceId = getSessionKey();
        double protocolVersion = getProtocolVersion2();
        HnCustEasProvision custEasProvision = custProvision;
        if (custEasProvision != null) {
            this.mStatus = custEasProvision.getStatus(this.context, this.mStatus, this.mPolicy, this.mPolicyStatus);
        }
        return createByteEntity(generateRequestEntitySerializer(this.context, deviceId, this.mPolicyKey, contentType, this.mStatus, this.mPhase, protocolVersion));
    }

    /**
     * Protocol 12.0 and later ask for the WBXML policy type, older versions for the XML one; for
     * example 14.1 gives MS-EAS-Provisioning-WBXML and 2.5 gives MS-WAP-Provisioning-XML.
     */
    private final String getProvisionContentType() {
        if (getProtocolVersion2() >= 12.0d) {
            return "MS-EAS-Provisioning-WBXML";
        }
        return "MS-WAP-Provisioning-XML";
    }

    /**
     * Static, so it can build a body without an instance. Phase 0 at protocol 14.1 or higher also
     * carries device information. Phase 2 writes only a status element with value 1. Any other
     * phase requests a policy of contentType, and phase 1 adds the policy key and status, so phase
     * 1 with key K and status 1 sends the type, K and 1.
     */
    static protected Serializer generateRequestEntitySerializer(Context context, String deviceId, String policyKey, String contentType, String policyStatus, int phase, double protocolVersion) throws IOException {
        Serializer serializer = new Serializer();
        serializer.start(901);
        if (phase == 0 && protocolVersion >= 14.1d) {
            EasOperation.writeDeviceInfo(serializer, context, deviceId);
        }
        if (phase == 2) {
            LogUtils.i("EasProvision", "generateRequestEntitySerializer->phase == PHASE_WIPE");
            serializer.start(908);
            serializer.data(907, "1");
            serializer.end();
        } else {
            LogUtils.i("EasProvision", "generateRequestEntitySerializer->phase != PHASE_WIPE, phase:" + phase);
            serializer.start(902);
            serializer.start(903);
            serializer.data(904, contentType);
            if (phase == 1) {
                serializer.data(905, policyKey);
                serializer.data(907, policyStatus);
            }
            // Ends the two nested policy elements, so the outer end below closes only the root.
            serializer.end().end();
        }
        serializer.end().done();
        String str = "generateRequestEntitySerializer->phase:" + phase + " ;policyType:" + contentType + " ;status:" + policyStatus + " ;protocolVersion:" + protocolVersion + " ;policyKey:" + policyKey;
        LogUtils.i("EasProvision", str);
        return serializer;
    }

    @Override // com.android.exchange.eas.EasOperation
    protected boolean isProvisionRetryNeeded() {
        return false;
    }

    /**
     * Each request helper sets mPhase before performOperation, because buildRequestEntity and
     * parseResponse both read it during that call.
     */
    private int performInitialRequest() {
        this.mPhase = 0;
        LogUtils.i("EasProvision", "performInitialRequest->start");
        int result = performOperation();
        LogUtils.i("EasProvision", "performInitialRequest->end, result:" + result);
        return result;
    }

    private int performAckRequest(boolean partialWipe) {
        this.mPhase = 1;
        // Status 2 when partialWipe is true, else 1; provision passes result == 2, so an initial
        // result of 2 is acknowledged with status 2.
        this.mStatus = partialWipe ? "2" : "1";
        LogUtils.i("EasProvision", "performAckRequest->start, mPhase = PHASE_ACKNOWLEDGE, isPartial:" + partialWipe);
        int result = performOperation();
        LogUtils.i("EasProvision", "performAckRequest->end, result:" + result);
        return result;
    }

    private void performAckRequestForWipe() {
        LogUtils.i("EasProvision", "performAckRequestForWipe->start");
        this.mPhase = 2;
        // The result is ignored because parseResponse returns 3 in phase 2 without parsing the
        // body.
        performOperation();
        LogUtils.i("EasProvision", "performAckRequestForWipe->end");
    }

    /**
     * Returns true only when the initial request gives 1 or 2, the policy service reports the
     * policy active, and the acknowledgement returns 1. The policy is stored twice: first with a
     * null key, then with the key from the acknowledge response. A negative result, a remote wipe
     * and each failed step return false.
     */
    public final boolean provision() {
        LogUtils.i("EasProvision", "provision->");
        int result = performInitialRequest();
        long accountId = getAccountId();
        LogUtils.i("EasProvision", "provision->after performInitialRequest, result:" + result + "; accountId:" + accountId);
        if (result < 0) {
            LogUtils.w("EasProvision", "provision->performInitialRequest failed, result:" + result + " ; return directly.");
            return false;
        } else if (result == 3) {
            LogUtils.i("EasProvision", "provision->result == RESULT_REMOTE_WIPE, performAckRequestForWipe");
            performAckRequestForWipe();
            LogUtils.i("EasProvision", "Executing remote wipe");
            PolicyServiceProxy.remoteWipe(this.context);
            return false;
        } else {
            if (this.mPolicy != null) {
                this.mPolicy.unsupportedPolicies = null;
            }
            LogUtils.i("EasProvision", "provision->setAccountPolicyEx first");
            PolicyServiceProxy.setAccountPolicyEx(this.context, accountId, null, this.mPolicy);
            if (!PolicyServiceProxy.isActive(this.context, this.mPolicy)) {
                LogUtils.w("EasProvision", "provision-> policy service proxy is not active!");
                return false;
            } else if (performAckRequest(result == 2) != 1) {
                LogUtils.w("EasProvision", "provision-> performAckRequest did not succeed");
                return false;
            } else {
                LogUtils.i("EasProvision", "provision->setAccountPolicyEx second");
                PolicyServiceProxy.setAccountPolicyEx(this.context, accountId, this.mPolicyKey, this.mPolicy);
                double protocolVersion = getProtocolVersion2();
                // Device settings are sent separately only for 12.1 and 14.0; at 14.1 and above
                // the initial request already carried device information.
                if (Eas.isSameVersion(protocolVersion, 12.1d) || Eas.isSameVersion(protocolVersion, 14.0d)) {
                    new EasSettings(this).sendDeviceSettings();
                }
                LogUtils.i("EasProvision", "provision->return true;");
                return true;
            }
        }
    }

    @Override // com.android.exchange.eas.EasOperation
    protected int parseResponse(EasResponse eASResponse) throws IOException {
        // The parser is built before the phase check, but in phase 2 the body is never parsed.
        ProvisionParser ps = new ProvisionParser(this.context, eASResponse.getInputStream());
        if (this.mPhase == 2) {
            LogUtils.i("EasProvision", "handleResponse->(mPhase == PHASE_WIPE, return RESULT_REMOTE_WIPE.");
            return 3;
        }
        if (this.account != null) {
            HostAuth hostAuth = this.account.hostAuthRecv;
            if (hostAuth != null) {
                // Tell the parser whether the server is one of the vendor's own mail hosts
                ps.setExternalServer(!"mail.vendor.example".equals(hostAuth.address) && !"mail.vendor2.example".equals(this.account.hostAuthRecv.address));
            }
        }
        // A failed parse reaches the caller as an IOException, not as a result code.
        if (!ps.parse()) {
            LogUtils.e("EasProvision", "handleResponse->parse failed, throw new IOException(Error while parsing response)");
            throw new IOException("Error while parsing response");
        }
        switch (this.mPhase) {
            case 0:
                // A wipe request takes priority over any policy in the same response, and the
                // policy fields are left unchanged.
                if (ps.getRemoteWipe()) {
                    LogUtils.i("EasProvision", "handleResponse->(mPhase == PHASE_INITIAL, return RESULT_REMOTE_WIPE.");
                    return 3;
                }
                this.mPolicy = ps.getPolicy();
                this.mPolicyKey = ps.getPolicyKey();
                this.mPolicyStatus = ps.getPolicyStatus();
                // 1 when the parser reports a supportable policy set, else 2; provision goes on to
                // acknowledge in both cases.
                int result = ps.hasSupportablePolicySet() ? 1 : 2;
                LogUtils.i("EasProvision", "handleResponse->mPhase == PHASE_INITIAL, result:" + result);
                return result;
            case 1:
                // The acknowledgement counts as successful (1) only if the response carries a
                // policy key; a null key gives 2 and leaves mPolicyKey null.
                int result2 = 2;
                this.mPolicyKey = ps.getPolicyKey();
                if (this.mPolicyKey != null) {
                    result2 = 1;
                }
                LogUtils.i("EasProvision", "handleResponse->mPhase == PHASE_ACKNOWLEDGE, result:" + result2);
                return result2;
            default:
                LogUtils.i("EasProvision", "handleResponse->return RESULT_POLICY_UNSUPPORTED.");
                return 2;
        }
    }

    /**
     * Runs the initial request and, on 2, acknowledges with status 2. It stores the result in
     * lastResult and returns mPolicy for 1 or 2, or null otherwise. After an acknowledgement
     * mPolicy is still the initial policy, because phase 1 updates only the key.
     */
    public final Policy testPolicy() {
        int result = performInitialRequest();
        if (result == 2) {
            LogUtils.i("EasProvision", "test->result == RESULT_POLICY_UNSUPPORTED, performAckRequest.");
            result = performAckRequest(true);
        }
        if (result == 1) {
            this.mPolicy.unsupportedPolicies = null;
        }
        this.lastResult = result;
        if (result == 1 || result == 2) {
            return this.mPolicy;
        }
        return null;
    }

    /**
     * Like provision but without an acknowledgement. It saves the policy with the account's
     * securitySyncKey through setAccountPolicy and returns the policy's supported flag, or false
     * if no policy was parsed. A negative result is thrown as an IOException.
     */
    public final boolean provisionPolicy() throws IOException {
        int result = performInitialRequest();
        if (result < 0) {
            LogUtils.w("EasProvision", "provisionPolicy->performInitialRequest failed, result:" + result + " ; return directly.");
            throw new IOException("provisionPolicy fail!");
        } else if (result == 3) {
            LogUtils.i("EasProvision", "provisionPolicy->result == RESULT_REMOTE_WIPE, performAckRequestForWipe");
            performAckRequestForWipe();
            PolicyServiceProxy.remoteWipe(this.context);
            return false;
        } else {
            if (this.mPolicy != null) {
                this.mPolicy.unsupportedPolicies = null;
            }
            LogUtils.i("EasProvision", "provisionServer-> mPolicyKey " + this.mPolicyKey);
            long accountId = getAccountId();
            PolicyServiceProxy.setAccountPolicy(this.context, accountId, this.mPolicy, this.account.securitySyncKey);
            boolean isSupported = false;
            Policy policy = this.mPolicy;
            if (policy != null) {
                isSupported = policy.supported;
            }
            return isSupported;
        }
    }
}
