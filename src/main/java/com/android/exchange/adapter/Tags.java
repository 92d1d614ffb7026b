/*
 * Holds the integer constants that the parsers and the serializer use to name ActiveSync WBXML
 * elements. Each code page constant is a small page number, and each element constant packs its
 * page into the bits above the low six. Serializer recovers the page with tag >> 6 and the token
 * with tag & 0x3F, and Parser rebuilds the same value as (page << 6) | (byte & 0x3F) after a page
 * switch. ProvisionParser builds its Provision tags from PROVISION in the same way instead of
 * listing them here.
 */
package com.android.exchange.adapter;

/**
 * WBXML tags of Exchange ActiveSync (MS-ASWBXML code pages). A tag value is
 * (code page << 6) | token.
 */
public class Tags {
    // Code pages
    public static final int SYNC = 0x00;
    /**
     * Serializer writes a page number as a single byte after the page-switch token, and every page
     * here is below 0x40. A packed tag such as (0x17 << 6) | 0x3F = 1535 therefore still gives
     * back page 0x17 through tag >> 6.
     */
    public static final int EMAIL = 0x02;
    /**
     * A page constant is a plain page number, not a tag. Any value used as a tag must carry its
     * page in the bits above the low six, as the element constants below do.
     */
    public static final int CALENDAR = 0x04;
    public static final int MOVE = 0x05;
    public static final int FOLDER = 0x07;
    public static final int MREQ = 0x08;
    public static final int PING = 0x0D;
    /**
     * ProvisionParser shifts this page by 6, so its Provision tags start at 14 * 64 = 896, and its
     * Provision element is 896 | 0x05 = 901.
     */
    public static final int PROVISION = 0x0E;
    public static final int SEARCH = 0x0F;
    public static final int BASE = 0x11;
    /**
     * Settings is page 18, so the Settings element is 18 * 64 + 5 = 1157.
     */
    public static final int SETTINGS = 0x12;
    public static final int ITEMS = 0x14;
    /**
     * Email2 is page 22, so EMAIL2_BCC is 22 * 64 + 0x16 = 1430.
     */
    public static final int EMAIL2 = 0x16;
    public static final int NOTES = 0x17;

    // AirSync (page 0)
    public static final int SYNC_SYNC = 0x05;
    /**
     * Page 0 shifts to 0, so these AirSync constants are at once the raw token and the packed tag
     * and need no (SYNC << 6) term; SYNC_SYNC is 5 in either reading.
     */
    public static final int SYNC_RESPONSES = 0x06;
    public static final int SYNC_ADD = 0x07;
    public static final int SYNC_CHANGE = 0x08;
    public static final int SYNC_DELETE = 0x09;
    public static final int SYNC_FETCH = 0x0A;
    public static final int SYNC_SYNC_KEY = 0x0B;
    public static final int SYNC_CLIENT_ID = 0x0C;
    public static final int SYNC_SERVER_ID = 0x0D;
    public static final int SYNC_STATUS = 0x0E;
    public static final int SYNC_COLLECTION = 0x0F;
    public static final int SYNC_CLASS = 0x10;
    public static final int SYNC_COLLECTION_ID = 0x12;
    public static final int SYNC_GET_CHANGES = 0x13;
    public static final int SYNC_MORE_AVAILABLE = 0x14;
    public static final int SYNC_WINDOW_SIZE = 0x15;
    public static final int SYNC_COMMANDS = 0x16;
    public static final int SYNC_OPTIONS = 0x17;
    public static final int SYNC_FILTER_TYPE = 0x18;
    public static final int SYNC_TRUNCATION = 0x19;
    public static final int SYNC_COLLECTIONS = 0x1C;
    public static final int SYNC_APPLICATION_DATA = 0x1D;
    public static final int SYNC_DELETES_AS_MOVES = 0x1E;
    public static final int SYNC_SOFT_DELETE = 0x21;

