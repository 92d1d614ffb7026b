package com.android.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.hihonor.handoff.service.HandoffService;
import com.hihonor.searchservice.standin.SearchServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The system's part that Robolectric leaves out, for the start and the tests (src/test/resources/
 * robolectric.properties names the shadows, surefire sets robolectric.bindRealServices so that
 * binding one of the app's services creates it and hands its onBind binder to the connection).
 * The app's account types come from the manifest's authenticator services, and AccountManager
 * reaches their authenticators through the service's binder; a requested sync binds the sync
 * adapter that the manifest gives for the authority and account type and runs it on its own
 * thread; a started service of the app is created and runs its onStartCommand; an activity-alias
 * leads to its target; a web view's client hears when its page has loaded; time passes on the main looper
 * while work waits. The device has the system
 * search service's package, whose service (stubs/.../SearchServiceStandIn) answers the bind action of
 * the search client library.
 */
public final class Host {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** Syncs running for each test's application; a sync left from an earlier test counts for its own. */
    private static final java.util.Map<Application, AtomicInteger> syncs = new java.util.WeakHashMap<>();
    /** The app's started services of each test's application that have not stopped themselves. */
    private static final java.util.Map<Application, java.util.Map<String, Service>> started =
            new java.util.WeakHashMap<>();
    private static int startId;
    private static final ComponentName SEARCH_SERVICE = new ComponentName("com.hihonor.searchservice",
            SearchServiceStandIn.class.getName());
    /** The search service of this test's device, once bound, and the connections bound to it. */
    private static SearchServiceStandIn searchService;
    private static final java.util.Set<ServiceConnection> searchConnections = new java.util.LinkedHashSet<>();

    private Host() {
    }

