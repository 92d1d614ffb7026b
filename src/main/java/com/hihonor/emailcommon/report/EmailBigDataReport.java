/*
 * Builds analytics event payloads for the mail app and sends them through the HiViewEx reporting
 * API. Each public method formats its arguments into a brace-delimited KEY:value string with a
 * fixed locale. Free-text values are wrapped in double quotes by quoteValue. The string then goes
 * to sendReport, which adds the event code to BIG_DATA_EVENT_BASE, reports it, and turns any
 * failure into a false result. Methods without a Context parameter use the static appContext,
 * which is null until setAppContext has run. reportBodyDbSizeAboveWeek adds a throttle kept in
 * shared preferences, so the body database size is sent only on first use or after a week has
 * passed since the stored time.
 */
package com.hihonor.emailcommon.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.util.Locale;

/**
 * tool class for big data report
 */
public class EmailBigDataReport {
    private static final String COMM_TAG = "EmailBigDataReport";

    // big data base
    private static final int BIG_DATA_EVENT_BASE = 990720000;

    /**
     * The codes below are offsets, not full event ids. sendReport adds BIG_DATA_EVENT_BASE to each
     * one, so 901 is reported as 990720000 + 901 = 990720901.
     */
    private static final int BIG_DATA_EVENT_901 = 901; // account name
    private static final int BIG_DATA_EVENT_902 = 902; // your name
    private static final int BIG_DATA_EVENT_903 = 903; // signature
    private static final int BIG_DATA_EVENT_904 = 904; // default account
    private static final int BIG_DATA_EVENT_905 = 905; // sync email
    private static final int BIG_DATA_EVENT_906 = 906; // sync contacts
    private static final int BIG_DATA_EVENT_907 = 907; // sync calendar
    private static final int BIG_DATA_EVENT_908 = 908; // download attachments
    private static final int BIG_DATA_EVENT_912 = 912; // incoming mail setting
    private static final int BIG_DATA_EVENT_914 = 914; // delete email account
    private static final int BIG_DATA_EVENT_915 = 915; // cancel sync frequency
    private static final int BIG_DATA_EVENT_1001 = 1001; // email type
    private static final int BIG_DATA_EVENT_1002 = 1002; // vip num
    private static final int BIG_DATA_EVENT_1003 = 1003; // sync amount
    private static final int BIG_DATA_EVENT_1004 = 1004; // set up failed
    private static final int BIG_DATA_EVENT_1005 = 1005; // send success
    private static final int BIG_DATA_EVENT_1006 = 1006; // pull to refresh done
    private static final int BIG_DATA_EVENT_1007 = 1007; // swipe out options view
    private static final int BIG_DATA_EVENT_1008 = 1008; // click option view
    private static final int BIG_DATA_EVENT_1009 = 1009; // click action menu
    private static final int BIG_DATA_EVENT_1010 = 1010; // epb database size

    private static final int BIG_DATA_EVENT_1034 = 1034; // entry

    private static final int BIG_DATA_EVENT_1036 = 1036; // mail move to other folder

    // for widget report
    private static final int BIG_DATA_EVENT_1051 = 1051; // widget

    private static final int BIG_DATA_EVENT_1055 = 1055; // select item long click

    private static final int BIG_DATA_EVENT_1066 = 1066; // account setting

    private static final int BIG_DATA_EVENT_1084 = 1084; // 展开
    private static final int BIG_DATA_EVENT_1085 = 1085; // 工具栏
    private static final int BIG_DATA_EVENT_1086 = 1086; // 切换主页面
    private static final int BIG_DATA_EVENT_1087 = 1087; // 文件夹展开收起
    private static final int BIG_DATA_EVENT_1088 = 1088; // 标记已读/标记未读

    private static final int BIG_DATA_EVENT_1098 = 1098; // sync look back
    private static final int BIG_DATA_EVENT_1099 = 1099; // create calendar event

    private static final int BIG_DATA_EVENT_1100 = 1100; // 同步邮件数量

    private static final int BIG_DATA_EVENT_1130 = 1130; // 邮箱登录配置时点击高级设置上报

    private static final int BIG_DATA_EVENT_1131 = 1131; // 查看邮箱帮助

    private static final int BIG_DATA_EVENT_1132 = 1132; // 填写授权码域名上报

    private static final int BIG_DATA_EVENT_1133 = 1133; // 授权码成功/失败域名

