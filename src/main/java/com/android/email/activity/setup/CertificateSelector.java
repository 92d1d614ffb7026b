/*
 * Card view that shows a certificate alias and toggles it on click. When an alias is set, a click
 * clears it; when none is set, a click asks the host through HostCallback to choose one. The host
 * must register with setHostCallback, or clicks do nothing. The alias survives view state saving
 * through SavedState, which writes it to a parcel after the superclass state.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.email.activity.UiUtilities;
import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hnlistcardlayout.widget.HnListCardLayout;

/**
 * A simple view that displays a given certificate and which, when clicked, will toggle
 * the selection of the current certificate.
 */
public class CertificateSelector extends HnListCardLayout implements View.OnClickListener {
    private HwTextView aliasView;
    /**
     * Null means no certificate. hasAlias tests only for null, so an empty string counts as set
     * even though the view shows the no-certificate text.
     */
    private String alias;
    private HostCallback hostCallback;

    public interface HostCallback {
        void onChooseCertificate();
    }

    public CertificateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAlias() {
        return alias;
    }

    boolean hasAlias() {
        return null != alias;
    }

    /**
     * The alias is stored even before inflation finishes, but the text changes only once aliasView
     * exists. onFinishInflate calls this with null, which resets any earlier value.
     */
    void setAlias(String userAlias) {
        Resources resources = getResources();
        alias = userAlias;
        if (null == aliasView) return;
        // A null or empty alias shows the no-certificate placeholder.
        aliasView.setText(TextUtils.isEmpty(userAlias) ?
                resources.getString(R.string.account_setup_exchange_no_certificate)
                : userAlias);
    }

    void setHostCallback(HostCallback listener) {
        hostCallback = listener;
    }

    @Override
    public void onClick(View view) {
        if (hostCallback != null) {
            // Clearing happens locally, without notifying the host.
            if (hasAlias()) {
            setAlias(null);
        } else {
            hostCallback.onChooseCertificate();
        }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        aliasView = (HwTextView) UiUtilities.findChildView(this, R.id.certificate_alias);
        setOnClickListener(this);
        setAlias(null);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by this class's onSaveInstanceState.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setAlias(savedState.alias);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), getAlias());
    }

    public static class SavedState extends BaseSavedState {
        final String alias;

        SavedState(Parcelable superState, String alias) {
            super(superState);
            this.alias = alias;
        }

        /**
         * Reads the alias after the superclass fields, in the same order that writeToParcel writes
         * them.
         */
        SavedState(Parcel in) {
            super(in);
            alias = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(alias);
        }

        /**
         * Used by the platform to rebuild SavedState instances from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
