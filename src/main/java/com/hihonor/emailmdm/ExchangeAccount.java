/*
 * Holds one Exchange (EAS) account configuration as plain strings. The strings are filled from an
 * MDM Bundle, from a JSON string made by toJson, or through setters. toAccount turns them into a
 * new Account with an "eas" receive HostAuth, choosing port and connection flags from the SSL, TLS
 * and trust settings, and clamping the sync settings through the apply helpers. updateSyncParams
 * reruns only those sync helpers on an existing account. toJson and fromJson round-trip every
 * field under fixed keys, while matchesAccount, isSameAccount and equals compare a configuration
 * against a stored Account or another configuration at different depths.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.utility.HnUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hashCode uses only emailAddress, which equals also compares, so equal instances hash alike;
 * changing emailAddress after putting an instance in a hash-based collection moves it to another
 * bucket.
 */
public class ExchangeAccount
{
    private static final String TAG = "HnEmailMDM->ExchangeAccount->";

    /**
     * Every setting is kept as a string that starts empty, so a value that is never set serializes
     * as "" in toJson and compares equal to another unset value.
     */
    private String acceptAllCertificates = "";

    private String displayName = "";

    private String easDomain = "";

    private String easUser = "";

    private String emailAddress = "";

    /**
     * Only the exact text "1" makes toAccount mark the account as default; any other text,
     * including empty, leaves it non-default.
     */
    private String isDefault = "";

    /**
     * Parsed by applyCalendarLookback, where only 1 to 5 are kept and anything else yields 1.
     */
    private String periodCalendar = "";

    /**
     * Stored, serialized and compared by equals and isSameAccount, but toAccount does not apply it
     * to the Account; the same holds for serverPathPrefix.
     */
    private String protocolVersion = "";

    private String senderName = "";

    private String serverAddress = "";

    private String serverPassword = "";

    private String serverPathPrefix = "";

    private String signature = "";

    private String syncCalendar = "";

    private String syncContacts = "";

    private String syncTasks = "";

    private String syncNotes = "";

    /**
     * Must textually equal one of the service's offered intervals to take effect, as
     * applySyncInterval compares strings before parsing.
     */
    private String syncInterval = "";

    /**
     * Parsed by applySyncLookback, where only 1 to 6 are kept and anything else yields 3.
     */
    private String syncLookback = "";

    /**
     * When both useSsl and useTls are "1", toAccount takes the SSL branch, because SSL is tested
     * first.
     */
    private String useSsl = "";

    private String useTls = "";

    /**
     * Through the Bundle constructor, the three allow fields are always "1" or "0", inverted from
     * the *_disabled keys; fromJson copies whatever text was stored.
     */
    private String allowScreenShot = "";

    private String allowHtml = "";

    private String allowForward = "";

    /**
     * Taken from the Bundle's "MDMName" entry. It is serialized and printed, but equals and
     * isSameAccount do not compare it.
     */
    private String fromComponentName = "";

    /**
     * The four force fields are never read from the Bundle; they stay empty unless set through
     * their setters or loaded by fromJson.
     */
    private String forceSmimeEncryption = "";

    private String forceSmimeSign = "";

    private String forceSignAlias = "";

    private String forceEncSign = "";

    /**
     * Leaves every field empty; fromJson starts from this state and overwrites fields key by key.
     */
    public ExchangeAccount()
    {
    }