    private static final int BIG_DATA_EVENT_1134 = 1134; // Sync notes
    private static final int BIG_DATA_EVENT_1135 = 1135; // Sync tasks

    private static final int BIG_DATA_EVENT_1155 = 1155; // 邮件来源域上报

    private static final int BIG_DATA_EVENT_1159 = 1159; // chat mode
    private static final int BIG_DATA_EVENT_1162 = 1162; // 进入聊天模式邮件详情是否有聊天内容
    private static final int BIG_DATA_EVENT_1163 = 1163; // 聊天模式展开收起附件操作
    private static final int BIG_DATA_EVENT_1165 = 1165; // operating type
    private static final int BIG_DATA_EVENT_1167 = 1167; // 长文本发送
    private static final int BIG_DATA_EVENT_1168 = 1168; // 聊天模式列表中的发送入口上报
    private static final int BIG_DATA_EVENT_1169 = 1169; // 聊天气泡中操作入口上报

    /**
     * Shared by every method that takes no Context argument; it stays null until setAppContext
     * runs.
     */
    private static Context appContext = null;

    /**
     * The last call wins. Reports made before the first call pass a null context to sendReport.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Used for obtaining bigdata, process of entrance
     *
     * @param position  from position
     * @param extType   ext type
     * @param accountId num
     */

    public static void reportAddAttachments(int position, String extType, int accountId) {
        // extType is inserted without quoting, so a null prints as the text null, and accountId is
        // written under the NUM key. Example: (2, "pdf", 5) gives {ENTRY:2,EXT_TYPE:pdf,NUM:5}
        // under event 1034.
        String enterContent = String.format(Locale.ENGLISH,
            "{ENTRY:%d,EXT_TYPE:%s,NUM:%d}",
            position, extType, accountId);
        sendReport(appContext, BIG_DATA_EVENT_1034, enterContent);
    }

    /**
     * report folder move mail
     *
     * @param eventID eventID
     * @return bigDataSuccess
     */
    public static boolean reportFolderMove(int eventID) {
        LogUtils.i(COMM_TAG, "reportFolderMove->" + eventID);
        // SUCCESS is fixed at 1 here. The return value is sendReport's result, so false means the
        // reporting call failed, not the move.
        String reportContent = String.format(Locale.ROOT,
            "{FROM_TYPE:%d,SUCCESS:%d}", eventID, 1);
        return sendReport(appContext, BIG_DATA_EVENT_1036, reportContent);
    }

    /**
     * Global state quantity statistics
     *
     * @param eventID   eventID
     * @param eventNum  eventNum
     */
    public static void reportOperatingTypeNum(int eventID, int eventNum) {
        // Shares event 1165 with reportOperatingType, and this variant adds a NUM count. Example:
        // (3, 7) gives {OPERATING_TYPE:3,NUM:7}.
        String reportContent = String.format(Locale.ENGLISH, "{OPERATING_TYPE:%d,NUM:%d}",
            eventID, eventNum);
        sendReport(appContext, BIG_DATA_EVENT_1165, reportContent);
    }

    public static void reportOperatingType(int eventID) {
        // Same event as the method above but without the NUM key, so the receiving side sees two
        // payload shapes under 1165.
        String reportContent = String.format(Locale.ENGLISH, "{OPERATING_TYPE:%d}", eventID);
        sendReport(appContext, BIG_DATA_EVENT_1165, reportContent);
    }

    public static void reportChatContent(boolean hasContext, String uuId) {
        // %b prints the words true or false, and a null uuId appears as the text null because it
        // is not quoted.
        String reportContent = String.format(Locale.ENGLISH,
            "{IS_HAS_CHAT_CONTENT:%b,MESSAGE_ID:%s}",
             hasContext, uuId);
        sendReport(appContext, BIG_DATA_EVENT_1162, reportContent);
    }


    /**
     * 发送长文本上报
     *
     * @param length 文本长度
     */
    public static void reportReplyLength(int length) {
        // Only the length is sent, never the text itself. Example: 250 gives
        // {CHAT_SEND_CONETXT_LENGTH:250} under event 1167.
        String reportContent = String.format(Locale.ENGLISH,
            "{CHAT_SEND_CONETXT_LENGTH:%d}", length);
        sendReport(appContext, BIG_DATA_EVENT_1167, reportContent);
    }

