/*
 * Builds, in code, a settings form for the incoming server and, only when the account has a send
 * host auth, the outgoing server, inside the setup template layout. onCreateView creates one
 * ServerViews group per server with addServer and fills each from the account's host auths with
 * fill. saveToAccount checks every group with isValid before store writes anything, and the
 * outgoing server is given the incoming password. getIncomingPort and isIncomingUnsecured let the
 * host read the incoming entries. All of these need onCreateView to have run first, because that
 * is where the incoming group is created.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.R;
import com.hihonor.uikit.hwbutton.widget.HwButton;

/**
 * Form for the incoming and (when the account has one) outgoing server of the account held by the
 * host's SetupDataFragment: user name, password, server, port and connection security. Next writes
 * the form into the account's host auths and hands over to the host (AccountSetupFragment.Callback).
 */
public class AccountSetupInOutSettingFragment extends AccountSetupFragment {
    /** Positions of the security list: none, SSL/TLS, STARTTLS. */
    private static final int SECURITY_NONE = 0;
    /**
     * These are used directly as spinner positions by fill, store and isIncomingUnsecured, so they
     * must follow the order of R.array.account_setup_security_entries.
     */
    private static final int SECURITY_SSL = 1;
    private static final int SECURITY_TLS = 2;

    /**
     * outgoing stays null when the account has no send host auth, and every later use checks for
     * that.
     */
    private ServerViews incoming;
    private ServerViews outgoing;

    /** The input views of one server. */
    private static final class ServerViews {
        EditText login;
        /**
         * Null in the outgoing group, because addServer builds that group without a password
         * field.
         */
        EditText password;
        EditText server;
        EditText port;
        Spinner security;
    }

    public static AccountSetupInOutSettingFragment newInstance() {
        return new AccountSetupInOutSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_setup_template, container, false);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.setup_fragment_content);
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // One dimension gives the same padding on all four sides of the form.
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_buttons_padding_bottom);
        form.setPadding(padding, padding, padding, padding);
        content.addView(form);

        Account account = getSetupData().getAccount();
        incoming = addServer(form, R.string.account_settings_incoming_summary, true);
        // The outgoing group exists only for an account with a send host auth, so an account
        // without one shows just the incoming fields.
        if (account != null && account.hostAuthSend != null) {
            outgoing = addServer(form, R.string.account_settings_outgoing_summary, false);
        }
        if (account != null) {
            // fill returns at once when its group or host auth is null, so outgoing may be passed
            // while it is still null.
            fill(incoming, account.hostAuthRecv);
            fill(outgoing, account.hostAuthSend);
        }
        buttonGroup = (ViewGroup) UiUtilities.findChildView(view, R.id.button_group);
        nextButton = (HwButton) UiUtilities.findChildView(view, R.id.next);
        nextButton.setOnClickListener(this);
        previousButton = (HwButton) UiUtilities.findChildView(view, R.id.previous);
        previousButton.setOnClickListener(this);
        return view;
    }

    /**
     * Views are appended in screen order: title, login, optional password, server, port, security
     * label, then the spinner.
     */
    private ServerViews addServer(LinearLayout form, int titleResId, boolean withPassword) {
        Activity activity = getActivity();
        TextView title = new TextView(activity);
        title.setText(titleResId);
        form.addView(title);
        ServerViews views = new ServerViews();
        views.login = addField(form, R.string.hint_username, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (withPassword) {
            views.password = addField(form, R.string.account_setup_basics_password_label,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        views.server = addField(form, R.string.account_setup_server_label, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI);
        views.port = addField(form, R.string.account_setup_port_label, InputType.TYPE_CLASS_NUMBER);
        TextView securityLabel = new TextView(activity);
        // Both groups use the same security label text.
        securityLabel.setText(R.string.account_setup_incoming_security_label);
        form.addView(securityLabel);
        views.security = new Spinner(activity);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.account_setup_security_entries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        views.security.setAdapter(adapter);
        form.addView(views.security);
        return views;
    }

    private EditText addField(LinearLayout form, int hintResId, int inputType) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hintResId);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    private static void fill(ServerViews views, HostAuth hostAuth) {
        if (views == null || hostAuth == null) {
            return;
        }
        views.login.setText(hostAuth.login);
        if (views.password != null) {
            views.password.setText(hostAuth.password);
        }
        views.server.setText(hostAuth.address);
        // A port of 0 or less shows an empty field instead of "0", so isValid rejects the form
        // until the user enters a port.
        views.port.setText(hostAuth.port > 0 ? String.valueOf(hostAuth.port) : "");
        // SSL is tested first, so flags carrying both bits select SSL, position 1.
        views.security.setSelection((hostAuth.flags & HostAuth.FLAG_SSL) != 0 ? SECURITY_SSL
                : (hostAuth.flags & HostAuth.FLAG_TLS) != 0 ? SECURITY_TLS : SECURITY_NONE);
    }

    /**
     * Writes the form into the account's host auths. Returns false (and writes nothing) when a
     * server name is empty or a port is not between 1 and 65535.
     */
    public boolean saveToAccount() {
        Account account = getSetupData().getAccount();
        // Both groups are validated before either host auth is touched, so a false result leaves
        // the account unchanged.
        if (account == null || !isValid(incoming) || (outgoing != null && !isValid(outgoing))) {
            return false;
        }
        // The incoming group always has a password field (addServer is called with true for it),
        // and the same password is stored for the outgoing server.
        String password = incoming.password.getText().toString();
        store(incoming, account.hostAuthRecv, password);
        if (outgoing != null) {
            store(outgoing, account.hostAuthSend, password);
        }
        return true;
    }

    private static boolean isValid(ServerViews views) {
        // Trimming makes a server name of only spaces count as empty.
        if (TextUtils.isEmpty(views.server.getText().toString().trim())) {
            return false;
        }
        int port;
        try {
            // Empty text, non-digits or a number too large for an int all throw and give false;
            // for example "993" passes, while "0" and "70000" fail the range check.
            port = Integer.parseInt(views.port.getText().toString().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        return port > 0 && port < 65536;
    }

    private static void store(ServerViews views, HostAuth hostAuth, String password) {
        int position = views.security.getSelectedItemPosition();
        // Only the two security bits are cleared and one is set again from the spinner, so other
        // flags survive; for example TLS flags with SSL selected end up with SSL alone.
        int flags = hostAuth.flags & ~(HostAuth.FLAG_SSL | HostAuth.FLAG_TLS);
        if (position == SECURITY_SSL) {
            flags |= HostAuth.FLAG_SSL;
        } else if (position == SECURITY_TLS) {
            flags |= HostAuth.FLAG_TLS;
        }
        hostAuth.setConnection(hostAuth.protocol, views.server.getText().toString().trim(),
                Integer.parseInt(views.port.getText().toString().trim()), flags);
        // The login is trimmed but the password is stored exactly as typed.
        hostAuth.setLogin(views.login.getText().toString().trim(), password);
    }

    /** The port of the incoming server as entered, or -1. */
    public int getIncomingPort() {
        try {
            // Gives -1 for empty or non-numeric text, but no range check is made, so "0" or
            // "70000" come back unchanged.
            return Integer.parseInt(incoming.port.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether the incoming server is set to connect without encryption. */
    public boolean isIncomingUnsecured() {
        return incoming.security.getSelectedItemPosition() == SECURITY_NONE;
    }
}