    // Email (page 2)
    public static final int EMAIL_ATTACHMENT = (EMAIL << 6) | 0x05;
    /**
     * No token in these lists is below 0x05. Parser reads the bytes 0x00 to 0x03 as page switch,
     * end, entity and inline string, and nextTag relies on every tag being above END (3) and
     * END_DOCUMENT (1).
     */
    public static final int EMAIL_ATTACHMENTS = (EMAIL << 6) | 0x06;
    public static final int EMAIL_ATT_NAME = (EMAIL << 6) | 0x07;
    public static final int EMAIL_ATT_SIZE = (EMAIL << 6) | 0x08;
    public static final int EMAIL_ATT0ID = (EMAIL << 6) | 0x09;
    public static final int EMAIL_BODY = (EMAIL << 6) | 0x0C;
    public static final int EMAIL_DATE_RECEIVED = (EMAIL << 6) | 0x0F;
    public static final int EMAIL_IMPORTANCE = (EMAIL << 6) | 0x12;
    public static final int EMAIL_MESSAGE_CLASS = (EMAIL << 6) | 0x13;
    public static final int EMAIL_SUBJECT = (EMAIL << 6) | 0x14;
    public static final int EMAIL_READ = (EMAIL << 6) | 0x15;
    public static final int EMAIL_TO = (EMAIL << 6) | 0x16;
    public static final int EMAIL_CC = (EMAIL << 6) | 0x17;
    public static final int EMAIL_FROM = (EMAIL << 6) | 0x18;
    public static final int EMAIL_REPLY_TO = (EMAIL << 6) | 0x19;
    public static final int EMAIL_ALL_DAY_EVENT = (EMAIL << 6) | 0x1A;
    public static final int EMAIL_END_TIME = (EMAIL << 6) | 0x1E;
    public static final int EMAIL_LOCATION = (EMAIL << 6) | 0x21;
    public static final int EMAIL_MEETING_REQUEST = (EMAIL << 6) | 0x22;
    public static final int EMAIL_ORGANIZER = (EMAIL << 6) | 0x23;
    public static final int EMAIL_START_TIME = (EMAIL << 6) | 0x31;
    public static final int EMAIL_GLOBAL_OBJID = (EMAIL << 6) | 0x34;
    /**
     * Tokens stop at 0x3F because Parser and Serializer keep only the low six bits of the token
     * byte. Bit 0x40 is the has-content flag, and bit 0x80 marks attributes, which Parser rejects.
     */
    public static final int EMAIL_FLAG = (EMAIL << 6) | 0x3A;
    public static final int EMAIL_FLAG_STATUS = (EMAIL << 6) | 0x3B;

    // Folder hierarchy (page 7)
    public static final int FOLDER_DISPLAY_NAME = (FOLDER << 6) | 0x07;
    public static final int FOLDER_SERVER_ID = (FOLDER << 6) | 0x08;
    public static final int FOLDER_PARENT_ID = (FOLDER << 6) | 0x09;
    public static final int FOLDER_TYPE = (FOLDER << 6) | 0x0A;
    public static final int FOLDER_STATUS = (FOLDER << 6) | 0x0C;
    public static final int FOLDER_CHANGES = (FOLDER << 6) | 0x0E;
    public static final int FOLDER_ADD = (FOLDER << 6) | 0x0F;
    /**
     * This is (7 << 6) | 0x12 = 466, while the same token 0x12 on page 0 is SYNC_COLLECTION_ID
     * (18). Equal tokens on different pages stay apart only through the page bits.
     */
    public static final int FOLDER_SYNC_KEY = (FOLDER << 6) | 0x12;
    public static final int FOLDER_FOLDER_SYNC = (FOLDER << 6) | 0x16;
    public static final int FOLDER_COUNT = (FOLDER << 6) | 0x17;

    // Move (page 5)
    public static final int MOVE_MOVE_ITEMS = (MOVE << 6) | 0x05;
    public static final int MOVE_MOVE = (MOVE << 6) | 0x06;
    public static final int MOVE_SRCMSGID = (MOVE << 6) | 0x07;
    public static final int MOVE_SRCFLDID = (MOVE << 6) | 0x08;
    public static final int MOVE_DSTFLDID = (MOVE << 6) | 0x09;
    public static final int MOVE_RESPONSE = (MOVE << 6) | 0x0A;
    public static final int MOVE_STATUS = (MOVE << 6) | 0x0B;
    public static final int MOVE_DSTMSGID = (MOVE << 6) | 0x0C;

    // Meeting response (page 8)
    public static final int MREQ_CAL_ID = (MREQ << 6) | 0x05;
    public static final int MREQ_COLLECTION_ID = (MREQ << 6) | 0x06;
    public static final int MREQ_MEETING_RESPONSE = (MREQ << 6) | 0x07;
    public static final int MREQ_REQ_ID = (MREQ << 6) | 0x08;
    public static final int MREQ_REQUEST = (MREQ << 6) | 0x09;
    public static final int MREQ_RESULT = (MREQ << 6) | 0x0A;
    public static final int MREQ_STATUS = (MREQ << 6) | 0x0B;
    public static final int MREQ_USER_RESPONSE = (MREQ << 6) | 0x0C;

    // Ping (page 13)
    public static final int PING_PING = (PING << 6) | 0x05;
    /**
     * This is (13 << 6) | 0x07 = 839, so a Ping status never compares equal to the page-0
     * SYNC_STATUS (0x0E).
     */
    public static final int PING_STATUS = (PING << 6) | 0x07;
    public static final int PING_HEARTBEAT_INTERVAL = (PING << 6) | 0x08;
    public static final int PING_FOLDERS = (PING << 6) | 0x09;
    public static final int PING_FOLDER = (PING << 6) | 0x0A;
    public static final int PING_ID = (PING << 6) | 0x0B;
    public static final int PING_CLASS = (PING << 6) | 0x0C;

