/*
 * Application entry point that prepares each process of the app at startup and tracks whether any
 * activity is in the foreground. onCreate first picks a WebView data directory per process or per
 * pid. A process for which HnUtils.isExchangeProcess is true stops after basic setup. Other
 * processes create MyHandler and queue delayed startup jobs (reports, recipient cleanup, device
 * id, signature flags, notification channels), which run on the main looper about two seconds
 * later. ActivityLifecycleObserver maintains the static counters and timestamps behind
 * getCurrentActivity, hasStartedActivities and the background flag, while search indexing runs on
 * SearchThreadPool and is tied back to runPendingIndexTask through searchIndexPending.
 */
package com.android.email;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.Device;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.NotificationUtils$MailNotificationChannel;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.searchservice.EmailItemCustom;
import com.hihonor.email.searchservice.IndexPreferences;
import com.hihonor.email.searchservice.IndexSearchManager;
import com.hihonor.email.searchservice.SearchServiceProxy;
import com.hihonor.email.searchservice.SearchThreadPool;
import com.hihonor.email.service.CleanRecipientAddressService;
import com.hihonor.email.service.PeakScheduleReceiver;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.email.voicesearch.HiVoiceSearchManagerImpl;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.AccountSettingPresenter;
import com.hihonor.emailmdm.MdmDeleteDisabledAccountsTask;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.emailmdm.ScreenCaptureController;
import com.hihonor.mail.utils.AttrUtils;
import com.hihonor.mail.utils.ImmersionStyleHelper;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailModule;

import java.lang.ref.WeakReference;

public class EmailApplication extends Application {
    private static final String TAG = "EmailApplication";
    /**
     * Each delay is in milliseconds and is given to MyHandler; 2000 means the job runs about two
     * seconds after it is queued.
     */
    private static final long DELAY_CLEAN_RECIPIENT_ADDRESS = 2000;
    private static final long DELAY_UPDATE_DEVICEID_OBTAINED = 2000;
    private static final long DELAY_INIT_SIGNATURE_FLAG = 2000;
    private static final long DELAY_REPORT_BODYDB_SIZE_ABOVE_WEEK = 2000;
    /**
     * Message code handled by MyHandler; it differs from every code MyHandler declares, so the two
     * sets never clash.
     */
    private static final int WHAT_REPORT_BODYDB_SIZE_ABOVE_WEEK = 11101;
    /**
     * Wall-clock times set by ActivityLifecycleObserver; when the last started activity stops,
     * backgroundStartTime minus foregroundStartTime is reported as time spent in the app.
     */
    static long backgroundStartTime;
    static long foregroundStartTime;
    /**
     * True from onCreate until an activity resumes, and again once the last started activity
     * stops.
     */
    static boolean inBackground;