    /**
     * A null Bundle leaves every field empty. Otherwise each missing or null string entry becomes
     * "", so no field is null after this constructor.
     */
    public ExchangeAccount(Bundle exchangeProfile)
    {
        if (exchangeProfile != null)
        {
            acceptAllCertificates = exchangeProfile
                    .getString("exchange_account_accept_all_certificates") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_accept_all_certificates");
            displayName = exchangeProfile.getString("exchange_account_display_name") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_display_name");
            easDomain = exchangeProfile.getString("exchange_account_domain") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_domain");
            easUser = exchangeProfile.getString("exchange_account_user") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_user");
            emailAddress = exchangeProfile.getString("exchange_account_email_address") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_email_address");
            isDefault = exchangeProfile.getString("exchange_account_is_default") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_is_default");
            periodCalendar = exchangeProfile
                    .getString("exchange_account_period_calendar") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_period_calendar");
            protocolVersion = exchangeProfile
                    .getString("exchange_account_protocol_version") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_protocol_version");
            senderName = exchangeProfile.getString("exchange_account_sender_name") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_sender_name");
            serverAddress = exchangeProfile.getString("exchange_account_server_address") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_server_address");
            serverPassword = exchangeProfile
                    .getString("exchange_account_server_password") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_server_password");
            serverPathPrefix = exchangeProfile
                    .getString("exchange_account_server_path_prefix") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_server_path_prefix");
            signature = exchangeProfile.getString("exchange_account_signature") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_signature");
            // The four sync flags are read by readSyncFlags with the same null-to-empty rule.
            readSyncFlags(exchangeProfile);
            syncInterval = exchangeProfile
                    .getString("exchange_account_sync_interval") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_sync_interval");
            syncLookback = exchangeProfile
                    .getString("exchange_account_sync_lookback") == null
                    ? ""
                    : exchangeProfile
                            .getString("exchange_account_sync_lookback");
            useSsl = exchangeProfile.getString("exchange_account_use_ssl") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_use_ssl");
            // useTls comes from the key "exchange_account_use_tsl" exactly as written, so the
            // Bundle must use that spelling for TLS to be picked up.
            useTls = exchangeProfile.getString("exchange_account_use_tsl") == null
                    ? ""
                    : exchangeProfile.getString("exchange_account_use_tsl");
            // The Bundle carries disabled flags while the fields hold allowed flags, so the value
            // is inverted: "1" (disabled) stores "0", and any other value, including a missing
            // key, stores "1".
            allowScreenShot = "1"
                    .equals(exchangeProfile.getString("exchange_account_screenshot_disabled"))
                            ? "0"
                            : "1"; // 是否允许截屏
            allowHtml = "1"
                    .equals(exchangeProfile.getString("exchange_account_display_html_disabled"))
                            ? "0"
                            : "1"; // 是否允许显示HTML
            allowForward = "1"
                    .equals(exchangeProfile.getString("exchange_account_forward_email_disabled"))
                            ? "0"
                            : "1"; // 是否允许转发邮件
            fromComponentName = exchangeProfile.getString("MDMName") != null
                    ? exchangeProfile.getString("MDMName")
                    : "";
        }
    }

    /**
     * Writes a calendar lookback of 1 to 5 onto the account. The default 1 is written before
     * parsing, so every failure path leaves a valid value. Examples: "3" gives 3; "9" parses but
     * is out of range, so 1 stays; "" throws NumberFormatException and ends at 1.
     */
    private void applyCalendarLookback(Account persistAccount)
    {
        if (persistAccount == null)
        {
            LogUtils.w(TAG, "setCalendarLookback->account is null, return!");
            return;
        }

        int defaultCalendarLookback = 1;
        // 设置默认的日历同步周期
        persistAccount.setCalendarLookback(defaultCalendarLookback);

        try
        {
            int syncCalendarLookback = Integer.parseInt(periodCalendar);
            LogUtils.d(TAG, "setSyncLookback->config syncCalendarLookback: " + syncCalendarLookback);
            if (syncCalendarLookback >= 1
                    && syncCalendarLookback <= 5)
            {
                // 设置日历同步周期
                persistAccount.setCalendarLookback(syncCalendarLookback);
            }
        }
        catch (NumberFormatException e)
        {
            LogUtils.w(TAG, "setCalendarLookback->NumberFormatException e: " + e.getMessage());
            // 设置默认的日历同步周期
            persistAccount.setCalendarLookback(defaultCalendarLookback);
        }
    }

    /**
     * Falls back to emailAddress when displayName is empty; either way the chosen name passes
     * through MdmUtils.getStringInMaxLength before it is stored.
     */
    private void applyDisplayName(Account persistAccount)
    {
        if (persistAccount == null)
        {
            LogUtils.w(TAG, "setDisplayName->account is null, return!");
            return;
        }

        String name = TextUtils.isEmpty(displayName) ? emailAddress : displayName;
        persistAccount.setDisplayName(MdmUtils.getStringInMaxLength(name));
    }

    /**
     * Unlike applyDisplayName, the emailAddress fallback is stored as is, and only a configured
     * senderName goes through MdmUtils.getStringInMaxLength.
     */
    private void applySenderName(Account persistAccount)
    {
        if (persistAccount == null)
        {
            LogUtils.w(TAG, "setSignature->account is null, return!");
            return;
        }

        persistAccount.setSenderName(TextUtils.isEmpty(senderName) ? emailAddress : MdmUtils.getStringInMaxLength(senderName));
    }

    /**
     * An empty signature is replaced by SignatureHelper's default signature for the application
     * context; a configured one is length-limited by MdmUtils.getStringInMaxLength.
     */
    private void applySignature(Account persistAccount)
    {
        if (persistAccount == null)
        {
            LogUtils.w(TAG, "setSignature->account is null, return!");
            return;
        }

        String sig = TextUtils.isEmpty(signature)
                ? SignatureHelper.getDefaultSignature(EmailApplication.getInstance())
                : MdmUtils.getStringInMaxLength(signature);
        persistAccount.setSignature(sig);
    }

