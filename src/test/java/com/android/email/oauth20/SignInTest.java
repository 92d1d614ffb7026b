/*
 * Drives each sign-in screen end to end under Robolectric against local servers: GreenMail for
 * IMAP and SMTP with and without TLS, an EasStandIn for Exchange, and the SignInStandIn that
 * SignInHost starts for the web sign-in pages. Helpers play the user's part: signInPage posts the
 * address and returns the page's redirect, googleSignIn carries the AppAuth activity chain
 * through, netEaseGuide and sendSms walk the NetEase web and text-message steps, and
 * assertSyncsAndSends checks the saved account end to end. The mail and Exchange servers are
 * static and start once, so users and messages persist across tests, which therefore use distinct
 * addresses. Every asynchronous wait goes through await, which pumps the main looper while
 * polling.
 */
package com.android.email.oauth20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.email.Host;
import com.android.email.SignInHost;
import com.android.email.activity.MailScreensTest;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.oauth20.gmail.GmailLoginActivity;
import com.android.email.oauth20.microsoft.MsaLoginActivity;
import com.android.email.oauth20.microsoft.office365.MsaO365Activity;
import com.android.email.oauth20.microsoft.office365.MsaO365Presenter;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasFolderSync;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.standin.EasStandIn;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.authcode.AuthcodeJsInterface;
import com.hihonor.email.activity.authcode.NetEaseLoginGuideActivity;
import com.hihonor.email.activity.authcode.QqLoginGuideActivity;
import com.hihonor.email.activity.authcode.SinaLoginGuideActivity;
import com.hihonor.email.activity.authcode.netease.NetEaseAuthActivity;
import com.hihonor.email.activity.authcode.netease.NetEaseLoginActivity;
import com.microsoft.aad.adal.AuthenticationActivity;
import com.hihonor.mail.utils.SyncUtils;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import signin.SignInStandIn;
import sms.SmsStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each sign-in screen, answered by the sign-in stand-in on loopback: the user signs in on the
 * service's page, the screen saves the account, whose servers take the issued token.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest {
    /**
     * Shared by all tests in the JVM and started only by the first setUp, so a user set or a
     * message delivered in one test is still there in the next.
     */
    private static GreenMail mail;
    /**
     * Started on port 0, so it takes any free port.
     */
    private static EasStandIn exchange;
    private Application app;
    /**
     * Created again for every test by SignInHost, which is handed both shared servers; tokens it
     * issues later show up as the GreenMail user's password, as several tests read back.
     */
    private SignInStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // mail is assigned only after both servers have started, so a non-null mail marks a
        // completed start.
        if (mail == null) {
            // Plain IMAP and SMTP take dynamic ports, while the TLS servers sit on the standard
            // 993 and 465, the ports the NetEase test asserts its saved account uses, so that
            // account reaches this server.
            GreenMail greenMail = new GreenMail(new ServerSetup[] {
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
                    new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                    new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                    new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS)});
            greenMail.start();
            exchange = new EasStandIn().start(0);
            mail = greenMail;
        }
        app = RuntimeEnvironment.getApplication();
        standIn = SignInHost.start(app, mail, exchange);
        // the user has let the app read contacts and calendars
        shadowOf(app).grantPermissions(PermissionUtils.getPermissions(true));
        // Both permission sets that PermissionUtils returns, for true and for false, are granted.
        shadowOf(app).grantPermissions(PermissionUtils.getPermissions(false));
    }

    /** Runs the main looper until the value is there, as time passes on a device. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls at most 400 times with 50 ms sleeps, about 20 seconds plus looper time, before
        // failing. The looper is idled before each read so main-thread work already posted runs
        // first. A null or Boolean.FALSE result keeps polling, so a Boolean supplier works as a
        // condition, while any other value is returned as it is.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The user's part on the service's sign-in page: the address typed in; the page's redirect. */
    private static String signInPage(String url, String email) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // The 302 must not be followed: the test needs its Location, which is the app's redirect
        // URI carrying the result.
        page.setInstanceFollowRedirects(false);
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("email=" + Uri.encode(email)).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than a redirect fails the test here, before a null Location could reach
        // the callers.
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /**
     * Gives the reminder's text only while its layout is visible and "" otherwise, so a hidden
     * reminder never equals an expected message and await keeps polling.
     */
    private static String shownText(Activity screen) {
        View reminder = screen.findViewById(R.id.reminder_layout);
        return reminder.getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.jump_text)).getText().toString() : "";
    }

    /** The Google screen up to AppAuth's browser step; the redirect the stand-in's page gives. */
    private String googleSignIn(ActivityController<GmailLoginActivity> screen, String email,
            boolean forgedCode) throws Exception {
        // Waits for GmailLoginActivity to start its authorization request; that intent builds the
        // management activity and later identifies the result handed back.
        ShadowActivity.IntentForResult auth = await(() ->
                shadowOf(screen.get()).getNextStartedActivityForResult());
        ActivityController<AuthorizationManagementActivity> management = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, auth.intent).setup();
        // The management activity's next started intent is the browser step, whose data is the
        // sign-in page URL.
        Intent browser = shadowOf(management.get()).getNextStartedActivity();
        String redirect = signInPage(browser.getData().toString(), email);
        if (forgedCode) {
            // Only the first code parameter is rewritten, e.g. "...?code=abc&state=x" becomes
            // "...?code=forged&state=x", so the state still matches and the code exchange itself
            // is what fails.
            redirect = redirect.replaceFirst("code=[^&]*", "code=forged");
        }
        // The redirect arrives as a VIEW intent, as from a browser; the receiver forwards it to
        // the management activity.
        ActivityController<RedirectUriReceiverActivity> receiver = Robolectric.buildActivity(
                RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
        // Pause, newIntent, resume replays the return from the browser, the point at which the
        // management activity takes the redirect and sets its result.
        management.pause().newIntent(shadowOf(receiver.get()).getNextStartedActivity()).resume();
        // The result is handed back under the original request intent, reaching the screen's
        // onActivityResult.
        shadowOf(screen.get()).receiveResult(auth.intent, shadowOf(management.get()).getResultCode(),
                shadowOf(management.get()).getResultIntent());
        return redirect;
    }

    /** A GreenMail user for the address, not yet signed in, with two messages in its Inbox. */
    private static void deliverTwoMessages(String email) {
        // The password "not-issued" keeps the user from signing in until the sign-in replaces it
        // with the issued token.
        GreenMailUser user = mail.setUser(email, email, "not-issued");
        for (String subject : new String[] {"Lunch", "Dinner"}) {
            // Both messages go straight into the Inbox from bob; assertSyncsAndSends later expects
            // exactly these two.
            user.deliver(GreenMailUtil.createTextEmail(email, "bob@example.com", subject, "At noon.",
                    mail.getSmtp().getServerSetup()));
        }
    }

    /**
     * The saved account signs in with its token alone: the screen hands over to the mail list, the
     * first sync lists the folders, the list's refresh brings the two messages, and one goes out.
     */
    private Account assertSyncsAndSends(Activity screen, String email, String password) throws Exception {
        // password is "" for the Google and Microsoft screens and the issued auth code for
        // NetEase, as stored in the receive HostAuth.
        Account account = await(() -> Account.restoreAccountByAddress(app, email));
        assertEquals(password, HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv).password);
        // The screen finishing is its handover to the mail list.
        await(screen::isFinishing);
        // the account's first sync lists the folders: the server's INBOX is the one local Inbox
        Host.settle(10);
        // Exactly one mailbox of TYPE_INBOX must exist for the account, so a duplicate Inbox fails
        // here.
        assertEquals(1, EmailContent.count(app, Mailbox.CONTENT_URI, "accountKey=? and type=?",
                new String[] {Long.toString(account.id), Integer.toString(Mailbox.TYPE_INBOX)}));
        Mailbox box = Mailbox.restoreMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertEquals("INBOX", box.serverId);
        long inbox = box.id;
        // The sync is requested for the platform account named by the address under the type
        // "com.android.email".
        SyncUtils.startSync(app, new android.accounts.Account(email, "com.android.email"), inbox,
                EmailContent.AUTHORITY, null);
        // Waits until no sync is running, so the message count below reads the finished sync.
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
        assertEquals(2, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(inbox)}));

        EmailContent.Message message = new EmailContent.Message();
        message.accountKey = account.id;
        message.subject = "Report from " + email;
        message.from = email;
        message.to = "carol@example.com";
        message.text = "Numbers.";
        // Saving first gives the message the id that sendMessage takes.
        message.save(app);
        Sender.getInstance(app, account).sendMessage(message.id, null);
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        // Other tests also send to example.com on this shared server, so only the subject, which
        // contains the address, identifies this message; |= matches it in any order.
        boolean sent = false;
        for (jakarta.mail.internet.MimeMessage received : mail.getReceivedMessagesForDomain("example.com")) {
            sent |= message.subject.equals(received.getSubject());
        }
        assertTrue(sent);
        return account;
    }

    @Test
    public void googleSignInSavesAnImapAccountThatSyncsAndSendsWithTheIssuedToken() throws Exception {
        // Delivered before the screen opens, so the first sync finds them.
        deliverTwoMessages("alice@gmail.com");
        ActivityController<GmailLoginActivity> screen = Robolectric.buildActivity(GmailLoginActivity.class).setup();
        // Straight after setup the screen shows the jumping text in its reminder.
        assertEquals(app.getString(R.string.auth2_login_jumping), shownText(screen.get()));
        googleSignIn(screen, "alice@gmail.com", false);
        // "" because the token does not go into the receive password.
        assertSyncsAndSends(screen.get(), "alice@gmail.com", "");
    }

    @Test
    public void aRefusedGoogleSignInShowsTheFailureText() throws Exception {
        ActivityController<GmailLoginActivity> screen = Robolectric.buildActivity(GmailLoginActivity.class).setup();
        // The forged code makes the token exchange fail.
        googleSignIn(screen, "bob@gmail.com", true);
        String failure = app.getString(R.string.auth2_authorized_fail);
        await(() -> failure.equals(shownText(screen.get())));
        // The refused sign-in leaves no account behind.
        assertTrue(Account.restoreAccountByAddress(app, "bob@gmail.com") == null);
    }

    /**
     * Google's sign-in to the address of an account set up with its password stops at the duplicate
     * notice, left by Back: the tokens it was just issued are revoked.
     */
    @Test
    public void aGoogleSignInToTheAddressOfAnAccountRevokesItsNewTokens() throws Exception {
        // The server user and the saved account share the password "secret", so the address is
        // already taken when Google's sign-in returns.
        mail.setUser("hank@gmail.com", "hank@gmail.com", "secret");
        Account account = new Account();
        account.emailAddress = "hank@gmail.com";
        account.hostAuthRecv = new HostAuth();
        account.hostAuthRecv.setConnection("imap", "127.0.0.1", mail.getImap().getPort(), 0);
        account.hostAuthRecv.setLogin("hank@gmail.com", "secret");
        // Host.saveAccount stores the account before the screen opens.
        Host.saveAccount(app, account);
        ActivityController<GmailLoginActivity> screen = Robolectric.buildActivity(GmailLoginActivity.class).setup();
        googleSignIn(screen, "hank@gmail.com", false);
        String duplicate = app.getString(R.string.account_duplicate_dlg_message_fmt, "hank@gmail.com");
        await(() -> duplicate.equals(shownText(screen.get())));
        screen.get().onBackPressed();
        // The sign-in just replaced the user's password with its issued token, which is read here
        // to probe.
        String issued = mail.getUserManager().getUser("hank@gmail.com").getPassword();
        // Polls the userinfo endpoint with that token until it answers 401, which is when the
        // token has been revoked.
        await(() -> {
            try {
                HttpURLConnection info = (HttpURLConnection) new URL(standIn.getBaseUrl() + "/google/userinfo")
                        .openConnection();
                info.setRequestProperty("Authorization", "Bearer " + issued);
                return info.getResponseCode() == 401;
            } catch (java.io.IOException e) {
                // An IOException fails the test at once instead of counting as not yet revoked.
                throw new AssertionError(e);
            }
        });
    }

    /** An Office 365 ID token that names the user by its unp claim alone gives that address. */
    @Test
    public void anOffice365IdTokenWithoutUniqueNameGivesItsUnp() throws Exception {
        // The method is private, so it is reached by reflection.
        java.lang.reflect.Method extract = MsaO365Presenter.class.getDeclaredMethod("extractEmailAddress", String.class);
        extract.setAccessible(true);
        // The claims hold unp and no unique_name, encoded URL-safe without padding or line breaks,
        // as an ID token's middle part is.
        String claims = android.util.Base64.encodeToString("{\"unp\":\"ivy@contoso.com\"}".getBytes(StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        MsaO365Presenter presenter = new MsaO365Presenter(app, Robolectric.buildActivity(MsaO365Activity.class).get());
        // The token has the three dot-separated parts, header, claims and signature; only the
        // middle one carries unp.
        assertEquals("ivy@contoso.com", extract.invoke(presenter, "e30." + claims + ".unsigned"));
    }

    @Test
    public void microsoftSignInSavesAnImapAccountThatSyncsAndSendsWithTheIssuedToken() throws Exception {
        deliverTwoMessages("carol@outlook.com");
        Activity screen = Robolectric.buildActivity(MsaLoginActivity.class).setup().get();
        // The sign-in WebView is the first child of web_container.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(R.id.web_container)).getChildAt(0);
        String redirect = signInPage(shadowOf(page).getLastLoadedUrl(), "carol@outlook.com");
        // Reporting the redirect as a finished page is how the screen sees the sign-in result.
        shadowOf(page).getWebViewClient().onPageFinished(page, redirect);
        assertSyncsAndSends(screen, "carol@outlook.com", "");
    }

    @Test
    public void office365SignInSavesAnExchangeAccountTheServerTakesWithItsToken() throws Exception {
        // The password is never used: the server has to take the issued token.
        exchange.addUser("erin@contoso.com", "no-password-is-given");
        ActivityController<MsaO365Activity> screen = Robolectric.buildActivity(MsaO365Activity.class).setup();
        ShadowActivity.IntentForResult auth = await(() -> shadowOf(screen.get()).getNextStartedActivityForResult());
        Activity adal = Robolectric.buildActivity(AuthenticationActivity.class, auth.intent).setup().get();
        // ADAL's WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) adal.findViewById(android.R.id.content)).getChildAt(0);
        String redirect = signInPage(shadowOf(page).getLastLoadedUrl(), "erin@contoso.com");
        // Catching the redirect is what makes AuthenticationActivity set its result, which is
        // passed on below.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        shadowOf(screen.get()).receiveResult(auth.intent, shadowOf(adal).getResultCode(),
                shadowOf(adal).getResultIntent());
        Account account = await(() -> Account.restoreAccountByAddress(app, "erin@contoso.com"));
        // Office 365 accounts are saved as Exchange, protocol "eas".
        assertEquals("eas", HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv).protocol);
        // The server logged a FolderSync for the user, so the account signed in with its token.
        await(() -> exchange.received.contains("FolderSync erin@contoso.com"));
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
        exchange.revokeTokens("erin@contoso.com");
        // After the server revokes the tokens, a fresh FolderSync for the saved account still has
        // to return RESULT_OK.
        assertEquals(EasOperation.RESULT_OK, new EasFolderSync(app, account).performOperation());
    }

    /**
     * NetEase's login guide on the stand-in's web mail of the address's domain: the page loads and
     * the guide runs its script on it (which shows the page's address and password form), the user
     * signs in there, the redirect to the mailbox page carries the session, whose cookies the page
     * set; the guide hands the session to the auth-code screen.
     */
    private Activity netEaseGuide(Intent start, String email) throws Exception {
        Activity guide = Robolectric.buildActivity(NetEaseLoginGuideActivity.class, start).setup().get();
        WebView page = guide.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String login = shadowOf(page).getLastLoadedUrl();
        // Finishing the login page makes the guide load its script as a javascript: URL, checked
        // next.
        client.onPageFinished(page, login);
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("'account-login'"));
        // The web mail's own password for the address, posted below.
        standIn.setWebPassword(email, "web-secret");
        // The page's URL ends in a slash, so "login" appends the form's path.
        HttpURLConnection post = (HttpURLConnection) new URL(login + "login").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("email=" + Uri.encode(email) + "&password=web-secret").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        String mailbox = post.getHeaderField("Location");
        // Header keys are read from index 1 because key 0 is the status line, which has no key;
        // the loop ends at the first missing key.
        for (int i = 1; post.getHeaderFieldKey(i) != null; i++) {
            if ("Set-Cookie".equalsIgnoreCase(post.getHeaderFieldKey(i))) {
                // Every Set-Cookie is stored for the mailbox URL, where the guide looks for the
                // session.
                CookieManager.getInstance().setCookie(mailbox, post.getHeaderField(i));
            }
        }
        // The guide keeps the mailbox page in its own WebView and returns true.
        assertTrue(client.shouldOverrideUrlLoading(page, mailbox));
        client.onPageFinished(page, mailbox);
        // Once the mailbox page loads the guide finishes and starts the auth-code screen with the
        // address.
        assertTrue(guide.isFinishing());
        Intent auth = shadowOf(guide).getNextStartedActivity();
        assertEquals(email, auth.getStringExtra("address"));
        Activity screen = Robolectric.buildActivity(NetEaseAuthActivity.class, auth).setup().get();
        // the service's uplink fills in the number and the code of the text message to send
        await(() -> SignInStandIn.UPLINK_NUMBER.equals(
                ((TextView) screen.findViewById(R.id.send_sms_target_number)).getText().toString()));
        return screen;
    }

    /** "Send message" opens the SMS app with the number and text, whose Send sends it. */
    private void sendSms(Activity auth) {
        // The send button must show before it is tapped.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.send_sms).getVisibility());
        MailScreensTest.tapBar(auth, auth.findViewById(R.id.send_sms));
        Intent message = shadowOf(auth).getNextStartedActivity();
        // The intent has to resolve to the expected SMS app package on this device.
        assertEquals("com.hihonor.mms", app.getPackageManager().resolveActivity(message, 0).activityInfo.packageName);
        Activity sms = Robolectric.buildActivity(SmsStandIn.class, message).setup().get();
        assertEquals(SignInStandIn.UPLINK_NUMBER, ((TextView) sms.findViewById(android.R.id.text1)).getText().toString());
        // The SMS body has to be exactly the code the auth-code screen shows.
        assertEquals(((TextView) auth.findViewById(R.id.send_sms_auth_code)).getText().toString(),
                ((TextView) sms.findViewById(android.R.id.edit)).getText().toString());
        // button1 is the SMS screen's Send; sending finishes it.
        MailScreensTest.tapBar(sms, sms.findViewById(android.R.id.button1));
        assertTrue(sms.isFinishing());
    }

    /** The setup screen after a tap on the provider tile of that name. */
    private Activity tapTile(int name) {
        Activity setup = Robolectric.buildActivity(AccountSetupFinal.class,
                AccountSetupFinal.createNewAccountIntent(app)).setup().get();
        AdapterView<?> grid = setup.findViewById(R.id.logo_grid_view);
        // Scans the adapter's views by label, so the tile's place in the grid does not matter.
        int tile = 0;
        while (!app.getString(name).equals(((TextView) grid.getAdapter().getView(tile, null, grid)
                .findViewById(R.id.name)).getText().toString())) {
            tile++;
        }
        // Grid children cover only the visible tiles, so the adapter position is offset by the
        // first visible position.
        MailScreensTest.tapBar(setup, grid.getChildAt(tile - grid.getFirstVisiblePosition()));
        // Lets the tap's layout changes run before the form is read.
        ShadowLooper.idleMainLooper();
        return setup;
    }

    @Test
    public void netEaseFromItsTileGetsAnAuthCodeAndSavesAnImapsAccountThatSyncsAndSends() throws Exception {
        deliverTwoMessages("dave@163.com");
        Activity setup = tapTile(R.string.email_163);
        // A NetEase tile relabels the buttons for login and manual setup.
        assertEquals(app.getString(R.string.log_in_action), ((TextView) setup.findViewById(R.id.login)).getText().toString());
        assertEquals(app.getString(R.string.account_setup_manual),
                ((TextView) setup.findViewById(R.id.manual_setup)).getText().toString());
        // the form starts with the tile's domain; the user types the name before it
        TextView address = setup.findViewById(R.id.account_email);
        assertEquals("@163.com", address.getText().toString());
        ((android.widget.EditText) address).getText().insert(0, "dave");
        TextView note = setup.findViewById(R.id.authorization_code_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertTrue(note.getText().toString().contains(app.getString(R.string.email_login_netease)));
        View getCode = setup.findViewById(R.id.get_authorization_code);
        assertEquals(View.VISIBLE, getCode.getVisibility());
        MailScreensTest.tapBar(setup, getCode);
        Intent guide = shadowOf(setup).getNextStartedActivity();
        // The guide gets the full address, typed name plus the tile's domain.
        assertEquals("dave@163.com", guide.getStringExtra("email"));

        Activity auth = netEaseGuide(guide, "dave@163.com");
        sendSms(auth);
        MailScreensTest.tapBar(auth, auth.findViewById(R.id.had_sent_sms));
        Intent next = await(() -> shadowOf(auth).getNextStartedActivity());
        // With the notepad on the device the user also saves the auth code to it.
        Host.putNotepad(app);
        Activity loginScreen = Robolectric.buildActivity(NetEaseLoginActivity.class, next).setup().get();
        // Ticking the checkbox asks for the auth code to be saved to Notes, checked at the end.
        MailScreensTest.tapBar(loginScreen, loginScreen.findViewById(R.id.checkbox_layout));
        MailScreensTest.tapBar(loginScreen, loginScreen.findViewById(R.id.login));
        // The stored receive password has to equal the server user's password, which is the issued
        // auth code.
        Account account = assertSyncsAndSends(loginScreen, "dave@163.com",
                mail.getUserManager().getUser("dave@163.com").getPassword());
        // The account uses the TLS servers on their standard ports.
        assertEquals(993, HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv).port);
        assertEquals(465, HostAuth.restoreHostAuthWithId(app, account.hostAuthKeySend).port);
        try (android.database.Cursor saved = app.getContentResolver().query(notepad.NotepadStandIn.NOTES,
                new String[] {"content"}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            // The saved note holds the auth code the login screen was given.
            assertTrue(saved.getString(0).contains(next.getStringExtra("auth_code")));
        }
    }

    /** A mailbox link on NetEase's own site stays in the guide, which hands its session on. */
    @Test
    public void aNetEaseMailboxLinkStaysInTheGuideAndHandsOnItsSid() {
        // The guide is started with only an address, no login page walk.
        Activity guide = Robolectric.buildActivity(NetEaseLoginGuideActivity.class,
                new Intent(app, NetEaseLoginGuideActivity.class).putExtra("email", "hal@163.com")).setup().get();
        WebView page = guide.findViewById(R.id.webview);
        String link = "https://mail.163.com/js6/main.jsp?sid=abc&df=mail163";
        // A mailbox link on mail.163.com returns true and is loaded in the same WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        // A session cookie for the link has to be present when the page finishes.
        CookieManager.getInstance().setCookie(link, "P_INFO=hal@163.com|1|mail");
        shadowOf(page).getWebViewClient().onPageFinished(page, link);
        // The sid passed on is the link's sid query value, "abc".
        assertEquals("abc", shadowOf(guide).getNextStartedActivity().getStringExtra("code_sid"));
    }

    /**
     * Sina's tile leads to its guide, whose button sends the text message; its first step shows no bottom buttons,
     * its text-message step the send button without the option to save the code to Notes.
     */
    @Test
    public void sinaFromItsTileOpensItsGuide() {
        Activity setup = tapTile(R.string.email_login_sina);
        ((android.widget.EditText) setup.findViewById(R.id.account_email)).getText().insert(0, "ivy");
        MailScreensTest.tapBar(setup, setup.findViewById(R.id.get_authorization_code));
        Activity guide = Robolectric.buildActivity(SinaLoginGuideActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.send_message),
                ((TextView) guide.findViewById(R.id.send_message)).getText().toString());
        // The first step shows no bottom buttons at all.
        assertEquals(View.GONE, guide.findViewById(R.id.bottom_frame).getVisibility());
        // At the text-message step Sina's page (its script, through the guide's bridge) brings up the send button alone.
        ((AuthcodeJsInterface) shadowOf((WebView) guide.findViewById(R.id.webview)).getJavascriptInterface("authcode")).updateBottom(1);
        ShadowLooper.idleMainLooper();
        // Visible on screen, not merely set visible.
        assertTrue(guide.findViewById(R.id.send_message).getGlobalVisibleRect(new android.graphics.Rect()));
        // The Notes option stays hidden at this step.
        assertFalse(guide.findViewById(R.id.checkbox_layout).isShown());
    }

    /** QQ's guide sends the signed-in home page to the settings page, which gets the settings script once loaded. */
    @Test
    public void qqGuideRunsItsSettingsScriptOnTheSettingsPage() {
        Activity guide = Robolectric.buildActivity(QqLoginGuideActivity.class).setup().get();
        WebView page = guide.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The signed-in home page, recognised by its URL, is overridden.
        assertTrue(client.shouldOverrideUrlLoading(page, app.getString(R.string.qq_home_url) + "?sid=1"));
        String settings = shadowOf(page).getLastLoadedUrl();
        // The redirect keeps the query and adds the "#setting" fragment.
        assertEquals(app.getString(R.string.qq_home_settings_url) + "?sid=1#setting", settings);
        client.onPageFinished(page, settings);
        // Only after the settings page loads does the guide inject the script with
        // clickGenerateAuthLink.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("function clickGenerateAuthLink"));
    }

    @Test
    public void netEaseWithImapOffWaitsForTheTextMessageThenTurnsImapOn() throws Exception {
        // The address starts with IMAP off at the service.
        standIn.setImapEnabled("erin@126.com", false);
        Activity auth = netEaseGuide(new Intent(app, NetEaseLoginGuideActivity.class).putExtra("email", "erin@126.com"),
                "erin@126.com");
        // "I have sent it" before the message went: the service has not received it
        MailScreensTest.tapBar(auth, auth.findViewById(R.id.had_sent_sms));
        String notReceived = app.getString(R.string.do_not_sms_uplink, SignInStandIn.UPLINK_NUMBER);
        // The toast names the uplink number the message has to go to.
        await(() -> notReceived.equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again so the user can retry.
        assertTrue(auth.findViewById(R.id.had_sent_sms).isEnabled());
        sendSms(auth);
        MailScreensTest.tapBar(auth, auth.findViewById(R.id.had_sent_sms));
        Intent next = await(() -> shadowOf(auth).getNextStartedActivity());
        // The second tap moves on to the login screen.
        assertEquals(NetEaseLoginActivity.class.getName(), next.getComponent().getClassName());
        // Receiving the text message turned IMAP on.
        assertTrue(standIn.isImapEnabled("erin@126.com"));
        // The auth code handed on is the password the mail server now takes.
        assertEquals(mail.getUserManager().getUser("erin@126.com").getPassword(), next.getStringExtra("auth_code"));
    }

    /** The check runs off the main thread, as the app's own checks do; the main looper runs meanwhile. */
    private Bundle checkSettingsOffMainThread(Account account) throws Exception {
        // A FutureTask keeps the result or exception, and get rethrows a failure wrapped in
        // ExecutionException.
        FutureTask<Bundle> check = new FutureTask<>(() -> Store.getInstance(account, app).checkSettings());
        new Thread(check).start();
        // isDone gives Boolean.FALSE until the check ends, so await keeps idling the main looper
        // meanwhile.
        await(check::isDone);
        return check.get();
    }

    @Test
    public void aTokenTheMailServerRefusesIsRenewedOnce() throws Exception {
        ActivityController<GmailLoginActivity> screen = Robolectric.buildActivity(GmailLoginActivity.class).setup();
        googleSignIn(screen, "frank@gmail.com", false);
        // The Google sign-in saved the account.
        Account account = await(() -> Account.restoreAccountByAddress(app, "frank@gmail.com"));
        // the account's first sync signs in with the issued token before the server refuses it
        await(screen.get()::isFinishing);
        // The first sync is over before the server refuses the token.
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
        // Changing the server password makes the issued token stop working.
        mail.setUser("frank@gmail.com", "frank@gmail.com", "token-revoked-at-the-server");
        // This check has to renew the token and sign in with it.
        assertEquals(-1, checkSettingsOffMainThread(account).getInt("validate_result_code"));
        // the next sign-in takes the renewed token as it is
        String renewed = mail.getUserManager().getUser("frank@gmail.com").getPassword();
        assertEquals(-1, checkSettingsOffMainThread(account).getInt("validate_result_code"));
        // The server password is unchanged, so this check did not renew again.
        assertEquals(renewed, mail.getUserManager().getUser("frank@gmail.com").getPassword());
    }

    @Test
    public void anAccountWithoutARefreshTokenFailsItsCheckInsteadOfWaiting() throws Exception {
        Account account = new Account();
        account.emailAddress = "gina@gmail.com";
        account.hostAuthRecv = new HostAuth();
        account.hostAuthRecv.setConnection("imap", "127.0.0.1", mail.getImap().getPort(), 0);
        // The login has an empty password and no refresh token.
        account.hostAuthRecv.setLogin("gina@gmail.com", "");
        // The check must return this code within await's time bound instead of blocking for a
        // token.
        assertEquals(5, checkSettingsOffMainThread(account).getInt("validate_result_code"));
    }
}
