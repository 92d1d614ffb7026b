// Stand-in for an Exchange ActiveSync server, which can't be had here: HTTP on loopback at
// /Microsoft-Server-ActiveSync, WBXML bodies written and read with the app's tag numbers. Per user
// it keeps folders, the hierarchy and folder sync keys, the items, the policy (and a remote wipe
// order) that Provision hands out, the policy key, the sent mail,
// the meeting responses, the searches, the out-of-office state, a certificate and a send size
// limit; each answer is computed from these and from the request (a body longer than the
// TruncationSize asked comes cut).
// Mail is put in with deliver(), the way GreenMail takes mail; an S/MIME message keeps its MIME for a
// fetch that asks for it. A user signs in with Basic auth and
// the password, or, as on Office 365, with a Bearer access token that the sign-in
// service issued for the user (handed in with acceptToken, refused again after revokeTokens).
package com.android.exchange.standin;

import com.android.exchange.adapter.Tags;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Answers ActiveSync commands over HTTP on the loopback address. handle authenticates each request
 * by Basic password or by a Bearer token registered with acceptToken, and demands the current
 * policy key for every command except Provision. It then parses a WBXML body into a Node tree and,
 * while holding that User's lock, dispatches to one method per command; the Node that method
 * returns is written back as WBXML. Each User owns the folders, items and sync keys those methods
 * read and change. Sync sends only items whose version differs from what the device was last sent.
 * Ping waits on the User's monitor, which User.put wakes with notifyAll.
 */
public class EasStandIn {
    public static final String VERSIONS = "2.5,12.0,12.1,14.0,14.1";
    /**
     * FolderCreate, FolderDelete, FolderUpdate, GetItemEstimate and GetAttachment are listed here,
     * but handle answers them with 501. An Exchange server, by contrast, carries out each command
     * it lists in MS-ASProtocolCommands.
     */
    public static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,"
            + "FolderSync,FolderCreate,FolderDelete,FolderUpdate,MoveItems,GetItemEstimate,"
            + "MeetingResponse,Search,Settings,Ping,ItemOperations,Provision,ResolveRecipients";
    private static final String PATH = "/Microsoft-Server-ActiveSync";
    private static final int SETTINGS_GET = (Tags.SETTINGS << 6) | 0x07;
    private static final int SETTINGS_USER_INFO = (Tags.SETTINGS << 6) | 0x1D;
    private static final int SETTINGS_DEVICE_INFO = (Tags.SETTINGS << 6) | 0x16;
    private static final int P = Tags.PROVISION << 6;
    private static final int COMPOSE = 21 << 6;
    private static final int RR = 10 << 6;

    /** One item of a folder: its server id, a version that grows with each change, its data. */
    public static class Item {
        public final String serverId;
        public int version = 1;
        public Node data;
        /** The bytes of the item's attachments, by their file reference. */
        public final Map<String, byte[]> files = new HashMap<>();
        /** The whole MIME message of an S/MIME item, as delivered. */
        byte[] mime;

        Item(String serverId, Node data) {
            this.serverId = serverId;
            this.data = data;
        }
    }

    /** A folder with its items and the sync state of the device that syncs it. */
    public static class Folder {
        public final String serverId;
        public final String parentId;
        public final String name;
        public final int type;
        public final Map<String, Item> items = new LinkedHashMap<>();
        String syncKey;
        /** Item versions the device holds as of syncKey. */
        Map<String, Integer> known = new HashMap<>();

        public Folder(String serverId, String parentId, String name, int type) {
            this.serverId = serverId;
            this.parentId = parentId;
            this.name = name;
            this.type = type;
        }

