/*
 * Shows the presenter's accounts as a list: the AccountSettingPresenter singleton itself is the
 * adapter, and this fragment is the click listener. Every resume calls the presenter's doLogin
 * with -1. A click is ignored while any login is running; otherwise the row's login status picks
 * the action: 4 opens the password fragment through the host activity, 5 and 6 retry the login, 7
 * goes to the certificate block handler, and any other value does nothing.
 */
package com.hihonor.emailmdm;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 *  Account setting fragment by MDM
 */
public class MdmAccountSettingBaseFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;

    private AccountSettingPresenter presenter;

    public MdmAccountSettingBaseFragment() {
        super();
        // Fetched in the constructor, so it is the same singleton instance that the host activity
        // attaches to.
        presenter = AccountSettingPresenter.getInstance();
    }

    /**
     * init list view
     */
    private void initListView() {
        LogUtils.i("HnEmailMDM->BaseFragment->", ";baseFragment list count = " + presenter.getCount());
        listView.setOnItemClickListener(this);
        // The presenter serves as the adapter, so the rows and their statuses read in onItemClick
        // come from the same object.
        listView.setAdapter(presenter);
    }

    @Override
    public void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer,
            final String[] args) {
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView is assigned in onCreateView, which runs before onActivityCreated, so it is set
        // by the time the adapter is attached.
        initListView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not applied
        // against the container.
        final View rootView = inflater.inflate(R.layout.mdm_account_seting_base_fragment, null);
        listView = (ListView)rootView.findViewById(R.id.account_listview);
        listView.setVerticalScrollBarEnabled(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No row acts while a login is running, which matches the back-press block in the host
            // activity.
            if (presenter.isLoggingIn()) {
                return;
            }
            int status = presenter.getLoginStatus(position);
            switch (status){
                case 4:
                    String accountName = presenter.getAccountName(position);
                    String email = presenter.getEmailAddress(position);
                    String serverAddress = presenter.getServerAddress(position);
                    boolean isEx = presenter.isExchangeAccount(position);
                    Bundle passwordBundle = new Bundle();
                    passwordBundle.putString("address", accountName);
                    if (isEx && !TextUtils.isEmpty(email)) {
                        passwordBundle.putString("username", email);
                    } else {
                        passwordBundle.putString("username", accountName);
                    }
                    passwordBundle.putString("password", serverAddress);
                    passwordBundle.putInt("position", position);
                    Fragment passwordFragment = new MdmAccountPasswordChangeFragment();
                    // The cast requires the host to be MdmAccountSettingActivity. The stored
                    // position lets reLogin update the same row later.
                    passwordFragment.setArguments(passwordBundle);
                    ((MdmAccountSettingActivity)getActivity()).addFragment(passwordFragment,
                            "passwordfragment");
                    break;
                case 5:
                case 6:
                    presenter.retryLogin(position);
                    break;
                case 7:
                    presenter.handleCertificationBlockAt(position,true);
                    break;
                default:
                    break;
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("HnEmailMDM->BaseFragment->", "onResume->doLogin.");
        // This runs on every resume, with -1 passed as the position.
        presenter.doLogin(-1);
    }

}
