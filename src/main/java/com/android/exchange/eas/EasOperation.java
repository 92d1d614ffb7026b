package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.Device;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.utility.SmartCareReportHelper;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.CommandStatusException;
import com.android.exchange.CommandStatusException.CommandStatus;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.service.EasServerConnection;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.monitor.EasMonitorReporter;
import com.hihonor.exchange.utility.EasUtils;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * The base class for making requests to an Exchange server.
 * This class handles the details of sending the request and parsing the headers of the response;
 * subclasses handle the details of serializing the request and parsing the response body.
 */
public abstract class EasOperation {
    /**
     * Indicates a problem in formatting the request body. Note that this is just because the
     * object doesn't make any sense; it doesn't have the things required to make a sensible
     * request.
     */
    public static class MessageInvalidException extends Exception {
        private static final long serialVersionUID = 1L;
        public MessageInvalidException(final String reason) {
            super(reason);
        }
    }

    /** The context in which we're operating. */
    protected final Context context;
    /** The ID of the account we're operating on. */
    private final long accountId;
    /** The account we're operating on. Lazily initialized from accountId. */
    protected Account account;
    /** Connection information for the server. */
    protected EasServerConnection serverConnection;
    /** Result code indicating an operation succeeded. */
    public static final int RESULT_OK = 0;
    /** Result code indicating an operation failed for an unspecified reason. */
    public static final int RESULT_OTHER_FAILURE = -99;
    /** Result code indicating that the request couldn't be even sent to the server. */
    public static final int RESULT_HARD_DATA_FAILURE = -4;
    /** Result code indicating an error response for an attachment request. */
    public static final int RESULT_ATTACHMENT_RESPONSE_ERROR = -14;
    /** Result code indicating the authentication failed. */
    public static final int RESULT_AUTHENTICATION_ERROR = -7;
    /** Result code indicating the client certificate is required. */
    public static final int RESULT_CLIENT_CERTIFICATE_REQUIRED = -8;
    /** Result code indicating that the request was aborted. */
    public static final int RESULT_ABORT = -1;
    /** Result code indicating that the request was stopped for a restart. */
    public static final int RESULT_RESTART = -2;
    /** Result code indicating that the server refused the request. */
    public static final int RESULT_NETWORKING_ERROR = -5;
    /** Result code indicating that the request was retried too many times. */
    public static final int RESULT_TOO_MANY_REDIRECTS = -3;
    /** Result code indicating that provisioning failed. */
    public static final int RESULT_PROVISIONING_ERROR = -6;
    /** Result code indicating there were too many partnerships already. */
    public static final int RESULT_TOO_MANY_PARTNERSHIPS = -202;
    /** Result code indicating an error response from the server. */
    public static final int RESULT_SERVER_RESPONSE_ERROR = -15;
    /** Result code indicating an IllegalStateException while sending the request. */
    public static final int RESULT_ILLEGAL_STATE = -11;
    /** Result code indicating the account could not be loaded. */
    public static final int RESULT_AUTHENTICATOR_ERROR = -10;
    /** Result code indicating the SSL cannot correctly verify authentication */
    public static final int RESULT_GENERAL_SECURITY = -201;

    /** The last result code retrieved by the operation. */
    protected int lastResult = -99;

    /**
     * Maps an operation result code to a sync error category.
     */
    public static int mapErrorCode(int errorCode) {
        // Codes not listed here map to 0, including RESULT_OK, any positive result, RESULT_ABORT
        // and RESULT_RESTART. For example, RESULT_HARD_DATA_FAILURE (-4) maps to 1.
        switch (errorCode) {
        case RESULT_OTHER_FAILURE:
        case RESULT_ILLEGAL_STATE:
        case RESULT_AUTHENTICATOR_ERROR:
        case RESULT_TOO_MANY_REDIRECTS:
            return 5;
        case RESULT_HARD_DATA_FAILURE:
            return 1;
        case RESULT_TOO_MANY_PARTNERSHIPS:
        case RESULT_CLIENT_CERTIFICATE_REQUIRED:
        case RESULT_AUTHENTICATION_ERROR:
        case RESULT_PROVISIONING_ERROR:
        case RESULT_NETWORKING_ERROR:
            return 2;
        default:
            return 0;
        }
    }

    /**
     * Creates a new EasOperation with an account ID.
     */
    protected EasOperation(final Context context, final long accountId) {
        // Leaves account and serverConnection null until loadAccount runs; methods that use
        // serverConnection directly need that first.
        this.context = context;
        this.accountId = accountId;
        LogUtils.i(TAG, "EasOperation->constructor->mAccountId:" + accountId);
    }

