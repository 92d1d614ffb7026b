/*
 * Holds the views of one validation row and applies status callbacks to them. bindViews must run
 * first; until then every view field is null and each callback would throw.
 */
package com.hihonor.email.activity.setup.snt;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.email.R;

/**
 * Views of one row of the account validation list: the address, the status message, a progress
 * spinner and the retry and delete buttons. Status updates of the row's validation come in
 * through the callback methods.
 */
public class ValidateAccountListItem implements ValidateAccountAdapter$ValidateAccountCallback {
    private TextView mailIdView;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button retryButton;
    private Button deleteButton;

    public void bindViews(View view) {
        mailIdView = view.findViewById(R.id.validate_account_mail_id);
        messageView = view.findViewById(R.id.validate_account_message);
        progressBar = view.findViewById(R.id.validate_account_progress);
        retryButton = view.findViewById(R.id.validate_account_retry);
        deleteButton = view.findViewById(R.id.validate_account_delete);
    }

    public TextView getMailIdView() {
        return mailIdView;
    }

    public Button getRetryButton() {
        return retryButton;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    @Override
    public void onRetry() {
        // A retry shows the spinner and hides both buttons until a new state arrives.
        onStateUpdate(true, false);
    }

    @Override
    public void onMessageUpdate(String message) {
        messageView.setText(message);
        // A null or empty message hides the text view, so the row has no blank line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStateUpdate(boolean progressEnabled, boolean buttonVisibility) {
        progressBar.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(buttonVisibility ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(buttonVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressVisibilityChanged(boolean visible) {
        // Only the spinner changes; both buttons keep their current visibility.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
