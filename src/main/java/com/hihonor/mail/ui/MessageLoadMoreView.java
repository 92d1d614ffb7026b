/*
 * Adapts PopLoadMoreView for messages: errors use the secondary text color, and the icon shows
 * except at status 1.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.email.R;

public class MessageLoadMoreView extends PopLoadMoreView {
    public MessageLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getErrorColor() {
        return R.color.secondary_text_color;
    }

    @Override
    public void setViewVisibility(int status) {
        super.setViewVisibility(status);
        boolean noMoreDataVisible = (status == 1);
        this.setIconVisibility(noMoreDataVisible ? View.GONE : View.VISIBLE);
        // Whatever super set, the view itself ends up visible, and the status only decides the
        // icon.
        this.setVisibility(View.VISIBLE);
    }
}