    /** The app's services that answer the action, with the attributes of their meta-data xml. */
    private static List<Bundle> services(String action) {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> found = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            ServiceInfo service = info.serviceInfo;
            Bundle attrs = new Bundle();
            attrs.putString("service", service.name);
            try (XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(action))) {
                while (xml.next() != XmlResourceParser.START_TAG) {
                }
                for (String name : new String[] {"accountType", "contentAuthority"}) {
                    attrs.putString(name, xml.getAttributeValue(ANDROID, name));
                }
                for (String name : new String[] {"label", "icon", "smallIcon"}) {
                    attrs.putInt(name, xml.getAttributeResourceValue(ANDROID, name, 0));
                }
            } catch (Exception e) {
                throw new IllegalStateException("meta-data of " + service.name, e);
            }
            found.add(attrs);
        }
        return found;
    }

    /** Binds the app's service for the action as the system does, handing the binder on. */
    private static void bind(String action, String service, BinderUser user, Consumer<Exception> failed) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setClassName(app, service);
        boolean bound = app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ServiceConnection connection = this;
                // The system calls into the binder from a binder thread, not the app's main thread.
                new Thread(() -> {
                    ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity.newBuilder()
                            .setUid(Process.SYSTEM_UID).setPid(Process.myPid())
                            .setUserHandle(Process.myUserHandle()).build());
                    try {
                        // A binding that outlives its test is not undone in the next test's application.
                        user.use(binder, () -> new Handler(Looper.getMainLooper()).post(() -> {
                            if (RuntimeEnvironment.getApplication() == app) {
                                app.unbindService(connection);
                            }
                        }));
                    } catch (RemoteException | RuntimeException e) {
                        System.err.println("Host: " + action + " of " + service + ": " + e);
                        app.unbindService(connection);
                        failed.accept(e);
                    }
                }, "Host-" + action).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        if (!bound) {
            failed.accept(new IllegalStateException("cannot bind " + service));
        }
    }

    private interface BinderUser {
        void use(IBinder binder, Runnable unbind) throws RemoteException;
    }

    /**
     * Runs a requested sync: the manifest's sync adapter for the authority and account type is
     * bound and its onPerformSync runs on the adapter's thread with the extras given.
     */
    static void requestSync(Account account, String authority, Bundle extras) {
        if (account == null || !List.of(AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(account.type)).contains(account)) {
            return;
        }
        for (String service : syncAdapters(account, authority)) {
            syncs().incrementAndGet();
            startSync(service, account, authority, extras == null ? new Bundle() : new Bundle(extras));
        }
    }

    /** The services of the manifest's sync adapters for the authority and the account's type. */
    private static List<String> syncAdapters(Account account, String authority) {
        List<String> found = new ArrayList<>();
        for (Bundle adapter : services("android.content.SyncAdapter")) {
            if (authority.equals(adapter.getString("contentAuthority"))
                    && account.type.equals(adapter.getString("accountType"))) {
                found.add(adapter.getString("service"));
            }
        }
        return found;
    }

    /** A sync of an account that is already syncing waits for it, as the system's sync manager does. */
    private static void startSync(String service, Account account, String authority, Bundle extras) {
        AtomicInteger syncs = syncs();
        bind("android.content.SyncAdapter", service, (binder, unbind) ->
                ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        unbind.run();
                        if (result.syncAlreadyInProgress) {
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    () -> startSync(service, account, authority, extras), 500);
                        } else {
                            syncs.decrementAndGet();
                        }
                    }
                }, authority, account, extras), e -> syncs.decrementAndGet());
    }

    /** Syncs that were requested and have not finished. */
    public static int syncsRunning() {
        return syncs().get();
    }

    private static synchronized AtomicInteger syncs() {
        return syncs.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new AtomicInteger());
    }

    /**
     * Lets time pass as on a device until the condition holds or the seconds are over: the main
     * looper runs its messages, delayed ones when their time comes, while other threads work.
     */
    public static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        Looper main = Looper.getMainLooper();
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(main).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Lets time pass until the app's background work (tasks, syncs) has been quiet for a while. */
    public static void settle(int seconds) throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> {
            boolean idle = Shadows.shadowOf(Looper.getMainLooper()).isIdle()
                    && tasks.getActiveCount() == waitingForPages() && syncsRunning() == 0;
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 10;
        }, seconds);
    }

    /**
     * The app's tasks that wait for a compose page's answer (EditableWebView.getHtml), which a device's page gives at
     * once: the host's WebView runs no script, so only a test's played answer ends them. A compose screen that a device
     * destroys once it is finished stays here, and asks its page again when a draft's attachments change.
     */
    private static long waitingForPages() {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getName().startsWith("AsyncTask #")
                && thread.getKey().getState() == Thread.State.WAITING && java.util.Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().equals("com.hihonor.mail.compose.EditableWebView")
                        && frame.getMethodName().equals("getHtml"))).count();
    }

    /**
     * At a test's end, the answers that a device's page gives at once (its whole loaded document) to the requests for
     * its html that no test played, so that the app's tasks waiting for them end with the test instead of holding the
     * app's task threads for good (a compose screen asks again when a draft's attachments change; finished screens,
     * which a device destroys, stay in the host and ask too).
     */
    public static void answerPages() throws InterruptedException {
        for (int round = 0; round < 10 && waitingForPages() > 0; round++) {
            for (android.webkit.WebView page : Pages.asked) {
                Object answers = Shadows.shadowOf(page).getJavascriptInterface("aliasInHtml");
                if (answers instanceof com.hihonor.mail.compose.JavaScriptInterface) {
                    org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded =
                            Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
                    ((com.hihonor.mail.compose.JavaScriptInterface) answers).getHtml(loaded == null ? "" : loaded.data);
                }
            }
            waitFor(() -> waitingForPages() == 0, 1);
        }
        Pages.asked.clear();
    }

    /**
     * Saves the account as the setup's last step does (AccountSetupFinal.saveAccount, off the main
     * thread, which adds it to AccountManager) and lets the sync that saving requests run to its end,
     * with the folder list update that the sync hands to the app's service without waiting for it
     * (it makes the system mailboxes and asks for the new Inbox's sync): for an IMAP or POP3
     * account the wait ends once its Inbox is there too, as the update may not have begun when the
     * sync ends.
     */
    public static void saveAccount(Context context, com.android.emailcommon.provider.Account account)
            throws Exception {
        java.lang.reflect.Method save = com.android.email.activity.setup.AccountSetupFinal.class
                .getDeclaredMethod("saveAccount", Context.class, com.android.emailcommon.provider.Account.class);
        save.setAccessible(true);
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<>(
                () -> save.invoke(null, context, account));
        new Thread(task).start();
        org.junit.Assert.assertTrue(waitFor(() -> task.isDone() && syncsRunning() == 0 && !serviceTasksRunning()
                && ("eas".equals(account.hostAuthRecv.protocol) || com.android.emailcommon.provider.Mailbox
                .findMailboxOfType(context, account.id, com.android.emailcommon.provider.Mailbox.TYPE_INBOX) != -1), 60)
                && (Long) task.get() > 0);
    }

    /**
     * A task that the app's ServiceProxy has handed to a service holds its binding until it ends
     * (the list is copied while other threads bind, so a slot may read as null).
     */
    public static boolean serviceTasksRunning() {
        for (ServiceConnection connection : Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBoundServiceConnections().toArray(new ServiceConnection[0])) {
            if (connection != null
                    && connection.getClass().getEnclosingClass() == com.android.emailcommon.service.ServiceProxy.class) {
                return true;
            }
        }
        return false;
    }

    /** Alice's IMAP account on 127.0.0.1 at the port, saved as saveAccount does. */
    public static com.android.emailcommon.provider.Account saveAliceAccount(Context context, int port)
            throws Exception {
        com.android.emailcommon.provider.HostAuth recv = new com.android.emailcommon.provider.HostAuth();
        recv.protocol = "imap";
        recv.address = "127.0.0.1";
        recv.port = port;
        recv.login = "alice@example.com";
        recv.password = "secret";
        com.android.emailcommon.provider.Account account = new com.android.emailcommon.provider.Account();
        account.displayName = "Alice";
        account.senderName = "Alice A.";
        account.emailAddress = "alice@example.com";
        account.hostAuthRecv = recv;
        saveAccount(context, account);
        return account;
    }

    /**
     * The device's contacts app, at the version whose contact groups the app works with, and its
     * provider (stubs/contacts); the contacts and groups given (ContactsStandIn.put) are saved in it.
     */
    public static void putContacts(Application app, String people, String groups) {
        android.content.pm.PackageInfo contactsApp = new android.content.pm.PackageInfo();
        contactsApp.packageName = "com.android.contacts";
        contactsApp.versionCode = 90004300;
        contactsApp.applicationInfo = new android.content.pm.ApplicationInfo();
        contactsApp.applicationInfo.packageName = contactsApp.packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(contactsApp);
        // Its picker of e-mail addresses (stubs/contacts).
        ActivityInfo picker = new ActivityInfo();
        picker.packageName = contactsApp.packageName;
        picker.name = contacts.ContactPickerStandIn.class.getName();
        picker.applicationInfo = contactsApp.applicationInfo;
        picker.exported = true;
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateActivity(picker);
        android.content.IntentFilter pick = android.content.IntentFilter.create(Intent.ACTION_PICK,
                "vnd.android.cursor.dir/email_v2");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(picker.packageName, picker.name), pick);
        Robolectric.setupContentProvider(contacts.ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        contacts.ContactsStandIn.put(app.getContentResolver(), people, groups);
    }

    /** The activity class that a component names: an activity-alias leads to its target. */
    public static String activityClass(Context context, ComponentName component) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
            return info.targetActivity != null ? info.targetActivity : info.name;
        } catch (PackageManager.NameNotFoundException e) {
            return component.getClassName();
        }
    }

    /**
     * Puts an app of the device on it as the package manager knows an installed one: its package,
     * signature, label and one activity, the stand-in, answering the intents of the filters.
     */
    static android.content.pm.PackageInfo install(Application app, String pkg, String label,
            Class<? extends Activity> activity, android.content.IntentFilter... filters) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0a0b0c")};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo screen = new ActivityInfo();
        screen.packageName = pkg;
        screen.name = activity.getName();
        screen.applicationInfo = info.applicationInfo;
        screen.exported = true;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateActivity(screen);
        for (android.content.IntentFilter filter : filters) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (filter.hasAction(Intent.ACTION_GET_CONTENT)) {
                filter.addCategory(Intent.CATEGORY_OPENABLE);
            }
            Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, screen.name), filter);
        }
        return info;
    }

    /**
     * The device's notepad app (stubs/notepad) and its providers, whose rows ExchangeRowsProvider
     * keeps: the Exchange notes provider that the app looks for (TaskAndNoteSyncHelper) and the
     * notes, where the app saves an auth code. As on installing, the app gets the notepad's
     * permissions that its manifest asks for.
     */
    public static void putNotepad(Application app) throws PackageManager.NameNotFoundException {
        android.content.pm.PackageInfo info = install(app, "com.hihonor.notepad", "Notepad",
                notepad.NotepadStandIn.class, android.content.IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        android.content.pm.ProviderInfo notes = new android.content.pm.ProviderInfo();
        notes.packageName = info.packageName;
        notes.name = "com.hihonor.android.notepad.folder.exchange.NotesExchangeProvider";
        notes.authority = "com.hihonor.provider.notepad.exchange.note";
        notes.applicationInfo = info.applicationInfo;
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateProvider(notes);
        Robolectric.setupContentProvider(com.hihonor.provider.exchange.ExchangeRowsProvider.class, notes.authority);
        Robolectric.setupContentProvider(com.hihonor.provider.exchange.ExchangeRowsProvider.class,
                notepad.NotepadStandIn.NOTES.getAuthority());
        List<String> asked = java.util.Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String permission : new String[] {"com.hihonor.notepad.provider.readPermission",
                "com.hihonor.notepad.provider.writePermission"}) {
            if (asked.contains(permission)) {
                Shadows.shadowOf(app).grantPermissions(permission);
            }
        }
    }

    /**
     * The device's calendar app (stubs/calendar), taking the event intent of Utils.createCalendarEvent
     * that the app checks for.
     */
    public static void putCalendar(Application app) {
        install(app, "com.hihonor.calendar", "Calendar", calendar.CalendarStandIn.class,
                android.content.IntentFilter.create("com.hihonor.email.INSERT", "vnd.android.cursor.item/event"));
    }

    /**
     * The system's set-password screen (SetPasswordStandIn, in the settings app's package), which
     * answers DevicePolicyManager.ACTION_SET_NEW_PASSWORD.
     */
    public static void putSetPassword(Application app) {
        install(app, "com.android.settings", "Settings", SetPasswordStandIn.class,
                new android.content.IntentFilter(android.app.admin.DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
    }

    /**
     * The device's gallery, camera, file manager, sound recorder and music apps (stubs/pickers),
     * under the packages the app looks for, and a picture and a recording in the shared storage.
     */
    public static void putPickers(Application app) throws IOException {
        String pick = Intent.ACTION_GET_CONTENT;
        install(app, "com.hihonor.photos", "Gallery", pickers.PickerStandIn.class,
                android.content.IntentFilter.create(pick, "image/*"), android.content.IntentFilter.create(pick, "video/*"));
        install(app, "com.hihonor.camera", "Camera", pickers.PickerStandIn.class,
                new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                new android.content.IntentFilter("com.hihonor.media.action.IMAGE_AND_VIDEO_CAPTURE"));
        install(app, "com.hihonor.filemanager", "Files", pickers.PickerStandIn.class,
                android.content.IntentFilter.create(pick, "*/*"));
        install(app, "com.hihonor.soundrecorder", "Recorder", pickers.PickerStandIn.class,
                android.content.IntentFilter.create(pick, "audio/*"));
        install(app, "com.hihonor.hnmusicplayer", "Music", pickers.PickerStandIn.class,
                android.content.IntentFilter.create(pick, "audio/*"));
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Harbour.png");
        java.io.File recording = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_RECORDINGS), "Memo.wav");
        picture.getParentFile().mkdirs();
        recording.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(bitmap).drawColor(android.graphics.Color.rgb(30, 110, 160));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] second = new byte[8000];
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(second),
                new javax.sound.sampled.AudioFormat(8000, 8, 1, false, false), second.length),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, recording);
    }

    /** The activity of another app on the device that the system starts for the intent, shown. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return setup(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))))
                .get();
    }

    /**
     * Creates the activity and, as the system does, starts and shows it only if it isn't finishing;
     * one that finished in its onCreate is destroyed.
     */
    public static <T extends Activity> ActivityController<T> setup(ActivityController<T> controller) {
        return controller.create().get().isFinishing() ? controller.destroy()
                : controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /**
     * Starts one of the app's own services as the system does: on the main thread the service is
     * created unless it runs already, and its onStartCommand gets the intent.
     */
    static void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return;
        }
        String name = info.serviceInfo.name;
        new Handler(Looper.getMainLooper()).post(() -> runStart(() -> {
            java.util.Map<String, Service> services = started.computeIfAbsent(app, a -> new java.util.HashMap<>());
            Service service = services.get(name);
            if (service == null || Shadows.shadowOf(service).isStoppedBySelf()) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                            .create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }));
    }

    private static final java.util.ArrayDeque<Runnable> pendingStarts = new java.util.ArrayDeque<>();
    private static boolean starting;

    /** Starts run one after another: a start that comes while a service is created waits for it. */
    private static void runStart(Runnable start) {
        if (starting) {
            pendingStarts.add(start);
            return;
        }
        starting = true;
        try {
            for (Runnable next = start; next != null; next = pendingStarts.poll()) {
                next.run();
            }
        } finally {
            starting = false;
        }
    }

    /**
     * Puts the system search service's package on the device when it lacks it (each test's device
     * starts without it): its service answers the client library's bind action, and the version is the
     * library's first with result callbacks. A connection to an earlier device's service ends then, as
     * the system ends the connections of a service that is gone.
     */
    private static void installSearchService(PackageManager pm) {
        List<ServiceConnection> earlier;
        synchronized (Host.class) {
            try {
                pm.getPackageInfo(SEARCH_SERVICE.getPackageName(), 0);
                return;
            } catch (PackageManager.NameNotFoundException e) {
                PackageInfo info = new PackageInfo();
                info.packageName = SEARCH_SERVICE.getPackageName();
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                info.setLongVersionCode(1401000000L);
                ShadowPackageManager packages = Shadows.shadowOf(pm);
                packages.installPackage(info);
                packages.addServiceIfNotPresent(SEARCH_SERVICE);
                packages.addIntentFilterForService(SEARCH_SERVICE,
                        new IntentFilter("com.hihonor.nb.searchmanager.service.SearchService.START_APP"));
            }
            earlier = new ArrayList<>(searchConnections);
            searchConnections.clear();
            searchService = null;
        }
        for (ServiceConnection connection : earlier) {
            connection.onServiceDisconnected(SEARCH_SERVICE);
        }
    }

    /**
     * Binds the search service as the system binds another app's service: it is created on the first
     * bind and the connection hears of its binder on the main thread, once while it stays bound.
     */
    private static synchronized boolean bindSearchService(Intent intent, ServiceConnection connection) {
        if (!searchConnections.add(connection)) {
            return true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            IBinder binder;
            synchronized (Host.class) {
                if (!searchConnections.contains(connection)) {
                    return;
                }
                if (searchService == null) {
                    // Its onCreate is called here, not by the controller's create(), which also runs the main
                    // looper's waiting messages: one may wait for a bind that another thread holds while it
                    // waits for this lock (installSearchService).
                    searchService = Robolectric.buildService(SearchServiceStandIn.class, intent).get();
                    searchService.onCreate();
                }
                binder = searchService.onBind(intent);
            }
            connection.onServiceConnected(SEARCH_SERVICE, binder);
        });
        return true;
    }

    /** The search service of this test's device, null until the app binds it. */
    public static synchronized SearchServiceStandIn searchService() {
        return searchService;
    }

    /**
     * Runs the app's own services that are started and binds the search service; the device's package
     * manager holds the search service's package. The recorded state of the shadow stays. The device's
     * hand-off service (stubs/com/hihonor/handoff) answers its bind, and a broadcast naming a receiver of
     * another package on the device runs that receiver.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        @RealObject
        private Context real;

        @Override
        @Implementation
        protected ComponentName startService(Intent service) {
            ComponentName name = super.startService(service);
            Host.startService(service);
            return name;
        }

        @Override
        @Implementation
        protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
            if (SEARCH_SERVICE.equals(service.getComponent())) {
                return bindSearchService(service, conn);
            }
            ComponentName handoff = new ComponentName(HandoffService.PACKAGE, HandoffService.class.getName());
            if (handoff.equals(service.getComponent())) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication())
                        .setComponentNameAndServiceForBindServiceForIntent(service, handoff, HandoffService.get());
            }
            return super.bindService(service, conn, flags);
        }

        @Override
        @Implementation
        protected void unbindService(ServiceConnection connection) {
            synchronized (Host.class) {
                if (searchConnections.remove(connection)) {
                    return;
                }
            }
            super.unbindService(connection);
        }

        @Implementation
        protected PackageManager getPackageManager() {
            PackageManager pm = Reflector.reflector(ContextLookup.class, real).getPackageManager();
            installSearchService(pm);
            return pm;
        }

        @ForType(className = ShadowContextImpl.CLASS_NAME)
        interface ContextLookup {
            @org.robolectric.util.reflector.Direct
            PackageManager getPackageManager();
        }

        @Override
        @Implementation
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(intent);
            Application app = RuntimeEnvironment.getApplication();
            ComponentName to = intent.getComponent();
            if (to != null && !to.getPackageName().equals(app.getPackageName())
                    && StartApp.loadable(to.getClassName())) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ((BroadcastReceiver) Class.forName(to.getClassName()).getDeclaredConstructor().newInstance())
                                .onReceive(app, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    /**
     * The content resolver's providers outlive the test, and one is made with the app of the moment
     * when it is first asked for: a thread of the last test's app that asks between two tests leaves
     * a provider of that app (its database) for this test. When the test's app is created such a
     * provider goes, so this app makes its own, as each start of the app on a device does; so do the
     * search index's flags and its watch of the provider, and the security policy's keeper.
     */
    @Implements(Application.class)
    public static class Providers extends org.robolectric.shadows.ShadowApplication {
        @RealObject
        private Application real;

        @Implementation
        protected void onCreate() {
            java.util.Map<String, android.content.ContentProvider> providers =
                    org.robolectric.util.ReflectionHelpers.getStaticField(ShadowContentResolver.class, "providers");
            synchronized (providers) {
                providers.values().removeIf(provider -> provider.getContext() != real);
            }
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    com.hihonor.email.searchservice.IndexPreferences.class, "instance", null);
            org.robolectric.util.ReflectionHelpers.setStaticField(com.android.email.SecurityPolicy.class, "instance", null);
            org.robolectric.util.ReflectionHelpers.setField(
                    com.hihonor.email.searchservice.IndexInformManager.getInstance(), "watching", false);
        }
    }

    /** Back as a device's Activity takes it: the fragment back stack's last step goes first, else the activity finishes. */
    @Implements(Activity.class)
    public static class Backs extends org.robolectric.shadows.ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected void onBackPressed() {
            if (real.getFragmentManager().isStateSaved() || !real.getFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
        }
    }

    /** A device's WebView tells its client when the page that loadDataWithBaseURL gave it has loaded. */
    @Implements(android.webkit.WebView.class)
    public static class Pages extends org.robolectric.shadows.ShadowWebView {
        @RealObject
        private android.webkit.WebView real;

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            new Handler(Looper.getMainLooper()).post(() -> {
                // A destroyed WebView tells its client nothing more.
                if (getWebViewClient() != null && !wasDestroyCalled()) {
                    getWebViewClient().onPageFinished(real, baseUrl);
                }
            });
        }

        private final List<String> loadedUrls = new java.util.concurrent.CopyOnWriteArrayList<>();

        /** The pages asked for their html (a compose editor's request, which answerPages answers). */
        static final java.util.Set<android.webkit.WebView> asked = java.util.concurrent.ConcurrentHashMap.newKeySet();

        @Override
        @Implementation
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            // A device's WebView ignores a null address.
            if (url == null) {
                return;
            }
            super.loadUrl(url, headers);
            loadedUrls.add(url);
            if (url.startsWith("javascript:window.aliasInHtml.getHtml(")) {
                asked.add(real);
            }
        }

        /** Every url that the page was asked to load (a later one doesn't hide an earlier one), in order. */
        public List<String> getLoadedUrls() {
            return loadedUrls;
        }
    }

    /**
     * A device's WebView with the frame that its parent lays out and the focus that it is asked to
     * take, as a device's has (the host's WebView hands both to a page engine that it lacks, so it has
     * no size and takes no focus): for the tests of the compose editor's menus, which show while the
     * editor has focus.
     */
    @Implements(android.webkit.WebView.class)
    public static class SizedPages extends Pages {
        @RealObject
        private android.webkit.WebView view;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return org.robolectric.util.reflector.Reflector.reflector(Frame.class, view).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
            return org.robolectric.util.reflector.Reflector.reflector(Focus.class, view)
                    .requestFocus(direction, previouslyFocusedRect);
        }

        @Implementation
        protected android.view.View findFocus() {
            return org.robolectric.util.reflector.Reflector.reflector(Focus.class, view).findFocus();
        }
    }

    @ForType(android.view.View.class)
    interface Frame {
        @org.robolectric.util.reflector.Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @ForType(android.view.ViewGroup.class)
    interface Focus {
        @org.robolectric.util.reflector.Direct
        boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect);

        @org.robolectric.util.reflector.Direct
        android.view.View findFocus();
    }

    /** The device's hand-off capability (msc.super_device.capability_level), as on a device with the feature. */
    @Implements(className = "android.os.SystemProperties", isInAndroidSdk = false)
    public static class Properties extends ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            return "msc.super_device.capability_level".equals(key) ? "1"
                    : ShadowSystemProperties.native_get(key, def);
        }
    }

    /**
     * The activity manager's part for the activities that the app or a stand-in started since: each
     * is created in turn, except that one with SINGLE_TOP for the class of the topmost activity still
     * running reaches that activity's onNewIntent. Returns the topmost activity still running.
     */
    public static ActivityController<? extends Activity> startActivities(
            ActivityController<? extends Activity> top) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        if (top != null) {
            running.add(top);
        }
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = next.getComponent() != null ? next.getComponent()
                    : new ComponentName(app, app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
            String name = activityClass(app, component);
            running.removeIf(controller -> controller.get().isFinishing());
            ActivityController<? extends Activity> current =
                    running.isEmpty() ? null : running.get(running.size() - 1);
            if (current != null && current.get().getClass().getName().equals(name)
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                current.newIntent(next);
            } else {
                running.add(setup(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                        next.setComponent(new ComponentName(app, name)))));
            }
            settle(30);
        }
        running.removeIf(controller -> controller.get().isFinishing());
        return running.isEmpty() ? null : running.get(running.size() - 1);
    }

    /**
     * The device's framework resource package androidhnext, which holds the UI kit's views (the app
     * bar pattern's tool bar): its names are those of the UI kit stand-ins' resources that the app ships.
     * It answers the ids that the app's code names as well: 0x020800ad (34078893), its interpolator that
     * a list row's check box slides with, by the platform's standard curve.
     */
    @Implements(Resources.class)
    public static class Framework extends ShadowResources {
        private static final java.util.Map<Integer, Integer> IDS =
                java.util.Map.of(0x020800ad, android.R.interpolator.fast_out_slow_in);
        @RealObject
        private Resources real;

        @Implementation
        protected XmlResourceParser getAnimation(int id) {
            return Reflector.reflector(Lookup.class, real).getAnimation(IDS.getOrDefault(id, id));
        }

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            String pkg = "androidhnext".equals(defPackage)
                    ? RuntimeEnvironment.getApplication().getPackageName() : defPackage;
            return Reflector.reflector(Lookup.class, real).getIdentifier(name, defType, pkg);
        }

        @ForType(Resources.class)
        interface Lookup {
            @org.robolectric.util.reflector.Direct
            int getIdentifier(String name, String defType, String defPackage);

            @org.robolectric.util.reflector.Direct
            XmlResourceParser getAnimation(int id);
        }
    }

    /**
     * Runs requested syncs, and tells a change to the observers of the uri's descendants too, as
     * the system's content service does; the recorded state of the shadow stays, and an authority
     * that the manifest gives no sync adapter for the account's type is not syncable. The device's
     * master auto-sync is on until the app or the user turns it off, as on a phone. Periodic syncs
     * are handed out as a copy, as the system's content service does.
     */
    @Implements(ContentResolver.class)
    public static class Syncs extends ShadowContentResolver {
        private static final java.util.Set<Application> masterSyncSet =
                java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            ShadowContentResolver.requestSync(account, authority, extras);
            Host.requestSync(account, authority, extras);
        }

        /** An authority that no sync adapter of the account's type serves is not syncable (0). */
        @Implementation
        protected static int getIsSyncable(Account account, String authority) {
            return syncAdapters(account, authority).isEmpty() ? 0
                    : ShadowContentResolver.getIsSyncable(account, authority);
        }

        @Implementation
        protected static List<android.content.PeriodicSync> getPeriodicSyncs(Account account, String authority) {
            return new java.util.ArrayList<>(ShadowContentResolver.getPeriodicSyncs(account, authority));
        }

        @Override
        @Implementation
        protected void notifyChange(android.net.Uri uri, android.database.ContentObserver observer, int flags) {
            super.notifyChange(uri, observer, flags);
            String below = uri.getPath() + "/";
            for (Object entry : org.robolectric.util.ReflectionHelpers.<List<Object>>getStaticField(
                    ShadowContentResolver.class, "contentObservers")) {
                android.net.Uri at = org.robolectric.util.ReflectionHelpers.getField(entry, "uri");
                android.database.ContentObserver to = org.robolectric.util.ReflectionHelpers.getField(entry, "observer");
                if (to != observer && java.util.Objects.equals(at.getAuthority(), uri.getAuthority())
                        && at.getPath() != null && at.getPath().startsWith(below)) {
                    to.dispatchChange(false, uri);
                }
            }
        }

        @Implementation
        protected static synchronized boolean getMasterSyncAutomatically() {
            if (masterSyncSet.add(RuntimeEnvironment.getApplication())) {
                ShadowContentResolver.setMasterSyncAutomatically(true);
            }
            return ShadowContentResolver.getMasterSyncAutomatically();
        }

        @Implementation
        protected static synchronized void setMasterSyncAutomatically(boolean sync) {
            masterSyncSet.add(RuntimeEnvironment.getApplication());
            ShadowContentResolver.setMasterSyncAutomatically(sync);
        }
    }

    /**
     * The app's account types, registered from the manifest; addAccount and getAuthToken reach the
     * app's own authenticator through its service's binder.
     */
    @Implements(AccountManager.class)
    public static class Accounts extends ShadowAccountManager {
        @Override
        @Implementation
        protected void __constructor__(Context context, IAccountManager service) {
            super.__constructor__(context, service);
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // The system, which calls the authenticators, holds this permission.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Process.myPid(),
                    Process.SYSTEM_UID, android.Manifest.permission.ACCOUNT_MANAGER);
            for (Bundle a : services(AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
                addAuthenticator(new AuthenticatorDescription(a.getString("accountType"), pkg,
                        a.getInt("label"), a.getInt("icon"), a.getInt("smallIcon"), 0));
            }
        }

        @Override
        @Implementation
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
                String[] features, Bundle options, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            Bundle given = options == null ? new Bundle() : options;
            return call(accountType, null, activity, callback, handler, null, (authenticator, response) ->
                    authenticator.addAccount(response, accountType, authTokenType, features, given));
        }

        @Override
        @Implementation
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
                Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                Handler handler) {
            return authToken(account, authTokenType, options, activity, callback, handler);
        }

        @Override
        @Implementation
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
                Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
                Handler handler) {
            return authToken(account, authTokenType, options, null, callback, handler);
        }

        private AccountManagerFuture<Bundle> authToken(Account account, String authTokenType,
                Bundle options, Activity activity, AccountManagerCallback<Bundle> callback,
                Handler handler) {
            Bundle given = options == null ? new Bundle() : options;
            String cached = peekAuthToken(account, authTokenType);
            return call(account.type, authTokenType, activity, callback, handler,
                    cached == null ? null : token(account, cached),
                    (authenticator, response) -> authenticator.getAuthToken(response, account, authTokenType, given));
        }

        private static Bundle token(Account account, String token) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            return result;
        }

        private interface Request {
            void send(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response)
                    throws RemoteException;
        }

        /** Sends the request to the authenticator of the account type, or answers with the known result. */
        private AccountManagerFuture<Bundle> call(String accountType, String tokenType, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler, Bundle known, Request request) {
            Call call = new Call(callback, handler);
            if (known != null) {
                call.finish(known, null);
                return call;
            }
            String service = null;
            for (Bundle a : services(AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
                if (a.getString("accountType").equals(accountType)) {
                    service = a.getString("service");
                }
            }
            if (service == null) {
                call.finish(null, new AuthenticatorException("no authenticator for " + accountType));
                return call;
            }
            bind(AccountManager.ACTION_AUTHENTICATOR_INTENT, service, (binder, unbind) ->
                    request.send(IAccountAuthenticator.Stub.asInterface(binder),
                            new IAccountAuthenticatorResponse.Stub() {
                                @Override
                                public void onResult(Bundle result) {
                                    unbind.run();
                                    Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                                    if (intent != null && activity != null) {
                                        new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(intent));
                                    }
                                    String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                                    String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                                    if (tokenType != null && token != null && name != null) {
                                        setAuthToken(new Account(name, accountType), tokenType, token);
                                    }
                                    call.finish(result, null);
                                }

                                @Override
                                public void onRequestContinued() {
                                }

                                @Override
                                public void onError(int code, String message) {
                                    unbind.run();
                                    call.finish(null, code == AccountManager.ERROR_CODE_CANCELED
                                            ? new OperationCanceledException(message)
                                            : code == AccountManager.ERROR_CODE_NETWORK_ERROR
                                            ? new IOException(message) : new AuthenticatorException(message));
                                }
                            }), e -> call.finish(null, new AuthenticatorException(e)));
            return call;
        }
    }

    /** The answer of an AccountManager request, as AccountManager's own future gives it. */
    private static class Call implements AccountManagerFuture<Bundle> {
        private final CountDownLatch done = new CountDownLatch(1);
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;

        Call(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        void finish(Bundle result, Exception error) {
            this.result = result;
            this.error = error;
            done.countDown();
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            return getResult(-1, null);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            if (!isDone() && Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("calling this from your main thread can lead to deadlock");
            }
            try {
                if (unit == null) {
                    done.await();
                } else if (!done.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            } else if (error instanceof IOException) {
                throw (IOException) error;
            } else if (error != null) {
                throw (AuthenticatorException) error;
            }
            return result;
        }
    }
}