    /**
     * Creates a new EasOperation with an account.
     */
    protected EasOperation(final Context context, final Account account) {
        // account must be non-null, since it is dereferenced here before any check.
        this(context, account, account.getHostAuthRecv(context));
    }

    /**
     * Creates a new EasOperation with an account and a specified receiving server.
     */
    protected EasOperation(final Context context, final Account account, final HostAuth hostAuth) {
        this(context, account, new EasServerConnection(context, account, hostAuth));
    }

    protected EasOperation(final Context context, final Account account,
                           final EasServerConnection connection) {
        this(context, account.id);
        this.account = account;
        serverConnection = connection;
    }

    /**
     * Creates an EasOperation. For use by subclasses that are also EasOperations.
     * Note to implementors: lastResult is not copied; it keeps its default value in the new
     * EasOperation.
     */
    protected EasOperation(final EasOperation parentOp) {
        context = parentOp.context;
        accountId = parentOp.accountId;
        account = parentOp.account;
        serverConnection = parentOp.serverConnection;
    }

    /**
     * Get the command used for this operation.
     * Subclasses implement.
     * @return The command (e.g. "Sync").
     */
    protected abstract String getCommand();

    /**
     * Get a value indicating what timeout to use. Most requests should use the default timeout,
     * so that's what we do. Subclasses can override this if that isn't appropriate.
     * @return The timeout to use as a value in ms.
     */
    protected long getTimeout() {
        return 60 * 1000; // 1 min
    }

    /**
     * Get the timeout used while trying to read data from server once connection established
     * @return The timeout to use as a value in ms.
     */
    protected long getReadTimeout() {
        return 60 * 1000; // 1 min
    }

    /** The tag for logging. */
    private static final String TAG = "EasOperation";

    /**
     * Request entity for storing current request
     */
    private HttpEntity requestEntity;

    /**
     * Creates the {@link HttpEntity} for the request. Subclasses build the entity for their
     * command here.
     * @throws IOException
     * @throws MessageInvalidException If the request cannot be built.
     */
    protected abstract HttpEntity buildRequestEntity() throws MessageInvalidException, IOException;

    /** Default content type for requests is WBXML. */
    protected String getContentType() {
        return "application/vnd.ms-sync.wbxml";
    }

    private boolean isSyncSession() {
        // Only a mailbox sync that is not the initial sync counts as a sync session; every other
        // operation gets false.
        if (this instanceof EasSyncBase) {
            final EasSyncBase easSyncOp = (EasSyncBase) this;
            return easSyncOp.isMailboxSync() && !easSyncOp.isInitialSync();
        }
        return false;
    }

    /**
     * Request a sync of a mailbox by way of ContentResolver.requestSync, not by way of AIDL.
     * @param account app's account
     */
    protected static void requestSyncForMailbox(final android.accounts.Account account, final long mailboxId) {
        final Bundle b = Mailbox.createSyncBundle(mailboxId);
        // The flag is set to false, so this sync request does not update the UI sync status.
        b.putBoolean("__isUpdateUISyncStatus__", false);
        ContentResolver.requestSync(account, "com.android.email.provider", b);
        LogUtils.i(TAG, "requestSyncForMailbox->requestSync-> %s, %s, %s",
                HnUtils.accountToString(account), "com.android.email.provider", b.toString());
    }

    /**
     * Request a sync of several mailboxes for the given authority.
     */
    void requestSyncForMailboxes(final android.accounts.Account account, final String authority,
                                 final ArrayList<Long> mailboxIds) {
        // An empty list returns without requesting a sync. A null list throws, because size() is
        // called on it.
        if (mailboxIds.size() < 1) {
            LogUtils.i(TAG, "requestSyncForMailboxes->mailboxIds is null, no need to sync to authority:" + authority);
            return;
        }
        final Bundle b = Mailbox.createMailboxesSyncBundle(mailboxIds);
        b.putBoolean("__isUpdateUISyncStatus__", false);
        ContentResolver.requestSync(account, authority, b);
        LogUtils.i(TAG, "requestSyncForMailboxes->requestSync-> %s, %s, %s",
                HnUtils.accountToString(account), authority, b.toString());
    }

    /**
     * The method is used to request sync for an assigned message in an assigned mailbox.
     * @param mailboxId current mailbox's id
     * @param message the message which needs send to server
     */
    private void requestSyncForMessage(final Context context, final Account account,
                                       final long mailboxId, final Message message) {
        LogUtils.d(TAG, "requestSyncForMessage->startSyncFromAIDL  %s, %s", HnUtils.maskEmailAddress(account.getEmailAddress()), message.id);
        IEmailService service = null;
        try {
            service = EmailServiceUtils.getServiceForAccount(context, account.id);
            final Bundle extras = Message.createMessageSyncBundle(mailboxId, message.id);
            service.updateAccount(account.id, account.toAndroidAccount(
                    "com.android.email.exchange"), extras);
        } catch (final RemoteException e) {
            LogUtils.e(TAG, "startSync->OPSM-->startSyncfromAIDL->happened remoteException");
        }
    }

