package com.android.mail.group.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.android.mail.group.adapter.GroupListAdapter;
import com.android.mail.group.adapter.GroupSelectPresenter;
import com.android.mail.group.model.GroupDataInfo;
import com.android.mail.ui.BaseToolbarActivity;
import com.hihonor.email.R;

import java.util.ArrayList;

/**
 * Lets the user pick the contact group, or make a new one, that the addresses chosen in a
 * message's header join. MessageHeaderView starts it with the parallel lists "email_list" and
 * "email_displayname_list"; the presenter loads the phone's groups and hands the addresses to
 * GroupAddService.
 */
public class GroupSelectActivity extends BaseToolbarActivity
        implements GroupSelectPresenter.GroupFragmentViewInterface {
    private GroupListAdapter adapter;
    private GroupSelectPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select_activity);
        setTitle(R.string.add_to_group);
        ArrayList<String> emails = getIntent().getStringArrayListExtra("email_list");
        ArrayList<String> names = getIntent().getStringArrayListExtra("email_displayname_list");
        presenter = new GroupSelectPresenter(this, this, emails, names);
        adapter = new GroupListAdapter(this);
        ListView list = findViewById(R.id.group_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> adapter.setSelectedPosition(position));
        findViewById(R.id.new_group).setOnClickListener(v -> showNewGroupDialog());
        findViewById(R.id.done).setOnClickListener(v -> presenter.addEmailsToGroup(adapter.getSelectedGroupId()));
        presenter.loadGroups(getLoaderManager());
    }

    private void showNewGroupDialog() {
        EditText title = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_group)
                .setView(title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (!TextUtils.isEmpty(title.getText().toString().trim())) {
                        presenter.addGroup(title.getText().toString().trim());
                    }
                })
                .show();
    }

    @Override
    public void onGroupsLoaded(ArrayList<GroupDataInfo> groups) {
        adapter.setData(groups);
        adapter.notifyDataSetChanged();
    }

    /** Called once the group service has the addresses; a new group's comes from its worker thread. */
    @Override
    public void onAddFinished() {
        runOnUiThread(this::finish);
    }

    @Override
    public void onGroupExisted(int position) {
        adapter.setSelectedPosition(position);
    }
}
