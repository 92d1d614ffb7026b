/*
 * Builds a horizontal drawer header in code: a title that takes the spare width and an add-account
 * label sized to its text, both centred vertically. Callers attach the label's click through
 * setOnAddAccountClickListener.
 */
package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.email.R;

/**
 * Head of the account section of the drawer: the "All accounts" title and an "Add account"
 * button.
 */
public class AccountHeaderView extends LinearLayout {
    private final TextView addAccountView;

    public AccountHeaderView(Context context) {
        this(context, null);
    }

    public AccountHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.email_account_all);
        // Zero width with weight 1 lets the title fill whatever space the add-account label
        // leaves, which pushes the label to the right end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addAccountView = new TextView(context);
        addAccountView.setText(R.string.account_login_basics_title);
        addView(addAccountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnAddAccountClickListener(View.OnClickListener listener) {
        addAccountView.setOnClickListener(listener);
    }
}
