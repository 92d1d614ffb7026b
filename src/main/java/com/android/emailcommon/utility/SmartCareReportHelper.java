/*
 * Times email send and receive sessions per thread and reports each finished session, through
 * reflection, to a system manager class. startRecordEmailData creates an EmailData keyed by the
 * calling thread's id, and startRecordReceiveBodyForPop3 can later move its start time.
 * endRecordEmailData, or recordEmailEnd, then fills in the end time, latency, flags and, for
 * receive sessions, throughput. It drops the map entry and hands the data to a new thread that
 * builds the reflected info object and invokes the notify method. Start and end must run on the
 * same thread, in that order, and both are gated on a system property.
 */
package com.android.emailcommon.utility;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SmartCareReportHelper {

    public static final String TAG = "SmartCareReportHelper";

    /**
     * Legal session types form the range SESSION_TYPE_SEND to SESSION_TYPE_MAX, that is 0 to 2, as
     * checked by isLegalSessionType.
     */
    private static final byte SESSION_TYPE_SEND = 0;
    private static final byte SESSION_TYPE_RECEIVE_HEADER = 1;
    private static final byte SESSION_TYPE_RECEIVE_BODY = 2;
    private static final byte SESSION_TYPE_MAX = 2;

    static Class<?> emcomManagerClass = null;
    static Method notifyEmailDataMethod = null;
    private static Class<?> emailInfoClass = null;
    private static Class<?> systemPropertiesClass = null;
    private static Method getBooleanMethod = null;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat timeFormat;
    /**
     * Shared by all threads and keyed by kernel thread id; every access goes through the
     * synchronized putEmailData, getEmailDataByThread and removeEmailData.
     */
    private static Map<Integer, EmailData> emailDataMap = new HashMap<Integer, EmailData>();
    static {
        // Each reflective lookup logs its failure and leaves its field null, so the helper still
        // loads when these classes are absent.
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "Get SystemProperties class failed->", e);
        }
        getBooleanMethod = HnUtils.getMethodOrNull(
            systemPropertiesClass, "getBoolean", String.class, boolean.class);

        try {
            emcomManagerClass = Class.forName("com.hihonor.android.emcom.EmcomManagerEx");
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "Get EmcomManagerEx class failed->", e);
        }
        try {
            emailInfoClass = Class.forName("android.emcom.EmailInfo");
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "Get EmailInfo class failed->", e);
        }
        notifyEmailDataMethod = HnUtils.getMethodOrNull(
            emcomManagerClass, "notifyEmailData", Object.class);

        // Both patterns produce only digits, so formatDateTime can parse their output into an int.
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        timeFormat = new SimpleDateFormat("HHmmss");
    }

    /**
     * SmartCareReportHelper constructor
     *
     * @throws UnsupportedOperationException UnsupportedOperationException. */
    private SmartCareReportHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Supply for stop timing.
     *
     * @param sessionType the session type of email, including sending, receiving header ,
     * and receiving body.
     * @param successFlag success flag of email.
     * @param abormalFlag abnormal flag of email.
     */
    public static void recordEmailEnd(byte sessionType, byte successFlag,
        byte abormalFlag) {
        // Passing a total length of 0 means a receive-header or receive-body session returns at
        // the throughput check without notifying, while a send session is still reported.
        endRecordEmailData(sessionType, successFlag, abormalFlag, 0);
    }

    /**
     * End recording EmailData, complete it and inform Smart Care.
     *
     */
    public static void endRecordEmailData(
        final byte sessionType, final byte successFlag, final byte abormalFlag,
        final int totalLength) {

        // The kernel thread id matches the key used by startRecordEmailData only when both calls
        // run on the same thread.
        int threadId = android.os.Process.myTid();
        if (!isSampleWindowOpen()) {
            // When sampling is off, any entry left from a start made while it was on is discarded.
            removeEmailData(threadId);
            LogUtils.d(TAG, "endRecordEmailData, sample window not open");
            return;
        }
        // An illegal type returns before removal, so this thread's entry stays in the map.
        if (!isLegalSessionType(sessionType)) {
            LogUtils.d(TAG, "EndRecordEmailData failed, illegal input  sessionType = " + sessionType);
            return;
        }

        EmailData emailData = getEmailDataByThread(threadId);
        // Removal comes before the legality check, so even a rejected entry does not linger.
        removeEmailData(threadId); // no more ref to emailData
        if (!isLegalEmailData(emailData)) {
            LogUtils.d(TAG, "EndRecordEmailData failed, illegal emailData");
            return;
        }

        emailData.endTime = System.currentTimeMillis();
        emailData.emailEndTime = formatDateTime(timeFormat,
            emailData.endTime);
        // Milliseconds between start and end, narrowed from long to int.
        emailData.latency = (int) (emailData.endTime - emailData.startTime);
        emailData.successFlag = successFlag;
        emailData.abnormalDroppingFlag = abormalFlag;

        // Send sessions, type 0, are reported without throughput.
        if (sessionType != SESSION_TYPE_RECEIVE_HEADER
            && sessionType != SESSION_TYPE_RECEIVE_BODY) {
            notifyEmailDataAsync(emailData);
            return;
        }

        // Guards the division below; a latency of 0 would otherwise divide by zero seconds.
        if (totalLength <= 0 || emailData.latency <= 0) {
            LogUtils.d(TAG, " totalLength or latency < 0, direct return");
            return;
        }

        // Bytes per second: for example 50000 bytes over a latency of 250 ms gives 50000 / 0.25 =
        // 200000.
        emailData.throughput = (int)
            (totalLength * 1f / (emailData.latency * 1f / 1000));
        LogUtils.d(TAG,
            new StringBuilder(256).append("sessionType : ").append(sessionType)
                .append(" emailData.latency = ").append(emailData.latency)
                .append("ms emailThrouput = ").append(emailData.throughput)
                .append(" byte/s emailDate.body.length = ").append(totalLength)
                .append(" byte  --> emailData.protocolType = ").append(emailData.protocolType)
                .toString());
        notifyEmailDataAsync(emailData);
    }

    private static synchronized EmailData getEmailDataByThread(final int threadId) {
        return emailDataMap.get(threadId);
    }

    /**
     * Supply for start timing.
     *
     * @param sessionType the session type of email, including sending, receiving header,
     * and receiving body.
     * @param isExchange judge whether the type of mailbox is exchange.
     * @param protocolType protocol type of email.
     */
    public static void startRecordEmailData(byte sessionType, String hostName,
        boolean isExchange, byte protocolType) {
        // With sampling off no entry is created, so a later end call finds nothing to report.
        if (!isSampleWindowOpen()) {
            LogUtils.d(TAG, "startRecordEmailData, sample window not open");
            return;
        }
        if (!isLegalSessionType(sessionType)) {
            LogUtils.d(TAG, "startRecordEmailData failed, ilegal input  sessionType = "
                + sessionType);
            return;
        }

        EmailData emailData = new EmailData();
        // appName records only which of the two packages ran the session, chosen by isExchange.
        emailData.appName = isExchange ? "com.android.exchange" : "com.android.email";
        emailData.type = sessionType;
        emailData.startTime = System.currentTimeMillis();
        emailData.hostName = hostName;
        emailData.emailStartDate = formatDateTime(dateFormat, emailData.startTime);
        emailData.emailStartTime = formatDateTime(timeFormat, emailData.startTime);
        emailData.protocolType = protocolType;
        // Replaces any earlier unfinished entry for this thread.
        putEmailData(android.os.Process.myTid(), emailData);
    }

    /**
     * Don't include fetching attachments.
     *
     */
    public static void startRecordReceiveBodyForPop3(byte sessionType) {
        // No sampling check here; the call has effect only if a legal entry already exists for
        // this thread.
        int threadId = android.os.Process.myTid();
        if (!isLegalSessionType(sessionType)) {
            LogUtils.d(TAG,
                "startRecordReceiveBodyForPop3 failed, illegal input  sessionType = " + sessionType);
            return;
        }

        EmailData emailData = getEmailDataByThread(threadId);
        if (!isLegalEmailData(emailData)) {
            LogUtils.d(TAG, "startRecordReceiveBodyForPop3 failed, illegal emailData");
            return;
        }
        // Restarting the clock makes the latency, and so the throughput, cover only the body
        // fetch.
        emailData.startTime = System.currentTimeMillis();
    }

    /**
     * Synchronized because SimpleDateFormat is not safe for concurrent use and both formats are
     * shared statics.
     */
    private static synchronized int formatDateTime(final DateFormat format, final long time) {
        // Stays -1 if the formatted text does not parse. Leading zeros are lost, so a time of
        // 09:05:07 formats as "090507" and becomes 90507.
        int ret = -1;
        try {
            ret = Integer.parseInt(format
                .format(new Date(time)));
        } catch (final NumberFormatException ex) {
            LogUtils.w(TAG, "getFormatDateTime->ex:", ex);
        }
        return ret;
    }

    // An empty startTime means startRecordEmailData() hasn't been called.
    private static boolean isLegalEmailData(final EmailData emailData) {
        // A startTime of 0 or less means no start was recorded; a non-zero endTime means the entry
        // was already ended.
        if (null == emailData || emailData.startTime <= 0 || emailData.endTime != 0) {
            LogUtils.d(TAG, "not legal EmailData-> emailData = "
                + emailData);
            return false;
        }
        return true;
    }

    private static boolean isLegalSessionType(final byte sessionType) {
        // Accepts 0, 1 and 2 only.
        return (sessionType >= SESSION_TYPE_SEND && sessionType <= SESSION_TYPE_MAX);
    }

    private static boolean isSampleWindowOpen() {
        // Reads the boolean property with a default of false; any non-Boolean result is treated as
        // a closed window.
        Object window = HnUtils.invokeMethodSafely(
            getBooleanMethod, systemPropertiesClass, "sys.email.smartcare.sample.open", Boolean.FALSE);
        if (window instanceof Boolean) {
            return (Boolean) window;
        }
        return false;
    }

    /**
     * Creates the info object with its no-argument constructor and copies each value into the
     * field of the same name, except that throughput goes into "emailThrouput". Returns null if
     * instantiation or access fails.
     */
    static Object buildEmailInfo(final EmailData emailData) {
        Object emailInfo = null;
        try {
            emailInfo = emailInfoClass.newInstance();
            setFieldValue(emailInfo, "appName", emailData.appName);
            setFieldValue(emailInfo, "type", emailData.type);
            setFieldValue(emailInfo, "latency", emailData.latency);
            setFieldValue(emailInfo, "successFlag", emailData.successFlag);
            setFieldValue(emailInfo, "abnormalDroppingFlag", emailData.abnormalDroppingFlag);
            setFieldValue(emailInfo, "hostName", emailData.hostName);
            setFieldValue(emailInfo, "emailStartDate", emailData.emailStartDate);
            setFieldValue(emailInfo, "emailStartTime", emailData.emailStartTime);
            setFieldValue(emailInfo, "emailEndTime", emailData.emailEndTime);
            setFieldValue(emailInfo, "protocolType", emailData.protocolType);
            setFieldValue(emailInfo, "emailThrouput", emailData.throughput);
        } catch (InstantiationException | IllegalAccessException ex) {
            LogUtils.w(TAG, "getEmailInfo "
                + " failed->" + ex.getMessage());
        }
        return emailInfo;
    }

    /**
     * Runs on a fresh thread so the caller is not held up by the reflective build and the notify
     * call. The entry is already out of the map, so only this thread uses emailData.
     */
    private static void notifyEmailDataAsync(final EmailData emailData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object emailInfo = buildEmailInfo(emailData);
                if (emailInfo != null) {
                    HnUtils.invokeMethodSafely(notifyEmailDataMethod, emcomManagerClass, emailInfo);
                } else {
                    LogUtils.w(TAG, "notifyEmailData failed with null emailInfo");
                }
            }
        }).start();
    }

    /**
     * Synchronized with putEmailData and getEmailDataByThread so map updates from different
     * threads do not interleave.
     */
    private static synchronized void removeEmailData(final int threadId) {
        emailDataMap.remove(threadId);
    }

    /**
     * set private field's value
     */
    private static boolean setFieldValue(Object object, final String fieldName,
        final Object fieldValue) {
        // A null target, which buildEmailInfo cannot pass after a successful newInstance, reports
        // failure instead of throwing.
        if (null == object) {
            return false;
        }
        Class<?> objClass = object.getClass();
        // Walks up the superclass chain until a class declares the field; if none does, it logs
        // and returns false.
        while (objClass != null) {
            try {
                Field fields = objClass.getDeclaredField(fieldName);
                // Needed because the target fields may be private.
                fields.setAccessible(true);
                fields.set(object, fieldValue);
                return true;
            } catch (final NoSuchFieldException ex) {
                // The field may be declared on a superclass, so the search moves up one level.
                objClass = objClass.getSuperclass();
            } catch (final SecurityException ex) {
                LogUtils.w(TAG, "set field failed-> field = " + fieldName
                    + ex.getMessage());
                // Rethrown unchecked; buildEmailInfo does not catch IllegalStateException, so it
                // ends the reporting thread's run before the notify call.
                throw new IllegalStateException(ex); // rethrow
            } catch (final IllegalArgumentException ex) {
                LogUtils.w(TAG, "set field failed-> field = " + fieldName
                    + ex.getMessage());
                // A value whose type the field cannot hold fails here and is rethrown the same
                // way.
                throw new IllegalStateException(ex); // rethrow
            } catch (final IllegalAccessException ex) {
                LogUtils.w(TAG, "set field failed-> field = " + fieldName
                    + ex.getMessage());
                throw new IllegalStateException(ex); // rethrow
            }
        }
        LogUtils.d(TAG, "set field failed-> field = " + fieldName);
        return false;
    }

    /**
     * Synchronized with the other map accessors.
     */
    private static synchronized void putEmailData(final int threadId, final EmailData emailData) {
        emailDataMap.put(threadId, emailData);
    }

    /**
     * Timing data of one email session, kept per thread.
     *
     */
    static class EmailData {

        /**
         * appName.
         */
        public String appName;

        /**
         * type.
         */
        public byte type;
        /**
         * email start time.
         */
        public long startTime;
        /**
         * email end time .
         */
        public long endTime;
        /**
         * latency time.
         */
        public int latency;
        /**
         * success flag.
         */
        public byte successFlag;

        /**
         * Copied into the reflected info object's "abnormalDroppingFlag" field.
         */
        public byte abnormalDroppingFlag;
        /**
         * host name.
         */
        public String hostName;
        /**
         * email start date.
         */
        public int emailStartDate;
        /**
         * email start time.
         */
        public int emailStartTime;
        /**
         * email end time.
         */
        public int emailEndTime;
        /**
         * protocol type.
         */
        public byte protocolType = -1;
        /**
         * throughput.
         */
        public int throughput = 0;
    }
}