    // Search (page 15)
    public static final int SEARCH_SEARCH = (SEARCH << 6) | 0x05;
    public static final int SEARCH_STORE = (SEARCH << 6) | 0x07;
    public static final int SEARCH_NAME = (SEARCH << 6) | 0x08;
    public static final int SEARCH_QUERY = (SEARCH << 6) | 0x09;
    public static final int SEARCH_OPTIONS = (SEARCH << 6) | 0x0A;
    public static final int SEARCH_RANGE = (SEARCH << 6) | 0x0B;
    public static final int SEARCH_STATUS = (SEARCH << 6) | 0x0C;
    public static final int SEARCH_RESPONSE = (SEARCH << 6) | 0x0D;
    public static final int SEARCH_RESULT = (SEARCH << 6) | 0x0E;
    public static final int SEARCH_PROPERTIES = (SEARCH << 6) | 0x0F;
    public static final int SEARCH_TOTAL = (SEARCH << 6) | 0x10;
    public static final int SEARCH_AND = (SEARCH << 6) | 0x13;
    public static final int SEARCH_FREE_TEXT = (SEARCH << 6) | 0x15;
    public static final int SEARCH_DEEP_TRAVERSAL = (SEARCH << 6) | 0x17;
    public static final int SEARCH_LONG_ID = (SEARCH << 6) | 0x18;
    public static final int SEARCH_REBUILD_RESULTS = (SEARCH << 6) | 0x19;

    // AirSyncBase (page 17)
    public static final int BASE_BODY_PREFERENCE = (BASE << 6) | 0x05;
    public static final int BASE_TYPE = (BASE << 6) | 0x06;
    public static final int BASE_TRUNCATION_SIZE = (BASE << 6) | 0x07;
    /**
     * This is (17 << 6) | 0x0A = 1098. Written after a page-0 tag, Serializer first emits the
     * switch bytes 0x00 0x11 and then the token byte 0x0A, or 0x4A when content follows.
     */
    public static final int BASE_BODY = (BASE << 6) | 0x0A;
    public static final int BASE_DATA = (BASE << 6) | 0x0B;
    public static final int BASE_ESTIMATED_DATA_SIZE = (BASE << 6) | 0x0C;
    public static final int BASE_TRUNCATED = (BASE << 6) | 0x0D;
    public static final int BASE_ATTACHMENTS = (BASE << 6) | 0x0E;
    public static final int BASE_ATTACHMENT = (BASE << 6) | 0x0F;
    public static final int BASE_DISPLAY_NAME = (BASE << 6) | 0x10;
    public static final int BASE_FILE_REFERENCE = (BASE << 6) | 0x11;
    public static final int BASE_CONTENT_ID = (BASE << 6) | 0x13;

    // Settings (page 18)
    public static final int SETTINGS_SETTINGS = (SETTINGS << 6) | 0x05;
    public static final int SETTINGS_STATUS = (SETTINGS << 6) | 0x06;
    public static final int SETTINGS_SET = (SETTINGS << 6) | 0x08;
    public static final int SETTINGS_OOF = (SETTINGS << 6) | 0x09;
    public static final int SETTINGS_OOF_STATE = (SETTINGS << 6) | 0x0A;
    public static final int SETTINGS_START_TIME = (SETTINGS << 6) | 0x0B;
    public static final int SETTINGS_END_TIME = (SETTINGS << 6) | 0x0C;
    public static final int SETTINGS_OOF_MESSAGE = (SETTINGS << 6) | 0x0D;
    public static final int SETTINGS_APPLIES_TO_INTERNAL = (SETTINGS << 6) | 0x0E;
    public static final int SETTINGS_APPLIES_TO_EXTERNAL_KNOWN = (SETTINGS << 6) | 0x0F;
    public static final int SETTINGS_APPLIES_TO_EXTERNAL_UNKNOWN = (SETTINGS << 6) | 0x10;
    public static final int SETTINGS_ENABLED = (SETTINGS << 6) | 0x11;
    public static final int SETTINGS_REPLY_MESSAGE = (SETTINGS << 6) | 0x12;
    public static final int SETTINGS_BODY_TYPE = (SETTINGS << 6) | 0x13;

    // ItemOperations (page 20)
    public static final int ITEMS_ITEMS = (ITEMS << 6) | 0x05;
    /**
     * This is (20 << 6) | 0x06 = 1286, and Parser yields the same value once a switch to page 20
     * has set its page.
     */
    public static final int ITEMS_FETCH = (ITEMS << 6) | 0x06;
    public static final int ITEMS_STORE = (ITEMS << 6) | 0x07;
    public static final int ITEMS_PROPERTIES = (ITEMS << 6) | 0x0B;
    public static final int ITEMS_DATA = (ITEMS << 6) | 0x0C;
    /**
     * Status elements exist on several pages with different page bits, so matching one page's
     * status tag, here (20 << 6) | 0x0D = 1293, never matches another page's status.
     */
    public static final int ITEMS_STATUS = (ITEMS << 6) | 0x0D;
    public static final int ITEMS_RESPONSE = (ITEMS << 6) | 0x0E;

    // Email2 (page 22)
    public static final int EMAIL2_BCC = (EMAIL2 << 6) | 0x16;
}