    /**
     * The service's default interval (info.defaultSyncInterval) is applied first. A configured value replaces it
     * only if its text equals one of the entries in info.syncIntervals, and the first match wins. With no
     * service info or no entry list, 15 is used.
     */
    private void applySyncInterval(Account persistAccount)
    {
        // A null account returns before any interval is written, unlike the missing-service-info
        // case below, which writes 15.
        if (persistAccount == null)
        {
            LogUtils.w(TAG, "setSyncInterval->account is null, return!");
            return;
        }

        // The list of allowed intervals comes from the service registered for the account's own
        // protocol.
        String protocol = persistAccount.getProtocol(EmailApplication.getInstance());
        LogUtils.d(TAG, "setSyncInterval->protocol: " + protocol);

        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(EmailApplication.getInstance(), protocol);
        if (info != null && info.syncIntervals != null)
        {
            // 设置默认的邮件推送间隔
            LogUtils.d(TAG, "setSyncInterval-> set default syncInterval: " + info.defaultSyncInterval);
            persistAccount.setSyncInterval(info.defaultSyncInterval);

            try
            {
                // Example: with entries "15" and "30", syncInterval "30" matches and stores 30,
                // while "20" or "" matches nothing, so the default written above stays. The test
                // is on text, so " 30" with a space does not match.
                for (CharSequence syncIntervalAvailable : info.syncIntervals)
                {
                    // Configuration中的邮件推送间隔与Exchange账号支持的邮件推送间隔匹配
                    if (syncIntervalAvailable.equals(syncInterval))
                    {
                        LogUtils.d(TAG, "setSyncInterval->config syncInterval: " + syncInterval);
                        // Parsing happens only after a text match; if the matching text is not a
                        // valid integer, the NumberFormatException is caught and the default
                        // stays.
                        persistAccount.setSyncInterval(Integer.parseInt(syncInterval));
                        return;
                    }
                }
            }
            catch (NumberFormatException e)
            {
                LogUtils.w(TAG, "setSyncInterval->NumberFormatException.");
            }
        }
        else
        {
            LogUtils.w(TAG, "EmailServiceUtils.EmailServiceInfo for Exchange is null!");
            persistAccount.setSyncInterval(15);
        }
    }

    /**
     * Follows the same scheme as applyCalendarLookback, with default 3 and range 1 to 6. "6" gives
     * 6, "0" or "7" keep 3, and text such as "abc" ends in the catch with 3.
     */
    private void applySyncLookback(Account persistAccount)
    {
        if (persistAccount == null)
        {
            LogUtils.w(TAG, "setSyncLookback->account is null, return!");
            return;
        }

        // 设置默认的同步周期
        int defaultEmailSync = 3;
        persistAccount.setSyncLookback(defaultEmailSync);

        try
        {
            int emailSync = Integer.parseInt(syncLookback);
            LogUtils.d(TAG, "setSyncLookback->config syncLookback: " + emailSync);
            if (emailSync >= 1
                    && emailSync <= 6)
            {
                // 设置邮件同步周期
                persistAccount.setSyncLookback(emailSync);
            }
        }
        catch (NumberFormatException e)
        {
            LogUtils.w(TAG, "setSyncLookback->NumberFormatException.");
            // 设置默认的同步周期
            persistAccount.setSyncLookback(defaultEmailSync);
        }
    }

    private String buildLoginName()
    {
        String user = TextUtils.isEmpty(easUser.trim()) ? emailAddress : easUser;
        user = user.trim();

        StringBuffer nameBuf = new StringBuffer();
        nameBuf.append(easDomain.trim()).append("\\").append(user);

        // 没有域时去掉前导的\
        String loginName = nameBuf.toString();
        // A leading backslash appears only when the trimmed domain is empty, because the domain is
        // placed first.
        if (loginName.startsWith("\\"))
        {
            loginName = loginName.substring(1);
        }
        return loginName;
    }