        boolean hasChanges() {
            if (syncKey == null || "0".equals(syncKey)) {
                return false;
            }
            if (known.size() != items.size()) {
                return true;
            }
            for (Item item : items.values()) {
                if (!Integer.valueOf(item.version).equals(known.get(item.serverId))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** What the server keeps for one user. */
    public static class User {
        public final String address;
        /** Changed as the user changes it on the server: a request with the old one is refused (401). */
        public volatile String password;
        public final List<Folder> folders = new ArrayList<>();
        public final List<byte[]> sent = new ArrayList<>();
        public final List<String> meetingResponses = new ArrayList<>();
        /** The Search requests the user sent, as read. */
        public final List<Node> searches = new ArrayList<>();
        public String certificate;
        /** The largest message the user may send (the server's send size limit), in bytes. */
        public int maxSendSize = Integer.MAX_VALUE;
        public Node oof;
        /**
         * The EASProvisionDoc that Provision hands out (by default no password, attachments up to
         * 1 MB); a test or the start's setting may give another.
         */
        public Node policy = new Node(P | 0x0D).add(P | 0x0E, "0").add(P | 0x13, "1").add(P | 0x17, "1048576");
        /** Whether the next Provision orders the device wiped, until the device acknowledges the wipe. */
        public boolean remoteWipe;
        String hierarchyKey;
        String policyKey;
        String tempPolicyKey;
        int nextId = 1;

        User(String address, String password) {
            this.address = address;
            this.password = password;
            final String[][] standard = {{"Inbox", "2"}, {"Drafts", "3"}, {"Deleted Items", "4"},
                    {"Sent Items", "5"}, {"Outbox", "6"}, {"Tasks", "7"}, {"Calendar", "8"},
                    {"Contacts", "9"}, {"Notes", "10"}};
            for (String[] f : standard) {
                folders.add(new Folder(Integer.toString(folders.size() + 1), "0", f[0],
                        Integer.parseInt(f[1])));
            }
            oof = new Node(SETTINGS_GET).add(Tags.SETTINGS_OOF_STATE, "0");
            for (int appliesTo : new int[] {Tags.SETTINGS_APPLIES_TO_INTERNAL,
                    Tags.SETTINGS_APPLIES_TO_EXTERNAL_KNOWN, Tags.SETTINGS_APPLIES_TO_EXTERNAL_UNKNOWN}) {
                oof.add(new Node(Tags.SETTINGS_OOF_MESSAGE).add(new Node(appliesTo))
                        .add(Tags.SETTINGS_ENABLED, "0"));
            }
        }

        /** A new policy, as a server's administrator gives it: the device must provision again. */
        public void policy(Node doc) {
            policy = doc;
            policyKey = null;
        }

        /** The final policy key the device acknowledged; null before provisioning. */
        public String policyKey() {
            return policyKey;
        }

        public Folder folder(String serverId) {
            for (Folder f : folders) {
                if (f.serverId.equals(serverId)) {
                    return f;
                }
            }
            return null;
        }

        public Folder folderOfType(int type) {
            for (Folder f : folders) {
                if (f.type == type) {
                    return f;
                }
            }
            return null;
        }

        synchronized Item put(Folder folder, Node data) {
            final Item item = new Item(folder.serverId + ":" + nextId++, data);
            folder.items.put(item.serverId, item);
            notifyAll();
            return item;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** Access tokens a sign-in service issued, each to the address of its user. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Log of the commands received, "Cmd user", in order. */
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public EasStandIn addUser(String address, String password) {
        users.put(address.toLowerCase(Locale.ROOT), new User(address, password));
        return this;
    }

    /** Takes the token as the user's Bearer credential, as Office 365 takes its sign-in's tokens. */
    public EasStandIn acceptToken(String address, String token) {
        tokens.put(token, address.toLowerCase(Locale.ROOT));
        return this;
    }

    /** Refuses the user's tokens from now on, as a server does with revoked ones. */
    public void revokeTokens(String address) {
        tokens.values().removeIf(address.toLowerCase(Locale.ROOT)::equals);
    }

    public User user(String address) {
        return users.get(address.toLowerCase(Locale.ROOT));
    }

    public EasStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts a message into the user's Inbox, as mail arriving from outside. */
    public Item deliver(String to, String from, String subject, String body) {
        final User user = user(to);
        return user.put(user.folderOfType(2), mail(from, user.address, subject, body, new Date()));
    }

    /**
     * Puts a message with attachments (file name to bytes, in order) into the user's Inbox: Sync
     * lists each by name, file reference and size, and ItemOperations serves its bytes.
     */
    public Item deliver(String to, String from, String subject, String body, Map<String, byte[]> files) {
        final User user = user(to);
        synchronized (user) {
            return attach(deliver(to, from, subject, body), files, Map.of());
        }
    }

    /**
     * Lists the files (file name to bytes, in order) as the item's attachments, whose bytes ItemOperations serves,
     * each with its Content-ID in ids (file name to Content-ID) if it has one.
     */
    private static Item attach(Item item, Map<String, byte[]> files, Map<String, String> ids) {
        final Node list = new Node(Tags.BASE_ATTACHMENTS);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            final String reference = item.serverId + ":" + item.files.size();
            item.files.put(reference, file.getValue());
            list.add(new Node(Tags.BASE_ATTACHMENT).add(Tags.BASE_DISPLAY_NAME, file.getKey())
                    .add(Tags.BASE_FILE_REFERENCE, reference)
                    .add(Tags.BASE_ESTIMATED_DATA_SIZE, Integer.toString(file.getValue().length)));
            if (ids.containsKey(file.getKey())) {
                list.kids.get(list.kids.size() - 1).add(Tags.BASE_CONTENT_ID, ids.get(file.getKey()));
            }
        }
        item.data.add(list);
        return item;
    }

    /**
     * Puts an S/MIME message into the user's Inbox as an Exchange server holds it: its sender and
     * subject, the text of a signed one as its body, its signature (smime.p7s) or enveloped data
     * (smime.p7m) as its attachment, and the whole message kept for an ItemOperations that asks for MIME.
     */
    public Item deliver(String to, byte[] mime) {
        try {
            final MimeMessage message = new MimeMessage(null, new ByteArrayInputStream(mime));
            final boolean signed = message.isMimeType("multipart/signed");
            final MimeMultipart parts = signed ? (MimeMultipart) message.getContent() : null;
            final Item item = deliver(to, message.getHeader("From", null), message.getSubject(),
                    signed ? String.valueOf(parts.getBodyPart(0).getContent()) : "",
                    Map.of(signed ? "smime.p7s" : "smime.p7m", (signed ? parts.getBodyPart(1).getInputStream()
                            : message.getInputStream()).readAllBytes()));
            item.mime = mime;
            return item;
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts an item (its ApplicationData) into the user's folder of the given type. */
    public Item put(String address, int folderType, Node data) {
        final User user = user(address);
        return user.put(user.folderOfType(folderType), data);
    }

    /** Puts a meeting request for the user into the Inbox. */
    public Item deliverMeetingRequest(String to, String from, String subject, String start) {
        final Node data = mail(from, to, subject, "", new Date());
        data.add(Tags.EMAIL_MESSAGE_CLASS, "IPM.Schedule.Meeting.Request");
        data.add(new Node(Tags.EMAIL_MEETING_REQUEST).add(Tags.EMAIL_START_TIME, start));
        final User user = user(to);
        return user.put(user.folderOfType(2), data);
    }

    static Node mail(String from, String to, String subject, String body, Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new Node(Tags.SYNC_APPLICATION_DATA)
                .add(Tags.EMAIL_TO, to)
                .add(Tags.EMAIL_FROM, from)
                .add(Tags.EMAIL_SUBJECT, subject)
                .add(Tags.EMAIL_DATE_RECEIVED, format.format(date))
                .add(Tags.EMAIL_READ, "0")
                .add(new Node(Tags.BASE_BODY).add(Tags.BASE_TYPE, "1")
                        .add(Tags.BASE_ESTIMATED_DATA_SIZE, Integer.toString(body.length()))
                        .add(Tags.BASE_DATA, body));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            final Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            final String cmd = query.get("Cmd");
            final User user = authenticate(ex);
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ActiveSync\"");
                reply(ex, 401, null);
                return;
            }
            if ("OPTIONS".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("MS-ASProtocolVersions", VERSIONS);
                ex.getResponseHeaders().set("MS-ASProtocolCommands", COMMANDS);
                reply(ex, 200, null);
                return;
            }
            received.add(cmd + " " + user.address);
            final byte[] body = readAll(ex.getRequestBody());
            // A missing or stale policy key always gets HTTP 449 here, whatever protocol version
            // the device sent. Exchange does this only below 14.0; for 14.0 and later it answers
            // HTTP 200 with a not-provisioned status inside the command's own response.
            if (!"Provision".equals(cmd) && (user.remoteWipe || user.policyKey == null
                    || !user.policyKey.equals(ex.getRequestHeaders().getFirst("X-MS-PolicyKey")))) {
                reply(ex, 449, null);
                return;
            }
            final boolean wbxml = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
                    .contains("wbxml");
            final Node request = wbxml ? Node.parse(body) : null;
            final Node answer;
            synchronized (user) {
                switch (cmd) {
                    case "Provision": answer = provision(user, request); break;
                    case "Settings": answer = settings(user, request); break;
                    case "FolderSync": answer = folderSync(user, request); break;
                    case "Sync": answer = sync(user, request); break;
                    case "Ping": answer = ping(user, request); break;
                    case "SendMail": case "SmartReply": case "SmartForward":
                        answer = send(user, request, wbxml ? null : body, query); break;
                    case "Search": answer = search(user, request); break;
                    case "MeetingResponse": answer = meetingResponse(user, request); break;
                    case "ResolveRecipients": answer = resolveRecipients(request); break;
                    case "ItemOperations": answer = itemOperations(user, request); break;
                    case "MoveItems": answer = moveItems(user, request); break;
                    default: reply(ex, 501, null); return;
                }
            }
            reply(ex, 200, answer == null ? null : answer.toWbxml());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply(ex, 500, null);
        }
    }

    private User authenticate(HttpExchange ex) {
        final String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            final String address = tokens.get(auth.substring(7).trim());
            return address == null ? null : user(address);
        }
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        final String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
                StandardCharsets.UTF_8);
        final int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String login = pair.substring(0, colon);
        if (login.contains("\\")) {
            login = login.substring(login.indexOf('\\') + 1);
        }
        final User user = user(login);
        return user != null && user.password.equals(pair.substring(colon + 1)) ? user : null;
    }

    private Node provision(User user, Node request) {
        final Node policy = request == null ? null : request.find(P | 0x07);
        final String key = policy == null ? null : policy.value(P | 0x09);
        final Node answer = new Node(P | 0x05).add(P | 0x0B, "1");
        final Node out = new Node(P | 0x07).add(P | 0x08, "MS-EAS-Provisioning-WBXML");
        answer.add(new Node(P | 0x06).add(out));
        if (user.remoteWipe) {
            // The wipe order; the device's acknowledgement (RemoteWipe with its Status) ends it.
            if (request != null && request.find(P | 0x0C) != null) {
                user.remoteWipe = false;
                user.policyKey = null;
            }
            return new Node(P | 0x05).add(P | 0x0B, "1").add(new Node(P | 0x0C));
        }
        if (key == null) {
            // Phase one: the policy with a temporary key.
            user.tempPolicyKey = Long.toString(System.nanoTime() & 0x7FFFFFFF);
            out.add(P | 0x0B, "1").add(P | 0x09, user.tempPolicyKey);
            out.add(new Node(P | 0x0A).add(user.policy.copy()));
        } else if (key.equals(user.tempPolicyKey) && "1".equals(policy.value(P | 0x0B))) {
            // Phase two: the device acknowledged the policy; the final key.
            user.policyKey = Long.toString((System.nanoTime() + 1) & 0x7FFFFFFF);
            user.tempPolicyKey = null;
            out.add(P | 0x0B, "1").add(P | 0x09, user.policyKey);
        } else {
            out.add(P | 0x0B, "5");
        }
        return answer;
    }

    private Node settings(User user, Node request) {
        final Node answer = new Node(Tags.SETTINGS_SETTINGS).add(Tags.SETTINGS_STATUS, "1");
        if (request == null) {
            return answer;
        }
        if (request.get(SETTINGS_USER_INFO) != null) {
            answer.add(new Node(SETTINGS_USER_INFO).add(Tags.SETTINGS_STATUS, "1")
                    .add(new Node(SETTINGS_GET).add(new Node((Tags.SETTINGS << 6) | 0x24)
                            .add(new Node((Tags.SETTINGS << 6) | 0x25)
                                    .add(new Node((Tags.SETTINGS << 6) | 0x1E)
                                            .add((Tags.SETTINGS << 6) | 0x23, user.address))))));
        }
        final Node oof = request.get(Tags.SETTINGS_OOF);
        if (oof != null) {
            final Node set = oof.get(Tags.SETTINGS_SET);
            final Node out = new Node(Tags.SETTINGS_OOF).add(Tags.SETTINGS_STATUS, "1");
            if (set != null) {
                final Node kept = set.copy();
                user.oof = new Node(SETTINGS_GET);
                user.oof.kids.addAll(kept.kids);
            } else {
                out.add(user.oof.copy());
            }
            answer.add(out);
        }
        if (request.get(SETTINGS_DEVICE_INFO) != null) {
            answer.add(new Node(SETTINGS_DEVICE_INFO).add(Tags.SETTINGS_STATUS, "1"));
        }
        return answer;
    }

    private Node folderSync(User user, Node request) {
        final String key = request.value(Tags.FOLDER_SYNC_KEY);
        final Node answer = new Node(Tags.FOLDER_FOLDER_SYNC);
        if (!"0".equals(key) && !key.equals(user.hierarchyKey)) {
            return answer.add(Tags.FOLDER_STATUS, "9");
        }
        answer.add(Tags.FOLDER_STATUS, "1");
        final Node changes = new Node(Tags.FOLDER_CHANGES);
        // Only a request with key 0 lists folders. Folders added to User.folders later are never
        // reported to a device holding the current hierarchy key, unlike Exchange, which sends
        // such additions as changes on the next FolderSync.
        if ("0".equals(key)) {
            user.hierarchyKey = Integer.toString(user.hierarchyKey == null ? 1
                    : Integer.parseInt(user.hierarchyKey) + 1);
            for (Folder f : user.folders) {
                f.syncKey = null;
                changes.add(new Node(Tags.FOLDER_ADD).add(Tags.FOLDER_SERVER_ID, f.serverId)
                        .add(Tags.FOLDER_PARENT_ID, f.parentId).add(Tags.FOLDER_DISPLAY_NAME, f.name)
                        .add(Tags.FOLDER_TYPE, Integer.toString(f.type)));
            }
        }
        answer.add(Tags.FOLDER_SYNC_KEY, user.hierarchyKey);
        changes.kids.add(0, new Node(Tags.FOLDER_COUNT, Integer.toString(changes.kids.size())));
        return answer.add(changes);
    }

    private Node sync(User user, Node request) {
        final Node answer = new Node(Tags.SYNC_SYNC);
        final Node collections = new Node(Tags.SYNC_COLLECTIONS);
        answer.add(collections);
        for (Node c : request.find(Tags.SYNC_COLLECTIONS).all(Tags.SYNC_COLLECTION)) {
            final String key = c.value(Tags.SYNC_SYNC_KEY);
            final String id = c.value(Tags.SYNC_COLLECTION_ID);
            final Folder folder = user.folder(id);
            final Node out = new Node(Tags.SYNC_COLLECTION);
            collections.add(out);
            if (folder == null) {
                out.add(Tags.SYNC_SYNC_KEY, key).add(Tags.SYNC_COLLECTION_ID, id)
                        .add(Tags.SYNC_STATUS, "8");
                continue;
            }
            if ("0".equals(key)) {
                folder.known = new HashMap<>();
                folder.syncKey = "1";
                out.add(Tags.SYNC_SYNC_KEY, folder.syncKey).add(Tags.SYNC_COLLECTION_ID, id)
                        .add(Tags.SYNC_STATUS, "1");
                continue;
            }
            if (!key.equals(folder.syncKey)) {
                out.add(Tags.SYNC_SYNC_KEY, "0").add(Tags.SYNC_COLLECTION_ID, id)
                        .add(Tags.SYNC_STATUS, "3");
                continue;
            }
            // The device's own changes first; their items are then known to it.
            final Node responses = new Node(Tags.SYNC_RESPONSES);
            final Node commands = c.get(Tags.SYNC_COMMANDS);
            if (commands != null) {
                for (Node command : commands.kids) {
                    final String serverId = command.value(Tags.SYNC_SERVER_ID);
                    final Item item = serverId == null ? null : folder.items.get(serverId);
                    if (command.tag == Tags.SYNC_ADD) {
                        final Item added = user.put(folder, command.get(Tags.SYNC_APPLICATION_DATA));
                        folder.known.put(added.serverId, added.version);
                        responses.add(new Node(Tags.SYNC_ADD)
                                .add(Tags.SYNC_CLIENT_ID, command.value(Tags.SYNC_CLIENT_ID))
                                .add(Tags.SYNC_SERVER_ID, added.serverId).add(Tags.SYNC_STATUS, "1"));
                    } else if (command.tag == Tags.SYNC_CHANGE && item != null) {
                        for (Node field : command.get(Tags.SYNC_APPLICATION_DATA).kids) {
                            final Node old = item.data.get(field.tag);
                            if (old != null) {
                                item.data.kids.set(item.data.kids.indexOf(old), field);
                            } else {
                                item.data.add(field);
                            }
                        }
                        item.version++;
                        folder.known.put(serverId, item.version);
                    } else if (command.tag == Tags.SYNC_DELETE && item != null) {
                        folder.items.remove(serverId);
                        folder.known.remove(serverId);
                    } else if (command.tag == Tags.SYNC_CHANGE || command.tag == Tags.SYNC_DELETE) {
                        responses.add(new Node(command.tag).add(Tags.SYNC_SERVER_ID, serverId)
                                .add(Tags.SYNC_STATUS, "8"));
                    }
                }
            }
            // Then what changed on the server since the key, up to the window size.
            final Node limit = c.find(Tags.BASE_TRUNCATION_SIZE);
            final String window = c.value(Tags.SYNC_WINDOW_SIZE);
            final int max = window == null ? 100 : Integer.parseInt(window);
            final Node changes = new Node(Tags.SYNC_COMMANDS);
            boolean more = false;
            for (Item item : folder.items.values()) {
                final Integer had = folder.known.get(item.serverId);
                if (had != null && had == item.version) {
                    continue;
                }
                if (changes.kids.size() == max) {
                    more = true;
                    break;
                }
                changes.add(new Node(had == null ? Tags.SYNC_ADD : Tags.SYNC_CHANGE)
                        .add(Tags.SYNC_SERVER_ID, item.serverId).add(truncated(item.data.copy(), limit)));
                folder.known.put(item.serverId, item.version);
            }
            for (String serverId : new ArrayList<>(folder.known.keySet())) {
                if (!folder.items.containsKey(serverId) && changes.kids.size() < max) {
                    changes.add(new Node(Tags.SYNC_DELETE).add(Tags.SYNC_SERVER_ID, serverId));
                    folder.known.remove(serverId);
                }
            }
            folder.syncKey = Integer.toString(Integer.parseInt(folder.syncKey) + 1);
            out.add(Tags.SYNC_SYNC_KEY, folder.syncKey).add(Tags.SYNC_COLLECTION_ID, id)
                    .add(Tags.SYNC_STATUS, "1");
            if (more) {
                out.add(new Node(Tags.SYNC_MORE_AVAILABLE));
            }
            if (!responses.kids.isEmpty()) {
                out.add(responses);
            }
            if (!changes.kids.isEmpty()) {
                out.add(changes);
            }
        }
        return answer;
    }

    /** The data with its body cut to the size the device asked for (TruncationSize), marked so. */
    private static Node truncated(Node data, Node limit) {
        final Node body = data.get(Tags.BASE_BODY);
        final Node text = body == null ? null : body.get(Tags.BASE_DATA);
        if (limit != null && text != null && text.text != null
                && text.text.length() > Integer.parseInt(limit.text)) {
            text.text = text.text.substring(0, Integer.parseInt(limit.text));
            body.add(Tags.BASE_TRUNCATED, "1");
        }
        return data;
    }

    private Node ping(User user, Node request) {
        // The heartbeat is used as sent, with no range check: the thread waits that many seconds
        // whatever the value. Exchange refuses an interval outside its allowed range with a status
        // that carries the interval it accepts.
        final long heartbeat = Long.parseLong(request.value(Tags.PING_HEARTBEAT_INTERVAL));
        final Node folders = request.get(Tags.PING_FOLDERS);
        final List<Folder> watched = new ArrayList<>();
        // No folder list is remembered between Pings. A Ping without Folders therefore watches
        // nothing and returns only once the heartbeat has run out, whereas Exchange reuses the
        // folders of the device's previous Ping.
        if (folders != null) {
            for (Node f : folders.all(Tags.PING_FOLDER)) {
                final Folder folder = user.folder(f.value(Tags.PING_ID));
                if (folder != null) {
                    watched.add(folder);
                }
            }
        }
        final long end = System.currentTimeMillis() + heartbeat * 1000;
        final Node changed = new Node(Tags.PING_FOLDERS);
        while (true) {
            for (Folder folder : watched) {
                if (folder.hasChanges()) {
                    changed.add(Tags.PING_FOLDER, folder.serverId);
                }
            }
            final long left = end - System.currentTimeMillis();
            if (!changed.kids.isEmpty() || left <= 0) {
                break;
            }
            try {
                user.wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        final Node answer = new Node(Tags.PING_PING);
        if (changed.kids.isEmpty()) {
            return answer.add(Tags.PING_STATUS, "1");
        }
        return answer.add(Tags.PING_STATUS, "2").add(changed);
    }

    private Node send(User user, Node request, byte[] mime, Map<String, String> query) {
        boolean saveInSent = "T".equals(query.get("SaveInSent"));
        String sourceItem = query.get("ItemId");
        String sourceFolder = query.get("CollectionId");
        if (request != null) {
            mime = request.get(COMPOSE | 0x10).opaque;
            saveInSent = request.get(COMPOSE | 0x08) != null;
            final Node source = request.get(COMPOSE | 0x0A);
            if (source != null) {
                sourceItem = source.value(COMPOSE | 0x0C);
                sourceFolder = source.value(COMPOSE | 0x0B);
            }
        }
        final Folder folder = sourceItem == null ? null : user.folder(sourceFolder);
        final Item source = folder == null ? null : folder.items.get(sourceItem);
        if (sourceItem != null && source == null) {
            return request == null ? null : new Node(request.tag).add(COMPOSE | 0x12, "150");
        }
        // A forward goes on with the source item's attachments, as an Exchange server's does, unless
        // the device's MIME replaces the source's content (ReplaceMime).
        if (source != null && "SmartForward".equals(query.get("Cmd"))
                && (request == null || request.get(COMPOSE | 0x09) == null)) {
            mime = withAttachments(mime, source);
        }
        if (mime.length > user.maxSendSize) {
            return request == null ? null : new Node(request.tag).add(COMPOSE | 0x12, "115");
        }
        user.sent.add(mime);
        if (saveInSent) {
            final Map<String, String> headers = headers(mime);
            // the copy's body is the message's content, decoded: down its multiparts the first part, or an
            // alternative's last (its html), kept as html (type 2) where it is html, as a server stores it
            final String text;
            final boolean html;
            final Map<String, byte[]> files = new LinkedHashMap<>();
            final Map<String, String> ids = new HashMap<>();
            try {
                Part part = new MimeMessage(null, new ByteArrayInputStream(mime));
                files(part, files, ids);
                while (part.isMimeType("multipart/*")) {
                    final MimeMultipart parts = (MimeMultipart) part.getContent();
                    part = parts.getBodyPart(part.isMimeType("multipart/alternative") ? parts.getCount() - 1 : 0);
                }
                text = part.isMimeType("text/*") ? String.valueOf(part.getContent()) : "";
                html = part.isMimeType("text/html");
            } catch (MessagingException | IOException e) {
                throw new IllegalStateException(e);
            }
            final Node copy = mail(headers.getOrDefault("from", user.address),
                    headers.getOrDefault("to", ""), headers.getOrDefault("subject", ""), text, new Date());
            copy.get(Tags.BASE_BODY).get(Tags.BASE_TYPE).text = html ? "2" : "1";
            // kept read, with the message's files as its attachments (each with its Content-ID, as a server keeps it)
            copy.get(Tags.EMAIL_READ).text = "1";
            attach(user.put(user.folderOfType(5), copy), files, ids);
        }
        return null;
    }

    /**
     * Puts the file parts (those with a file name) of the part, down its multiparts, into files: name to bytes; and
     * the Content-ID of those that have one, without its angle brackets, into ids: name to Content-ID.
     */
    private static void files(Part part, Map<String, byte[]> files, Map<String, String> ids)
            throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            final MimeMultipart parts = (MimeMultipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                files(parts.getBodyPart(i), files, ids);
            }
        } else if (part.getFileName() != null) {
            files.put(part.getFileName(), part.getInputStream().readAllBytes());
            if (part.getHeader("Content-ID") != null) {
                ids.put(part.getFileName(), part.getHeader("Content-ID")[0].trim().replaceAll("^<|>$", ""));
            }
        }
    }

    /** The MIME message with the item's attachments added after its own parts, in base64. */
    private static byte[] withAttachments(byte[] mime, Item item) {
        final Node list = item.data.get(Tags.BASE_ATTACHMENTS);
        if (list == null) {
            return mime;
        }
        try {
            final MimeMessage message = new MimeMessage(null, new ByteArrayInputStream(mime)) {
                @Override
                protected void updateMessageID() {
                    // the device's Message-ID stays
                }
            };
            MimeMultipart mixed = message.isMimeType("multipart/mixed") ? (MimeMultipart) message.getContent() : null;
            if (mixed == null) {
                // the message's own content, as it came, becomes the first part
                final InternetHeaders own = new InternetHeaders();
                for (String name : new String[] {"Content-Type", "Content-Transfer-Encoding"}) {
                    if (message.getHeader(name, null) != null) {
                        own.setHeader(name, message.getHeader(name, null));
                    }
                }
                mixed = new MimeMultipart(new MimeBodyPart(own, message.getRawInputStream().readAllBytes()));
            }
            for (Node att : list.kids) {
                final MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new ByteArrayDataSource(
                        item.files.get(att.value(Tags.BASE_FILE_REFERENCE)), "application/octet-stream")));
                part.setFileName(att.value(Tags.BASE_DISPLAY_NAME));
                part.setHeader("Content-Transfer-Encoding", "base64");
                mixed.addBodyPart(part);
            }
            message.setContent(mixed);
            message.saveChanges();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            return out.toByteArray();
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top-level header fields of a MIME message, lower-cased names, folded lines joined. */
    static Map<String, String> headers(byte[] mime) {
        final Map<String, String> headers = new HashMap<>();
        String last = null;
        for (String line : new String(mime, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.isEmpty()) {
                break;
            }
            if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
                headers.put(last, headers.get(last) + " " + line.trim());
            } else if (line.indexOf(':') > 0) {
                last = line.substring(0, line.indexOf(':')).toLowerCase(Locale.ROOT);
                headers.put(last, line.substring(line.indexOf(':') + 1).trim());
            }
        }
        return headers;
    }