    /**
     * Most recently started activity, cleared when activeActivityCount drops to zero.
     */
    static Activity currentActivity;
    /**
     * Set in onCreate only after the WebView directory step succeeds, so getInstance returns null
     * before that and in a process that killed itself there.
     */
    private static EmailApplication instance = null;
    /**
     * Built once by HnCustUtils.createObj in the static block; the code that uses it checks for
     * null first.
     */
    static HnCustEmailApplication hnCustApplication;
    /**
     * Activities started but not yet stopped; greater than zero means at least one is on screen.
     */
    static int activeActivityCount;
    /**
     * Set when onCreate schedules indexing; cleared by setupSearchIndex when it rebuilds the index
     * or by runPendingIndexTask, whichever runs first.
     */
    private static boolean searchIndexPending = false;
    /**
     * Screen density captured in onCreate; onConfigurationChanged compares each new configuration
     * against it.
     */
    private int densityDpi;
    /**
     * Stays null in the exchange process because onCreate returns before creating it, so the
     * schedule methods must not run there.
     */
    private MyHandler handler = null;
    /**
     * Registered in onCreate by registerNetworkCallback2; each time a matching network becomes
     * available it starts background work through HnUtils.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            HnUtils.startBackgroundTask(getApplicationContext());
            LogUtils.d(TAG, "NetworkCallback-->onAvailable-->ActiveNetworkType" +
                    HnUtils.getActiveNetworkType(getApplicationContext()));
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            LogUtils.d(TAG, "NetworkCallback-->onLost-->ActiveNetworkType" +
                    HnUtils.getActiveNetworkType(getApplicationContext()));
        }
    };

    static {
        hnCustApplication = (HnCustEmailApplication) HnCustUtils.createObj(HnCustEmailApplication.class);
    }

    /**
     * Runs on SearchThreadPool. Only when checkIndexFormVersion fails does it create the index
     * forms at version 3, store that version on success, clear the pending flag and report the
     * outcome with both stored flags OR'd together; if the check passes nothing happens and the
     * pending flag stays set.
     */
    private static void setupSearchIndex(SearchServiceProxy searchServiceProxy) {
        boolean createIndexSuccess = true;
        if (!searchServiceProxy.checkIndexFormVersion()) {
            boolean setFormSucc = searchServiceProxy.createIndex("com.hihonor.email",
                    EmailItemCustom.buildIndexForms(), 3);
            if (!setFormSucc) {
                LogUtils.w(TAG, "set IndexForm fail");
                createIndexSuccess = false;
            } else {
                IndexPreferences.getInstance().setFlag("search_email_version", 3);
            }
            searchIndexPending = false;
            int indexTaskFlag = IndexPreferences.getInstance().getFlag("indexTask_flag");
            int indexSuccessFlag = IndexPreferences.getInstance().getFlag("index_success_flag");
            IndexSearchManager.getInstance().updateIndexState(createIndexSuccess, indexTaskFlag | indexSuccessFlag);
        }
    }

    /**
     * Reports a failed state with the current combined task and success flags, covering indexing
     * that was scheduled but never reached the reporting step in setupSearchIndex.
     */
    private static void notifyIndexStatus() {
        int indexTaskFlag = IndexPreferences.getInstance().getFlag("indexTask_flag");
        int indexSuccessFlag = IndexPreferences.getInstance().getFlag("index_success_flag");
        IndexSearchManager.getInstance().updateIndexState(false, indexTaskFlag | indexSuccessFlag);
    }

    /**
     * Does nothing unless the pending flag is still set, and clears it before submitting so a
     * second call does not report twice.
     */
    public static void runPendingIndexTask() {
        if (searchIndexPending) {
            searchIndexPending = false;
            SearchThreadPool.executor.submit(() -> {
                notifyIndexStatus();
            });
        }
    }

