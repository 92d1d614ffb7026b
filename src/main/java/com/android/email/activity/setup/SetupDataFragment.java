package com.android.email.activity.setup;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * Headless fragment that carries the data of one account setup (or re-login) flow between its
 * screens: the account being built, the chosen provider type and the flow mode. It is retained
 * across recreation and can also travel in an intent or a saved state as a Parcelable.
 */
public class SetupDataFragment extends Fragment implements Parcelable {
    /** Account type of the Exchange item in the provider grid. */
    public static final String EXCHANGE_ACCOUNT_TYPE = "com.android.email.exchange";

    private static final String SAVESTATE_SETUPDATA = "SetupDataFragment.setupData";

    public static final Parcelable.Creator<SetupDataFragment> CREATOR =
            new Parcelable.Creator<SetupDataFragment>() {
                @Override
                public SetupDataFragment createFromParcel(Parcel in) {
                    return new SetupDataFragment(in);
                }

                @Override
                public SetupDataFragment[] newArray(int size) {
                    return new SetupDataFragment[size];
                }
            };

    /** 0 normal setup, 3 re-login of an existing account (see AllInOneActivity, ReLoginDialog). */
    private int flowMode;
    private Account account;
    private String email;
    private String login;
    private String protocol;
    private String accountType;
    private String supportSuffixes;
    private String emailTypeKey;

    public SetupDataFragment() {
        account = new Account();
        setRetainInstance(true);
    }

    private SetupDataFragment(Parcel in) {
        this();
        readFrom(in);
    }

    private void readFrom(Parcel in) {
        flowMode = in.readInt();
        if (in.readInt() != 0) {
            account = new Account(in);
        }
        email = in.readString();
        login = in.readString();
        protocol = in.readString();
        accountType = in.readString();
        supportSuffixes = in.readString();
        emailTypeKey = in.readString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            SetupDataFragment saved = savedInstanceState.getParcelable(SAVESTATE_SETUPDATA);
            if (saved != null && saved != this) {
                copyFrom(saved);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVESTATE_SETUPDATA, this);
    }

    private void copyFrom(SetupDataFragment other) {
        flowMode = other.flowMode;
        account = other.account;
        email = other.email;
        login = other.login;
        protocol = other.protocol;
        accountType = other.accountType;
        supportSuffixes = other.supportSuffixes;
        emailTypeKey = other.emailTypeKey;
    }

    public int getFlowMode() {
        return flowMode;
    }

    public void setFlowMode(int flowMode) {
        this.flowMode = flowMode;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        account.emailAddress = email;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * True once the Exchange item was picked: the login form then shows the Exchange fields and
     * hides the provider logos.
     */
    public boolean isReady() {
        return EXCHANGE_ACCOUNT_TYPE.equals(accountType);
    }

    /** The address suffixes offered by the chosen provider (comma separated). */
    public String getSuffixes() {
        return supportSuffixes;
    }

    public void setSupportSuffixes(String supportSuffixes) {
        this.supportSuffixes = supportSuffixes;
    }

    public String getEmailTypeKey() {
        return emailTypeKey;
    }

    public void setEmailTypeKey(String emailTypeKey) {
        this.emailTypeKey = emailTypeKey;
    }

    private HostAuth getRecvAuth() {
        return account == null ? null : account.hostAuthRecv;
    }

    /**
     * The server the account receives from; OAuth 2.0 sign-in is started against this host.
     */
    public String getOAuthData() {
        HostAuth recv = getRecvAuth();
        return recv == null ? null : recv.address;
    }

    /**
     * The domain the account logs in with. Empty for an account that keeps no password: it signs
     * in through OAuth 2.0.
     */
    public String getDomain() {
        HostAuth recv = getRecvAuth();
        if (recv == null) {
            return "";
        }
        if (TextUtils.isEmpty(recv.password)) {
            return "";
        }
        String user = !TextUtils.isEmpty(login) ? login
                : !TextUtils.isEmpty(recv.login) ? recv.login : account.emailAddress;
        if (user == null) {
            return recv.address;
        }
        int at = user.indexOf('@');
        return at >= 0 ? user.substring(at + 1) : recv.address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flowMode);
        if (account != null) {
            dest.writeInt(1);
            account.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(email);
        dest.writeString(login);
        dest.writeString(protocol);
        dest.writeString(accountType);
        dest.writeString(supportSuffixes);
        dest.writeString(emailTypeKey);
    }

    /**
     * Implemented by the activities that host the setup screens and own the data fragment.
     */
    public interface SetupDataContainer {
        SetupDataFragment getSetupData();

        default SetupDataFragment getSetupDataFragment() {
            return getSetupData();
        }
    }
}