    /**
     * 聊天气泡操作上报
     *
     * @param position 操作类型
     */
    public static void reportBubbleOperate(int position) {
        // The value goes out as passed. Example: position 2 gives {BUBBLE_OPERATE_TYPE:2} under
        // event 1169.
        String reportContent = String.format(Locale.ENGLISH,
            "{BUBBLE_OPERATE_TYPE:%d}", position);
        sendReport(appContext, BIG_DATA_EVENT_1169, reportContent);
    }

    /**
     * 聊天模式发送入口上报
     *
     * @param eventID eventID
     */
    public static void reportQuickReply(int eventID) {
        String reportContent = String.format(Locale.ENGLISH,
            "{CHAT_SEND_ENTRY:%d}", eventID);
        sendReport(appContext, BIG_DATA_EVENT_1168, reportContent);

    }

    /**
     * 进入聊天模式邮件详情中附件展开收起上报
     *
     * @param eventID eventID
     */
    public static void reportChatAttachmentExpand(int eventID) {
        // eventID is written as given under CHAT_ATTACHMENT_EXPAND, for event 1163.
        String reportContent = String.format(Locale.ENGLISH,
            "{CHAT_ATTACHMENT_EXPAND:%d}", eventID);
        sendReport(appContext, BIG_DATA_EVENT_1163, reportContent);
    }

    /**
     * 聊天模式上报
     *
     * @param isChatMode isChatMode
     */
    public static void reportChatMode(boolean isChatMode) {
        // %b writes true or false rather than 1 or 0, unlike the flag methods further down that
        // map booleans to integers.
        String reportContent = String.format(Locale.ENGLISH, "{IS_CHAT_MODE:%b}", isChatMode);
        sendReport(appContext, BIG_DATA_EVENT_1159, reportContent);
    }

    public static void reportEnterAuthCodeDomain(String domain) {
        // Quoting makes the domain a string value; a null or empty domain becomes a pair of quotes
        // with nothing inside.
        domain = quoteValue(domain);
        String enterContent = String.format(Locale.ENGLISH, "{ENTER_AUTHCODE_DOMAIN:%s}", domain);
        sendReport(appContext, BIG_DATA_EVENT_1132, enterContent);
    }

    public static void reportAuthcodeLogin(String domain, boolean isSuccess) {
        domain = quoteValue(domain);
        // Example: ("mail.example.com", false) gives
        // {AUTHCODE_DOMAIN:"mail.example.com",SUCCESS:0} under event 1133.
        String enterContent = String.format(Locale.ENGLISH, "{AUTHCODE_DOMAIN:%s,SUCCESS:%d}", domain, isSuccess ? 1 : 0);
        sendReport(appContext, BIG_DATA_EVENT_1133, enterContent);
    }

    public static boolean reportEvent1130() {
        // Sends only the event with an empty payload. The boolean reflects whether the reporting
        // call completed without throwing.
        return sendReport(appContext, BIG_DATA_EVENT_1130, "");
    }

    public static boolean reportEvent1085() {
        return sendReport(appContext, BIG_DATA_EVENT_1085, "");
    }

    public static boolean reportFolderExpand(String folderName, boolean isExpand) {
        // The folder name is quoted like other free text; expanding is sent as 1 and collapsing as
        // 0.
        String reportContent = String.format(Locale.ENGLISH, "{FOLDER_NAME:%s,EXPANDER_STATUS:%d}",
            quoteValue(folderName), isExpand ? 1 : 0);
        return sendReport(appContext, BIG_DATA_EVENT_1087, reportContent);
    }

    public static boolean reportEvent1088() {
        return sendReport(appContext, BIG_DATA_EVENT_1088, "");
    }

    public static boolean reportDrawerListFromArrow(boolean isArrowList) {
        // The mapping is the reverse of the other flags here: isArrowList true sends 0 and false
        // sends 1.
        String reportContent = String.format(Locale.ENGLISH, "{SWITCH_DRAWER_LIST_FROM_ARROW:%d}",
                isArrowList ? 0 : 1);
        return sendReport(appContext, BIG_DATA_EVENT_1084, reportContent);
    }

    /**
     * 域名上报
     */
    public static void reportLoginHelpLink(String domain) {
        domain = quoteValue(domain);
        String enterContent = String.format(Locale.ENGLISH,
            "{CLICK_LOGIN_HELP_LINK_DOMAIN:%s}", domain);
        sendReport(appContext, BIG_DATA_EVENT_1131, enterContent);
    }

