package com.android.email;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.icegreen.greenmail.util.GreenMail;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import signin.SignInStandIn;
import signin.Xoauth2ImapFront;

/**
 * The sign-in part of the start: the sign-in stand-in and the XOAUTH2 front of GreenMail's IMAP on
 * loopback (once per process, as the app's settings are read once), the app's sign-in setting in
 * its files directory pointed at them and at GreenMail, each token or auth code the stand-in issues
 * made the password of the GreenMail user of that address, a browser on the device, and
 * GreenMail's certificate trusted, as a device trusts the real servers' ones.
 */
public final class SignInHost {
    /** The loopback port of the Exchange stand-in, which takes Office 365's accounts. */
    public static final int EAS_PORT = 3080;
    private static SignInStandIn standIn;
    private static Xoauth2ImapFront front;
    private static GreenMail mail;

    private SignInHost() {
    }

    public static synchronized SignInStandIn start(Application app, GreenMail greenMail) throws Exception {
        mail = greenMail;
        if (standIn == null) {
            standIn = new SignInStandIn((email, secret) -> mail.setUser(email, email, secret));
            front = new Xoauth2ImapFront(greenMail.getImap().getPort());
            trustGreenMail();
        }
        String imap = "imap://127.0.0.1:" + front.getPort();
        String smtp = "smtp://127.0.0.1:" + greenMail.getSmtp().getPort();
        JSONObject settings = standIn.getSettings().put("gmail_imap", imap).put("gmail_smtp", smtp)
                .put("outlook_imap", imap).put("outlook_smtp", smtp)
                .put("netease_imap", "127.0.0.1").put("netease_smtp", "127.0.0.1")
                .put("office365_eas", "eas://127.0.0.1:" + EAS_PORT);
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/auth_config.json")) {
            out.write(settings.toString().getBytes(StandardCharsets.UTF_8));
        }
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        PackageInfo browserPackage = new PackageInfo();
        browserPackage.packageName = browser.getPackageName();
        browserPackage.signatures = new Signature[] {new Signature("0a0b0c")};
        browserPackage.applicationInfo = new ApplicationInfo();
        browserPackage.applicationInfo.packageName = browser.getPackageName();
        packages.installPackage(browserPackage);
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);
        return standIn;
    }

    private static void trustGreenMail() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = GreenMail.class.getClassLoader().getResourceAsStream("greenmail.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }
}
