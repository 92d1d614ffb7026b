/*
 * Shows the last manual setup step, which edits the account description and the sender name of the
 * account in the setup data (that account must exist when the view is built). The description
 * comes from the customisation object when it is enabled, otherwise from the email address. Next
 * is enabled only while the trimmed sender name is non-empty. saveToAccount copies both fields
 * into the account it is given.
 */
package com.android.email.activity.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;

/**
 * The last step of a manual setup: the account's name (the customisation may give it from the
 * operator) and the name put on sent mail, which must not be empty.
 */
public class AccountSetupNamesFragment extends AccountSetupFragment implements TextWatcher {
    private EditText description;
    private EditText name;

    public static AccountSetupNamesFragment newInstance() {
        return new AccountSetupNamesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, R.layout.account_setup_names, -1);
        description = (EditText) UiUtilities.findChildView(view, R.id.account_description);
        name = (EditText) UiUtilities.findChildView(view, R.id.account_name);
        Account account = getSetupData().getAccount();
        // createObj may return null, in which case the default class is used, so cust is never
        // null below.
        HnCustAccountSetupNames cust = HnCustUtils.createObj(HnCustAccountSetupNames.class);
        if (cust == null) {
            cust = new HnCustAccountSetupNames();
        }
        String email = account.getEmailAddress();
        description.setText(cust.isCustEnable() ? cust.getDescriptionBasedOnMncMcc(getActivity(), email) : email);
        name.setText(account.getSenderName());
        name.addTextChangedListener(this);
        // This step hides Previous.
        setPreviousVisibility(View.GONE);
        // Called once by hand so Next starts with the right state for the prefilled name; the
        // method ignores its argument and reads the field itself.
        afterTextChanged(null);
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        setNextEnabled(!TextUtils.isEmpty(name.getText().toString().trim()));
    }

    /** Writes the two names into the account. */
    public void saveToAccount(Account account) {
        String text = description.getText().toString().trim();
        // An empty description falls back to the email address, so the display name is never left
        // blank.
        account.setDisplayName(TextUtils.isEmpty(text) ? account.getEmailAddress() : text);
        account.setSenderName(name.getText().toString().trim());
    }
}