    public static boolean reportSwitchAccount() {
        return sendReport(appContext, BIG_DATA_EVENT_1086, "");
    }

    public static boolean reportLongPress(boolean isSelected) {
        // A selected item is sent as 1, otherwise 0, under event 1055 with Locale.ROOT formatting.
        String reportContent = String.format(Locale.ROOT,
            "{CONVERSATION_ITEM_SELECTED_LONG_CLICK:%d}", isSelected ? 1 : 0);
        return sendReport(appContext, BIG_DATA_EVENT_1055, reportContent);
    }

    public static boolean reportWidgetClick(Intent intent) {
        // A null intent returns false without reporting anything.
        if (intent == null) {
            return false;
        }

        try {
            // -1 is the default when the extra is absent. In that case no event is sent, yet the
            // method still returns true, so true means the extra was read whether or not
            // reportFormatted succeeded.
            int openAction = intent.getIntExtra("widget_enter_action", -1);
            if (openAction != -1) {
                reportFormatted(BIG_DATA_EVENT_1051, "{WIDGET_ACTION_MODE:%d}", openAction);
            }
            return true;
        } catch (BadParcelableException e) {
            LogUtils.e(COMM_TAG, "reportWidgetClick->BadParcelableException: " + e.toString());
        } catch (RuntimeException e) {
            LogUtils.e(COMM_TAG, "reportWidgetClick->RuntimeException: " + e.toString());
        } catch (Exception e) {
            LogUtils.e(COMM_TAG, "reportWidgetClick->Unkown exception");
        }
        return false;
    }

    public static void reportSenderDomain(String from) {
        // A null address sends nothing.
        if (from != null) {
            String domain;
            String[] spArray = from.split("@");
            if (spArray.length == 2) {
                domain = spArray[1];
                domain = quoteValue(domain);
                String enterContent = String.format(Locale.ENGLISH, "{FROM:%s}", domain);
                sendReport(appContext, BIG_DATA_EVENT_1155, enterContent);
            }
        }
    }

    private static String quoteValue(String val) {
        // The value is wrapped in double quotes without escaping any quotes it already contains.
        // Null and empty both become an empty quoted string, and pop3 becomes "pop3".
        return String.format(Locale.ROOT, "\"%s\"", TextUtils.isEmpty(val) ? "" : val);
    }

    /**
     * report format string, reset "/" to "|"
     *
     * @param eventID    eventID
     * @param formatString formatString
     * @param params     params
     * @return bigDataSuccess
     */
    public static boolean reportFormatted(int eventID, String formatString, Object... params) {
        // Locale.ROOT keeps %d digits ASCII whatever the device locale. formatString must match
        // params, otherwise String.format throws an IllegalFormatException, which is not caught
        // here.
        String reportContent = String.format(Locale.ROOT, formatString, params);
        // The replacement runs after formatting, so slashes coming from params are changed too: a
        // parameter "a/b" is sent as a|b.
        reportContent = reportContent.replace('/', '|');
        return sendReport(appContext, eventID, reportContent);
    }

    /**
     * report big data item
     *
     * @param context   context
     * @param eventCode eventCode
     * @param data      data
     * @return result
     */
    private static boolean sendReport(Context context, int eventCode, String data) {
        // eventCode is always an offset. Passing a full id here would add the base a second time.
        final int eventId = BIG_DATA_EVENT_BASE + eventCode;
        try {
            // context may be appContext and so null if setAppContext never ran. Any exception from
            // building or sending the event is logged by class name and becomes false.
            HiViewEx.report(HiViewEx.byContent(eventId, context, data));
            return true;
        } catch (NoExtAPIException e) {
            LogUtils.w(COMM_TAG, "report failed -> " + e.getClass().getName());
        } catch (NoClassDefFoundError e) {
            LogUtils.w(COMM_TAG, "report failed -> NoClassDefFoundError");
        } catch (Exception e) { // ignore exception
            LogUtils.w(COMM_TAG, "report failed -> " + e.getClass().getName());
        }
        return false;
    }

    /**
     * 上报事件号
     *
     * @param eventCode 事件号
     * @return 上报结果
     */
    public static boolean reportEventCode(int eventCode) {
        // Callers pass the offset, not the full id: reportEventCode(1085) sends the same event as
        // reportEvent1085.
        return sendReport(appContext, eventCode, "");
    }

