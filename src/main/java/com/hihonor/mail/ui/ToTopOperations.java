package com.hihonor.mail.ui;

import android.content.Context;

import com.android.mail.ui.ActionableToastBar.ActionClickedListener;
import com.android.mail.ui.ToastBarOperation;
import com.hihonor.work.activity.AllInOneActivity;

public class ToTopOperations {
    /**
     * the toast bar operation of go to top.
     */
    public static final ToastBarOperation toTopOperation = new ToastBarOperation(0, 0,
            2, false, null);

    private static long lastClickTime = 0;

    /**
     * the target id of the last to-top operation
     */
    private static int lastTargetId = 0;

    private ToTopOperations() {
    }

    /**
     * send out toTop
     *
     * @param context        context
     * @param listener       Listens for when the action button of the toast bar is clicked.
     * @param targetId       the target id of the operation
     */
    public static void startToTop(Context context, ActionClickedListener listener, int targetId) {
        long currentTime = System.currentTimeMillis();
        // A repeat for the same target within 1000 ms is dropped, such as a second tap 800 ms
        // later. A different target is never held back.
        if ((currentTime - lastClickTime <= 1000)
                && ToTopOperations.lastTargetId == targetId) {
            return;
        }
        // Only an AllInOneActivity context forwards the request. Otherwise the time and target
        // stay unchanged, so the next call is not held back.
        if (context instanceof AllInOneActivity) {
            ((AllInOneActivity) context).getEmailModule().getEmailController().onToTop(listener, targetId);
            lastTargetId = targetId;
            lastClickTime = currentTime;
        }
    }

    /**
     * what is the last targetId
     * @param targetId the targetId
     */
    public static void setLastTargetId(int targetId){
        // This changes the target without touching the time. A request for another target then
        // passes, while one for this target within 1000 ms is dropped.
        lastTargetId = targetId;
    }

    /**
     * the interface of ToTopListener
     */
    public interface ToTopListener {
        /**
         * the method of ToTopListener
         *
         * @param listener       Listens for when the action button of the toast bar is clicked.
         * @param undoId         operation targetId
         */
        void onToTop(ActionClickedListener listener, int undoId);
    }
}
