/*
 * Wraps a platform search box for the attachment list and forwards each typed or submitted query
 * to a SearchCallback. After inflation it finds the framework's query text field and clear button
 * inside the child SearchView. It then configures the text field and sets its hint, and afterwards
 * keeps both children in step with this layout's enabled state. The notch interface is answered
 * with zero paddings and with this view itself.
 */
package com.hihonor.email.activity.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.android.widget.SearchView;
import com.hihonor.email.R;
import com.hihonor.mail.utils.SearchHelper;

public class AttachmentSearchView extends RelativeLayout implements NotchAdapterUtils.NotchScreenParamsBackUp {
    private View clearButton;

    /**
     * Set through setSearchCallback and may be null; queries that arrive while it is null are
     * dropped.
     */
    AttachmentSearchView.SearchCallback callback;

    private EditText searchEditText;

    private SearchView searchView = null;

    public AttachmentSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AttachmentSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getRightPadding() {
        return 0;
    }

    @Override
    public int getLeftPadding() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    public void setSearchCallback(AttachmentSearchView.SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.d("AttachmentSearchView", "onFinishInflate-> set search hint");
        // Must run before setSearchHint, which silently does nothing while searchEditText is still
        // null.
        initSearchView();
        setSearchHint(getResources().getString(R.string.pressure_sensor_search_attachment));
    }

    private void initSearchView() {
        SearchHelper.logSearchView("AttachmentSearchView", "initSearchViewType");
        searchView = (SearchView) findViewById(R.id.attachment_search_layout);
        // The text field and close button are internal children of the search view, so their ids
        // are resolved by name from the framework resources at runtime rather than taken from R.
        int searchEditTextId =
                this.getResources().getIdentifier("android:id/search_src_text", null, null);
        int searchCloseId =
                this.getResources().getIdentifier("android:id/search_close_btn", null, null);
        searchEditText = (EditText) searchView.findViewById(searchEditTextId);
        clearButton = searchView.findViewById(searchCloseId);
        searchEditText.setLongClickable(true);
        searchEditText.setTextIsSelectable(true);
        // Keeps editing inline instead of letting the keyboard switch to a full-screen extract
        // editor.
        searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        SearchHelper.setupSearchEditText(searchEditText);
        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Both a text change and a submit send the query through the same callback, so
                // both paths reach onSearchQuery; returning true reports the event as handled.
                if (null != callback) {
                    callback.onSearchQuery(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (null != callback) {
                    callback.onSearchQuery(query);
                }
                return true;
            }
        });
    }

    private void setSearchHint(String hint) {
        if (null != searchEditText) {
            searchEditText.setHint(hint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the container does not disable its children, so the text field and clear
        // button are switched explicitly; each is skipped if inflation has not found it yet.
        super.setEnabled(enabled);
        if (null != searchEditText) {
            searchEditText.setEnabled(enabled);
        }
        if (null != clearButton) {
            clearButton.setEnabled(enabled);
        }
    }

    public interface SearchCallback {
        boolean isSearchEnabled();

        void onSearchQuery(String query);

        String getSearchText();
    }
}
