package com.android.mail.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.mail.ui.HnCustAutolink;

/**
 * Web view client of a shown mail: a tapped link goes first to the customisation's autolink
 * handling (mail addresses, places, dates), then opens in the app that handles it.
 */
public abstract class AbstractConversationWebViewClient extends WebViewClient {
    private static final String TAG = "AbstractConversationWebViewClient";

    private final HnCustAutolink custAutolink = HnCustUtils.createObj(HnCustAutolink.class);
    private Activity activity;

    public HnCustAutolink getCustAutolink() {
        return custAutolink;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The account of the message that the page shows: a mailto link composes from it. */
    public abstract Account getAccount();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity == null) {
            return false;
        }
        if (custAutolink != null && custAutolink.shouldOverrideUrlLoading(this, view, url, activity)) {
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Utils.addAccountIdExtra(intent, getAccount());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "no app opens the link");
        }
        return true;
    }
}
