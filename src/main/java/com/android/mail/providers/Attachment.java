/*
 * Carries one attachment's provider columns between a cursor row, a JSON object and a Parcel, and
 * answers the screens' download questions from its state and flag bits. Both constructors read the
 * same column names, and toJSON writes them back under those names, so a row turned into JSON and
 * read again keeps those values. The Parcel form is that JSON text. fromJsonArray and toJsonString
 * convert a message's whole attachment list, logging malformed JSON rather than throwing.
 */
package com.android.mail.providers;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An attachment as the screens see it: one row of the provider's "uiattachments" URIs, or one
 * element of a message's "attachments" json, read by the names of
 * {@link UIProvider#ATTACHMENT_PROJECTION}.
 */
public class Attachment implements Parcelable {
    private static final String TAG = "UiAttachment";

    // States, as UIProvider's attachment state column holds them.
    public static final int STATE_NOT_SAVED = 0;
    /**
     * STATE_PAUSED also counts as downloading in isDownloading, while STATE_FAILED and STATE_SAVED
     * both count as finished in isDownloadFinished.
     */
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_SAVED = 3;
    public static final int STATE_FAILED = 1;
    public static final int STATE_PAUSED = 5;

    /** Flag bit of an attachment the account's policy keeps from being downloaded. */
    public static final int FLAG_POLICY_DISALLOWS_DOWNLOAD = 1 << 9;

    /**
     * Stays -1 until a row or JSON object supplies an id; the JSON constructor's optLong falls
     * back to the same -1.
     */
    public long id = -1L;
    private String name;
    public int size;
    public Uri uri;
    private String contentType;
    public int state;
    public int destination;
    public int downloadedSize;
    public Uri contentUri;
    public String contentId;
    /**
     * Bit set that isDeniedByPolicy tests against FLAG_POLICY_DISALLOWS_DOWNLOAD (bit 9, value
     * 512).
     */
    public int flags;
    public int denyReason;
    public String providerData;

    public Attachment() {
    }

    public Attachment(Cursor cursor) {
        id = Account.longValue(cursor, "_id");
        name = Account.string(cursor, "_display_name");
        size = Account.integer(cursor, "_size");
        uri = Account.uri(Account.string(cursor, "uri"));
        contentType = Account.string(cursor, "contentType");
        state = Account.integer(cursor, "state");
        destination = Account.integer(cursor, "destination");
        downloadedSize = Account.integer(cursor, "downloadedSize");
        // setContentUri turns an empty or missing value into null rather than parsing it.
        setContentUri(Account.string(cursor, "contentUri"));
        providerData = Account.string(cursor, "providerData");
        flags = Account.integer(cursor, "flags");
        contentId = Account.string(cursor, "contentId");
    }

    public Attachment(JSONObject json) {
        // The opt calls fall back for absent keys: -1 for the id, null for strings and 0 for
        // numbers. A sparse object therefore still yields an attachment.
        id = json.optLong("_id", -1L);
        name = json.optString("_display_name", null);
        size = json.optInt("_size");
        uri = Account.uri(json.optString("uri", null));
        contentType = json.optString("contentType", null);
        state = json.optInt("state");
        destination = json.optInt("destination");
        downloadedSize = json.optInt("downloadedSize");
        setContentUri(json.optString("contentUri", null));
        providerData = json.optString("providerData", null);
        flags = json.optInt("flags");
        contentId = json.optString("contentId", null);
    }

    private void setContentUri(String value) {
        contentUri = TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }

    public JSONObject toJSON() throws JSONException {
        // In org.json, put with a null value removes the key, so null fields are left out here and
        // the JSON constructor's null fallbacks restore them.
        JSONObject json = new JSONObject();
        json.put("_id", id);
        json.put("_display_name", name);
        json.put("_size", size);
        json.put("uri", uri == null ? null : uri.toString());
        json.put("contentType", contentType);
        json.put("state", state);
        json.put("destination", destination);
        json.put("downloadedSize", downloadedSize);
        Uri content = contentUri;
        json.put("contentUri", content == null ? null : content.toString());
        json.put("providerData", providerData);
        json.put("flags", flags);
        json.put("contentId", contentId);
        return json;
    }

    public static List<Attachment> fromJsonArray(String jsonArray) {
        List<Attachment> result = new ArrayList<>();
        // Null or empty input gives an empty, modifiable list, never null.
        if (TextUtils.isEmpty(jsonArray)) {
            return result;
        }
        try {
            // A parse error ends the loop, and the attachments read before it are still returned.
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                result.add(new Attachment(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, "fromJsonArray->%s", e.getMessage());
        }
        return result;
    }

    public static String toJsonString(List<Attachment> attachments) {
        // Null input gives null, while an empty list gives "[]".
        if (attachments == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                array.put(attachment.toJSON());
            }
        } catch (JSONException e) {
            // As in fromJsonArray, an error ends the loop and the array built so far is returned.
            LogUtils.w(TAG, "toJsonString->%s", e.getMessage());
        }
        return array.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String type) {
        // Locale.ENGLISH gives the same lowercase on every device locale, so "Image/JPEG" becomes
        // "image/jpeg".
        contentType = type == null ? null : type.toLowerCase(Locale.ENGLISH);
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getExtension() {
        if (name == null) {
            return null;
        }
        // The last dot decides the extension: "report.final.PDF" gives "pdf", while "notes" and
        // "notes." give null.
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    public int getDenyReason() {
        return denyReason;
    }

    public boolean isDeniedByPolicy() {
        return (flags & FLAG_POLICY_DISALLOWS_DOWNLOAD) != 0;
    }

    public boolean isDownloading() {
        // Paused counts as downloading, so needsDownload and canDownload both refuse a paused
        // attachment.
        return state == STATE_DOWNLOADING || state == STATE_PAUSED;
    }

    public boolean isSaved() {
        return state == STATE_SAVED;
    }

    public boolean isDownloaded() {
        return isSaved();
    }

    public boolean isDownloadFinished() {
        // Failure counts as finished, so callers that need the content must also check isSaved.
        return state == STATE_SAVED || state == STATE_FAILED;
    }

    public boolean isDownloadFailed() {
        return state == STATE_FAILED;
    }

    /** Whether the attachment's content is on this device. */
    public boolean isPresentLocally() {
        // A file Uri counts as local in any state, while any other Uri counts only once the state
        // is saved.
        return getContentUri() != null && (isSaved() || "file".equals(getContentUri().getScheme()));
    }

    public boolean needsDownload() {
        // A saved attachment with a content Uri needs no download. One that is not local, not
        // downloading and allowed by policy needs one.
        return !isPresentLocally() && !isDownloading() && !isDeniedByPolicy();
    }

    public boolean canDownload() {
        // Unlike needsDownload, this ignores whether the content is already on the device.
        return !isDeniedByPolicy() && !isDownloading();
    }

    public String toLogString() {
        return "Attachment{id=" + id + ", state=" + state + ", size=" + size + ", downloaded="
                + downloadedSize + ", type=" + contentType + "}";
    }

    @Override
    public String toString() {
        return toLogString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        try {
            // The whole attachment travels as one JSON string. If building it fails, "{}" is
            // written, which reads back as an attachment holding only the fallback values.
            dest.writeString(toJSON().toString());
        } catch (JSONException e) {
            dest.writeString("{}");
        }
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            try {
                // A string that does not parse yields an empty attachment with id -1 instead of a
                // JSONException.
                return new Attachment(new JSONObject(source.readString()));
            } catch (JSONException e) {
                return new Attachment();
            }
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