    /**
     * Asks for callbacks on unrestricted Wi-Fi or cellular networks; a request with several
     * transports matches any one of them. A SecurityException, thrown when the app lacks
     * network-state permission, is logged and the callback then stays unregistered.
     */
    private void registerNetworkCallback2(Context context) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest request = builder.build();
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            connMgr.registerNetworkCallback(request, networkCallback);
            LogUtils.d(TAG, "registerNetworkCallback success");
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException->registerNetworkCallback fail");
        }
    }

    /**
     * Posts to handler, so it must run after MyHandler is created.
     */
    private void scheduleBodyDbSizeReport() {
        LogUtils.d(TAG, "reportBodyDBSizeAboveWeekDelay->delay start.");
        handler.sendEmptyMessageDelayed(WHAT_REPORT_BODYDB_SIZE_ABOVE_WEEK,
                DELAY_REPORT_BODYDB_SIZE_ABOVE_WEEK);
    }

    /**
     * Hands the application context to the utility and report classes; both startup paths call it.
     */
    private void initReporting() {
        HnUtils.initWithContext(this);
        EmailBigDataReport.setAppContext(this);
    }

    /**
     * WebView rejects a suffix with IllegalStateException once WebView has been used in this
     * process, so this must run before any WebView is created. The message starts as the
     * IllegalArgumentException text and is replaced for the other exception types; success returns
     * before the warning is logged.
     */
    private void setWebViewDataDirectory(String processName) {
        String message = "setWebviewDataDirectory->IllegalArgumentException";
        try {
            WebView.setDataDirectorySuffix(processName);
            LogUtils.i(TAG, "setDataDirectorySuffix: " + processName);
            return;
        } catch (IllegalStateException e) {
            message = "setWebviewDataDirectory->IllegalStateException";
        } catch (IllegalArgumentException ex) {
            // message already describes this case
        } catch (Exception e) {
            message = "setWebviewDataDirectory->" + e.getClass().getSimpleName();
        }
        LogUtils.w(TAG, message);
    }

    private static void setInstance(EmailApplication emailApp) {
        instance = emailApp;
    }

    /**
     * The key is the process name; apply writes the preference asynchronously.
     */
    private void savePidForProcess(String processName, int newPid) {
        SharedPreferences pref = getSharedPreferences("com.android.email_preferences",
                Context.MODE_PRIVATE);
        pref.edit().putInt(processName, newPid).apply();
    }

    public static void setInBackground(boolean background) {
        inBackground = background;
    }

    /**
     * Returns true when a suffix was chosen or none was needed. A secondary process, whose name
     * differs from the package, uses its process name as suffix. The main process keeps the
     * default directory unless the pid saved at the previous start differs and that old pid still
     * resolves to a process name; then the new pid becomes the suffix, so a saved 1200 that is
     * still running and a new pid 1350 give suffix 1350.
     */
    private boolean setupWebViewDirectory() {
        String packageName = getPackageName();
        String processName = getProcessName(this, packageName);
        if (!packageName.equals(processName)) {
            // Make webview data directory suffix corresponding to process name
            setWebViewDataDirectory(processName);
            return true;
        }
        try {
            int oldPid = getSavedPid(processName);
            int newPid = Process.myPid();
            if (oldPid != newPid) {
                // Make webview data directory suffix corresponding to pid.
                LogUtils.i(TAG, "setDataDirectorySuffix processName: " + processName
                        + " oldPid: " + oldPid + " newPid: " + newPid);
                savePidForProcess(processName, newPid);
                // The old process is still alive, so use a pid-specific data directory.
                if (hasProcessName(this, oldPid)) {
                    setWebViewDataDirectory(String.valueOf(newPid));
                }
            }
            return true;
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "failed to get email pid: " + e.getMessage());
            return false;
        }
    }

    /**
     * The context rides in msg.obj, but MyHandler calls Device.updateDeviceId with the application
     * it holds instead.
     */
    private void scheduleDeviceIdUpdate(Context context) {
        LogUtils.d(TAG, "updateDeviceIdIfNeeded");
        handler.sendMessageDelayed(
                handler.obtainMessage(MyHandler.WHAT_UPDATE_DEVICEID_OBTAINED, context),
                DELAY_UPDATE_DEVICEID_OBTAINED);
    }

    /**
     * The context rides in msg.obj, which handleCleanRecipientAddress checks before use.
     */
    private void scheduleRecipientAddressCleanup(Context context) {
        LogUtils.d(TAG, "clean RecipientAddress service delay start!!");
        handler.sendMessageDelayed(
                handler.obtainMessage(MyHandler.WHAT_CLEAN_RECIPIENT_ADDRESS, context),
                DELAY_CLEAN_RECIPIENT_ADDRESS);
    }

    // Drops attachments and body text of loaded messages whose security flags include 16.
    private void cleanOldMessageBodies() {
        // Runs on a new thread because it queries the content provider and writes to it for every
        // matching message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appCtx = EmailApplication.this.getApplicationContext();
                if (appCtx != null) {
                    Cursor c = null;
                    // Builds the selection "security & 16 > 0 and flagLoaded = 1", matching
                    // messages whose security value has the 16 bit set and that are marked loaded.
                    StringBuilder builder = new StringBuilder();
                    builder.append("security");
                    builder.append(" & ");
                    builder.append(1 << 4);
                    builder.append(" > 0 and ");
                    builder.append("flagLoaded");
                    builder.append(" = ");
                    builder.append(1);
                    try {
                        c = appCtx.getContentResolver().query(
                                EmailContent.Message.CONTENT_URI,
                                new String[] { "_id",
                                        "mailboxKey" },
                                builder.toString(),
                                null,
                                null);
                        if (c != null) {
                            while (c.moveToNext()) {
                                long id = c.getLong(0);
                                long mailboxKey = c.getLong(1);
                                Mailbox mailbox = Mailbox.loadMailbox(EmailApplication.this
                                        .getApplicationContext(),
                                        mailboxKey);
                                // bodies of messages in mailboxes of type 3 are kept
                                if (mailbox.type == 3) {
                                    continue;
                                }
                                // The message's attachment rows are deleted, while its body row is
                                // kept and only its text columns are overwritten with empty
                                // strings.
                                appCtx.getContentResolver().delete(
                                        EmailContent.Attachment.CONTENT_URI,
                                        "messageKey = ? ",
                                        new String[] { Long.toString(id) });
                                ContentValues cv = new ContentValues();
                                cv.put("htmlContent", "");
                                cv.put("textContent", "");
                                cv.put("htmlReply", "");
                                cv.put("textReply", "");
                                cv.put("introText", "");
                                appCtx.getContentResolver().update(
                                        EmailContent.Body.CONTENT_URI,
                                        cv,
                                        "messageKey = ?",
                                        new String[] { Long.toString(id) });
                            }
                        }
                    } finally {
                        // The cursor is closed in finally even when a provider call throws.
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * When HnUtility.isPeakScheduleEnabled returns false, disables the PeakScheduleReceiver
     * component so the system stops delivering broadcasts to it; DONT_KILL_APP keeps the running
     * process alive. Nothing here re-enables it when the setting returns true.
     */
    private void disablePeakScheduleReceiver() {
        if (!HnUtility.isPeakScheduleEnabled()) {
            LogUtils.i(TAG, "disable PeakScheduleReceiver");
            ComponentName peakSch = new ComponentName(this, PeakScheduleReceiver.class);
            PackageManager pmPeakSch = getPackageManager();
            pmPeakSch.setComponentEnabledSetting(peakSch,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static EmailApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    private int getSavedPid(String processName) {
        SharedPreferences pref = getSharedPreferences("com.android.email_preferences",
                Context.MODE_PRIVATE);
        // Returns -1 when no pid has been saved for this process name; -1 never equals a real pid,
        // so the first start always saves one.
        return pref.getInt(processName, -1);
    }

    private String getProcessName(Context context, String packageName) {
        int pid = Process.myPid();
        return HnUtils.getProcessName(context, pid, packageName);
    }

    /**
     * Queues channel creation for about two seconds later, reusing the signature delay constant.
     */
    private void initNotificationChannels() {
        LogUtils.i(TAG, "init notification channels.");
        handler.sendMessageDelayed(handler.obtainMessage(MyHandler.WHAT_CREATE_NOTIFICATION_CHANNELS),
                DELAY_INIT_SIGNATURE_FLAG);
    }

    /**
     * Runs initChannels on a new thread so the main looper that delivered the message is not held
     * up.
     */
    static void createNotificationChannels(Context context) {
        new Thread() {
            @Override
            public void run() {
                NotificationUtils$MailNotificationChannel.initChannels(context);
            }
        }.start();
    }

    private void scheduleSignatureFlagInit() {
        LogUtils.d(TAG, "initSignatureFlagForAllAccounts->delay start.");
        handler.sendEmptyMessageDelayed(MyHandler.WHAT_INIT_SIGNATURE_FLAG,
                DELAY_INIT_SIGNATURE_FLAG);
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    public static boolean hasStartedActivities() {
        return activeActivityCount > 0;
    }

    /**
     * True when the pid still resolves to a non-empty process name; setupWebViewDirectory uses
     * this to tell whether the previous main process is still alive.
     */
    private boolean hasProcessName(Context context, int pid) {
        return !TextUtils.isEmpty(HnUtils.getProcessName(context, pid, ""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.i(TAG, "onConfigurationChanged");
        // The exchange process only forwards the change and skips the UI refresh below.
        if (HnUtils.isExchangeProcess(this)) {
            super.onConfigurationChanged(newConfig);
            LogUtils.i(TAG, "onConfigurationChanged->end for exchange");
            return;
        } else {
            // A density different from the one read in onCreate kills the process when the app is
            // on the primary display, so the steps below run only for other changes or on other
            // displays.
            if (newConfig.densityDpi != densityDpi) {
                if (Utils.isPrimaryDisplay(this)) {
                    Process.killProcess(Process.myPid());
                }
            }
        }
        // Clears cached attributes and reloads gesture, immersion and font state so views built
        // afterwards follow the new configuration.
        AttrUtils.resetCache();
        NotchAdapterUtils.loadGestureNavigationSetting(this);
        super.onConfigurationChanged(newConfig);
        ImmersionStyleHelper.resetImmersionStyleStatus();
        HnUtils.checkFontDirectory();
        EmailServiceUtils.onConfigurationChanged(this);
    }

    @Override
    public void onCreate() {
        final long begin = System.currentTimeMillis();
        HnUtils.logStartupPerformance(TAG, "onCreate->begin", begin);
        // The WebView directory must be set before anything in the process can create a WebView;
        // if that step fails, the process kills itself.
        if (!setupWebViewDirectory()) {
            LogUtils.w(TAG, "failed to load data, exit");
            Process.killProcess(Process.myPid());
            return;
        }
        // The exchange process gets only base setup, the instance and reporting: no handler,
        // lifecycle or network callbacks, and no scheduled jobs.
        if (HnUtils.isExchangeProcess(this)) {
            super.onCreate();
            setInstance(this);
            initReporting();
            LogUtils.i(TAG, "onCreate->end for exchange");
            return;
        }

        // Must be created before the schedule calls below, which post to it; the no-argument
        // Handler binds to the looper of the thread running onCreate, which is the main thread.
        handler = new MyHandler(this);
        disablePeakScheduleReceiver();
        LogUtils.i(TAG, "onCreate->-startupperformance-->-spot-");
        setInstance(this);
        scheduleBodyDbSizeReport();
        initReporting();
        HnUtils.setIsApplicationCreate(true);
        Utils.updateScreenDiagonal(this);
        NotchAdapterUtils.loadGestureNavigationSetting(this);
        scheduleRecipientAddressCleanup(this);
        scheduleDeviceIdUpdate(this);
        scheduleSignatureFlagInit();
        super.onCreate();
        // Starting in background makes the first resumed activity record foregroundStartTime.
        setInBackground(true);
        registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());
        registerNetworkCallback2(this);
        MdmPolicyManager.getInstance().init(this);
        // densityDpi stays 0 if resources are unavailable.
        if (getResources() != null) {
            densityDpi = getResources().getConfiguration().densityDpi;
        }
        initNotificationChannels();
        // When HnUtility.isSmimeEnabled returns true, clears the per-account sync counts and
        // strips the stored bodies of matching messages in the background.
        if (HnUtility.isSmimeEnabled()) {
            HnUtils.getAccountSyncCounts().clear();
            cleanOldMessageBodies();
        }
        SearchServiceProxy searchServiceProxy = SearchServiceProxy.getInstance(
                HnUtils.getAppContext());
        if (searchServiceProxy.isSearchSupported()) {
            // The flag is set before the job is submitted, so runPendingIndexTask can still report
            // status if setupSearchIndex never clears it.
            searchIndexPending = true;
            scheduleSearchIndex(searchServiceProxy);
        }
        long end = System.currentTimeMillis();
        HnUtils.logStartupPerformance(TAG, "onCreate->end", end);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.d(TAG, "onTrimMemory->end:level:" + level);
        HnUtils.handleTrimMemoryLevel(level);
    }

    /**
     * Skips submission when the stored version is already 3, which setupSearchIndex writes after a
     * successful index creation; in that case searchIndexPending stays true.
     */
    public void scheduleSearchIndex(final SearchServiceProxy searchServiceProxy) {
        int searchVersion = IndexPreferences.getInstance().getFlag("search_email_version");
        if (searchVersion != 3) {
            SearchThreadPool.executor.submit(() -> {
                setupSearchIndex(searchServiceProxy);
            });
        }
    }

    /**
     * Keeps the static activity count, current activity, background flag and timestamps in step
     * with the lifecycle of every activity in the process.
     */
    static class ActivityLifecycleObserver implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // When MdmPolicyManager.isMdmEnabled returns true, both creation and start give
            // AccountSettingPresenter a chance to start its activity.
            if (MdmPolicyManager.isMdmEnabled()) {
                AccountSettingPresenter.getInstance().startActivityIfNeed(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (MdmPolicyManager.isMdmEnabled()) {
                AccountSettingPresenter.getInstance().startActivityIfNeed(activity);
            }
            activeActivityCount++;
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.i(TAG, "addEas->Email Goes to Foreground");
            // Only the first resume after going to background records the start time and notifies
            // the email controller of an AllInOneActivity; later resumes in the same session skip
            // this.
            if (inBackground) {
                foregroundStartTime = System.currentTimeMillis();
                if (activity instanceof AllInOneActivity) {
                    LogUtils.i(TAG, "Email Goes to Foreground");
                    EmailModule module = ((AllInOneActivity) activity).getEmailModule();
                    if (module != null) {
                        module.getEmailController().onReturnToForeground();
                    }
                }
            }
            setInBackground(false);
            // Applies the screen-capture policy to each resumed activity and runs the restricted
            // IMAP/POP3 account check.
            if (MdmPolicyManager.isMdmEnabled()) {
                ScreenCaptureController.setScreenCaptureState(activity,
                        MdmPolicyManager.isAllowScreenCapture());
                new MdmDeleteDisabledAccountsTask(activity,
                        2).processMdmRestrictImapOrPop3();
            }
            if (hnCustApplication != null) {
                hnCustApplication.startAccountsValidationActivityIfNeeded(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The last stop marks the app as backgrounded; for example, a foreground start at
            // 10000 ms and a background start at 70000 ms report a stay of 60000.
            activeActivityCount--;
            if (activeActivityCount == 0) {
                LogUtils.i(TAG, "Email Goes to Background");
                currentActivity = null;
                // reset in background flag
                setInBackground(true);
                backgroundStartTime = System.currentTimeMillis();
                EmailBigDataReport.reportFormatted(1095, "{STAY_IN_EMAIL:%d}",
                        (backgroundStartTime - foregroundStartTime));
                Utils.setAnimationDisabled(false);
                HiVoiceSearchManagerImpl.getInstance().setIsEnterFromHiVoiceSearch(false);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Runs the delayed startup jobs on the main looper. It holds the application through a
     * WeakReference and drops messages once that reference is cleared, and it ignores codes it
     * does not list.
     */
    private static final class MyHandler extends Handler {
        private static final int WHAT_TRIGGER_BACKGROUND_TASK = 10001;
        private static final int WHAT_CLEAN_RECIPIENT_ADDRESS = 10002;
        private static final int WHAT_UPDATE_DEVICEID_OBTAINED = 10003;
        private static final int WHAT_CREATE_NOTIFICATION_CHANNELS = 10008;
        private static final int WHAT_INIT_SIGNATURE_FLAG = 10006;
        private final WeakReference<EmailApplication> applicationRef;

        MyHandler(EmailApplication application) {
            applicationRef = new WeakReference<>(application);
        }

        private void handleCleanRecipientAddress(Message msg) {
            // Does nothing when msg.obj is not a Context.
            if (msg.obj instanceof Context) {
                Context context = (Context) msg.obj;
                // Hand the intent to the CleanRecipientAddressService instance
                Intent intentService = new Intent(context, CleanRecipientAddressService.class);
                CleanRecipientAddressService.getInstance().sendIntent(intentService);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            EmailApplication application = applicationRef.get();
            if (application == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_REPORT_BODYDB_SIZE_ABOVE_WEEK:
                    EmailBigDataReport.reportBodyDbSizeAboveWeek(application);
                    break;
                case WHAT_TRIGGER_BACKGROUND_TASK:
                    HnUtils.triggerLastViewedAccountSync(application);
                    break;
                case WHAT_CLEAN_RECIPIENT_ADDRESS:
                    LogUtils.d(TAG, "handleMessage->startService CleanRecipientAddressService");
                    handleCleanRecipientAddress(msg);
                    break;
                case WHAT_UPDATE_DEVICEID_OBTAINED:
                    Device.updateDeviceId(application);
                    break;
                case WHAT_CREATE_NOTIFICATION_CHANNELS:
                    createNotificationChannels(application);
                    break;
                case WHAT_INIT_SIGNATURE_FLAG:
                    SignatureHelper.initSignatureFlag(application);
                    break;
            }
        }
    }
}