    public static boolean reportAccountName(Context context) {
        LogUtils.v(COMM_TAG, "reportAccountName->ACCOUNT_NAME->-bigdatacollection-");
        // Empty payload, so only the occurrence is counted. Unlike the methods above, it uses the
        // given context instead of appContext.
        return sendReport(context, BIG_DATA_EVENT_901, "");
    }

    public static boolean reportYourName(Context context) {
        LogUtils.v(COMM_TAG, "reportYourName->YOUR_NAME->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_902, "");
    }

    public static boolean reportSignature(Context context) {
        LogUtils.v(COMM_TAG, "reportSignature->SIGNATURE->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_903, "");
    }

    public static boolean reportDefaultAccount(Context context, boolean defaultAccount) {
        String reportContent = String.format(Locale.ROOT,
            "{DEFAULT_ACCOUNT:%d}", defaultAccount ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportDefaultAccount->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_904, reportContent);
    }

    public static boolean reportSyncEmail(Context context, boolean syncEmail) {
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_EMAIL:%d}", syncEmail ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportSyncEmail->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_905, reportContent);
    }

    public static boolean reportSyncContacts(Context context, boolean syncContacts) {
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_CONTACTS:%d}", syncContacts ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportSyncContacts->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_906, reportContent);
    }

    public static boolean reportSyncCalendar(Context context, boolean syncCalendar) {
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_CALENDAR:%d}", syncCalendar ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportSyncCalendar->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_907, reportContent);
    }

    public static boolean reportSyncNotes(Context context, boolean syncNotes) {
        String reportContent = String.format(Locale.ENGLISH,
            "{SYNC_NOTES:%d}", syncNotes ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportSyncNotes->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1134, reportContent);
    }

    public static boolean reportSyncTasks(Context context, boolean syncTasks) {
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_TASKS:%d}", syncTasks ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportSyncTasks->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1135, reportContent);
    }

    public static boolean reportDownloadAttachments(Context context, boolean downloadAttachments) {
        String reportContent = String.format(Locale.ROOT,
            "{DOWNLOAD_ATTACHMENTS:%d}", downloadAttachments ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportDownloadAttachments->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_908, reportContent);
    }

    public static boolean reportSyncFrequency(Context context, int index, boolean isAuto,
                                              int bigDataCode) {
        // Unlike the other methods, the event code comes from the caller and is added to the base
        // in sendReport. index goes out unchanged under SYNC_FREQUENCY.
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_FREQUENCY:%d}", index);
        LogUtils.v(COMM_TAG, "reportSyncFrequency->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, bigDataCode, reportContent);
    }

    public static boolean reportIncomingSettings(Context context, boolean incomingSettings) {
        String reportContent = String.format(Locale.ROOT,
            "{INCOMING_SETTINGS:%d}", incomingSettings ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportIncomingSettings->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_912, reportContent);
    }

    public static boolean reportDeleteAccount(Context context, boolean deleteAccount) {
        String reportContent = String.format(Locale.ROOT,
            "{DELETE_ACCOUNT:%d}", deleteAccount ? 1 : 0);
        LogUtils.v(COMM_TAG, "reportDeleteAccount->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_914, reportContent);
    }

    public static boolean reportSyncFrequencyCancel(Context context) {
        LogUtils.v(COMM_TAG, "reportSyncFrequencyCancel->SYNC_FREQUENCY_CANCEL->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_915, "");
    }

    public static boolean reportEmailType(Context context, String emailProtocol,
                                          String inServerProtocol,
                                          int inServerPort, int inServerSecType, String inServerAddr,
                                          int loginType, int outServerPort, int outServerSecType,
                                          String outServerAuth, String outServerAddr) {
        // The five string fields are quoted, while the port, security and login integers are
        // written bare. Example: type imap with port 100 gives
        // {TYPE:"imap",PROTOCOL:...,PORT:100,...}, and a null address becomes an empty quoted
        // string.
        emailProtocol = quoteValue(emailProtocol);
        inServerProtocol = quoteValue(inServerProtocol);
        inServerAddr = quoteValue(inServerAddr);
        outServerAuth = quoteValue(outServerAuth);
        outServerAddr = quoteValue(outServerAddr);
        String reportContent = String.format(Locale.ROOT,
                "{TYPE:%s,PROTOCOL:%s,PORT:%d,SECURITY_TYPE:%d,SERVICE_ADDRESS:%s,LOGIN_TYPE:%d,"
                        + "OUT_PORT:%d,OUT_SECURITY_TYPE:%d,IS_AUTHENTICATED:%s,"
                        + "OUT_SERVICE_ADDRESS:%s}",
                emailProtocol, inServerProtocol, inServerPort, inServerSecType, inServerAddr,
                loginType, outServerPort, outServerSecType, outServerAuth, outServerAddr);
        LogUtils.v(COMM_TAG, "reportEmailType->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1001, reportContent);
    }

    public static boolean reportVipNum(Context context, int vipNum) {
        String reportContent = String.format(Locale.ROOT,
            "{NUM_VIP:%d}", vipNum);
        LogUtils.v(COMM_TAG, "reportVipNum->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1002, reportContent);
    }

    public static boolean reportSetupFailed(Context context, int sfDlgType, String sfEmailType,
                                            int loginType) {
        // sfEmailType is quoted, and the two integers are written as given.
        String reportContent = String.format(Locale.ROOT,
            "{SF_DLG_TYPE:%d,SF_EMAIL_TYPE:%s,LOGIN_TYPE:%d}", sfDlgType, quoteValue(sfEmailType),
            loginType);
        LogUtils.v(COMM_TAG, "reportSetupFailed->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1004, reportContent);
    }

    public static boolean reportSyncAmount(Context context, int size) {
        // Sent without the verbose log line that the neighbouring methods write.
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_AMOUNT:%d}", size);
        return sendReport(context, BIG_DATA_EVENT_1003, reportContent);
    }

    public static boolean reportSendSuccess(Context context, String result, String protocol,
                                            int num) {
        // result goes under TYPE and num under SEND_SUCCESS, and both strings are quoted.
        String reportContent = String.format(Locale.ROOT,
            "{TYPE:%s,PROTOCOL:%s,SEND_SUCCESS:%d}", quoteValue(result), quoteValue(protocol),
            num);
        LogUtils.v(COMM_TAG, "reportSendSuccess->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1005, reportContent);
    }

    public static boolean reportPullToRefresh(Context context) {
        LogUtils.v(COMM_TAG, "reportPullRefresh->PULL_TO_REFRESH_DONE->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1006, "");
    }

    public static boolean reportSwipeOpen(Context context) {
        LogUtils.v(COMM_TAG, "reportSwpipeOutOptionsView->SWIPE_OUT_OPTIONS_VIEW->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1007, "");
    }

    public static boolean reportSwipeAction(Context context, int optionViewID) {
        // The option view id is written as a number, not resolved to a label.
        String reportContent = String.format(Locale.ROOT,
            "{OPTION_VIEW_TYPE:%d}", optionViewID);
        LogUtils.v(COMM_TAG, "reportClickOptionView->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1008, reportContent);
    }

    public static boolean reportActionMenuClick(Context context, int menuID) {
        // menuID is sent as a number under MENU_TITLE; no title text is looked up.
        String reportContent = String.format(Locale.ROOT,
            "{MENU_TITLE:%d}", menuID);
        LogUtils.v(COMM_TAG, "reportClickActionMenu->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1009, reportContent);
    }

    /**
     *
     * @param context context
     * @param epbDBSize size of EmailProviderBody DB
     * @return result
     */
    public static boolean reportBodyDbSize(Context context, long epbDBSize) {
        // %d accepts the long directly, so a size above the int range is written in full.
        String reportContent = String.format(Locale.ROOT, "{EPB_DB_SIZE:%d}", epbDBSize);
        LogUtils.v(COMM_TAG, "reportEmailProviderBodyDBSize->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1010, reportContent);
    }

    /**
     * Collect statistics once a week, small interval and judge on if the data had been collected
     *
     * @param context context
     */
    public static void reportBodyDbSizeAboveWeek(Context context) {
        // Captured before any work. This timestamp is the one stored, so the next one-week
        // interval is measured from this call.
        long reportStartTime = System.currentTimeMillis();
        final String PREFERENCE = "com.android.email_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
        File bodyDbFile = new File(HnUtils.getDatabasesPath(), "/EmailProviderBody.db");
        // 0 is the default when no time has been stored yet, which is how first use is detected.
        long lastTime = sharedPreferences.getLong("email_last_used_time", 0);
        // Requires a regular file. A missing path or a directory skips reporting and leaves the
        // stored time unchanged, so the next call tries again.
        boolean hasDatabase = bodyDbFile.exists() && bodyDbFile.isFile();
        boolean isFirstUse = lastTime == 0;
        LogUtils.d(COMM_TAG, "reportBodyDBSizeAboveWeek->isFirstUsed: " + isFirstUse
                + " isDBFile: " + hasDatabase);
        // On first use with a database present, the size is reported at once, the time is stored,
        // and the weekly check is skipped.
        if (isFirstUse && hasDatabase) {
            reportBodyDbSize(context, bodyDbFile.length());
            sharedPreferences.edit().putLong("email_last_used_time",
                    reportStartTime).apply();
            return;
        }

        //ensure that the data is reported at least once a week
        boolean compareAtLeastOneWeek = reportStartTime - lastTime >= 604800000L;
        LogUtils.d(COMM_TAG, "reportBodyDBSizeAboveWeek->isAboveWeek between two startup:"
                + compareAtLeastOneWeek);
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Example: a stored time of 1,000,000 and
        // a current time of 605,800,000 differ by exactly 604,800,000, so the size is reported. A
        // clock set backwards makes the difference negative, and nothing is sent.
        if (compareAtLeastOneWeek && hasDatabase) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a later call in this process sees the new time.
            reportBodyDbSize(context, bodyDbFile.length());
            sharedPreferences.edit().putLong("email_last_used_time", reportStartTime)
                    .apply();
        }
    }

    public static boolean reportCreateCalendarEvent(Context context) {
        LogUtils.v(COMM_TAG, "reportCreatCalendarEvent->CREAT_EVENT->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1099, "");
    }

    public static boolean reportSyncLookback(Context context, int eventID) {
        // eventID is written as given under SYNC_LOOK_BACK for event 1098.
        String reportContent = String.format(Locale.ROOT,
            "{SYNC_LOOK_BACK:%d}", eventID);
        LogUtils.v(COMM_TAG, "reportSyncLookback->" + reportContent + "->-bigdatacollection-");
        return sendReport(context, BIG_DATA_EVENT_1098, reportContent);
    }

    /**
     *
     * @param isChatMode is chatMode or not
     * @param syncCount  the count of mail that synced
     * @return reported or not
     */
    public static boolean reportSyncEmailCountOnce(boolean isChatMode, int syncCount) {
        // Shares event 1100 with reportSyncSetting, and the second key tells them apart:
        // IS_CHAT_MODE here, SYNC_ALL_FOLDERS there, both written as true or false.
        String reportContent = String.format(Locale.ROOT, "{SYNC_EMAIL_COUNT_ONCE:%d,IS_CHAT_MODE:%b}",
            syncCount, isChatMode);
        return sendReport(appContext, BIG_DATA_EVENT_1100, reportContent);
    }

    /**
     * Reports the size of one sync together with whether all folders are synced.
     */
    public static boolean reportSyncSetting(boolean isSyncAllFolders, int syncCount) {
        // Example: (true, 50) gives {SYNC_EMAIL_COUNT_ONCE:50,SYNC_ALL_FOLDERS:true}.
        String reportContent = String.format(Locale.ROOT, "{SYNC_EMAIL_COUNT_ONCE:%d,SYNC_ALL_FOLDERS:%b}",
            syncCount, isSyncAllFolders);
        return sendReport(appContext, BIG_DATA_EVENT_1100, reportContent);
    }

    public static boolean reportAccountSettings(Context context, int defaultAccount,
                                                int notifyAccount, int syncTask, int syncContact,
                                                int syncCalendar, int syncEmail,
                                                int autoLoadAttachment, int autoSync) {

        // All eight settings arrive as integers and are written as given, with no boolean mapping
        // inside this method.
        String reportContent = String.format(Locale.ROOT,
            "{ACCOUNT_DEFAULT:%d,ACCOUNT_NOTIFY:%d,ACCOUNT_SYNC_TASKS:%d,ACCOUNT_SYNC_CONTACTS:%d,"
                + "ACCOUNT_SYNC_CALENDAR:%d,ACCOUNT_SYNC_EMAIL:%d,AUTO_LOAD_ATTACHMENTS_IN_WIFI:%d,"
                + "ACCOUNT_AUTO_SYNC_IN_WIFI:%d}", defaultAccount, notifyAccount,
            syncTask, syncContact, syncCalendar, syncEmail, autoLoadAttachment, autoSync);
        sendReport(context, BIG_DATA_EVENT_1066, reportContent);
        return true;
    }
}