    /**
     * Parse the object from a JSON-formatted string
     */
    public static ExchangeAccount fromJson(String jsonStr)
    {
        // Fields are read in order, and getString throws JSONException for a missing key, so
        // parsing stops there; the fields read before it keep their values and the rest stay
        // empty. Unparseable text leaves the whole instance empty. After a JSONException is
        // logged, the partly filled instance is still returned.
        ExchangeAccount easConfig = new ExchangeAccount();
        try
        {
            JSONObject srcObj = new JSONObject(jsonStr);
            easConfig.acceptAllCertificates = srcObj.getString("mAcceptAllCertificates");
            easConfig.displayName = srcObj.getString("mDisplayName");
            easConfig.easDomain = srcObj.getString("mEasDomain");
            easConfig.easUser = srcObj.getString("mEasUser");
            easConfig.emailAddress = srcObj.getString("mEmailAddress");
            easConfig.isDefault = srcObj.getString("mIsDefault");
            easConfig.periodCalendar = srcObj.getString("mPeriodCalendar");
            easConfig.protocolVersion = srcObj.getString("mProtocolVersion");
            easConfig.senderName = srcObj.getString("mSenderName");
            easConfig.serverAddress = srcObj.getString("mServerAddress");
            easConfig.serverPassword = srcObj.getString("mServerPassword");
            easConfig.serverPathPrefix = srcObj.getString("mServerPathPrefix");
            easConfig.signature = srcObj.getString("mSignature");
            easConfig.syncCalendar = srcObj.getString("mSyncCalendar");
            easConfig.syncContacts = srcObj.getString("mSyncContacts");
            easConfig.syncTasks = srcObj.getString("mSyncTasks");
            easConfig.syncNotes = srcObj.getString("mSyncNotes");
            easConfig.syncInterval = srcObj.getString("mSyncInterval");
            easConfig.syncLookback = srcObj.getString("mSyncLookback");
            easConfig.useSsl = srcObj.getString("mUseSsl");
            easConfig.useTls = srcObj.getString("mUseTls");
            easConfig.allowScreenShot = srcObj.getString("mAllowScreenShot"); // 是否允许截屏
            easConfig.allowHtml = srcObj.getString("mAllowHtml"); // 是否允许显示HTML
            easConfig.allowForward = srcObj.getString("mAllowForward"); // 是否允许转发邮件
            easConfig.fromComponentName = srcObj.getString("mFromComponentName");
            // The four force keys have no "m" prefix; they must stay identical to the keys toJson
            // writes, or those values fail to load.
            easConfig.forceSmimeEncryption = srcObj.getString("ForceSmimeEncryption"); // 强制加密
            easConfig.forceSmimeSign = srcObj.getString("ForceSmimeSign"); // 强制签名
            easConfig.forceSignAlias = srcObj.getString("ForceSignAlias");
            easConfig.forceEncSign = srcObj.getString("ForceEncSign");
        }
        catch (JSONException e)
        {
            LogUtils.w(TAG, "Exception while deserializing ExchangeAccount");
        }
        return easConfig;
    }

    /**
     * Called only from the Bundle constructor after its null check, so exchangeProfile is non-null
     * here.
     */
    private void readSyncFlags(Bundle exchangeProfile)
    {
        // Flag that decides whether the Calendar is synced with the server.
        syncCalendar = exchangeProfile.getString(
                "exchange_account_sync_calendar") == null
                        ? ""
                        : exchangeProfile.getString(
                                "exchange_account_sync_calendar");

        // Flag that decides whether the Contacts are synced with the server.
        syncContacts = exchangeProfile.getString(
                "exchange_account_sync_contacts") == null
                        ? ""
                        : exchangeProfile.getString(
                                "exchange_account_sync_contacts");

        // Flag that decides whether the Tasks are synced with the server.
        syncTasks = exchangeProfile.getString(
                "exchange_account_sync_tasks") == null
                        ? ""
                        : exchangeProfile.getString(
                                "exchange_account_sync_tasks");

        // Flag that decides whether the Notes are synced with the server.
        syncNotes = exchangeProfile.getString(
                "exchange_account_sync_notes") == null
                        ? ""
                        : exchangeProfile.getString(
                                "exchange_account_sync_notes");
    }

    /**
     * toJson calls this last, so a JSONException raised earlier in toJson skips these four keys.
     */
    private void writeSyncFlags(JSONObject obj) throws JSONException
    {
        obj.put("mSyncCalendar", syncCalendar == null ? "" : syncCalendar);
        obj.put("mSyncContacts", syncContacts == null ? "" : syncContacts);
        obj.put("mSyncTasks", syncTasks == null ? "" : syncTasks);
        obj.put("mSyncNotes", syncNotes == null ? "" : syncNotes);
    }

    /**
     * An empty value means enabled, and "1" and "2" also enable; any other text, such as "0",
     * disables. The calendar, contacts and tasks checks use the same rule.
     */
    public boolean isNotesSyncEnabled()
    {
        return TextUtils.isEmpty(syncNotes) || String.valueOf(1).equals(syncNotes)
                || String.valueOf(2).equals(syncNotes);
    }

    public boolean isTasksSyncEnabled()
    {
        return TextUtils.isEmpty(syncTasks) || String.valueOf(1).equals(syncTasks)
                || String.valueOf(2).equals(syncTasks);
    }

