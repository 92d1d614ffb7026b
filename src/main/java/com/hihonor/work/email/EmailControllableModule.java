package com.hihonor.work.email;

import android.app.Activity;

import com.android.mail.ui.AccountController;
import com.android.mail.ui.FolderController;
import com.android.mail.ui.FolderSelector;

/**
 * 邮箱模块相关接口
 *
 */
public interface EmailControllableModule {
    /**
     * 获取邮箱Activity
     *
     * @return 返回activity对象
     */
    Activity getActivity();

    /**
     * 获取邮箱FolderController
     *
     * @return 返回folderController对象
     */
    FolderController getFolderController();

    /**
     * 获取邮箱FolderSelector
     *
     * @return 返回folderSelector对象
     */
    FolderSelector getFolderSelector();

    /**
     * 获取邮箱AccountController
     *
     * @return 返回accountController对象
     */
    AccountController getAccountController();

    /**
     * 刷新模块界面
     */
    void refreshUi();
}
