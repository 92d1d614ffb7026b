package com.hihonor.mail.ui;

public interface DownloadState$DownloadCallback {

    /**
     * 单纯的切换状态
     * @param state 需要切换到的状态
     */
    void setState(int state);

    /**
     * 获取静态的指定添加下进度条最大值
     * @return 下载进度条最大值
     */
    int getMaxProgress();

    /**
     * 更新进度条进度，一般在下载过程中调用
     * @param progress 最新的进度
     */
    void incrementProgress(int progress);

    /**
     * Returns the current state, which is the last value stored by setState or incrementProgress.
     */
    int getState();
}
