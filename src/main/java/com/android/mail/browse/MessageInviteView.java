/*
 * Adds an accept and a decline button in code after inflation and turns a click into a meeting
 * response code. Without calendar permission the code is kept and the permission is requested
 * through the header callbacks; onPermissionsGranted sends it later, and dismissDialog drops it.
 * Sending passes the message id and the code to the account's mail service in a parallel
 * background task and shows a toast. When the customization exists and is enabled, it extends the
 * layout, the binding and each response.
 */
package com.android.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;

/**
 * The answer buttons under a meeting invitation (accept, decline). The answer goes to the
 * account's mail service, which sends the meeting response; customizations may add their own
 * controls.
 */
public class MessageInviteView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MessageInviteView";
    /** Meeting response codes of the mail service. */
    private static final int RESPONSE_ACCEPT = 1;
    private static final int RESPONSE_DECLINE = 3;
    /** Request code of the calendar permission an answer needs (the header view forwards it). */
    private static final int REQUEST_CALENDAR = 208;

    /**
     * Created for each view from its context; may be null, and every use checks for null and for
     * isCustEnable.
     */
    private final HnCustMessageInviteView custInviteView;
    private ConversationMessage message;
    private MessageHeaderView.MessageHeaderViewCallbacks callbacks;
    private HwButton acceptButton;
    private HwButton declineButton;
    /** The answer waiting for the calendar permission, 0 when none. */
    private int pendingResponse;

    public MessageInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        custInviteView = HnCustUtils.createObj(HnCustMessageInviteView.class, context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        acceptButton = new HwButton(getContext());
        acceptButton.setText(R.string.message_view_invite_accept);
        acceptButton.setOnClickListener(this);
        declineButton = new HwButton(getContext());
        declineButton.setText(R.string.message_view_invite_decline);
        declineButton.setOnClickListener(this);
        // Width 0 with weight 1 for both buttons splits the row evenly between them.
        addView(acceptButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(declineButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (custInviteView != null && custInviteView.isCustEnable()) {
            custInviteView.inflateViewExtend(this);
        }
    }

    public HnCustMessageInviteView getCustInviteView() {
        return custInviteView;
    }

    public void bind(ConversationMessage message, MessageHeaderView.MessageHeaderViewCallbacks callbacks) {
        this.message = message;
        this.callbacks = callbacks;
        if (custInviteView != null && custInviteView.isCustEnable()) {
            custInviteView.initViewExtend(message);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the two buttons map to 0 and are ignored, as are clicks
        // made before bind supplies a message.
        int response = view == acceptButton ? RESPONSE_ACCEPT : view == declineButton ? RESPONSE_DECLINE : 0;
        if (response == 0 || message == null) {
            return;
        }
        // When no callbacks were bound, the response is sent even without the permission.
        if (!PermissionUtils.hasCalendarPermissions(getContext()) && callbacks != null) {
            // Only the latest choice is kept; a second click before the grant overwrites the
            // first.
            pendingResponse = response;
            callbacks.requestPermissions(PermissionUtils.getCalendarPermissions(), REQUEST_CALENDAR);
            return;
        }
        sendResponse(response);
    }

    /** The calendar permission came: the answer chosen before is sent. */
    public void onPermissionsGranted() {
        if (pendingResponse != 0) {
            int response = pendingResponse;
            // Cleared before sending, so a repeated grant does not send the same answer twice.
            pendingResponse = 0;
            sendResponse(response);
        }
    }

    private void sendResponse(final int response) {
        if (custInviteView != null && custInviteView.isCustEnable()) {
            custInviteView.onClickInviteResponse(response, this, message);
        }
        // The background task captures only the application context and the two ids, not this
        // view.
        final Context context = getContext().getApplicationContext();
        final long messageId = message.id;
        final long accountId = message.accountKey;
        LogUtils.i(TAG, "sendResponse %d for message %d", response, messageId);
        // The service call runs in the background, and the toast below appears right away without
        // waiting for its result.
        EmailAsyncTask.runAsyncParallel(() ->
                EmailServiceUtils.getService(context, accountId).setSyncFrequency(messageId, response));
        // RESPONSE_ACCEPT shows the "yes" toast; any other code shows the "no" toast.
        HnUtils.showToast(getContext(), getContext().getString(response == RESPONSE_ACCEPT
                ? R.string.message_view_invite_toast_yes : R.string.message_view_invite_toast_no), false);
    }

    /** The message goes away: an answer still waiting for the permission is dropped. */
    public void dismissDialog() {
        pendingResponse = 0;
    }
}