    private Node search(User user, Node request) {
        user.searches.add(request);
        final Node store = request.get(Tags.SEARCH_STORE);
        final Node and = store.find(Tags.SEARCH_AND);
        final String words = and.value(Tags.SEARCH_FREE_TEXT).toLowerCase(Locale.ROOT);
        final String in = and.value(Tags.SYNC_COLLECTION_ID);
        final Node options = store.get(Tags.SEARCH_OPTIONS);
        final String range = options == null ? null : options.value(Tags.SEARCH_RANGE);
        final int first = range == null ? 0 : Integer.parseInt(range.split("-")[0]);
        final int last = range == null ? 99 : Integer.parseInt(range.split("-")[1]);
        final Node response = new Node(Tags.SEARCH_STORE).add(Tags.SEARCH_STATUS, "1");
        int total = 0;
        for (Folder folder : user.folders) {
            if (in != null && !in.equals(folder.serverId)) {
                continue;
            }
            for (Item item : folder.items.values()) {
                final String subject = String.valueOf(item.data.value(Tags.EMAIL_SUBJECT));
                final Node body = item.data.get(Tags.BASE_BODY);
                final String text = body == null ? "" : String.valueOf(body.value(Tags.BASE_DATA));
                if (!(subject + " " + text).toLowerCase(Locale.ROOT).contains(words)) {
                    continue;
                }
                if (total >= first && total <= last) {
                    response.add(new Node(Tags.SEARCH_RESULT).add(Tags.SYNC_CLASS, "Email")
                            .add(Tags.SEARCH_LONG_ID, item.serverId)
                            .add(Tags.SYNC_COLLECTION_ID, folder.serverId)
                            .add(truncated(copyAs(item.data, Tags.SEARCH_PROPERTIES),
                                    options == null ? null : options.find(Tags.BASE_TRUNCATION_SIZE))));
                }
                total++;
            }
        }
        if (total > 0) {
            response.add(Tags.SEARCH_RANGE, first + "-" + Math.min(last, total - 1));
        }
        response.add(Tags.SEARCH_TOTAL, Integer.toString(total));
        return new Node(Tags.SEARCH_SEARCH).add(Tags.SEARCH_STATUS, "1")
                .add(new Node(Tags.SEARCH_RESPONSE).add(response));
    }

