// Stand-in for the sign-in services the app signs in with (Google's OpenID provider, Microsoft
// account's Live login, the Office 365 authority, NetEase's web mail login and mail settings
// service): one HTTP server on loopback that answers what the app asks. Its sign-in pages take the
// user's address; it redirects to the app's redirect URI with a code it issued, redeems each code
// once for tokens, refreshes with the refresh tokens it issued and answers user info, revocation
// and NetEase's auth-code requests only for tokens and sessions it issued. NetEase's web login
// (address and the user's web password) sets the session's cookies and leads to the mailbox page
// whose address carries the session id; a wrong password gets the login page with its error. Its
// settings service keeps each user's IMAP switch, gives the user's uplink (the number and the
// user's code of the text message that asks for an auth code) and issues a code only for such a
// message of that user received (receiveSms). Each issued access token or auth code is handed to the
// listener, so a mail server stand-in can accept it.
package signin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public class SignInStandIn {
    private final HttpServer server;
    private final BiConsumer<String, String> onIssued;
    /** Issued codes, access tokens, refresh tokens and NetEase sessions, each to its address. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> authCodeCounts = new ConcurrentHashMap<>();
    /** NetEase's uplink: the number the auth-code text message goes to. */
    public static final String UPLINK_NUMBER = "1065 5163 0126 300";
    private final Map<String, Boolean> imapEnabled = new ConcurrentHashMap<>();
    /** NetEase's users: their web passwords, their uplink codes and their messages received and not used. */
    private final Map<String, String> webPasswords = new ConcurrentHashMap<>();
    private final Map<String, String> uplinkCodes = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> uplinks = new ConcurrentHashMap<>();

    /** Starts on a free loopback port; onIssued gets (address, token or auth code). */
    public SignInStandIn(BiConsumer<String, String> onIssued) throws IOException {
        this.onIssued = onIssued;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                send(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The settings of the app's sign-in setting (res/raw/auth_config.json) that lead here. */
    public JSONObject getSettings() throws JSONException {
        String base = getBaseUrl();
        return new JSONObject().put("discovery_uri", base + "/google/.well-known/openid-configuration")
                .put("https_required", false).put("live_login_base", base + "/live")
                .put("live_api_base", base + "/live/api").put("o365_authority", base + "/o365/common")
                .put("netease_config", base + "/netease/%s/");
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        String base = getBaseUrl();
        if (path.equals("/google/.well-known/openid-configuration")) {
            sendJson(exchange, 200, new JSONObject().put("issuer", base + "/google")
                    .put("authorization_endpoint", base + "/google/authorize")
                    .put("token_endpoint", base + "/google/token")
                    .put("userinfo_endpoint", base + "/google/userinfo")
                    .put("revocation_endpoint", base + "/google/revoke")
                    .put("jwks_uri", base + "/google/certs")
                    .put("response_types_supported", new JSONArray().put("code"))
                    .put("subject_types_supported", new JSONArray().put("public"))
                    .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256")));
        } else if (path.endsWith("/authorize") || path.endsWith("/oauth20_authorize.srf")) {
            authorize(exchange, query, form);
        } else if (path.endsWith("/token") || path.endsWith("/oauth20_token.srf")) {
            token(exchange, form, path.startsWith("/o365/"));
        } else if (path.equals("/google/userinfo") || path.equals("/live/api/me")) {
            String email = accessTokens.get(bearer(exchange));
            if (email == null) {
                sendJson(exchange, 401, new JSONObject().put("error", "invalid_token"));
            } else if (path.startsWith("/google/")) {
                sendJson(exchange, 200, new JSONObject().put("email", email).put("name", name(email)));
            } else {
                sendJson(exchange, 200, new JSONObject().put("name", name(email))
                        .put("emails", new JSONObject().put("account", email)));
            }
        } else if (path.equals("/google/revoke")) {
            String token = form.getOrDefault("token", "");
            boolean known = accessTokens.remove(token) != null | refreshTokens.remove(token) != null;
            sendJson(exchange, known ? 200 : 400, new JSONObject());
        } else if (path.equals("/live/oauth20_desktop.srf")) {
            send(exchange, 200, "text/html", "<html><body></body></html>");
        } else if (path.startsWith("/netease/mail.")) {
            netEaseWeb(exchange, path, query, form);
        } else if (path.startsWith("/netease/")) {
            netEase(exchange, path, query);
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * The sign-in page: GET shows the form, POST with the address redirects to the redirect URI
     * with a new code and the request's state; without an address the page refuses with
     * access_denied.
     */
    private void authorize(HttpExchange exchange, Map<String, String> query, Map<String, String> form)
            throws IOException {
        String redirect = query.get("redirect_uri");
        if (redirect == null || query.get("client_id") == null) {
            send(exchange, 400, "text/plain", "redirect_uri and client_id are required");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", "<html><body><form method=\"post\">"
                    + "<input name=\"email\" type=\"email\"/><input type=\"submit\" value=\"Sign in\"/>"
                    + "</form></body></html>");
            return;
        }
        String email = form.getOrDefault("email", "");
        String answer;
        if (email.isEmpty()) {
            answer = "error=access_denied";
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, email + " " + redirect);
            answer = "code=" + code;
        }
        if (query.get("state") != null) {
            answer += "&state=" + URLEncoder.encode(query.get("state"), "UTF-8");
        }
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + answer);
        send(exchange, 302, "text/html", "");
    }

    /** Code and refresh grants; a code is good once, for the redirect URI it was issued to. */
    private void token(HttpExchange exchange, Map<String, String> form, boolean idToken)
            throws IOException, JSONException {
        String grant = form.getOrDefault("grant_type", "");
        String email = null;
        String refresh = form.get("refresh_token");
        if (grant.equals("authorization_code")) {
            String issued = codes.remove(form.getOrDefault("code", ""));
            if (issued != null && issued.endsWith(" " + form.get("redirect_uri"))) {
                email = issued.substring(0, issued.indexOf(' '));
                refresh = UUID.randomUUID().toString();
                refreshTokens.put(refresh, email);
            }
        } else if (grant.equals("refresh_token") && refresh != null) {
            email = refreshTokens.get(refresh);
        }
        if (email == null) {
            sendJson(exchange, 400, new JSONObject().put("error", "invalid_grant")
                    .put("error_description", "The code or refresh token was not issued here or was used"));
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, email);
        onIssued.accept(email, access);
        JSONObject answer = new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("expires_in", 3600).put("refresh_token", refresh);
        if (idToken) {
            JSONObject claims = new JSONObject().put("unique_name", email).put("upn", email)
                    .put("oid", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
            answer.put("id_token", base64("{\"alg\":\"none\"}") + "." + base64(claims.toString()) + ".unsigned");
        }
        sendJson(exchange, 200, answer);
    }

    /** Whether the user's mailbox has IMAP on (it is, unless turned off here). */
    public boolean isImapEnabled(String email) {
        return imapEnabled.getOrDefault(email, true);
    }

    public void setImapEnabled(String email, boolean enabled) {
        imapEnabled.put(email, enabled);
    }

    /** A NetEase user, who signs in to the web mail with this password. */
    public void setWebPassword(String email, String password) {
        webPasswords.put(email, password);
    }

    /** A text message that reached a number (the carrier's part): one to the uplink counts for the user of its code. */
    public void receiveSms(String number, String text) {
        if (UPLINK_NUMBER.replace(" ", "").equals(number.replace(" ", ""))) {
            uplinkCodes.forEach((email, code) -> {
                if (code.equals(text.trim())) {
                    uplinks.computeIfAbsent(email, e -> new AtomicInteger()).incrementAndGet();
                }
            });
        }
    }

    /**
     * NetEase's web mail of a domain (/netease/mail.163.com/...): the login page, its form's POST
     * (an address of the domain and the user's web password) that sets the session's cookies and
     * redirects to the mailbox page, and the mailbox page for a session.
     */
    private void netEaseWeb(HttpExchange exchange, String path, Map<String, String> query,
            Map<String, String> form) throws IOException {
        int end = path.indexOf('/', "/netease/".length());
        String site = end < 0 ? path + "/" : path.substring(0, end + 1);
        String domain = site.substring("/netease/mail.".length(), site.length() - 1);
        String email = form.getOrDefault("email", "");
        if (path.equals(site + "login") && email.endsWith("@" + domain)
                && form.getOrDefault("password", "").equals(webPasswords.get(email))) {
            String sid = UUID.randomUUID().toString().replace("-", "");
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, email + " " + session);
            exchange.getResponseHeaders().add("Set-Cookie", "NTES_SESS=" + session + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "P_INFO=" + email + "|1|mail; Path=/");
            exchange.getResponseHeaders().set("Location", getBaseUrl() + site + "js6/main.jsp?sid=" + sid
                    + "&df=mail" + domain.substring(0, domain.indexOf('.')));
            send(exchange, 302, "text/html", "");
        } else if (path.equals(site + "js6/main.jsp") && session(exchange, query) != null) {
            send(exchange, 200, "text/html", "<html><body><h1>Inbox</h1>" + session(exchange, query)
                    + "</body></html>");
        } else {
            send(exchange, 200, "text/html", "<html><body><div id=\"qrcode-login\">Scan the code with the"
                    + " mail app to sign in.</div><form id=\"account-login\" method=\"post\" action=\""
                    + getBaseUrl() + site + "login\" style=\"display:none\"><input name=\"email\" type=\"email\"/>"
                    + "<input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"Sign in\"/>"
                    + "</form><a id=\"switch-to-account\" href=\"#account-login\">Sign in with a password</a>"
                    + (path.equals(site + "login") ? "<p>Wrong address or password.</p>" : "") + "</body></html>");
        }
    }

    /** The address of a web login session: the request's sid with that session's cookie. */
    private String session(HttpExchange exchange, Map<String, String> query) {
        String session = query.get("sid") == null ? null : sessions.get(query.get("sid"));
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (session == null || cookie == null) {
            return null;
        }
        String email = session.substring(0, session.indexOf(' '));
        return cookie.replace(" ", "").contains("NTES_SESS=" + session.substring(email.length() + 1))
                ? email : null;
    }

    /** NetEase's settings service, for a session of its web login (sid and cookie together). */
    private void netEase(HttpExchange exchange, String path, Map<String, String> query)
            throws IOException, JSONException {
        String email = session(exchange, query);
        if (email == null || !email.equals(query.get("uid"))) {
            sendJson(exchange, 200, new JSONObject().put("code", 401).put("error", "not signed in"));
            return;
        }
        JSONObject data = new JSONObject();
        boolean create = path.endsWith("/settings/n/authcode/create.do");
        boolean set = path.endsWith("/settings/n/pop3/set.do");
        if (path.endsWith("/settings/info/global.do")) {
            String code = uplinkCodes.computeIfAbsent(email, e -> Integer.toString(7301 + uplinkCodes.size()));
            data.put("uplinks", new JSONArray().put(new JSONObject().put("code", code)
                    .put("numbers", new JSONArray().put(UPLINK_NUMBER))));
        } else if (path.endsWith("/settings/pop3authcode/index.do")) {
            data.put("imapEnable", isImapEnabled(email)).put("authcodeLimit", 5)
                    .put("authcodeList", new JSONArray(new String[authCodeCounts.getOrDefault(email, 0)]));
        } else if (create && !isImapEnabled(email)) {
            sendJson(exchange, 200, new JSONObject().put("code", 403).put("error", "IMAP is off"));
            return;
        } else if ((create || set) && uplinks.computeIfAbsent(email, e -> new AtomicInteger())
                .getAndUpdate(n -> Math.max(0, n - 1)) == 0) {
            sendJson(exchange, 200, new JSONObject().put("code", 450).put("error", "no uplink message"));
            return;
        } else if (create || set) {
            if (set && "on".equals(query.get("imapconfig"))) {
                setImapEnabled(email, true);
            }
            String authCode = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            authCodeCounts.merge(email, 1, Integer::sum);
            onIssued.accept(email, authCode);
            data.put("authCode", authCode);
        } else {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        sendJson(exchange, 200, new JSONObject().put("code", 200).put("data", data));
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static String name(String email) {
        return email.substring(0, Math.max(0, email.indexOf('@')));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
