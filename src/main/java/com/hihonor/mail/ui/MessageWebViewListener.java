/*
 * Handles long presses inside a mail WebView and saves pressed images to the gallery. onTouch
 * records the last touch point; onLongClick reads the WebView hit-test result, opens CommonHelper
 * dialogs for links, phone numbers and valid e-mail addresses, and for images shows a popup menu
 * anchored to a 1x1 view placed at that point. Choosing save starts a thread that picks a decoder
 * by the URL prefix (data URI, http download or email content URI), writes the bitmap to
 * MediaStore and shows a toast. The hit-test result is set on long press and cleared when the menu
 * is dismissed.
 */
package com.hihonor.mail.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.mail.browse.MessageWebView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.CommonHelper;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

public class MessageWebViewListener implements View.OnTouchListener,
        View.OnLongClickListener, PopupMenu.OnMenuItemClickListener,
        PopupMenu.OnDismissListener {
    private static final String TAG = "MessageWebViewLongClickListener";
    private final Context context;
    private final MessageWebViewListenerCallback callback;
    /**
     * Last touch position in WebView pixels, written by onTouch before each long press so
     * addAnchor can place the popup anchor where the finger is.
     */
    private int lastX;
    private int lastY;
    /**
     * Created lazily on the first image long press and reused afterwards, so it stays bound to the
     * first anchorView instance; that is why addAnchor reuses one anchor view instead of making a
     * new one.
     */
    private PopupMenu popupMenu;
    /**
     * Image hit-test result kept between showing the menu and saving; null means no image is
     * pending.
     */
    private WebView.HitTestResult hitTestResult;
    /**
     * Invisible 1x1 view added to the WebView's FrameLayout parent as the PopupMenu anchor; null
     * until addAnchor succeeds once.
     */
    private View anchorView;
    public MessageWebViewListener(Context context,
                                 MessageWebViewListenerCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    /**
     * 保存图片
     */
    private void saveImage() {
        // Copied into a local because this runs on the save thread while onDismiss may reset the
        // field on the UI thread.
        WebView.HitTestResult result = hitTestResult;
        if (null == result) {
            LogUtils.w(TAG, "onMenuItemClick current result is illegal.");
            return;
        }
        String url = result.getExtra();
        // For an image hit-test result the extra is the image source URL, which dealWithImageExtra
        // routes by prefix.
        boolean saveResult = dealWithImageExtra(url);
        HnUtils.showShortToastFromRes(context, saveResult ? R.string.image_saved_to_gallery :
                R.string.failed_to_save_image);
    }
    /**
     * 保存图片
     */
    private void saveImageAsync() {
        final MessageWebViewListener listener = this;
        // Decoding and network or file access run on this thread rather than the UI thread that
        // received the menu click.
        new Thread(() -> listener.saveImage(), "save_image").start();
    }
    /**
     * 解析 data uri 图片
     */
    private boolean parseDataUri(String url) {
        // For "data:image/png;base64,AAAA" this gives a header "data:image/png;base64" and the
        // payload "AAAA"; only the first two pieces are used.
        String[] dataArray = url.split(",");
        if (dataArray.length <= 1) {
            LogUtils.w(TAG, "dataArray is not illegal");
            return false;
        }
        // The header splits into "data:image/png" and "base64"; a header without a ";" has one
        // piece and is rejected.
        String[] headerArray = dataArray[0].split(";");
        if (headerArray.length <= 1) {
            LogUtils.w(TAG, "headerArray is not illegal");
            return false;
        }
        // Only base64 payloads are decoded; a percent-encoded data URI is refused here.
        if (!"base64".equalsIgnoreCase(headerArray[1])) {
            LogUtils.w(TAG, "headerArray is not base64, %s", headerArray[1]);
            return false;
        }
        String data = dataArray[1];
        // Strips percent-encoded CRLF line breaks in lower- and upper-case spelling so the base64
        // decoder sees one continuous payload.
        if (data.contains("%0d%0a")) {
            data = data.replace("%0d%0a", "");
        }
        if (data.contains("%0D%0A")) {
            data = data.replace("%0D%0A", "");
        }
        Bitmap bitmap = decodeBase64Bitmap(data);
        if (null == bitmap) {
            LogUtils.w(TAG, "parseData bitmap is null!!");
            return false;
        }
        // Takes the text after the first "/", so "data:image/png" yields "png", which saveBitmap
        // maps to a compress format and MIME type.
        String extension = headerArray[0].substring(headerArray[0].indexOf("/") + 1);
        return saveBitmap(bitmap, extension);
    }
    @Override
    public void onDismiss(PopupMenu menu) {
        // Clears the pending image so a later save cannot act on a result from a menu that is no
        // longer shown.
        hitTestResult = null;
    }
    @Override
    public boolean onLongClick(final View v) {
        if (!(v instanceof WebView)) {
            LogUtils.e(TAG, "illegal target view!");
            return false;
        }
        // Reset first so every early return below leaves no stale image from an earlier long
        // press.
        hitTestResult = null;
        final WebView webview = (WebView) v;
        WebView.HitTestResult result = webview.getHitTestResult();
        if (null == result) {
            LogUtils.w(TAG, "result null!");
            return false;
        }
        String url = result.getExtra();
        // When the hit URL equals the MessageWebView controller text the press is not handled here
        // and false lets other handling run.
        if (webview instanceof MessageWebView) {
            String text = ((MessageWebView) webview).getControllerText();
            if (!TextUtils.isEmpty(text) && text.equals(url)) {
                LogUtils.w(TAG, "onLongClick->url = " + url);
                return false;
            }
        }
        final int type = result.getType();
        LogUtils.i(TAG, "onLongClick type = %s", type);
        // Both plain images and images wrapped in a link get the save menu; a linked image never
        // reaches the link branch below.
        if (type == WebView.HitTestResult.IMAGE_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            addAnchor(webview);
            // addAnchor returns early when the parent is not a FrameLayout or has other layout
            // params, leaving anchorView null on the first press.
            if (anchorView == null) {
                LogUtils.w(TAG, "addAnchor failed!");
                return false;
            }
            if (null == popupMenu) {
                popupMenu = new PopupMenu(context, anchorView);
                popupMenu.getMenuInflater().inflate(
                        R.menu.conversation_webview_menu,
                        popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
            }
            popupMenu.show();
            // Stored only after the menu is shown, so the save thread later reads this result.
            hitTestResult = result;
            return true;
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            CommonHelper.showCommonDialog(context, webview, url, 4);
            return true;
        } else if (type == WebView.HitTestResult.PHONE_TYPE) {
            CommonHelper.showCommonDialog(context, webview, url, 3);
            return true;
        } else if (type == WebView.HitTestResult.EMAIL_TYPE &&
                Address.isValidAddress(url)) {
            CommonHelper.showContactDialogWithType(context, webview, url, null, null,
                    true, 2);
            return true;
        }
        // Returning false for other types, or for an e-mail hit whose text is not a valid address,
        // leaves the long press unconsumed.
        return false;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the save item has an action, but every click is reported as handled.
        if (item.getItemId() == R.id.save_image) {
            saveImageAsync();
        }
        return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the WebView still receive the event; only the coordinates are kept
        // for the next long press.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        return false;
    }
    private void addAnchor(WebView webview) {
        ViewParent parent = webview.getParent();
        // The anchor is positioned with FrameLayout margins, so any other parent type cannot host
        // it.
        if (!(parent instanceof FrameLayout)) {
            LogUtils.e(TAG, "addAnchor parent illegal!");
            return;
        }
        FrameLayout parentView = (FrameLayout) parent;
        // 移除先前加载的view
        if (null != anchorView) {
            parentView.removeView(anchorView);
            LogUtils.i(TAG, "remove Anchor");
        }
        ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
        // The anchor margins are offset by the WebView's own margins, which only
        // FrameLayout.LayoutParams expose here.
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            LogUtils.w(TAG, "addAnchor illegal!");
            return;
        }
        FrameLayout.LayoutParams webviewParams = (FrameLayout.LayoutParams) layoutParams;
        // A 1x1 view is enough for PopupMenu to anchor to while staying practically invisible.
        FrameLayout.LayoutParams anchorParams = new FrameLayout.LayoutParams(1, 1);
        anchorParams.topMargin = webviewParams.topMargin + lastY;
        boolean isRtl = CommonHelper.isDeviceUsingRtlLanguage(context);
        // In RTL the start margin is measured from the right edge, so with a 1000 px wide WebView
        // and lastX 200 the start offset becomes 800.
        int viewX = isRtl ? webview.getMeasuredWidth() - lastX : lastX;
        anchorParams.setMarginStart(webviewParams.getMarginStart() + viewX);
        LogUtils.i(TAG, "addAnchor %s %s ", anchorParams.topMargin,
                anchorParams.getMarginStart());
        // The same view instance is re-added each time so the cached popupMenu keeps a valid
        // anchor.
        if (null == anchorView) {
            anchorView = new View(context);
        }
        parentView.addView(anchorView, anchorParams);
    }
    /**
     * 压缩bitmap 至 uri
     */
    private boolean compressBitmapToUri(Bitmap bitmap, Bitmap.CompressFormat format,
            Uri uri) {
        // createMediaStoreUri may give no usable uri, and nothing can be written then.
        if (null == uri || Uri.EMPTY.equals(uri)) {
            LogUtils.w(TAG, "compressBitmapToUri MediaStore uri is illegal!");
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        try (OutputStream os = contentResolver.openOutputStream(uri)) {
            if (null == os) {
                LogUtils.w(TAG, "compressBitmapToUri os is illegal!");
                return false;
            }
            // Quality 100 keeps JPEG and WEBP output at maximum quality; PNG ignores the value.
            // The try-with-resources closes the stream after flushing.
            final boolean result = bitmap.compress(format, 100, os);
            LogUtils.i(TAG, "compressBitmapToUri compress result = %s", result);
            os.flush();
            return result;
        } catch (FileNotFoundException e) {
            LogUtils.w(TAG, "compressBitmapToUri file uri illegal!");
        } catch (IOException e) {
            LogUtils.w(TAG, "compressBitmapToUri IOException:%s", e.getMessage());
        }
        return false;
    }
    /**
     * base64 -> bitmap
     */
    private Bitmap decodeBase64Bitmap(String base64) {
        final byte[] decode;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input such as bad
            // padding, reported here as null.
            decode = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "decodeBase64Bitmap bad base64");
            return null;
        }
        // decodeByteArray returns null when the bytes are not a supported image, which callers
        // treat as failure.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }
    /**
     * bitmap -> 相册中
     */
    private boolean saveBitmap(Bitmap bitmap, String extension) {
        LogUtils.i(TAG, "extension :%s", extension);
        final Bitmap.CompressFormat format;
        try {
            // getCompressFormat throws IllegalArgumentException for names with no CompressFormat
            // constant, e.g. "gif", so such images are not saved.
            format = getCompressFormat(extension);
            if (null == format) {
                LogUtils.w(TAG, "format is null");
                return false;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "extension not contain by CompressFormat");
            return false;
        }
        // The file name is the current time in the pattern yyyyMMdd_HHmmss_SSS plus the extension,
        // e.g. "…_123.png" with MIME type "image/png".
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd_HHmmss_SSS", Locale.ENGLISH);
        StringBuffer fileName = new StringBuffer(sdf.format(new Date()))
                .append(".").append(extension);
        StringBuffer dataType = new StringBuffer("image/").append(extension);
        Uri uri = AttachmentUtilities.createMediaStoreUri(context, fileName.toString(), dataType.toString());
        return compressBitmapToUri(bitmap, format, uri);
    }
    private Bitmap.CompressFormat getCompressFormat(String extension) {
        // "jpg" needs a special case because the constant is JPEG; "jpeg", "png" and "webp" map
        // directly through valueOf after upper-casing.
        return "jpg".equalsIgnoreCase(extension) ? Bitmap.CompressFormat.JPEG :
                Bitmap.CompressFormat.valueOf(extension.toUpperCase(Locale.ENGLISH));
    }
    /**
     * 解析网络图片
     */
    private boolean dealWithHttpUrl(String url) {
        boolean saveResult = false;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        try {
            // Empty when the URL opens a connection that is not HTTP(S); the finally block still
            // runs on this return.
            Optional<HttpURLConnection> optional = getHttpConnection(url);
            if (!optional.isPresent()) {
                return false;
            }
            conn = optional.get();
            LogUtils.authAccessNetwork("dealWithHttpUrl");
            conn.connect();
            int res = conn.getResponseCode();
            // Any status other than 200, including redirects the connection does not follow
            // itself, skips decoding and returns false.
            if (res == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                is.close();
                if (null == bitmap) {
                    LogUtils.w(TAG, "dealWithHttpUrl bitmap is null!!");
                    return false;
                }
                // The extension is everything after the last dot of the last path segment, so
                // ".../pic.png?x=1" gives "png". Without a dot the response content type is used.
                String path = Uri.parse(url).getLastPathSegment();
                String type = conn.getContentType();
                String extension = null != path && path.contains(".")
                        ? path.substring(path.lastIndexOf(".") + 1)
                        : null != type ? type.substring(type.indexOf("/") + 1) : "";
                saveResult = saveBitmap(bitmap, extension);
            } else {
                LogUtils.w(TAG, "connection is bad %s", res);
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "dealWithHttpUrl IOException:%s", e.getMessage());
        } finally {
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "dealWithHttpUrl close bis IOException:%s",
                            e.getMessage());
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
        return saveResult;
    }
    /**
     * 获取HTTP连接
     */
    private Optional<HttpURLConnection> getHttpConnection(String url) throws IOException {
        URL pictureUrl = new URL(url);
        URLConnection conn = pictureUrl.openConnection();
        if (!(conn instanceof HttpURLConnection)) {
            LogUtils.w(TAG, "getHttpConnection bad");
            return Optional.empty();
        }
        HttpURLConnection localConn = (HttpURLConnection) conn;
        // Connection attempts give up after 5 seconds and stalled reads after 30 seconds, so the
        // save thread cannot hang indefinitely.
        localConn.setConnectTimeout(5000);
        localConn.setReadTimeout(30000);
        return Optional.of(localConn);
    }
    /**
     * 本地图片
     */
    private boolean dealWithContentUrl(String url) {
        // Only URLs of the email app's own content provider are read; other content URIs return
        // false.
        if (!url.contains("content://com.android.email")) {
            LogUtils.w(TAG, "dealWithContentUrl url not email self");
            return false;
        }
        boolean saveResult = false;
        InputStream is = null;
        try {
            String id = Uri.parse(url).getPathSegments().get(1);
            // 解析原始图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the first pass only fills outWidth and outHeight without
            // allocating pixels; those sizes feed decodeScaledBitmap.
            options.inJustDecodeBounds = true;
            is = AttachmentHelper.openInputStream(context, url);
            BitmapFactory.decodeStream(is, null, options);
            // 解析图片
            Bitmap bitmap = AttachmentHelper.decodeScaledBitmap(context, url,
                options.outWidth, options.outHeight);
            EmailContent.Attachment attachment =
                    EmailContent.Attachment.restoreAttachmentWithId(context, Long.parseLong(id));
            if (null == bitmap) {
                LogUtils.w(TAG, "dealWithContentUrl bitmap is null!!");
                return false;
            }
            // The extension comes from the attachment's MIME type, so "image/jpeg" gives "jpeg",
            // which maps to JPEG.
            String name = attachment.mimeType;
            String extension = name.substring(name.lastIndexOf("/") + 1);
            saveResult = saveBitmap(bitmap, extension);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            LogUtils.w(TAG, "dealWithContentUrl->NumberFormatException:%s", e.getMessage());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "dealWithContentUrl->close InputStream:%s",
                            e.getMessage());
                }
            }
        }
        return saveResult;
    }
    /**
     * Routes by URL prefix: "data" goes first, "http" also matches "https", and content URIs are
     * checked last; any other scheme is logged and fails.
     */
    private boolean dealWithImageExtra(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("data")) {
            return parseDataUri(url);
        } else if (url.startsWith("http")) {
            return dealWithHttpUrl(url);
        } else if (url.startsWith("content://")) {
            return dealWithContentUrl(url);
        }
        LogUtils.w(TAG, "unKnow image extra :%s", url);
        return false;
    }
    /**
     * 回调接口
     */
    public interface MessageWebViewListenerCallback {
    }
}