    private static Node copyAs(Node data, int tag) {
        final Node copy = new Node(tag);
        for (Node kid : data.kids) {
            copy.add(kid.copy());
        }
        return copy;
    }

    private Node meetingResponse(User user, Node request) {
        final Node answer = new Node(Tags.MREQ_MEETING_RESPONSE);
        for (Node r : request.all(Tags.MREQ_REQUEST)) {
            final String requestId = r.value(Tags.MREQ_REQ_ID);
            final Folder folder = user.folder(r.value(Tags.MREQ_COLLECTION_ID));
            final Item item = folder == null ? null : folder.items.get(requestId);
            final Node result = new Node(Tags.MREQ_RESULT).add(Tags.MREQ_REQ_ID, requestId);
            if (item == null || item.data.get(Tags.EMAIL_MEETING_REQUEST) == null) {
                result.add(Tags.MREQ_STATUS, "2");
            } else {
                final String response = r.value(Tags.MREQ_USER_RESPONSE);
                user.meetingResponses.add(requestId + " " + response);
                result.add(Tags.MREQ_STATUS, "1");
                if (!"3".equals(response)) {
                    // The calendar item gets only the meeting's subject, whereas Exchange's
                    // calendar item for an accepted or tentative meeting carries the meeting's
                    // times and other details.
                    final Item event = user.put(user.folderOfType(8), new Node(Tags.SYNC_APPLICATION_DATA)
                            .add(Tags.CALENDAR << 6 | 0x26, item.data.value(Tags.EMAIL_SUBJECT)));
                    result.add(Tags.MREQ_CAL_ID, event.serverId);
                }
            }
            answer.add(result);
        }
        return answer;
    }