    protected static void writeDeviceInfo(final Serializer s, final Context context,
                                          final String policyKey) throws IOException {
        final String deviceId = Device.getDeviceId(context);
        // Every start must be matched by an end, in nesting order, or the serialized body is
        // malformed.
        s.start(1174);
        {
            s.start(1160);
            {
                s.data(1175, Build.MODEL);
                // The device ID element is omitted when no ID is available, and the friendly name
                // is omitted when the provider returns no bundle or an empty name.
                if (deviceId != null) {
                    s.data(1176, deviceId);
                }
                final Bundle resultData = context.getContentResolver().call(
                        EmailContent.PROVIDER_URI,
                        "deviceFriendlyName", null, null);
                if (resultData != null) {
                    final String deviceFriendlyName = resultData.getString("deviceFriendlyName");
                    if (!TextUtils.isEmpty(deviceFriendlyName)) {
                        s.data(1177, deviceFriendlyName);
                    }
                }
                // For example, "Android " followed by Build.VERSION.RELEASE. policyKey is always
                // written, whatever its value.
                s.data(1178, "Android " + Build.VERSION.RELEASE);
                s.data(1184, policyKey);
            }
            s.end();
        }
        s.end();
    }

    /**
     * Returns the address of the account's receiving server.
     * @return the server address, or null if the account or its receiving server is not set
     */
    private String getServerAddress() {
        String serverAddress = null;
        // Uses only the already loaded field and returns null when absent; getAccountServerAddress
        // reloads the host auth and returns "" instead.
        if (account != null && account.hostAuthRecv != null) {
            serverAddress =  account.hostAuthRecv.address;
        }
        return serverAddress;
    }

    /**
     * check current session type: OPtion, Sync, Send
     * @param command current http option command
     */
    private byte getSmartCareSessionType(final String command) {
        // -1 means unclassified. A "Sync" command that is not a sync session also stays -1.
        byte session_type = -1;
        if ("SendMail".equals(command) || "SendMail&SaveInSent=T".equals(command)) {
            session_type = 2;
        } else if ("Sync".equals(command)) {
            if (isSyncSession()) {
                session_type = 1;
                LogUtils.d(TAG, "getSmartCareSessionType -- >session_type = SmartCareReportHelper.SESSION_TYPE_SYNC");
            }
        } else if ("OPTIONS".equals(command)) {
            session_type = 0;
        } else {
            LogUtils.d(TAG, "getSmartCareSessionType, other session type-> command = " + command);
        }
        return session_type;
    }

    public static boolean isErrorResult(final int result) {
        // Only negative codes are errors: RESULT_OK and positive values such as 256 are not.
        return result < RESULT_OK;
    }

    /**
     * Server connection used for attachment loading; every request closes its connection.
     */
    public static class EasLoadAttachmentServerConnection extends EasServerConnection {

        public EasLoadAttachmentServerConnection(Context context, Account account, HostAuth hostAuth) {
            super(context, account, hostAuth);
        }

        @Override
        public HttpPost makePost(final String url,
                                                  final HttpEntity entity, final String contentType, final boolean useChunking) throws MessagingException {
            final HttpPost request = super.makePost(url, entity, contentType, useChunking);
            // Forces the server to close the connection after each attachment request instead of
            // keeping it for reuse.
            request.setHeader("Connection", "close");
            return request;
        }
    }

    /**
     * check server connection status
     * @return true, connected, false, not connected
     */
    public boolean isServerConnected() {
        // Returns false before loadAccount has created a connection.
        return serverConnection != null && serverConnection.isConnected();
    }

    /**
     * Creates an entity for including in HTTP requests from the contents of a serializer.
     * @param serializer The serializer to use.
     * @return An HttpEntity representing the data from the serializer.
     */
    protected final HttpEntity createByteEntity(final Serializer serializer) {
        return new ByteArrayEntity(serializer.toByteArray());
    }

    /**
     * Creates the request in {@link #serverConnection}.
     * @return The request.
     * @throws MessagingException
     */
    protected HttpUriRequest createRequest() throws MessagingException, MessageInvalidException, IOException {
        final String cmd = getRequestUrl();
        // Build the request's entity
        requestEntity = buildRequestEntity();
        return serverConnection.makePost(cmd, requestEntity, getContentType(), isChunkedRequest());
    }

