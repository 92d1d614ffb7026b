package com.android.email;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.exchange.standin.EasStandIn;
import com.icegreen.greenmail.util.GreenMail;

import org.json.JSONObject;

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
 * its files directory pointed at them, at GreenMail and at the Exchange stand-in, each token or auth
 * code the stand-in issues made the password of the GreenMail user of that address and a Bearer
 * credential of the Exchange stand-in's user, a browser and an SMS app on the device, and
 * GreenMail's certificate trusted, as a device trusts the real servers' ones.
 */
public final class SignInHost {
    /** The loopback port of the Exchange stand-in, which takes Office 365's accounts. */
    public static final int EAS_PORT = 3080;
    private static SignInStandIn standIn;
    private static Xoauth2ImapFront front;
    private static GreenMail mail;
    private static EasStandIn exchange;

    private SignInHost() {
    }

    /** Office 365's Exchange server is the Exchange stand-in, which takes the issued tokens too. */
    public static synchronized SignInStandIn start(Application app, GreenMail greenMail, EasStandIn eas)
            throws Exception {
        mail = greenMail;
        exchange = eas;
        if (standIn == null) {
            standIn = new SignInStandIn((email, secret) -> {
                mail.setUser(email, email, secret);
                exchange.acceptToken(email, secret);
            });
            front = new Xoauth2ImapFront(greenMail.getImap().getPort());
            trustGreenMail();
        }
        String imap = "imap://127.0.0.1:" + front.getPort();
        String smtp = "smtp://127.0.0.1:" + greenMail.getSmtp().getPort();
        JSONObject settings = standIn.getSettings().put("gmail_imap", imap).put("gmail_smtp", smtp)
                .put("outlook_imap", imap).put("outlook_smtp", smtp)
                .put("netease_imap", "127.0.0.1").put("netease_smtp", "127.0.0.1")
                .put("netease_web_163", standIn.getBaseUrl() + "/netease/mail.163.com/")
                .put("netease_web_126", standIn.getBaseUrl() + "/netease/mail.126.com/")
                .put("office365_eas", "eas://127.0.0.1:" + eas.port());
        try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/auth_config.json")) {
            out.write(settings.toString().getBytes(StandardCharsets.UTF_8));
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // a browser, whose page the tests read from the intent it is given
        Host.install(app, "com.android.browser", "Browser", android.app.Activity.class, filter);
        // The SMS app (stubs/sms), whose sent messages reach NetEase's uplink.
        IntentFilter smsTo = new IntentFilter(Intent.ACTION_SENDTO);
        smsTo.addDataScheme("smsto");
        Host.install(app, "com.hihonor.mms", "Messages", sms.SmsStandIn.class, smsTo);
        sms.SmsStandIn.network = standIn::receiveSms;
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