    /**
     * Setters store the value exactly as given, without trimming or mapping null to empty.
     */
    public void setEasUser(String easUser)
    {
        this.easUser = easUser;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public void setForceEncSign(String isEncSign)
    {
        this.forceEncSign = isEncSign;
    }

    public void setForceSmimeEncryption(String isSmime)
    {
        this.forceSmimeEncryption = isSmime;
    }

    public void setForceSmimeSign(String isSignSmime)
    {
        this.forceSmimeSign = isSignSmime;
    }

    public void setServerAddress(String serverAddress)
    {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress()
    {
        return serverAddress;
    }

    public void setServerPassword(String serverPassword)
    {
        this.serverPassword = serverPassword;
    }

    public void setForceSignAlias(String signAlias)
    {
        this.forceSignAlias = signAlias;
    }

    /**
     * Builds a new Account from this configuration and returns it for the caller to use.
     * protocolVersion, serverPathPrefix, the allow flags, the force fields and the four sync flags
     * are not applied to it.
     */
    public Account toAccount()
    {
        // 创建Exchange账号对象
        Account persistAccount = new Account();

        // 账号名
        persistAccount.setEmailAddress(emailAddress);

        // Exchange账号显示名
        applyDisplayName(persistAccount);

        // 发件人名称
        applySenderName(persistAccount);

        // 签名
        applySignature(persistAccount);

        // 是否使用SSL/TLS安全连接
        int port;
        // Worked flags: useSsl "1" gives port 443 and flags 1; useTls "1" alone gives port 443 and
        // flags 3; neither gives port 80 and flags 0. acceptAllCertificates "1" then adds 8, so
        // TLS plus trust-all gives 11.
        int flags = 0;
        if ("1".equals(useSsl)) // 使用SSL
        {
            LogUtils.i(TAG, "use ssl.");
            port = 443;
            flags |= 1;
        }
        else if ("1".equals(useTls)) // 使用TLS
        {
            LogUtils.i(TAG, "use tls.");
            port = 443;
            flags |= 3;
        }
        else
        {
            port = 80;
        }

        // 是否信任所有证书
        if ("1".equals(acceptAllCertificates))
        {
            flags |= 8;
        }

        // 服务器地址、端口号、登录用户名、登录密码
        HostAuth recvAuth = new HostAuth();

        // user 如果有域的话，domain\\user
        String loginName = buildLoginName();
        LogUtils.i(TAG, "eas toAccount login: " + HnUtils.maskEmailAddress(loginName));
        // The password is passed as stored, so empty or untrimmed text reaches the HostAuth
        // unchanged.
        recvAuth.setLogin(loginName, serverPassword);

        recvAuth.setConnection("eas", serverAddress, port, flags);
        // The domain field keeps easDomain untrimmed, while the login built above uses the trimmed
        // domain; matchesAccount later compares easDomain with this field.
        recvAuth.domain = easDomain;
        // The receive HostAuth is attached before the sync helpers run, so applySyncInterval reads
        // the protocol from an account that already carries its "eas" connection.
        persistAccount.hostAuthRecv = recvAuth;

        // 邮件推送间隔
        applySyncInterval(persistAccount);

        // 邮件同步周期
        applySyncLookback(persistAccount);

        // 日历同步周期
        applyCalendarLookback(persistAccount);

        // 是否默认邮箱
        persistAccount.setDefault("1".equals(isDefault));

        return persistAccount;
    }

    /**
     * Writes every field under the keys fromJson reads, mapping null to "", so a value set to null
     * through a setter comes back as empty. serverPassword is written unmasked, unlike in
     * toString. On JSONException, the keys written so far are still returned as text.
     */
    public String toJson()
    {
        JSONObject obj = new JSONObject();
        try
        {
            // 是否信任所有证书
            obj.put("mAcceptAllCertificates",
                    acceptAllCertificates == null ? "" : acceptAllCertificates);

            // Exchange账号显示名
            obj.put("mDisplayName", displayName == null ? "" : displayName);

            obj.put("mEasDomain", easDomain == null ? "" : easDomain);

            obj.put("mEasUser", easUser == null ? "" : easUser);

            // 账号名
            obj.put("mEmailAddress", emailAddress == null ? "" : emailAddress);

            // 是否是默认邮箱
            obj.put("mIsDefault", isDefault == null ? "" : isDefault);

            // 日历同步周期
            obj.put("mPeriodCalendar", periodCalendar == null ? "" : periodCalendar);

            // Eas协议版本号
            obj.put("mProtocolVersion", protocolVersion == null ? "" : protocolVersion);

            // 发件人名称
            obj.put("mSenderName", senderName == null ? "" : senderName);

            // 服务器地址
            obj.put("mServerAddress", serverAddress == null ? "" : serverAddress);

            // 登录邮箱密码
            obj.put("mServerPassword", serverPassword == null ? "" : serverPassword);

            // 服务器路径前缀
            obj.put("mServerPathPrefix", serverPathPrefix == null ? "" : serverPathPrefix);

            // 邮件签名
            obj.put("mSignature", signature == null ? "" : signature);

            // 邮件推送间隔
            obj.put("mSyncInterval", syncInterval == null ? "" : syncInterval);

            // 邮件同步周期
            obj.put("mSyncLookback", syncLookback == null ? "" : syncLookback);

            // 是否使用SSL
            obj.put("mUseSsl", useSsl == null ? "" : useSsl);

            // 是否使用TLS
            obj.put("mUseTls", useTls == null ? "" : useTls);

            obj.put("mAllowScreenShot", allowScreenShot == null ? "" : allowScreenShot); // 是否允许截屏
            obj.put("mAllowHtml", allowHtml == null ? "" : allowHtml); // 是否允许显示HTML
            obj.put("mAllowForward", allowForward == null ? "" : allowForward); // 是否允许转发邮件
            obj.put("mFromComponentName", fromComponentName == null ? "" : fromComponentName);
            obj.put("ForceSmimeEncryption", forceSmimeEncryption == null ? "" : forceSmimeEncryption); // 强制加密
            obj.put("ForceSmimeSign", forceSmimeSign == null ? "" : forceSmimeSign); // 强制签名
            obj.put("ForceSignAlias", forceSignAlias == null ? "" : forceSignAlias);
            obj.put("ForceEncSign", forceEncSign == null ? "" : forceEncSign);
            writeSyncFlags(obj);
        }
        catch (JSONException e)
        {
            LogUtils.w(TAG, "Exception while serializing ExchangeAccount");
        }
        return obj.toString();
    }

    /**
     * Reapplies only the push interval and the two lookbacks to an existing account, using the
     * same defaults and ranges as toAccount, and leaves its connection, names and signature
     * untouched.
     */
    public void updateSyncParams(Account account)
    {
        if (account == null)
        {
            LogUtils.w(TAG, "updateSyncParams->account is null, return!");
            return;
        }
        LogUtils.i(TAG, "updateSyncParams start.");
        // 邮件推送间隔
        applySyncInterval(account);

        // 邮件同步周期
        applySyncLookback(account);

        // 日历同步周期
        applyCalendarLookback(account);
    }

    /**
     * Empty gives 1; otherwise the text goes to HnUtils.parseIntOrDefault with 1 as the fallback.
     * Unlike isCalendarSyncEnabled, any integer passes through, so "0" gives 0.
     */
    public int getCalendarSyncMode()
    {
        if (!TextUtils.isEmpty(syncCalendar))
        {
            return HnUtils.parseIntOrDefault(syncCalendar, 1);
        }

        return 1;
    }

    /**
     * Follows the same rule as getCalendarSyncMode, applied to syncContacts.
     */
    public int getContactsSyncMode()
    {
        if (!TextUtils.isEmpty(syncContacts))
        {
            return HnUtils.parseIntOrDefault(syncContacts, 1);
        }

        return 1;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Compares 28 fields with TextUtils.equals, which treats two nulls as equal. fromComponentName
     * is the only field left out, so configurations differing only in that name are equal.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof ExchangeAccount))
        {
            LogUtils.i(TAG, "exchange not equal because class");
            return false;
        }
        ExchangeAccount exchange = (ExchangeAccount) object;
        return TextUtils.equals(acceptAllCertificates, exchange.acceptAllCertificates)
                && TextUtils.equals(displayName, exchange.displayName)
                && TextUtils.equals(easDomain, exchange.easDomain)
                && TextUtils.equals(easUser, exchange.easUser)
                && TextUtils.equals(emailAddress, exchange.emailAddress)
                && TextUtils.equals(isDefault, exchange.isDefault)
                && TextUtils.equals(periodCalendar, exchange.periodCalendar)
                && TextUtils.equals(protocolVersion, exchange.protocolVersion)
                && TextUtils.equals(senderName, exchange.senderName)
                && TextUtils.equals(serverAddress, exchange.serverAddress)
                && TextUtils.equals(serverPassword, exchange.serverPassword)
                && TextUtils.equals(serverPathPrefix, exchange.serverPathPrefix)
                && TextUtils.equals(signature, exchange.signature)
                && TextUtils.equals(syncCalendar, exchange.syncCalendar)
                && TextUtils.equals(syncContacts, exchange.syncContacts)
                && TextUtils.equals(syncTasks, exchange.syncTasks)
                && TextUtils.equals(syncNotes, exchange.syncNotes)
                && TextUtils.equals(syncInterval, exchange.syncInterval)
                && TextUtils.equals(syncLookback, exchange.syncLookback)
                && TextUtils.equals(useSsl, exchange.useSsl)
                && TextUtils.equals(useTls, exchange.useTls)
                && TextUtils.equals(allowScreenShot, exchange.allowScreenShot)
                && TextUtils.equals(allowHtml, exchange.allowHtml)
                && TextUtils.equals(allowForward, exchange.allowForward)
                && TextUtils.equals(forceSignAlias, exchange.forceSignAlias)
                && TextUtils.equals(forceEncSign, exchange.forceEncSign)
                && TextUtils.equals(forceSmimeEncryption, exchange.forceSmimeEncryption)
                && TextUtils.equals(forceSmimeSign, exchange.forceSmimeSign);
    }

