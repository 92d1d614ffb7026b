package com.android.email;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.exchange.standin.EasStandIn;
import com.hihonor.handoff.service.HandoffService;
import com.hihonor.provider.exchange.ExchangeRowsProvider;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

import signin.SignInStandIn;

/**
 * Starts the app under Robolectric, its host here (the README's start command): the Application and
 * the MAIN/LAUNCHER activity from the manifest, or the component or action given as
 * {@code -Dintent=NAME} with extras {@code -Dextras=key=value,key=value}; stand-in mail servers
 * listen on loopback meanwhile, and {@link Host} plays the system's part. It lets time pass until the
 * screen's background work is done, prints the texts on the screen and saves target/screenshot.png,
 * or says that the screen closed (with the toast it left).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {
    /** The loopback port of the Exchange stand-in. */
    public static final int EAS_PORT = 3080;

    static boolean loadable(String name) {
        try {
            Class.forName(name, false, StartApp.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    @Test
    public void start() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS)});
        mail.start();
        // The Exchange stand-in (stubs/com/android/exchange/standin) with one user and the mail
        // given as -Deas.mail=subject;subject.
        EasStandIn eas = new EasStandIn().addUser(System.getProperty("eas.user", "user@localhost"),
                System.getProperty("eas.password", "password")).start(EAS_PORT);
        SignInStandIn signIn = SignInHost.start(RuntimeEnvironment.getApplication(), mail, eas);
        System.out.println("Sign-in stand-in: " + signIn.getBaseUrl());
        // The NetEase web mail user, -Dnetease.user= and -Dnetease.password=.
        signIn.setWebPassword(System.getProperty("netease.user", "user@163.com"),
                System.getProperty("netease.password", "password"));
        for (String subject : System.getProperty("eas.mail", "").split(";")) {
            if (!subject.isEmpty()) {
                eas.deliver(System.getProperty("eas.user", "user@localhost"), "sender@localhost",
                        subject, subject);
            }
        }
        // The apps this device lacks: the notepad with its providers, the calendar's Exchange task
        // provider, the gallery, camera, file manager, sound recorder and music apps, the calendar app,
        // the system's set-password screen.
        Host.putNotepad(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(ExchangeRowsProvider.class, "com.hihonor.provider.calendar.exchange.task");
        Host.putPickers(RuntimeEnvironment.getApplication());
        Host.putCalendar(RuntimeEnvironment.getApplication());
        Host.putSetPassword(RuntimeEnvironment.getApplication());
        // The contacts app and its provider, with the contacts and groups of -Dcontacts= and -Dcontact.groups=.
        Host.putContacts(RuntimeEnvironment.getApplication(), System.getProperty("contacts", ""),
                System.getProperty("contact.groups", ""));
        try {
            run();
        } finally {
            eas.stop();
            mail.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        String handoff = System.getProperty("handoff", "");
        if (!handoff.isEmpty()) {
            handIn(app, handoff.split(";", 3));
            return;
        }
        Intent intent = intent(app);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? Host.activityClass(app, intent.getComponent())
                : info != null ? Host.activityClass(app, new ComponentName(app, info.activityInfo.name)) : null;
        if (name == null) {
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
            name = !services.isEmpty() ? services.get(0).serviceInfo.name
                    : !receivers.isEmpty() ? receivers.get(0).activityInfo.name : null;
        }
        if (name == null) {
            System.out.println("Nothing in the manifest answers " + intent);
            return;
        }
        Class<?> cls = Class.forName(name);
        intent.setComponent(new ComponentName(app, name));
        if (Activity.class.isAssignableFrom(cls)) {
            Activity activity = Host.setup(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent)).get();
            Host.settle(30);
            // An activity that hands over to another and finishes (a guide, the account setup) is
            // followed, as the device would show the next one.
            for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                name = Host.activityClass(app, next.getComponent());
                System.out.println(activity.getClass().getName() + " started " + name);
                activity = Host.setup(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next))
                        .get();
                Host.settle(30);
            }
            if (activity.isFinishing()) {
                String toast = ShadowToast.getTextOfLatestToast();
                System.out.println(activity.getClass().getName() + " closed"
                        + (toast != null ? ", leaving the toast \"" + toast + "\"" : ""));
            } else {
                show(activity);
            }
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            Host.settle(30);
            System.out.println("Started service " + name);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            Host.settle(30);
            System.out.println("Delivered " + intent + " to " + name);
        }
    }

    /**
     * -Dhandoff=to;subject;body: the hand-off stand-in hands that draft to the app as another device
     * would (the launch, then the draft's data and file), and the screen it ends on is shown.
     */
    private static void handIn(Application app, String[] draft) throws Exception {
        HandoffService handoff = HandoffService.get();
        System.out.println("Hand-off node: " + handoff.handIn(app, draft[0], draft.length > 1 ? draft[1] : "",
                draft.length > 2 ? draft[2] : ""));
        ActivityController<? extends Activity> top = Host.startActivities(null);
        System.out.println("Draft handed over: " + handoff.handOver(app));
        top = Host.startActivities(top);
        System.out.println("Hand-off data the app sent: " + handoff.data());
        if (top != null) {
            show(top.get());
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        printTexts(root, "  ");
        screenshot(root);
    }

    private static Intent intent(Application app) {
        String target = System.getProperty("intent", "");
        Intent intent;
        if (target.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else if (loadable(target) || !target.equals(Host.activityClass(app, new ComponentName(app, target)))) {
            intent = new Intent().setClassName(app, target);
        } else {
            intent = new Intent(target).setPackage(app.getPackageName());
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View root) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
