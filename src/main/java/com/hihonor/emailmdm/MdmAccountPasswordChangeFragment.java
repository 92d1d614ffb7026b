/*
 * Shows an account's address, username and password in a form where only the password can be
 * edited, with Cancel and Done buttons. Cancel removes the fragment from the hosting activity.
 * Done reads the three fields and asks the activity to log in again with the new password for the
 * stored list position, then removes the fragment. Screen capture is blocked while the fragment is
 * resumed inside MdmAccountSettingActivity and allowed again when it pauses. The arguments bundle
 * supplies "address", "username", "password" and "position", and the button handlers cast the host
 * to MdmAccountSettingActivity.
 */
package com.hihonor.emailmdm;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.ScreenShotUtils;
import com.hihonor.email.R;
import com.hihonor.email.utils.SetupUtil;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import java.io.FileDescriptor;
import java.io.PrintWriter;

// Init value of passwordchange fragment on Mdm
public class MdmAccountPasswordChangeFragment extends Fragment implements View.OnClickListener {
    /**
     * emailAddress edittext.
     */
    private HwEditText addressEdit;

    /**
     * username edittext.
     */
    private HwEditText usernameEdit;

    /**
     * password edittext.
     */
    private HwEditText passwordEdit;

    /**
     * The account position in the account list.
     */
    private int position;

    /**
     * The empty override prints nothing for this fragment, so the field contents, including the
     * password text, never reach dump output.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void onClick(View view) {
        LogUtils.w("HnEmailMDM->MdmAccountPasswordChangeFragment->",
                ";onClick view " + view);

        // The keyboard is hidden before either action runs, so it does not stay on screen after
        // the fragment is removed.
        hideKeyboard(view);
        switch (view.getId()) {
            case R.id.cancel:
                goBackToSettings();
                break;

            case R.id.done:
                submitNewPassword();

                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null root means no layout params from the container are applied. The
        // fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.mdm_account_setup_password_fragment, null);
        v.setBackgroundColor(getContext().getColor(R.color.white_100));
        addressEdit = v.findViewById(R.id.account_address);
        usernameEdit = v.findViewById(R.id.account_username);
        passwordEdit = v.findViewById(R.id.account_password);
        HwButton mCancel = v.findViewById(R.id.cancel);
        HwButton mDone = v.findViewById(R.id.done);
        mCancel.setOnClickListener(this);
        mDone.setOnClickListener(this);
        // Arguments must have been set before the view is created, or the next line throws. A
        // missing string key yields null text, and a missing "position" yields 0.
        Bundle b = getArguments();
        String address = b.getString("address");
        position = b.getInt("position");
        addressEdit.setText(address);
        // Address and username are shown read-only. submitNewPassword reads them back unchanged,
        // so only the password can differ from what was passed in.
        addressEdit.setEnabled(false);
        String username = b.getString("username");
        usernameEdit.setText(username);
        usernameEdit.setEnabled(false);
        String password = b.getString("password");
        passwordEdit.setText(password);

        SetupUtil.initPasswordView(v, passwordEdit, true, false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This undoes the block set in onResume. It is limited to the same host type, so other
        // hosts are never touched.
        if (getActivity() instanceof MdmAccountSettingActivity) {
            ScreenShotUtils.setScreenCaptureDisabled(getActivity().getWindow(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Capture stays blocked only while this fragment is resumed in MdmAccountSettingActivity,
        // because the password field may be visible.
        if (getActivity() instanceof MdmAccountSettingActivity) {
            ScreenShotUtils.setScreenCaptureDisabled(getActivity().getWindow(), true);
        }
    }


    // Remove the inputmethod panel when the view is clicked.
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    // Quit the password change fragment and go back to the Accountsetting on Mdm.
    private void goBackToSettings() {
        // This cast throws ClassCastException under any other host. The tag must match the one the
        // activity used when adding this fragment.
        MdmAccountSettingActivity activity = (MdmAccountSettingActivity) getActivity();
        activity.removeFragmentByTag("passwordfragment");
    }

    // Re-login with the new password and close this fragment.
    private void submitNewPassword() {
        MdmAccountSettingActivity activity = (MdmAccountSettingActivity) getActivity();
        String address = addressEdit.getText().toString().trim();
        String username = usernameEdit.getText().toString().trim();
        // Leading and trailing whitespace is dropped, so " abc " is submitted as "abc".
        String newPassword = passwordEdit.getText().toString().trim();

        LogUtils.i("HnEmailMDM->MdmAccountPasswordChangeFragment->",
                " reLogin->new password: " + HnUtils.maskEmailAddress(newPassword)
                + " easUser: " + HnUtils.maskEmailAddress(username));

        // The fields are read into locals first, and the login is started before removal, so the
        // values are taken while the views still exist.
        activity.reLogin(address, username, newPassword, position);
        activity.removeFragmentByTag("passwordfragment");
    }
}
