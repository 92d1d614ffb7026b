/*
 * Holds one mail account delivered by a device-management payload as a set of strings, and
 * converts it into an email provider Account with separate receive and send HostAuth records.
 * Values arrive either from a Bundle under the "email_account_..." keys or from JSON written by
 * toJson, which uses the "m..." keys. Flags, ports and the default marker are all kept as text,
 * and toAccount treats only the exact string "1" as true. matchesAccount checks the payload
 * against an account already stored, field by field and incoming before outgoing. equals and
 * matchesFields compare two payloads with each other.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.utility.HnUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAccount
{
    /**
     * Prefix for every log line written by this class.
     */
    private final static String TAG = "HnEmailMDM->EmailAccount->";
    /**
     * Bundle keys read by the Bundle constructor; the JSON form uses the different "m..." names
     * that appear in toJson, fromJson and toString.
     */
    private final static String EMAIL_ADDRESS = "email_account_address";
    private final static String INCOMMING_PROTOCOL = "email_account_incoming_protocol";
    /**
     * The receive and send flag keys (accept-all certificates, SSL, TLS) carry text; toAccount
     * reads "1" as on and every other value, including "", as off.
     */
    private final static String INCOMMING_ALL_CERT = "email_account_incoming_server_accept_all_certificates";
    private final static String INCOMMING_ADDRESS = "email_account_incoming_server_address";
    private final static String INCOMMING_LOGIN = "email_account_incoming_server_login";
    private final static String INCOMMING_PASSWORD = "email_account_incoming_server_password";
    private final static String INCOMMING_PORT = "email_account_incoming_server_port";
    private final static String INCOMMING_SSL = "email_account_incoming_server_use_ssl";
    private final static String INCOMMING_TLS = "email_account_incoming_server_use_tls";
    private final static String INCOMMING_PATH_PREFIX = "email_account_incoming_path_prefix";
    private final static String OUT_GOING_PROTOCOL = "email_account_outgoing_protocol";
    private final static String OUT_GOING_PORT = "email_account_outgoing_server_port";
    private final static String OUT_GOING_ALL_CERT = "email_account_outgoing_server_accept_all_certificates";
    private final static String OUT_GOING_ADDRESS = "email_account_outgoing_server_address";
    private final static String OUT_GOING_PASSWORD = "email_account_outgoing_server_password";
    private final static String OUT_GOING_LOGIN = "email_account_outgoing_server_login";
    private final static String OUT_GOING_SSL = "email_account_outgoing_server_use_ssl";
    private final static String OUT_GOING_TLS = "email_account_outgoing_server_use_tls";
    private final static String SIGNATURE = "email_account_signature";
    private final static String SENDER_NAME = "email_account_sender_name";
    private final static String IS_DEFAULT = "email_account_is_default";
    /**
     * Bundle key for the name of the management component that sent the account, stored in
     * fromComponentName.
     */
    private final static String FROM_COMPONENT_NAME = "MDMName";

    //有效账号
    private String emailAddress = "";

    //收信设置
    private String inComingProtocol = "";
    /**
     * Compared against "1" or "0" derived from the stored account in matchesIncomingServer, and
     * read as on only when exactly "1" in toAccount.
     */
    private String inComingAcceptAllCertificates = "";
    private String inComingServerAddress = "";
    private String inComingServerLogin = "";
    private String inComingServerPassword = "";
    /**
     * Port kept as text; toAccount parses it with -1 as the fallback, and matching compares it
     * with the stored int's decimal text, so "0993" does not match a stored 993.
     */
    private String inComingServerPort = "";
    private String inComingServerUseSsl = "";
    private String inComingServerUseTls = "";
    /**
     * Kept without a leading slash; toAccount and matchesIncomingServer both put "/" in front of
     * it.
     */
    private String inComingPathPrefix = "";

    //发信设置
    private String outGoingProtocol = "";
    /**
     * Outgoing counterparts of the receive fields above, with the same "1" rule; there is no
     * outgoing path prefix.
     */
    private String outGoingAcceptAllCertificates = "";
    private String outGoingServerAddress = "";
    private String outGoingServerLogin = "";
    private String outGoingServerPassword = "";
    /**
     * Parsed like the receive port, with -1 when the text is not a number.
     */
    private String outGoingServerPort = "";
    private String outGoingServerUseSsl = "";
    private String outGoingServerUseTls = "";

    //邮件签名
    private String signature = "";

    //发件人名称
    private String senderName = "";

    //是否默认账号
    private String isDefault = "";

    //下发该账号的MDM组件名
    private String fromComponentName = "";

    /**
     * Used by fromJson, which fills the fields itself; every field keeps its "" default until
     * assigned.
     */
    EmailAccount(){

    }

    /**
     * Each key is read and an absent key becomes "", so no field is null after this constructor; a
     * null Bundle leaves every field at "".
     */
    public EmailAccount(Bundle values) {
        if (values != null){
            this.emailAddress = values.getString(EMAIL_ADDRESS) == null ? "" : values.getString(EMAIL_ADDRESS);
            this.signature = values.getString(SIGNATURE) == null ? "" : values.getString(SIGNATURE);
            this.senderName = values.getString(SENDER_NAME) == null ? "" : values.getString(SENDER_NAME);
            this.isDefault = values.getString(IS_DEFAULT) == null ? "" : values.getString(IS_DEFAULT);

            this.inComingProtocol = values.getString(INCOMMING_PROTOCOL) == null ? "" : values.getString(INCOMMING_PROTOCOL);
            this.inComingPathPrefix = values.getString(INCOMMING_PATH_PREFIX) == null ? "" : values.getString(INCOMMING_PATH_PREFIX);
            this.inComingServerAddress = values.getString(INCOMMING_ADDRESS) == null ? "" : values.getString(INCOMMING_ADDRESS);
            this.inComingServerPassword = values.getString(INCOMMING_PASSWORD) == null ? "" : values.getString(INCOMMING_PASSWORD);
            this.inComingServerLogin = values.getString(INCOMMING_LOGIN) == null ? "" : values.getString(INCOMMING_LOGIN);
            this.inComingServerPort = values.getString(INCOMMING_PORT) == null ? "" : values.getString(INCOMMING_PORT);
            this.inComingAcceptAllCertificates = values.getString(INCOMMING_ALL_CERT) == null ? "": values.getString(INCOMMING_ALL_CERT);
            this.inComingServerUseSsl = values.getString(INCOMMING_SSL) == null ? "": values.getString(INCOMMING_SSL);
            this.inComingServerUseTls = values.getString(INCOMMING_TLS) == null ? "": values.getString(INCOMMING_TLS);

            this.outGoingProtocol = values.getString(OUT_GOING_PROTOCOL) == null ? "" : values.getString(OUT_GOING_PROTOCOL);
            this.outGoingServerAddress = values.getString(OUT_GOING_ADDRESS) == null ? "" : values.getString(OUT_GOING_ADDRESS);
            this.outGoingServerPassword = values.getString(OUT_GOING_PASSWORD) == null ? "" : values.getString(OUT_GOING_PASSWORD);
            this.outGoingServerLogin = values.getString(OUT_GOING_LOGIN) == null ? "" : values.getString(OUT_GOING_LOGIN);
            this.outGoingServerPort = values.getString(OUT_GOING_PORT) == null ? "" : values.getString(OUT_GOING_PORT);
            this.outGoingAcceptAllCertificates = values.getString(OUT_GOING_ALL_CERT) == null ? "": values.getString(OUT_GOING_ALL_CERT);
            this.outGoingServerUseSsl = values.getString(OUT_GOING_SSL) == null ? "": values.getString(OUT_GOING_SSL);
            this.outGoingServerUseTls = values.getString(OUT_GOING_TLS) == null ? "": values.getString(OUT_GOING_TLS);
            // Taken from the "MDMName" key rather than the "email_account_..." pattern used by the
            // other keys.
            this.fromComponentName = values.getString(FROM_COMPONENT_NAME) == null ? "" : values.getString(FROM_COMPONENT_NAME);
        }
    }

    /**
     * Log form of the payload: addresses, logins, passwords, path prefix, signature, sender name
     * and component name go through HnUtils.maskEmailAddress, while protocol, port, flags and the
     * default marker are printed as they are. The quoting is uneven, so the result is not JSON and
     * cannot be passed to fromJson.
     */
    public String toString(){
        return "EmailAccount{" +
                "mEmailAddress='" + HnUtils.maskEmailAddress(emailAddress) + '\'' +
                ", mInComingProtocol='" + inComingProtocol + '\'' +
                ", mInComingServerAcceptAllCertificates=" + inComingAcceptAllCertificates +
                ", mInComingServerAddress='" + HnUtils.maskEmailAddress(inComingServerAddress) + '\'' +
                ", mInComingServerLogin='" + HnUtils.maskEmailAddress(inComingServerLogin) + '\'' +
                ", mInComingServerPassword='" + HnUtils.maskEmailAddress(inComingServerPassword) + '\'' +
                ", mInComingServerPort=" + inComingServerPort +
                ", mInComingServerUseSsl=" + inComingServerUseSsl +
                ", mInComingServerUseTls=" + inComingServerUseTls +
                ", mInComingPathPrefix=" + HnUtils.maskEmailAddress(inComingPathPrefix) +
                ", mOutGoingProtocol='" + outGoingProtocol + '\'' +
                ", mOutGoingServerAcceptAllCertificates=" + outGoingAcceptAllCertificates +
                ", mOutGoingServerAddress='" + HnUtils.maskEmailAddress(outGoingServerAddress) + '\'' +
                ", mOutGoingServerLogin='" + HnUtils.maskEmailAddress(outGoingServerLogin) + '\'' +
                ", mOutGoingServerPassword='" + HnUtils.maskEmailAddress(outGoingServerPassword) + '\'' +
                ", mOutGoingServerPort=" + outGoingServerPort +
                ", mOutGoingServerUseSsl=" + outGoingServerUseSsl +
                ", mOutGoingServerUseTls=" + outGoingServerUseTls +
                ", mSignature='" + HnUtils.maskEmailAddress(signature) + '\'' +
                ", mSenderName='" + HnUtils.maskEmailAddress(senderName) + '\'' +
                ", mIsDefault='" + isDefault + '\'' +
                ", mFromComponentName=" + HnUtils.maskEmailAddress(fromComponentName) +
                '}';
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFromComponentName() {
        return fromComponentName;
    }

    public String getSenderName() {
        return senderName;
    }
    /**
     * Returns the receive password unmasked.
     */
    public String getIncomingPassword() {
        return inComingServerPassword;
    }
    /**
     * Compares all 22 fields with TextUtils.equals, which also treats two nulls as equal; anything
     * that is not an EmailAccount is logged and gives false.
     */
    public boolean equals (Object object) {
        if(object!=null && object instanceof EmailAccount){
            EmailAccount demo=(EmailAccount)object;
            return TextUtils.equals(this.emailAddress,demo.emailAddress)
                    && TextUtils.equals(this.inComingProtocol,demo.inComingProtocol)
                    && TextUtils.equals(this.inComingAcceptAllCertificates,demo.inComingAcceptAllCertificates)
                    && TextUtils.equals(this.inComingServerAddress,demo.inComingServerAddress)
                    && TextUtils.equals(this.inComingServerLogin,demo.inComingServerLogin)
                    && TextUtils.equals(this.inComingServerPassword,demo.inComingServerPassword)
                    && TextUtils.equals(this.inComingServerPort,demo.inComingServerPort)
                    && TextUtils.equals(this.inComingServerUseSsl,demo.inComingServerUseSsl)
                    && TextUtils.equals(this.inComingServerUseTls,demo.inComingServerUseTls)
                    && TextUtils.equals(this.inComingPathPrefix,demo.inComingPathPrefix)
                    && TextUtils.equals(this.outGoingProtocol,demo.outGoingProtocol)
                    && TextUtils.equals(this.outGoingAcceptAllCertificates,demo.outGoingAcceptAllCertificates)
                    && TextUtils.equals(this.outGoingServerAddress,demo.outGoingServerAddress)
                    && TextUtils.equals(this.outGoingServerLogin,demo.outGoingServerLogin)
                    && TextUtils.equals(this.outGoingServerPassword,demo.outGoingServerPassword)
                    && TextUtils.equals(this.outGoingServerPort,demo.outGoingServerPort)
                    && TextUtils.equals(this.outGoingServerUseSsl,demo.outGoingServerUseSsl)
                    && TextUtils.equals(this.outGoingServerUseTls,demo.outGoingServerUseTls)
                    && TextUtils.equals(this.signature,demo.signature)
                    && TextUtils.equals(this.senderName,demo.senderName)
                    && TextUtils.equals(this.isDefault,demo.isDefault)
                    && TextUtils.equals(this.fromComponentName,demo.fromComponentName)
                    ;

        } else {
            LogUtils.i(TAG, "emailaccount not equal because class");
            return false;
        }
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Runs the checks in order: email address, then the receive HostAuth, then the send HostAuth,
     * and returns false at the first mismatch after logging which field differed. Signature,
     * sender name, default marker and component name are not checked here.
     */
    public boolean matchesAccount(Account account, Context context) {
        LogUtils.i(TAG, "account =" + toString());
        LogUtils.i(TAG, "exist account =" + account.toString());
        if (!MdmUtils.isEqualOrBothEmpty(emailAddress, account.emailAddress)){
            LogUtils.i(TAG, "emailaccount dont same beacuse mEmailAddress");
            return false;
        }

        // The HostAuth returned here goes straight into matchesIncomingServer, which calls
        // toString on it, so the account must have a receive record.
        if (!matchesIncomingServer(account.getHostAuthRecv(context))) {
            return false;
        }

        return matchesOutgoingServer(account.getHostAuthSend(context));
    }

    /**
     * Each account value is first brought into the payload's text form ("1"/"0" for flags, decimal
     * text for the port) and then compared with MdmUtils.isEqualOrBothEmpty.
     */
    private boolean matchesIncomingServer(HostAuth accountHostAuthRecv) {
        LogUtils.i(TAG, "exist accountHostAuthRecv =" + accountHostAuthRecv.toString());
        // Protocol is compared ignoring case, so "IMAP" in the payload matches a stored "imap".
        if (!inComingProtocol.equalsIgnoreCase(accountHostAuthRecv.protocol)) {
            LogUtils.i(TAG, " emailaccount dont same beacuse mInComingProtocol");
            return false;
        }

        // Turns the account's certificate trust into "1" or "0" so it can be compared with the
        // payload string.
        String emailAccountTrustAllServer = accountHostAuthRecv.shouldTrustAllCertificates() ? "1":"0";
        if (!MdmUtils.isEqualOrBothEmpty(inComingAcceptAllCertificates, emailAccountTrustAllServer)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse inComingTrustAllServer");
            return false;
        }

        if (!MdmUtils.isEqualOrBothEmpty(inComingServerAddress, accountHostAuthRecv.address)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mInComingServerAddress");
            return false;
        }

        if (!MdmUtils.isEqualOrBothEmpty(inComingServerLogin, accountHostAuthRecv.login)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mInComingServerLogin");
            return false;
        }

        if (!MdmUtils.isEqualOrBothEmpty(inComingServerPassword, accountHostAuthRecv.password)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mInComingServerPassword");
            return false;
        }
        // The stored int is turned back into text; for example, a stored 993 becomes "993" and
        // matches only that exact payload text.
        if (!MdmUtils.isEqualOrBothEmpty(inComingServerPort, Integer.toString(accountHostAuthRecv.port))) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mInComingServerPort");
            return false;
        }

        // SSL state as "1"/"0", the same encoding the payload uses.
        String emailAccountUseSsl = accountHostAuthRecv.shouldUseSsl() ? "1" : "0";
        if (!MdmUtils.isEqualOrBothEmpty(inComingServerUseSsl, emailAccountUseSsl)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse inComingUseSsl");
            return false;
        }

        // Bit 2 of the flags is the value toAccount writes when TLS is chosen, so a set bit reads
        // as "1".
        String emailAccountUseTls = (accountHostAuthRecv.flags & 2) == 0 ? "0" : "1";
        if (!MdmUtils.isEqualOrBothEmpty(inComingServerUseTls, emailAccountUseTls)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse inComingUseTls");
            return false;
        }

        // toAccount stores the prefix with a leading "/" added, and this line adds the same slash
        // to the payload value before comparing.
        if (!MdmUtils.isEqualOrBothEmpty("/" + inComingPathPrefix, accountHostAuthRecv.pathPrefix)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mInComingPathPrefix");
            return false;
        }

        // Reached only when protocol, trust, address, login, password, port, SSL, TLS and path
        // prefix all agree.
        return true;
    }

    /**
     * Same sequence as the receive side, minus the path prefix check.
     */
    private boolean matchesOutgoingServer(HostAuth accountHostAuthSend) {
        LogUtils.i(TAG, "exist accountHostAuthSend =" + accountHostAuthSend.toString());
        // toAccount always stores "smtp" as the send protocol, so an account built from this
        // payload passes this check only when outGoingProtocol is "smtp" ignoring case.
        if (!outGoingProtocol.equalsIgnoreCase(accountHostAuthSend.protocol)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingProtocol");
            return false;
        }

        String emailAccountTrustAllServer = accountHostAuthSend.shouldTrustAllCertificates() ? "1" : "0";
        if (!MdmUtils.isEqualOrBothEmpty(outGoingAcceptAllCertificates, emailAccountTrustAllServer)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerAcceptAllCertificates");
            return false;
        }

        if (!MdmUtils.isEqualOrBothEmpty(outGoingServerAddress, accountHostAuthSend.address)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerAddress");
            return false;
        }

        if (!MdmUtils.isEqualOrBothEmpty(outGoingServerLogin, accountHostAuthSend.login)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerLogin");
            return false;
        }

        if (!MdmUtils.isEqualOrBothEmpty(outGoingServerPassword, accountHostAuthSend.password)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerPassword");
            return false;
        }

        // Same port text comparison as the receive side.
        if (!MdmUtils.isEqualOrBothEmpty(outGoingServerPort, Integer.toString(accountHostAuthSend.port))) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerPort");
            return false;
        }

        String accountServerUseSsl = accountHostAuthSend.shouldUseSsl() ? "1" : "0";
        if (!MdmUtils.isEqualOrBothEmpty(outGoingServerUseSsl, accountServerUseSsl)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerUseSsl");
            return false;
        }

        // Same TLS bit test as matchesIncomingServer.
        String accountServerUseTls = (accountHostAuthSend.flags & 2) == 0 ? "0" : "1";
        if (!MdmUtils.isEqualOrBothEmpty(outGoingServerUseTls, accountServerUseTls)) {
            LogUtils.i(TAG, "emailaccount dont same beacuse mOutGoingServerUseTls");
            return false;
        }
        return true;
    }

    /**
     * Uses only the email address; objects that are equal share that address, so they also share
     * this hash.
     */
    public int hashCode() {
        return emailAddress.hashCode();
    }

    /**
     * Compares the server-related fields and the address like equals, but ignores signature,
     * sender name, default marker and component name. null gives false, and the same instance
     * gives true without comparing.
     */
    public boolean matchesFields(EmailAccount email) {
        if (email == null) {
            return false;
        }

        if (email == this) {
            return true;
        }

        return TextUtils.equals(this.emailAddress, email.emailAddress)
                && TextUtils.equals(this.inComingProtocol, email.inComingProtocol)
                && TextUtils.equals(this.inComingAcceptAllCertificates, email.inComingAcceptAllCertificates)
                && TextUtils.equals(this.inComingServerAddress, email.inComingServerAddress)
                && TextUtils.equals(this.inComingServerLogin, email.inComingServerLogin)
                && TextUtils.equals(this.inComingServerPassword, email.inComingServerPassword)
                && TextUtils.equals(this.inComingPathPrefix, email.inComingPathPrefix)
                && TextUtils.equals(this.inComingServerPort, email.inComingServerPort)
                && TextUtils.equals(this.inComingServerUseSsl, email.inComingServerUseSsl)
                && TextUtils.equals(this.inComingServerUseTls, email.inComingServerUseTls)
                && TextUtils.equals(this.outGoingProtocol, email.outGoingProtocol)
                && TextUtils.equals(this.outGoingAcceptAllCertificates, email.outGoingAcceptAllCertificates)
                && TextUtils.equals(this.outGoingServerAddress, email.outGoingServerAddress)
                && TextUtils.equals(this.outGoingServerLogin, email.outGoingServerLogin)
                && TextUtils.equals(this.outGoingServerPassword, email.outGoingServerPassword)
                && TextUtils.equals(this.outGoingServerPort, email.outGoingServerPort)
                && TextUtils.equals(this.outGoingServerUseSsl, email.outGoingServerUseSsl)
                && TextUtils.equals(this.outGoingServerUseTls, email.outGoingServerUseTls)
                ;
    }

    /**
     * Receive server host as given by the payload, or as replaced through the setter below.
     */
    public String getIncomingServerAddress() {
        return inComingServerAddress;
    }

    public void setIncomingServerAddress(String serverAddress) {
        this.inComingServerAddress = serverAddress;
    }

    /**
     * Raw default marker; toAccount treats only "1" as default.
     */
    public String getIsDefault() {
        return isDefault;
    }

    /**
     * Trims first, so a password made only of spaces counts as empty.
     */
    public boolean isIncomingPasswordEmpty() {
        return TextUtils.isEmpty(inComingServerPassword.trim());
    }

    /**
     * Replacing the address also replaces both server logins, so any login set earlier is lost.
     */
    public void setEmailAddress(String newEmailAddress) {
        emailAddress = newEmailAddress;
        //收发服务器的登录名同步为邮箱地址
        this.inComingServerLogin = newEmailAddress;
        this.outGoingServerLogin = newEmailAddress;
    }

    /**
     * Sets the same password for receive and send.
     */
    public void setPassword(String password) {
        this.inComingServerPassword = password;
        this.outGoingServerPassword = password;
    }

    /**
     * 生成Account
     * @return Account
     */
    public Account toAccount() {
        // Builds the Account with display name, sender name, signature and default flag first,
        // then one HostAuth per direction, and the sync interval last.
        Account xAccount = new Account();

        xAccount.setEmailAddress(emailAddress);
        // Display name is always the email address; the sender name is set separately just below.
        xAccount.setDisplayName(emailAddress);
        applySenderName(xAccount);
        applySignature(xAccount);
        // Only the exact string "1" marks the account as default; "true" or "" do not.
        xAccount.setDefaultAccount("1".equals(isDefault));

        // Writes "" back into the fields themselves, so later toJson or matching calls see ""
        // instead of null.
        inComingServerLogin = inComingServerLogin == null ? "" : inComingServerLogin;
        inComingServerPassword = inComingServerPassword == null ? "" : inComingServerPassword;
        // Text that is not a number, such as "" or "abc", gives port -1.
        int incomingPort = HnUtils.parseIntOrDefault(inComingServerPort, -1);
        boolean incomingSecUseSsl = "1".equals(inComingServerUseSsl);//是否启用SSL
        boolean incomingSecUseTls = "1".equals(inComingServerUseTls);//是否启用TLS
        boolean incomingSecAllCert = "1".equals(inComingAcceptAllCertificates);//是否接收所有证书；
        // Security bits: 1 for SSL, 2 for TLS, and 8 added for accept-all certificates; a payload
        // with none of these set gives 0.
        int incomingSecType = 0;
        // SSL wins over TLS, and accept-all is added on top of either.
        // For example, SSL="1" with accept-all="1" gives 9, and accept-all alone gives 8.
        if (incomingSecUseSsl)
            incomingSecType = 1;
        else if (incomingSecUseTls)
            incomingSecType = 2;
        if (incomingSecAllCert)
            incomingSecType |= 8;
        HostAuth xHostInCome = new HostAuth();
        // Login and password are stored before the connection settings on the same HostAuth.
        xHostInCome.setLogin(inComingServerLogin, inComingServerPassword);
        xHostInCome.setConnection(inComingProtocol, inComingServerAddress, incomingPort, incomingSecType);
        // An empty prefix still gives "/", which is the value matchesIncomingServer expects for an
        // empty payload prefix.
        xHostInCome.pathPrefix = "/" + inComingPathPrefix;

        outGoingServerLogin = outGoingServerLogin == null ? "" : outGoingServerLogin;
        outGoingServerPassword = outGoingServerPassword == null ? "" : outGoingServerPassword;
        // Same fallback as the receive port, so an unreadable port gives -1.
        int outGoingPort = HnUtils.parseIntOrDefault(outGoingServerPort, -1);
        boolean outgoingSecUseSsl = "1".equals(outGoingServerUseSsl);//是否启用SSL
        boolean outgoingSecUseTls = "1".equals(outGoingServerUseTls);//是否启用TLS
        boolean outgoingSecAllCert = "1".equals(outGoingAcceptAllCertificates);//是否接收所有证书；
        int outgoingSecType = 0;
        // Same rules as the receive side: SSL wins over TLS, and accept-all is added on top.
        if (outgoingSecUseSsl)
            outgoingSecType = 1;
        else if (outgoingSecUseTls)
            outgoingSecType = 2;
        if (outgoingSecAllCert)
            outgoingSecType |= 8;
        HostAuth xHostOutGoing = new HostAuth();
        xHostOutGoing.setLogin(outGoingServerLogin, outGoingServerPassword);
        // The protocol argument is fixed to "smtp" here; outGoingProtocol is not passed on.
        xHostOutGoing.setConnection("smtp", outGoingServerAddress, outGoingPort, outgoingSecType);

        xAccount.hostAuthRecv = xHostInCome;
        xAccount.hostAuthSend = xHostOutGoing;
        // Sync interval is set after both HostAuth records are attached.
        applySyncInterval(xAccount);
        return xAccount;
    }

    /**
     * 解析Json
     * @param contentJson Json数据
     * @return EmailAccount
     */
    public static EmailAccount fromJson(String contentJson) {
        // Reads the keys in a fixed order; the first missing key throws, the exception is caught,
        // fields read before it keep their values and the rest stay "". Text that is not valid
        // JSON leaves every field "". A non-null object is returned in every one of these cases.
        EmailAccount email = new EmailAccount();
        try {
            JSONObject json = new JSONObject(contentJson);
            email.emailAddress = json.getString("mEmailAddress");
            email.inComingProtocol = json.getString("mInComingProtocol");
            email.inComingAcceptAllCertificates = json.getString("mInComingServerAcceptAllCertificates");
            email.inComingServerAddress = json.getString("mInComingServerAddress");
            email.inComingServerLogin = json.getString("mInComingServerLogin");
            email.inComingServerPassword = json.getString("mInComingServerPassword");
            email.inComingServerPort = json.getString("mInComingServerPort");
            email.inComingServerUseSsl = json.getString("mInComingServerUseSsl");
            email.inComingServerUseTls = json.getString("mInComingServerUseTls");
            email.inComingPathPrefix = json.getString("mInComingPathPrefix");

            email.outGoingProtocol = json.getString("mOutGoingProtocol");
            email.outGoingAcceptAllCertificates = json.getString("mOutGoingServerAcceptAllCertificates");
            email.outGoingServerAddress = json.getString("mOutGoingServerAddress");
            email.outGoingServerLogin = json.getString("mOutGoingServerLogin");
            email.outGoingServerPassword = json.getString("mOutGoingServerPassword");
            email.outGoingServerPort = json.getString("mOutGoingServerPort");
            email.outGoingServerUseSsl = json.getString("mOutGoingServerUseSsl");
            email.outGoingServerUseTls = json.getString("mOutGoingServerUseTls");
            email.signature = json.getString("mSignature");
            email.senderName = json.getString("mSenderName");
            email.isDefault = json.getString("mIsDefault");
            email.fromComponentName = json.getString("mFromComponentName");
        } catch (JSONException e) {
            LogUtils.w(TAG, "Exception while deserializing EmailAccount JSONException.");
        }
        return email;
    }

    /**
     * 生成Json
     * @return json
     */
    public String toJson() {
        // Writes all 22 fields under the same "m..." keys that fromJson reads, with null written
        // as "". Unlike toString, values are not masked, so passwords are included and fromJson
        // can restore them.
        JSONObject ret = new JSONObject();
        try {
            ret.put("mEmailAddress", emailAddress == null ? "" : emailAddress);
            ret.put("mInComingProtocol", inComingProtocol == null ? "" : inComingProtocol);
            ret.put("mInComingServerAcceptAllCertificates", inComingAcceptAllCertificates == null ? "" : inComingAcceptAllCertificates);
            ret.put("mInComingServerAddress", inComingServerAddress == null ? "" : inComingServerAddress);
            ret.put("mInComingServerLogin", inComingServerLogin == null ? "" : inComingServerLogin);
            ret.put("mInComingServerPassword", inComingServerPassword == null ? "" : inComingServerPassword);
            ret.put("mInComingServerPort", inComingServerPort == null ? "" : inComingServerPort);
            ret.put("mInComingServerUseSsl", inComingServerUseSsl == null ? "" : inComingServerUseSsl);
            ret.put("mInComingServerUseTls", inComingServerUseTls == null ? "" : inComingServerUseTls);
            ret.put("mInComingPathPrefix", inComingPathPrefix == null ? "" : inComingPathPrefix);
            ret.put("mOutGoingProtocol", outGoingProtocol == null ? "" : outGoingProtocol);
            ret.put("mOutGoingServerAcceptAllCertificates", outGoingAcceptAllCertificates == null ? "" : outGoingAcceptAllCertificates);
            ret.put("mOutGoingServerAddress", outGoingServerAddress == null ? "" : outGoingServerAddress);
            ret.put("mOutGoingServerLogin", outGoingServerLogin == null ? "" : outGoingServerLogin);
            ret.put("mOutGoingServerPassword", outGoingServerPassword == null ? "" : outGoingServerPassword);
            ret.put("mOutGoingServerPort", outGoingServerPort == null ? "" : outGoingServerPort);
            ret.put("mOutGoingServerUseSsl", outGoingServerUseSsl == null ? "" : outGoingServerUseSsl);
            ret.put("mOutGoingServerUseTls", outGoingServerUseTls == null ? "" : outGoingServerUseTls);
            ret.put("mSignature", signature == null ? "" : signature);
            ret.put("mSenderName", senderName == null ? "" : senderName);
            ret.put("mIsDefault", isDefault == null ? "" : isDefault);
            ret.put("mFromComponentName", fromComponentName == null ? "" : fromComponentName);
        } catch (JSONException e) {
            LogUtils.w(TAG, "Exception while serializing EmailAccount JSONException.");
        }
        // A failure part way through still returns the fields that were put before it.
        return ret.toString();
    }
    /**
     * An empty or null signature is replaced by the application's default signature; a non-empty
     * one is passed through MdmUtils.getStringInMaxLength first.
     */
    private void applySignature(Account account){
        if(account == null){
            LogUtils.w(TAG, "setSignature->account is null, return!");
            return;
        }
        String meetSignature = !TextUtils.isEmpty(signature) ? MdmUtils.getStringInMaxLength(signature) : SignatureHelper.getDefaultSignature(EmailApplication.getInstance());
        account.setSignature(meetSignature);
    }
    /**
     * Falls back to the email address when no sender name was given; otherwise the name goes
     * through MdmUtils.getStringInMaxLength.
     */
    private void applySenderName(Account account){
        if(account == null){
            LogUtils.w(TAG, "setSignature->account is null, return!");
            return;
        }
        String meetName = !TextUtils.isEmpty(senderName) ? MdmUtils.getStringInMaxLength(senderName) : emailAddress;
        account.setSenderName(meetName);
    }
    /**
     * Sets the fixed value 15 on every account that toAccount builds.
     */
    private void applySyncInterval(Account account){
        if(account == null){
            LogUtils.i(TAG, "setSyncInterval->account is null, return!");
            return ;
        }
        account.setSyncInterval(15);
    }
    /**
     * Nested class with no fields or methods; its private constructor keeps it from being created
     * outside this class.
     */
    static final class EmailAccountColumns {
        private EmailAccountColumns() {
        }
    }
}
