/*
 * Decides whether draft movement is restricted and uses that to customize the outbox conversation
 * menu. Restriction needs a system property and two settings all equal to "true". When restricted,
 * getOutboxMenuLayout swaps in a custom outbox menu resource. displayEditForFailedLargeMsg then
 * shows the edit item only for an outbox message whose retry count text equals the maximum. The
 * settings are read again on every call, while the property is read once when the class loads.
 */
package com.android.mail.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;

import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.Message;
import com.android.mail.utils.Utils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.CommonHelper;

public class HnCustMailActionBarViewImpl extends HnCustMailActionBarView {
    private static final String TAG = "HnCustMailActionBarViewImpl";

    private static final String RO_DENSITY = "ro.sf.lcd_density";

    /** max is 3 */
    private static final int MAX_RETRY_COUNT = 3;

    private static final int DEV_DPI = SystemPropertiesEx.getInt(RO_DENSITY, 160);

    /**
     * Read once at class initialization and kept for the life of the process, so changing the
     * property later has no effect here.
     */
    public static final boolean IS_RESTRICT_DRAFT_MOVE = "true".equals(HnUtility.invokeSystemProperties(
            "ro.config.restrict_draft_move", "false", "get"));

    /**
     * 是否限制草稿移动
     * 
     * @return 限制-true; 不限制-false;
     */
    public static boolean isDraftMoveRestricted() {
        // Evaluated left to right with short-circuiting: if the retry setting is not "true", the
        // size setting is never read; both settings are fetched fresh on each call.
        return isEnableSendRetryFail() && isEnableSendTooLarge() && IS_RESTRICT_DRAFT_MOVE;
    }

    /** 是否支持发件重试失败后的标记 */
    public static boolean isEnableSendRetryFail() {
        // Only the exact, case-sensitive string "true" enables the feature; any other value
        // disables it.
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
    }

    /** 是否支持发件过大的处理 */
    public static boolean isEnableSendTooLarge() {
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));
    }

    // 发件箱中发送重试失败的邮件才显示编辑菜单
    @Override
    public void displayEditForFailedLargeMsg(final Context context, final Conversation conv, final Folder folder,
            final Menu menu) {
        // When the restriction is off or an input is missing, the method returns early and the
        // edit item keeps whatever state it already had.
        if (!isDraftMoveRestricted() || context == null || menu == null || conv == null) {
            return;
        }
        Message messsage = CommonHelper.getMessageByConversation(context, conv);
        if (messsage == null || folder == null) {
            return;
        }
        String counttext = messsage.countText;
        int count = 0;
        // Count stays 0 for empty or non-digit text such as "2a". Digits too large for an int,
        // such as "9999999999", throw and are treated as 3, so that message counts as having
        // reached the retry limit.
        if (!TextUtils.isEmpty(counttext) && TextUtils.isDigitsOnly(counttext)) {
            try {
                count = Integer.valueOf(counttext);
            } catch (NumberFormatException e) {
                count = MAX_RETRY_COUNT;
            }
        }
        // Example: an outbox message with countText "3" shows the edit item, while "2" or a
        // non-outbox folder hides it.
        boolean visible = folder.isOutbox() && count == MAX_RETRY_COUNT;
        Utils.setMenuItemVisible(menu, R.id.edit, visible);
        // The item is enabled only when it is visible and HnUtils.isReady() returns false.
        Utils.setMenuItemEnabled(menu, R.id.edit, visible && !HnUtils.isReady());
    }

    @Override
    public int getOutboxMenuLayout(int outboxMenu) {
        // Otherwise returns the caller's own layout id unchanged.
        return isDraftMoveRestricted() ? R.menu.conversation_actions_for_outbox_cust : outboxMenu;
    }
}