    private Node resolveRecipients(Node request) {
        final Node answer = new Node(RR | 0x05).add(RR | 0x07, "1");
        for (Node to : request.all(RR | 0x10)) {
            final User found = user(to.text);
            final Node response = new Node(RR | 0x06).add(RR | 0x10, to.text);
            if (found == null) {
                answer.add(response.add(RR | 0x07, "4").add(RR | 0x12, "0"));
                continue;
            }
            final Node recipient = new Node(RR | 0x09).add(RR | 0x08, "1")
                    .add(RR | 0x0A, found.address).add(RR | 0x0B, found.address);
            final Node certificates = new Node(RR | 0x0C);
            if (found.certificate != null) {
                certificates.add(RR | 0x07, "1").add(RR | 0x15, "1").add(RR | 0x0D, found.certificate);
            } else {
                certificates.add(RR | 0x07, "7").add(RR | 0x15, "0");
            }
            answer.add(response.add(RR | 0x07, "1").add(RR | 0x12, "1")
                    .add(recipient.add(certificates)));
        }
        return answer;
    }

    private Node itemOperations(User user, Node request) {
        final Node answer = new Node(Tags.ITEMS_ITEMS).add(Tags.ITEMS_STATUS, "1");
        final Node response = new Node(Tags.ITEMS_RESPONSE);
        answer.add(response);
        for (Node fetch : request.all(Tags.ITEMS_FETCH)) {
            final Node out = new Node(Tags.ITEMS_FETCH);
            response.add(out);
            final String reference = fetch.value(Tags.BASE_FILE_REFERENCE);
            final String longId = fetch.value(Tags.SEARCH_LONG_ID);
            final String serverId = longId != null ? longId : fetch.value(Tags.SYNC_SERVER_ID);
            Item item = null;
            Folder holder = null;
            for (Folder folder : user.folders) {
                final String id = reference != null ? reference.substring(0, reference.lastIndexOf(':'))
                        : serverId;
                if (id != null && folder.items.containsKey(id)) {
                    item = folder.items.get(id);
                    holder = folder;
                }
            }
            if (item == null || reference != null && !item.files.containsKey(reference)) {
                out.add(Tags.ITEMS_STATUS, "6");
                continue;
            }
            out.add(Tags.ITEMS_STATUS, "1");
            if (reference != null) {
                // Data carries the bytes in base64, as the protocol does.
                out.add(Tags.BASE_FILE_REFERENCE, reference).add(new Node(Tags.ITEMS_PROPERTIES)
                        .add(Tags.ITEMS_DATA, Base64.getEncoder().encodeToString(item.files.get(reference))));
            } else {
                if (longId != null) {
                    out.add(Tags.SEARCH_LONG_ID, longId);
                } else {
                    out.add(Tags.SYNC_COLLECTION_ID, holder.serverId).add(Tags.SYNC_SERVER_ID, serverId);
                }
                final Node properties = copyAs(item.data, Tags.ITEMS_PROPERTIES);
                final Node mimeSupport = fetch.find(0x22);
                final Node preference = fetch.find(Tags.BASE_BODY_PREFERENCE);
                if (item.mime != null && mimeSupport != null && !"0".equals(mimeSupport.text)
                        && preference != null && "4".equals(preference.value(Tags.BASE_TYPE))) {
                    // MIMESupport with a body of type 4: the whole message, as delivered.
                    properties.kids.set(properties.kids.indexOf(properties.get(Tags.BASE_BODY)),
                            new Node(Tags.BASE_BODY).add(Tags.BASE_TYPE, "4").add(Tags.BASE_ESTIMATED_DATA_SIZE,
                                    Integer.toString(item.mime.length)).add(Tags.BASE_DATA,
                                    new String(item.mime, StandardCharsets.UTF_8)));
                }
                out.add(Tags.SYNC_CLASS, "Email").add(properties);
            }
        }
        return answer;
    }

