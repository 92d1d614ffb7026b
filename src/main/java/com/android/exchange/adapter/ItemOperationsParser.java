/*
 * Streams an attachment carried in an ItemOperations response into an output stream and reports
 * download progress. parse reads the top-level status and passes each Response to parseResponse,
 * then each Fetch to parseFetch, then each Properties element to parseData. parseData
 * base64-decodes the Data element and hands it to copyWithProgress. Cancellation for the given
 * attachment id is checked on each top-level tag, each Response child and each copied chunk, and
 * it ends the download with an IOException.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;
import com.android.exchange.eas.EasLoadAttachment;
import com.android.exchange.eas.EasLoadAttachment.ProgressCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ItemOperationsParser extends Parser {
    private int status = 0;
    private final OutputStream outputStream;
    private final long totalLength;
    private final ProgressCallback progressCallback;
    /**
     * Used only as the key for the cancellation checks.
     */
    private Long cancelId;

    public ItemOperationsParser(final InputStream in, final OutputStream out,
                                final long length, final ProgressCallback callback,
                                Long attachmentId) throws IOException {
        super(in);
        outputStream = out;
        totalLength = length;
        progressCallback = callback;
        cancelId = attachmentId;

    }

    private void parseData() throws IOException {
        while (nextTag(1291) != 3) {
            switch (this.tag) {
                case 1292: // data
                    // Handle base64 encoded body
                    final InputStream inputStream = new Base64InputStream(getValueStream());
                    copyWithProgress(inputStream, outputStream, totalLength, progressCallback,
                            cancelId);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    private void parseResponse() throws IOException {
        while (nextTag(1294) != 3) {
            if (EasLoadAttachment.isDownloadCancelled(cancelId)) {
                LogUtils.i("ItemOperationsParser", "user cancel current attachment's downloading");
                throw new IOException();
            }
            switch (this.tag) {
                case 1286: // fetch
                    parseFetch();
                    break;
                default:
                    skipTag();
            }
        }
    }

    /**
     * Progress runs from 8 to 99, with the bytes read mapped onto about 90 points of that range;
     * no progress is reported when length is not positive or no callback is given.
     */
    public static void copyWithProgress(final InputStream in, final OutputStream os, final long length,
                                        final ProgressCallback callback, Long attachmentId) throws IOException {
        final byte[] bytes = new byte[16384];
        int count;
        int lastUpdate = 8;
        int total = 0;
        long sendTimer;
        int result;
        long interval;

        if (callback != null && length > 0) {
            callback.onProgress(8);
        }
        sendTimer = System.currentTimeMillis();
        while (true) {
            if (EasLoadAttachment.isDownloadCancelled(attachmentId)) {
                LogUtils.i("ItemOperationsParser", "readChunked-> user cancel current attachment's downloading");
                throw new IOException();
            }

            // A negative count ends the copy; the total length is not used to stop early.
            if ((count = in.read(bytes, 0, 16384)) < 0) {
                // done reading for an unknown amount of bytes
                LogUtils.i("ItemOperationsParser", "total read is %d, current is %d, length is %d",
                        total, count, length);
                break;
            }
            total += count;
            os.write(bytes, 0, count);
            if (length > 0 && callback != null) {
                // For example, with a length of 100000, after reading 50000 bytes the result is
                // 50000 × 0.9 / 100000 × 100 + 8 = 53, and at the full length it is 98.
                result = (int) (total * 0.9f / length * 100) + 8;

                // Reports only jumps of more than 5 points, which keeps callback calls few and
                // leaves 99 for the final step.
                if (result > lastUpdate + 5 && result < 99) {
                    lastUpdate = result;
                    sendTimer = System.currentTimeMillis();
                    callback.onProgress(result);
                } else if ((total + 16384) >= length && lastUpdate < 99) {
                    lastUpdate = 99;
                    callback.onProgress(lastUpdate);
                } else {
                    // When nothing else was reported, the value is resent after more than 5 whole
                    // seconds, and it never goes below the last reported value.
                    interval = (System.currentTimeMillis() - sendTimer) / 1000;
                    if (interval > 5) {
                        if (result >= lastUpdate) {
                            lastUpdate = result;
                            callback.onProgress(lastUpdate);
                        } else {
                            callback.onProgress(lastUpdate);
                        }
                        sendTimer = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    private void parseFetch() throws IOException {
        while (nextTag(1286) != 3) {
            switch (this.tag) {
                case 1291: // properties
                    parseData();
                    break;
                default:
                    skipTag();
            }
        }
    }

    /**
     * Logs each skipped tag in hex before skipping it, including skips made by this parser's own
     * loops.
     */
    @Override
    public void skipTag() throws IOException {
        LogUtils.i("ItemOperationsParser", "skipTag: " + Integer.toHexString(tag));
        super.skipTag();
    }

    public int getStatus() {
        return status;
    }

    /**
     * The stream must open with the ItemOperations element; the status read here is kept for
     * getStatus.
     */
    public boolean parse() throws IOException {
        if (nextTag(0) != 1285)
            throw new IOException();
        while (nextTag(0) != 1) {
            if (EasLoadAttachment.isDownloadCancelled(cancelId)) {
                LogUtils.i("ItemOperationsParser", "user cancel current attachment's downloading");
                throw new IOException();
            }
            switch (tag) {
                case 1293: // ItemOperations status
                    status = getValueInt();
                    break;
                case 1294: // response
                    parseResponse();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        return false;
    }
}
