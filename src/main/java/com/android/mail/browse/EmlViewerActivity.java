/*
 * Reads a message file from the intent's data uri in a background task, parses it as MIME into a
 * ConversationMessage and renders a simple page in a WebView. The page holds the escaped sender, a
 * rule, then the HTML body or the plain text in a pre block. The optional account, looked up in
 * the same task, and the parsed message feed the customization's menu, which is offered only once
 * a message is shown. On destruction a content uri served by this package is sent for deletion.
 */
package com.android.mail.browse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.providers.Account;
import com.android.mail.ui.BaseToolbarActivity;
import com.hihonor.cust.HnCustUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a saved message file (.eml, the intent's data): its subject, sender and body. A
 * temporary copy made for viewing is deleted when the viewer closes.
 */
public class EmlViewerActivity extends BaseToolbarActivity {
    private static final String TAG = "EmlViewerActivity";
    private static final String EXTRA_ACCOUNT_URI = "extra-account-uri";

    /**
     * May be null when no customization exists, which is why every use checks it first.
     */
    private final HnCustEmlViewer custEmlViewer = HnCustUtils.createObj(HnCustEmlViewer.class);
    private WebView webView;
    private ConversationMessage message;
    /**
     * Filled inside the background task from the account uri extra; stays null when the extra is
     * absent or no account matches it.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        final Uri emlUri = getIntent().getData();
        final Uri accountUri = getIntent().getParcelableExtra(EXTRA_ACCOUNT_URI);
        // Without data there is nothing to read, so the activity closes before any task starts.
        if (emlUri == null) {
            LogUtils.w(TAG, "no message file");
            finish();
            return;
        }
        new EmailAsyncTask<Void, Void, ConversationMessage>(null) {
            @Override
            protected ConversationMessage doInBackground(Void... params) {
                if (accountUri != null) {
                    account = com.android.mail.providers.MailAppProvider.getAccountFromUri(accountUri)
                            .orElse(null);
                }
                // try-with-resources closes the stream after parsing; a read or parse failure
                // yields null, which showMessage turns into finish().
                try (InputStream in = getContentResolver().openInputStream(emlUri)) {
                    return new ConversationMessage(EmlViewerActivity.this, new MimeMessage(in), emlUri);
                } catch (IOException | MessagingException e) {
                    LogUtils.e(TAG, "cannot read message file: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onSuccess(ConversationMessage result) {
                showMessage(result);
            }
        }.execute();
    }

    private void showMessage(ConversationMessage result) {
        if (result == null) {
            finish();
            return;
        }
        message = result;
        setTitle(TextUtils.isEmpty(result.subject) ? "" : result.subject);
        // The sender is escaped so its characters cannot become markup. The HTML body is appended
        // as it is, and only plain text falls back to an escaped pre block. When both bodies are
        // absent the page holds just the sender line.
        StringBuilder html = new StringBuilder("<html><body><div>")
                .append(Html.escapeHtml(result.from == null ? "" : result.from)).append("</div><hr/>");
        if (!TextUtils.isEmpty(result.bodyHtml)) {
            html.append(result.bodyHtml);
        } else if (result.bodyText != null) {
            html.append("<pre>").append(Html.escapeHtml(result.bodyText)).append("</pre>");
        }
        webView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html",
                "utf-8", null);
        // Rebuilds the menu now that message is set, since onCreateOptionsMenu adds the
        // customization's items only when a message exists.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (custEmlViewer != null && message != null) {
            custEmlViewer.setMenuOption(menu, this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (custEmlViewer != null && message != null) {
            custEmlViewer.processItemSelection(item.getItemId(), account, message, this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletion is requested only for a content uri whose authority equals this app's package
        // name, so uris served by other apps are never sent to the deletion service.
        Uri emlUri = getIntent().getData();
        // A viewer destroyed only to be recreated for a configuration change keeps its copy.
        if ((isFinishing() || !isChangingConfigurations())
                && emlUri != null && "content".equals(emlUri.getScheme())
                && getPackageName().equals(emlUri.getAuthority())) {
            Intent delete = new Intent(Intent.ACTION_DELETE, emlUri);
            EmlTempFileDeletionService.getInstance().sendIntent(delete);
        }
    }
}
