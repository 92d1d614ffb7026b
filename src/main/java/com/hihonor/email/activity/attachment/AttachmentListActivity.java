/*
 * Hosts the attachment list screen: it builds a bare frame container in code and puts an
 * AttachmentListFragment into it once, under a fixed tag.
 */
package com.hihonor.email.activity.attachment;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.mail.ui.BaseToolbarActivity;
import com.hihonor.email.R;

/**
 * Shows the list of all attachments of the mail accounts ({@link AttachmentListFragment}).
 */
public class AttachmentListActivity extends BaseToolbarActivity {
    private static final String FRAGMENT_TAG = "attachment_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction below targets this id, so the container needs it before the
        // fragment is added.
        container.setId(R.id.content);
        setContentView(container);
        // After recreation the fragment manager restores the fragment under its tag, so adding it
        // again unconditionally would stack a second copy.
        if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.content, AttachmentListFragment.newInstance(), FRAGMENT_TAG).commit();
        }
    }
}
