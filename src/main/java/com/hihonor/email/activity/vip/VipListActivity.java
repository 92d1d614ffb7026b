package com.hihonor.email.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.android.mail.ui.BaseToolbarActivity;
import com.hihonor.email.R;

/**
 * Shows the VIP list of an account ({@link VipListFragment}) under a tool bar with the title of its
 * multi-selection and the menu (add, delete, select all) that the fragment prepares and handles.
 */
public class VipListActivity extends BaseToolbarActivity implements VipListFragment$Callback {
    private static final String EXTRA_ACCOUNT_ID = "accountId";
    private static final String FRAGMENT_TAG = "vip_list_fragment";

    private VipListFragment fragment;

    /** Opens the VIP list of the account (VipMember.ALL_ACCOUNTS for every account). */
    public static Intent createIntent(Context context, long accountId) {
        Intent intent = new Intent(context, VipListActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_list_activity);
        initToolbar();
        setTitle(R.string.vip_members);
        fragment = (VipListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 1L << 60);
            fragment = VipListFragment.newInstance(accountId);
            getFragmentManager().beginTransaction().add(R.id.content, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vip_list_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.handleBackInMultiMode()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onMultiModeExited() {
        setTitle(R.string.vip_members);
        findViewById(R.id.bottom_frame).setVisibility(View.GONE);
    }

    @Override
    public void setBottomButtonListeners(View.OnClickListener startListener,
            View.OnClickListener cancelListener) {
        findViewById(R.id.done).setOnClickListener(startListener);
        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(cancelListener);
        cancel.setVisibility(cancelListener == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.bottom_frame).setVisibility(View.VISIBLE);
    }

    /** Shows the selection's count as the title, and has the menu prepared again for it (Delete). */
    @Override
    public void updateSelectionTitle(boolean isMultiMode, int selectedCount) {
        if (isMultiMode) {
            setTitle(getResources().getQuantityString(R.plurals.conversation_selected_title,
                    selectedCount, selectedCount));
        } else {
            setTitle(R.string.vip_members);
        }
        invalidateOptionsMenu();
    }
}