    /**
     * Subclasses should override this method if they send chunked requests.
     * @return Whether or not this request is chunked
     */
    protected boolean isChunkedRequest() {
        return true;
    }

    /**
     * Called after the request has been sent.
     * This gives subclasses a chance to cleanup any resources, cancelled operations, etc.
     */
    protected void cleanupAfterSend() {
    }

    /**
     * send http request to server
     * @return result of sending http request
     */
    public int performOperation() {
        LogUtils.i(TAG, "performOperation->start ");
        int result = RESULT_OTHER_FAILURE;
        // Loads the account and connection only if they are not already present. If the account
        // cannot be restored, the operation fails before any request is made.
        if (!loadAccount(false)) {
            LogUtils.w(TAG, "Failed to initialize %d before sending request for operation %s", getAccountId(),
                    getCommand());
            return RESULT_AUTHENTICATOR_ERROR;
        }
        // Reset the reported count of synced emails.
        EmailBigDataReport.reportSyncEmailCountOnce(
                Preferences.getInstance(HnUtils.getAppContext()).isConversationChatMode(), 0);
        int redirectCount = 0;
        boolean tokenRenewed = false;
        byte session_type = -1;
        // Only the provisioning and token-renewal branches below fall through to repeat the loop;
        // every other path returns. After three successful provisioning retries the loop exits
        // with RESULT_TOO_MANY_REDIRECTS.
        do {
            HttpUriRequest req = null;
            EasResponse resp = null;
            try {
                try {
                    req = createRequest();
                    // The session type is computed only after createRequest succeeds. If
                    // createRequest throws, the catch blocks report with the value from the
                    // previous iteration, or -1 on the first pass.
                    session_type = getSmartCareSessionType(getCommand());
                    // smartcare report: start re-collect data
                    SmartCareReportHelper.startRecordEmailData(session_type, getServerAddress(), true,
                            (byte) 3);
                    resp = serverConnection.executeRequest(req, getReadTimeout(), getTimeout());
                } finally {
                    //if download attachment canceling while in httprequest data transfer
                    //should return connection, not cancel connection now
                    if (!(this instanceof EasLoadAttachment) || !((EasLoadAttachment) this).isCanceling()) {
                        cleanupAfterSend();
                    } else {
                        LogUtils.i(TAG, "performOperation -> after open, try to download an canceling attachment, just return!");
                        if (resp != null) {
                            resp.close();
                        }
                        return 256;
                    }
                }
            } catch (final MessagingException e) {
                // Bail here, since it's very unlikely that we'll succeed later
                LogUtils.e(TAG, e, "MessagingException while fetching token");
                if (e instanceof AuthenticationFailedException) {
                    EasMonitorReporter.reportWithException(907009005,
                            this, e);
                    // smartcare report: get auth result
                    SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 10);
                    return RESULT_AUTHENTICATION_ERROR;
                }
                return RESULT_OTHER_FAILURE;
            } catch (final IllegalStateException e) {
                LogUtils.e(TAG, e, "IllegalStateException while sending request");
                EasMonitorReporter.reportWithException(907009005,
                        this, e);
                // smartcare report: illegal state
                SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 5);
                return RESULT_ILLEGAL_STATE;
            } catch (final IOException e) {
                // Find out why the connection stopped
                final int stoppedReason = serverConnection.getStoppedReason();
                // Reason 1 is set by abort() and reason 2 by restart(). These two paths return
                // without a SmartCare end record, unlike the other IOException outcomes.
                if (stoppedReason == 1) {
                    LogUtils.w(TAG, "pingissue->performOperation->IOException, StoppedReason==STOPPED_REASON_ABORT.");
                    return RESULT_ABORT;
                } else if (stoppedReason == 2) {
                    LogUtils.w(TAG, "pingissue->performOperation->IOException, StoppedReason==STOPPED_REASON_RESTART.");
                    return RESULT_RESTART;
                } else {
                    final String message = e.getMessage();
                    LogUtils.w(TAG, "IOException while sending request: %s", message == null ? "(no message)" : message);
                    if (context != null) {
                        HnUtils.isNetworkInfoAccessible(context);
                    }
                    EasMonitorReporter.reportWithException(907009005,
                            this, e);
                    // A CertificateException wrapped inside an IOException maps to
                    // RESULT_GENERAL_SECURITY. One thrown directly maps to
                    // RESULT_CLIENT_CERTIFICATE_REQUIRED in the catch below.
                    if (null != e.getCause() && e.getCause() instanceof CertificateException) {
                        LogUtils.w(TAG, "e.getCause() is CertificateException, return RESULT_GENERAL_SECURITY");
                        // smartcare report: done, concrete error type: cause exception
                        SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 1);
                        return RESULT_GENERAL_SECURITY;
                    } else {
                        // smartcare report: done, concrete error type: IOException
                        SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 2);
                        return RESULT_HARD_DATA_FAILURE;//-4
                    }
                }
            } catch (final CertificateException e) {
                LogUtils.w(TAG, "CertificateException while sending request: %s", e.getMessage());
                EasMonitorReporter.reportWithException(907009005,
                        this, e);
                SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 3);
                return RESULT_CLIENT_CERTIFICATE_REQUIRED;
            } catch (final MessageInvalidException e) {
                LogUtils.w(TAG, "Exception sending request %s", e.getMessage());
                SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 4);
                // -12 has no named constant in this class; isErrorResult treats it as an error
                // because it is negative.
                return -12;
            } catch (final Exception e) {
                LogUtils.e(TAG, e, "Exception while sending request");
                EasMonitorReporter.reportWithException(907009005,
                        this, e);
                // smartcare report: other exception
                SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 6);
                return RESULT_OTHER_FAILURE;
            }

            // Signals progress once a response exists, before its status is inspected.
            if (this instanceof EasLoadAttachment) {
                onProgress(1);
            }
            try {
                final int respCode = resp.getStatus();
                String commond = getCommand();
                LogUtils.i(TAG, "performOperation->respCode:" + respCode + ";->isSuccess:" + resp.isSuccess() + ";->command:" + commond);
                if (!resp.isSuccess() || resp.hasAbnormalStatus()) {
                    String respCodeStr = "performOperation->respCode = " + respCode + " ;respCodeStr:" + HnUtils.getHttpStatusName(respCode);
                    if (resp.isSuccess()) {
                        LogUtils.i(TAG, respCodeStr);
                    } else {
                        LogUtils.w(TAG, respCodeStr);
                        // This extra report is made only for non-Ping commands against one fixed
                        // receiving-server address.
                        if (account != null && account.hostAuthRecv != null &&
                                "mail.company.example".equals(account.hostAuthRecv.address) && !"Ping".equals(commond)) {
                            EmailBigDataReport.reportFormatted(1174,
                                    "{ERRORCODE:%d,COMMAND:%s}",respCode, commond);
                        }
                    }
                    // A 503 only adds detail to the log; it gets no result of its own here.
                    if (respCode == 503) {
                        LogUtils.w(TAG, "performOperation get statust service unavailable"
                                + resp.getStatusDetail());
                    }
                    // The default mapResponseStatus returns -200, which matches neither check
                    // below, so only subclasses that override it can end the operation here.
                    int httpError = mapResponseStatus(resp.getStatus());
                    if (httpError == 256) {
                        SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 8);
                        return 256;
                    }
                    if (httpError == RESULT_ATTACHMENT_RESPONSE_ERROR) {
                        // smartcare report: done
                        SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 7);
                        return RESULT_ATTACHMENT_RESPONSE_ERROR;
                    }
                }
                if (resp.isSuccess()) {
                    // Success, yay!
                    try {
                        result = parseResponse(resp);
                        long totalLength = 0;
                        // Send sessions report the request size and sync sessions report the
                        // response size; other session types report 0.
                        if (session_type == 2) {
                            // requestEntity is the field set by createRequest for this same
                            // iteration. The (int) cast below truncates lengths above
                            // Integer.MAX_VALUE, and an entity of unknown length reports a
                            // negative value.
                            totalLength = requestEntity.getContentLength();
                            LogUtils.d(TAG, "SmartCareReportHelper.SESSION_TYPE_SEND --->totalLength = " + totalLength);
                        } else if (session_type == 1) {
                            // for sync, use response entity data
                            totalLength = resp.getLength();
                            LogUtils.d(TAG, "SmartCareReportHelper.SESSION_TYPE_SYNC --->totalLength = " + totalLength);
                        }
                        SmartCareReportHelper.endRecordEmailData(session_type, (byte) 1,
                                (byte) 0, (int) totalLength);
                    } catch (IOException e) {
                        // An IOException during parsing returns without a SmartCare end record.
                        LogUtils.e(TAG, e, "Exception while handling response");
                        return RESULT_HARD_DATA_FAILURE;
                    } catch (CommandStatusException e) {
                        final int status = e.mStatus;
                        LogUtils.i(TAG, "CommandStatusException: command:" + getCommand() + ";status:" + status);
                        if (CommandStatus.isNeedsProvisioning(status)) {
                            result = RESULT_PROVISIONING_ERROR;
                        } else if (CommandStatus.isDeniedAccess(status)) {
                            // Among denied-access statuses, only 177 becomes
                            // RESULT_TOO_MANY_PARTNERSHIPS; all others are reported as
                            // RESULT_NETWORKING_ERROR.
                            if (177 == status) {
                                result = RESULT_TOO_MANY_PARTNERSHIPS;
                            } else {
                                result = RESULT_NETWORKING_ERROR;
                            }
                        } else {
                            result = RESULT_OTHER_FAILURE;
                        }
                    }
                } else {
                    // Only subclasses that override mapHttpError can turn an HTTP error into
                    // success or a specific code.
                    result = mapHttpError(resp.getStatus());
                    // smartcare report: done, concrete error type: http error code
                    SmartCareReportHelper.recordEmailEnd(session_type, (byte) 0, (byte) 9);
                }

                // The order of these checks matters. Any non-negative result returns at once, so a
                // response that parsed successfully is never treated as forbidden, a provisioning
                // case or an auth error.
                if (result >= RESULT_OK) {
                    // Declare victory! Hoorah!
                    LogUtils.i(TAG, "performOperation->.result:" + result + " ; return;");
                    return result;
                } else if (result == RESULT_ATTACHMENT_RESPONSE_ERROR) {
                    LogUtils.w(TAG, "performOperation-> return RESULT_ATTACHMENT_RESPONSE_ERROR;");
                    return result;
                } else if (result == RESULT_TOO_MANY_PARTNERSHIPS) {
                    LogUtils.w(TAG, "performOperation-> return RESULT_TOO_MANY_PARTNERSHIPS;");
                    return result;
                } else if (result == RESULT_NETWORKING_ERROR || (resp.isForbidden() &&
                        isForceRetry())) {
                    LogUtils.e(TAG, "Forbidden response");
                    return RESULT_NETWORKING_ERROR;
                } else if (result == RESULT_PROVISIONING_ERROR || resp.isProvisionError()) {
                    // isProvisionRetryNeeded actually runs provisioning. A true result repeats the
                    // same request and counts toward the three-attempt limit.
                    if (isProvisionRetryNeeded()) {
                        // The same operation is now retried
                        redirectCount++;
                        LogUtils.i(TAG, "Provisioning error handled during %s, redirectCount  %d, retrying", getCommand(), redirectCount);
                    } else {
                        LogUtils.w(TAG, "performOperation-> return RESULT_PROVISIONING_ERROR;");
                        return RESULT_PROVISIONING_ERROR;
                    }
                } else if (resp.isAuthError() && !tokenRenewed && serverConnection.refuseToken()) {
                    // A refused access token is renewed and the request sent again, once.
                    tokenRenewed = true;
                } else if (resp.isAuthError()) {
                    LogUtils.e(TAG, "Authentication error");
                    // A missing client certificate takes precedence over a plain authentication
                    // failure.
                    if (resp.isMissingCertificate()) {
                        LogUtils.w(TAG, "performOperation-> return RESULT_CLIENT_CERTIFICATE_REQUIRED;");
                        return RESULT_CLIENT_CERTIFICATE_REQUIRED;
                    } else {
                        LogUtils.w(TAG, "performOperation-> return RESULT_AUTHENTICATION_ERROR;");
                        return RESULT_AUTHENTICATION_ERROR;
                    }
                } else if (isNonRetryableResult(result)) {
                    return result;
                } else {
                    // The new location is stored on the connection, but this call does not loop
                    // afterwards; it still returns below.
                    if (resp.isRedirectError()) {
                        LogUtils.i(TAG, "performOperation-> response isRedirectError, redirectCount:" + (redirectCount + 1));
                        final String location = resp.getRedirectAddress();
                        serverConnection.updateRedirectLocation(location); // Update
                    }
                    if (resp.isServerResponseError()) {
                        LogUtils.w(TAG, "performOperation-> return  RESULT_SERVER_RESPONSE_ERROR.");
                        return RESULT_SERVER_RESPONSE_ERROR;
                    }
                    final String errorMessage = String.format(
                            "Generic error for operation %s: status %d, result %d", getCommand(),
                            resp.getStatus(), result);
                    LogUtils.e(TAG, errorMessage);
                    EasMonitorReporter.reportWithMessage(907009005,
                            this, errorMessage);
                    return RESULT_OTHER_FAILURE;
                }
            } finally {
                // resp is non-null here, because every exception from sending returned earlier.
                // Closing it in this finally runs on every return and before each retry.
                resp.close();
            }
        } while (redirectCount < 3);
        LogUtils.e(TAG, "Too many redirects");
        return RESULT_TOO_MANY_REDIRECTS;
    }

    protected boolean isNonRetryableResult(final int result) {
        // Returning true makes performOperation return the negative result unchanged instead of
        // logging it as a generic failure.
        return false;
    }

    /**
     * Whether or not this operation should be force-retried on a forbidden response.
     */
    protected boolean isForceRetry() {
        return false;
    }

    /**
     * See if we handled a provision error (i.e. tried to do it), and if so, willingly agree to
     * retry the operation.
     * @return Whether or not we handled the provision error.
     */
    protected boolean isProvisionRetryNeeded() {
        final EasProvision provisioner = new EasProvision(this);
        // Provisioning runs each time this is called, and its success alone decides whether to
        // retry.
        return provisioner.provision();
    }

    /**
     * Determine what to do in response to a request that returned an HTTP error. Most commands
     * may return RESULT_OTHER_FAILURE (or not return an error at all). Commands for which an
     * error may represent a normal flow should override.
     * @param httpStatus The status code returned.
     * @return The result code to return for this error.
     */
    protected int mapHttpError(final int httpStatus) {
        return RESULT_OTHER_FAILURE;
    }

    /**
     * Determine a special result for an unsuccessful or abnormal HTTP status. Subclasses may
     * override.
     * @param status The HTTP status code returned.
     * @return The result code for this status.
     */
    protected int mapResponseStatus(final int status) {
        // -200 is not handled by performOperation, so the response continues through the normal
        // success and error handling.
        return -200;
    }

    /**
     * Called by the operation when data is read from the response; subclasses can override this to
     * implement progress tracking.
     * The default implementation does nothing.
     * @param numBytes The progress value.
     */
    protected void onProgress(final int numBytes) {
        // Do nothing by default.
    }

    protected abstract int parseResponse(final EasResponse response) throws CommandStatusException, IOException;
    @VisibleForTesting
    public void replaceEasServerConnection(final EasServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }
    /// Utility methods - access to the serverConnection's parameters and simple properties.

    /**
     * Request our server connection to abort any ongoing request.
     */
    public final void abort() {
        // Requires serverConnection to be set. The stop reason makes a pending IOException in
        // performOperation return RESULT_ABORT.
        serverConnection.stop(1);
    }

    /**
     * Request our server connection to stop any ongoing request due to system status changing
     */
    public final void restart() {
        // Requires serverConnection to be set. A pending IOException in performOperation then
        // returns RESULT_RESTART.
        serverConnection.stop(2);
    }

    protected final boolean isStopped() {
        return serverConnection.isStopped();
    }

    /**
     * Load the account if not already loaded and initialize {@link #serverConnection}.
     * @param forceLoad If true, reload the account even if not null.
     * @return Whether the account was loaded.
     */
    public boolean loadAccount(final boolean forceLoad) {
        // forceLoad rereads the account even when one is already held. On failure, account stays
        // null and the old connection remains.
        if (account == null || forceLoad) {
            account = Account.restoreAccount(context, getAccountId());
            if (account == null) {
                return false;
            }
            // Reloading replaces the connection, so any stop reason, redirect or protocol version
            // held by the previous connection object is dropped. Attachment loads get the variant
            // that closes each connection.
            serverConnection = (this instanceof EasLoadAttachment) ?
                    new EasLoadAttachmentServerConnection(context, account, account.getHostAuthRecv(context))
                    : new EasServerConnection(context, account, account.getHostAuthRecv(context));

            // Reset the calendar sub-folder marker in the sync key
            if (this instanceof EasFolderSync) {
                final String syncKey = account.syncKey;
                // The marker is reset only in the in-memory account; this method does not save it.
                if (syncKey != null && syncKey.equals("syncCalendarSubFolders")) {
                    account.syncKey = "0";
                    EasFolderSync.setCalendarSubFolderSync(account.id, true);
                }
            }
        }
        return account != null;
    }

    /**
     * Replace the account and, if it is not null, the server connection.
     */
    protected void updateConnection(final Account account, final HostAuth hostAuth) {
        this.account = account;
        // With a null account the previous connection is kept. The new connection is always a
        // plain EasServerConnection, even for attachment loads.
        if (this.account != null) {
            serverConnection = new EasServerConnection(context, this.account, hostAuth);
        }
    }

    /**
     * @return The protocol version used by the server connection.
     */
    public final double getProtocolVersion2() {
        return serverConnection.getProtocolVersion();
    }

    /**
     * Overrides the protocol version for this operation and stores it in the account.
     */
    protected final void setProtocolVersion(final String protocolVersion) {
        final long accountId = getAccountId();
        // The account row is updated only when the connection accepts the version and the
        // operation has a real account ID, not -1.
        if (serverConnection.setProtocolVersion(protocolVersion) &&
                accountId != -1L) {
            final Uri accountUri =
                    ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
            final ContentValues cv = new ContentValues(2);
            // Read after the set above, so this reflects the new version.
            if (getProtocolVersion2() >= 12.0) {
                final int oldFlags = Utility.getFirstRowInt(context, accountUri,
                        EasUtils.ID_FLAGS_PROJECTION, null, null, null, 1, 0);
                // Example: oldFlags 0 gives 0x1880 (6272). If all three bits are already set,
                // flags is not written and only protocolVersion is updated.
                final int flags = oldFlags | 0x1000 | 0x800 | 0x80;
                if (oldFlags != flags) {
                    cv.put("flags", flags);
                }
            }

            // We also update the protocol version in the account.
            cv.put("protocolVersion", protocolVersion);
            LogUtils.i(TAG, "setProtocolVersion->-setupexchange-->account update. cv:" + cv.toString());
            context.getContentResolver().update(accountUri, cv, null, null);
        }
    }

    /**
     * Makes the client certificate of the account available to the connection. Host auths carry
     * no certificate alias here, so the only requirement is a connection to use.
     */
    protected boolean registerClientCert() {
        return serverConnection != null;
    }

    protected final void initFromAuth(final HostAuth hostAuth) {
        // Builds an in-memory account from the login alone; it is not saved and keeps the default
        // id.
        account = new Account();
        account.emailAddress = hostAuth.login;
        account.hostAuthRecv = hostAuth;
        serverConnection = new EasServerConnection(context, account, hostAuth);
    }

    /**
     * @return Whether the server is busy, according to our connection manager.
     */
    protected final boolean isServerBusy() {
        // Inverts the connection's availability flag.
        return !serverConnection.isServerAvailable();
    }

    protected final void writeCommonHeaders(final Serializer s) throws IOException {
        // The session key from the connection is written as the policy key.
        String deviceInfo = getSessionKey();
        writeDeviceInfo(s, context, deviceInfo);

    }

    protected final String getSessionKey() {
        return serverConnection.getSessionKey();

    }

    /**
     * Puts the message into the account's outbox and requests that it be sent.
     */
    protected final void sendMessage(final Account account, final Message message) {
        LogUtils.i(TAG, "sendMessage->account:" + account);
        // 4 is the outbox mailbox type
        long mailboxId = Mailbox.findMailboxOfType(context,
                account.id, 4);
        // If the account has no outbox, one is created and saved first so the message has a
        // mailbox key.
        if (mailboxId == -1L) {
            LogUtils.d(TAG, "No outbox for account %d, creating it", account.id);
            final EmailContent mailbox = Mailbox.newSystemMailbox(context, account.id, 4);
            mailbox.save(context);
            mailboxId = mailbox.id;
        }

        message.mailboxKey = mailboxId;
        message.accountKey = account.id;
        // The message is saved with its outbox key before the sync request, so the requested sync
        // can find it.
        message.save(context);

        final boolean conversationChatMode =
                Preferences.getInstance(context).isConversationChatMode();
        // In conversation chat mode the single message is synced through the service; otherwise
        // the whole outbox is synced through ContentResolver.
        if (conversationChatMode) {
            requestSyncForMessage(context, account, mailboxId, message);
        } else {
            final android.accounts.Account androidAccount = new android.accounts.Account(
                    account.emailAddress, "com.android.email.exchange");
            requestSyncForMailbox(androidAccount, mailboxId);
        }
    }

    /**
     * @return The HTTP request URI to be used for this operation. May be overridden by
     *   subclasses.
     */
    protected String getRequestUrl() {
        return serverConnection.makeUriString(getCommand());
    }

    /**
     * @return The account ID this operation is for. Used by subclasses.
     */
    public final long getAccountId() {
        return accountId;
    }

    /**
     * @return The account this operation is for. May be null! Used by subclasses.
     */
    public final Account getAccount() {
        return account;
    }
    String getAccountServerAddress() {
        final Account account = getAccount();
        // Returns "" rather than null when either the account or its receiving host auth is
        // missing.
        if (null != account) {
            final HostAuth hostAuth = account.getHostAuthRecv(getContext());
            if (null != hostAuth) {
                return hostAuth.address;
            }
        }
        return "";
    }

    /**
     * @return The context this operation is acting on. Used by subclasses.
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return result code for current operation
     */
    public int getLastResult()  {
        return lastResult;
    }
}