    private Node moveItems(User user, Node request) {
        final Node answer = new Node(Tags.MOVE_MOVE_ITEMS);
        for (Node move : request.all(Tags.MOVE_MOVE)) {
            final String id = move.value(Tags.MOVE_SRCMSGID);
            final Folder src = user.folder(move.value(Tags.MOVE_SRCFLDID));
            final Folder dst = user.folder(move.value(Tags.MOVE_DSTFLDID));
            final Node out = new Node(Tags.MOVE_RESPONSE).add(Tags.MOVE_SRCMSGID, id);
            final Item item = src == null ? null : src.items.get(id);
            if (item == null || dst == null) {
                out.add(Tags.MOVE_STATUS, src == null ? "1" : dst == null ? "2" : "1");
            } else if (src == dst) {
                out.add(Tags.MOVE_STATUS, "4");
            } else {
                src.items.remove(id);
                src.known.remove(id);
                final Item moved = user.put(dst, item.data);
                dst.known.put(moved.serverId, moved.version);
                out.add(Tags.MOVE_STATUS, "3").add(Tags.MOVE_DSTMSGID, moved.serverId);
            }
            answer.add(out);
        }
        return answer;
    }

    private static Map<String, String> query(String raw) {
        final Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        if (body != null) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.ms-sync.wbxml");
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
