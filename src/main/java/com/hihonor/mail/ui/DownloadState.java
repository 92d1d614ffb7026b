/*
 * Defines the int state codes shared by the download widget and the attachment bar; the private
 * constructor blocks instances.
 */
package com.hihonor.mail.ui;

public class DownloadState {
    /**空闲但未下载状态
     *
     */
    public static final int STATE_IDLE = 0;
    /**正在下载状态
     *
     */
    public static final int STATE_DOWNLOADING = 1;
    /**下载完成状态
     *
     */
    public static final int STATE_COMPLETED = 3;

    private DownloadState() {
    }
}