    public String getEasUser()
    {
        return easUser;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String getForceEncSign()
    {
        return forceEncSign;
    }

    @Override
    public int hashCode()
    {
        return emailAddress.hashCode();
    }

    public String getFromComponentName()
    {
        return fromComponentName;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public String getServerPassword()
    {
        return serverPassword;
    }

    public String getForceSignAlias()
    {
        return forceSignAlias;
    }

    public String getSignature()
    {
        return signature;
    }

    /**
     * Compares this config with a stored account, stopping at the first field that differs.
     * accountExist must be non-null. The login is compared as toAccount builds it from the domain
     * and easUser, or emailAddress when easUser is empty. Display name, signature, path prefix and
     * the sync settings are not compared.
     */
    public boolean matchesAccount(Account accountExist, Context context)
    {
        // getHostAuthRecv must return a non-null HostAuth, since it is dereferenced at once for
        // logging and every check below.
        LogUtils.d(TAG, "exist account = " + accountExist.toString());
        HostAuth accountHostAuthRecv = accountExist.getHostAuthRecv(context);
        LogUtils.d(TAG, "exist accountHostAuthRecv = " + accountHostAuthRecv.toString());

        // The stored trust-all state is reduced to "1" or "0" so that it can be compared with the
        // acceptAllCertificates text.
        String recvTrustAll = accountHostAuthRecv.shouldTrustAllCertificates() ? "1"
                : "0";
        if (!MdmUtils.isEqualOrBothEmpty(acceptAllCertificates, recvTrustAll))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse inComingTrustAllServer");
            return false;
        }
        // easDomain is compared untrimmed against the stored domain, which toAccount also writes
        // untrimmed.
        if (!MdmUtils.isEqualOrBothEmpty(easDomain, accountHostAuthRecv.getDomain()))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse mEasDomain");
            return false;
        }
        // Both branches compare the same buildLoginName() value, which already substitutes
        // emailAddress for a blank easUser; they differ only in the log text.
        if (!TextUtils.isEmpty(easUser))
        {
            if (!MdmUtils.isEqualOrBothEmpty(buildLoginName(), accountHostAuthRecv.login))
            {
                LogUtils.d(TAG, "easaccount dont same beacuse mEasUser");
                return false;
            }
        }
        else
        {
            if (!MdmUtils.isEqualOrBothEmpty(buildLoginName(), accountHostAuthRecv.login))
            {
                LogUtils.d(TAG, "easaccount dont same beacuse mEasUser ==null");
                return false;
            }
        }
        // Email, server address and password are compared as raw, untrimmed text.
        if (!MdmUtils.isEqualOrBothEmpty(emailAddress, accountExist.emailAddress))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse mEmailAddress");
            return false;
        }
        if (!MdmUtils.isEqualOrBothEmpty(serverAddress, accountHostAuthRecv.address))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse mServerAddress");
            return false;
        }
        if (!MdmUtils.isEqualOrBothEmpty(serverPassword, accountHostAuthRecv.password))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse mServerPassword");
            return false;
        }

        // TLS sets the SSL bit too (flags 3), so SSL reads as on only without the TLS bit.
        String recvUseSsl = accountHostAuthRecv.shouldUseSsl()
                && (accountHostAuthRecv.flags & 2) == 0 ? "1" : "0";
        if (!MdmUtils.isEqualOrBothEmpty(useSsl, recvUseSsl))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse mUseSsl");
            return false;
        }

        // Bit 2 of the stored flags alone decides TLS. Example: flags 3, as toAccount writes for
        // TLS, read back as useSsl "0" and useTls "1".
        String recvUseTsl = "0";
        if ((accountHostAuthRecv.flags & 2) != 0)
        {
            recvUseTsl = "1";
        }
        if (!MdmUtils.isEqualOrBothEmpty(useTls, recvUseTsl))
        {
            LogUtils.d(TAG, "easaccount dont same beacuse useTls");
            return false;
        }

        return true;
    }

    /**
     * Compares only nine connection and identity fields: trust-all, domain, user, email, server
     * address, password, path prefix, SSL and TLS. Names, signature, sync settings and policy
     * flags are ignored, so configurations that differ only in those count as the same account.
     */
    public boolean isSameAccount(ExchangeAccount exchangeAccount)
    {
        if (exchangeAccount == null)
        {
            return false;
        }

        if (exchangeAccount == this)
        {
            return true;
        }

        return TextUtils.equals(acceptAllCertificates,
                exchangeAccount.acceptAllCertificates)
                && TextUtils.equals(easDomain, exchangeAccount.easDomain)
                && TextUtils.equals(easUser, exchangeAccount.easUser)
                && TextUtils.equals(emailAddress, exchangeAccount.emailAddress)
                && TextUtils.equals(serverAddress, exchangeAccount.serverAddress)
                && TextUtils.equals(serverPassword, exchangeAccount.serverPassword)
                && TextUtils.equals(serverPathPrefix, exchangeAccount.serverPathPrefix)
                && TextUtils.equals(useSsl, exchangeAccount.useSsl)
                && TextUtils.equals(useTls, exchangeAccount.useTls);
    }

    public String getIsDefault()
    {
        return isDefault;
    }

    /**
     * Empty means allowed; otherwise only exactly "1" allows, so "0" or any other text blocks.
     * isForwardAllowed and isScreenshotAllowed follow the same rule.
     */
    public boolean isHtmlAllowed()
    {
        if (!TextUtils.isEmpty(allowHtml))
        {
            return "1".equals(allowHtml);
        }

        return true;
    }

    public String getForceSmimeEncryption()
    {
        return forceSmimeEncryption;
    }

    @Override
    public String toString()
    {
        // Identifying values, the password included, pass through HnUtils.maskEmailAddress before
        // printing; numeric and flag fields are printed as is.
        return "ExchangeAccount{" + "mAcceptAllCertificates=" + acceptAllCertificates
                + ", mDisplayName='" + HnUtils.maskEmailAddress(displayName) + '\''
                + ", mEasDomain='" + HnUtils.maskEmailAddress(easDomain) + '\'' + ", mEasUser='"
                + HnUtils.maskEmailAddress(easUser) + '\'' + ", mEmailAddress='" + HnUtils.maskEmailAddress(emailAddress)
                + '\'' + ", mIsDefault=" + isDefault + ", mPeriodCalendar="
                + periodCalendar + ", mProtocolVersion='" + protocolVersion + '\''
                + ", mSenderName='" + HnUtils.maskEmailAddress(senderName) + '\'' + ", mServerAddress='"
                + HnUtils.maskEmailAddress(serverAddress) + '\'' + ", mServerPassword='"
                + HnUtils.maskEmailAddress(serverPassword) + '\'' + ", mServerPathPrefix='"
                + HnUtils.maskEmailAddress(serverPathPrefix) + '\'' + ", mSignature='"
                + HnUtils.maskEmailAddress(signature) + '\'' + ", mSyncCalendar=" + syncCalendar
                + ", mSyncContacts=" + syncContacts + ", mSyncTasks=" + syncTasks
                + ", mSyncNotes=" + syncNotes + ", mSyncInterval=" + syncInterval
                + ", mSyncLookback=" + syncLookback + ", mUseSsl=" + useSsl
                + ", mUseTls=" + useTls + ", mAllowScreenShot=" + allowScreenShot
                + ", mAllowHtml=" + allowHtml + ", mAllowForward=" + allowForward
                + ", mFromComponentName=" + HnUtils.maskEmailAddress(fromComponentName)
                + ", mForceEnc=" + forceSmimeEncryption + ", mForceSign=" + forceSmimeSign
                + ", mSignAlias='" + HnUtils.maskEmailAddress(forceSignAlias) + '\''
                + ", mEncAlias='" + HnUtils.maskEmailAddress(forceEncSign) + '\''
                + '}';
    }

    public String getForceSmimeSign()
    {
        return forceSmimeSign;
    }

    public boolean isForwardAllowed()
    {
        if (!TextUtils.isEmpty(allowForward))
        {
            return "1".equals(allowForward);
        }

        return true;
    }

    /**
     * Whitespace-only passwords count as empty because of the trim.
     */
    public boolean isPasswordEmpty()
    {
        return TextUtils.isEmpty(serverPassword.trim());
    }

    public boolean isScreenshotAllowed()
    {
        if (!TextUtils.isEmpty(allowScreenShot))
        {
            return "1".equals(allowScreenShot);
        }

        return true;
    }

    /**
     * Follows the same rule as isNotesSyncEnabled: empty, "1" or "2" mean enabled.
     */
    public boolean isCalendarSyncEnabled()
    {
        return TextUtils.isEmpty(syncCalendar) || String.valueOf(1).equals(syncCalendar)
                || String.valueOf(2).equals(syncCalendar);
    }

    public boolean isContactsSyncEnabled()
    {
        return TextUtils.isEmpty(syncContacts) || String.valueOf(1).equals(syncContacts)
                || String.valueOf(2).equals(syncContacts);
    }
}
