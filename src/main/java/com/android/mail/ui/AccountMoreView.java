package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.email.R;

/**
 * The drawer row under the first accounts that shows or hides the other accounts. Its id is
 * {@code account_expand_layout}, which the folder list's click handling looks for.
 */
public class AccountMoreView extends LinearLayout {
    private final TextView labelView;

    public AccountMoreView(Context context) {
        this(context, null);
    }

    public AccountMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.account_expand_layout);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setExpanded(false);
    }

    /** Labels the row for collapsing when the other accounts are shown, for expanding otherwise. */
    public void setExpanded(boolean expanded) {
        labelView.setText(expanded ? R.string.folder_expender_close : R.string.more_menu);
        setContentDescription(labelView.getText());
    }
}
