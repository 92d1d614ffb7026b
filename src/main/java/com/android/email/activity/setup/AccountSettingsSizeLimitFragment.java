/*
 * Shows an account's attachment download limit as a seekbar and writes the chosen value back to
 * the account when the fragment pauses. onCreateView reads the stored byte limit, clamps it to 1
 * to 50 MB and positions the bar. onProgressChanged keeps limitMb and the label in step, and
 * onPause persists limitMb on a background thread. The activity title is switched to this screen's
 * label and put back from previousTitle in onDestroy, with previousTitle carried across recreation
 * in the saved state.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Fragment that lets the user pick the attachment download size limit of an account with a
 * seekbar from 1 - 50MB. The chosen limit is saved when the fragment is paused.
 */
public class AccountSettingsSizeLimitFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "AccountSettingsSizeLimitFragment";
    /**
     * Context taken in onCreateView and cleared in onDestroy; saving and the label update skip
     * their work while it is null.
     */
    Context activity;
    /**
     * Read from the "account" argument; it stays null when there are no arguments, and then saving
     * does nothing.
     */
    Account account;
    private HwTextView limitView;
    /**
     * Selected limit in whole megabytes, seeded from the account in onCreateView and then set by
     * each seekbar change.
     */
    private int limitMb;
    private String previousTitle = "";

    /**
     * Formats a megabyte count for the min, max and initial labels; a null context or a value
     * outside 1 to 50 gives an empty string.
     */
    private String getSizeLabel(Context context, int sizeMb) {
        if (context != null && sizeMb >= 1 && 50 >= sizeMb) {
            return context.getString(R.string.size_format, Integer.valueOf(sizeMb),
                context.getString(R.string.message_view_attachment_megabytes_ex));
        }
        return "";
    }

    private void saveDownloadLimit(final int limitMb1) {
        if (activity == null || account == null) {
            return;
        }
        // The long factors keep the product in long arithmetic, so 50 MB gives 52428800 bytes
        // without int overflow.
        final long downloadLimit = limitMb1 * 1024L * 1024L;
        if (downloadLimit == account.getDownloadLimit()) {
            return;
        }
        final ContentValues cv = new ContentValues();
        cv.put("downloadLimit", Long.valueOf(downloadLimit));
        // The database write runs off the UI thread. The fields are copied first, because
        // onDestroy may set them to null before the thread runs.
        final Context context = activity;
        final Account targetAccount = account;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (targetAccount != null) {
                    targetAccount.update(context, cv);
                }

                if (context != null) {
                    EmailProvider.notifyAccountChanged(context);
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the title captured in onAttach may already be this screen's label, so
        // the saved copy takes precedence.
        if (savedInstanceState != null) {
            previousTitle = savedInstanceState.getString("previous_fragment_title", previousTitle);
        }
        AccountSettingsDetailsActivity.setActivityTitle(getActivity(),
                R.string.account_settings_att_download_limit_label);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Remembers the title shown before this fragment so onDestroy can put it back.
        CharSequence title = activity.getTitle();
        if (title != null) {
            this.previousTitle = title.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        if (args != null) {
            account = (Account) args.getParcelable("account");
        }
        // Required for onCreateOptionsMenu to be called, where the menu is emptied so this screen
        // shows no action items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        activity = getActivity();
        View view = null;
        try {
            view = inflater.inflate(R.layout.account_settings_size_limit_fragment, container, false);
        } catch (InflateException e) {
            LogUtils.e(TAG, "exception while inflating limit fragment layout");
        }
        if (view == null) {
            return new View(activity);
        }

        SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
        limitView = (HwTextView) view.findViewById(R.id.limit);
        HwTextView minView = (HwTextView) view.findViewById(R.id.min);
        HwTextView maxView = (HwTextView) view.findViewById(R.id.max);
        if (minView != null && maxView != null) {
            minView.setText(getSizeLabel(activity, 1));
            maxView.setText(getSizeLabel(activity, 50));
        }

        // Limits outside 1 - 50MB fall back to the 50MB maximum
        long initSize = 52428800L;
        if (account != null) {
            initSize = account.getDownloadLimit();
        }
        if (initSize < 1048576L || initSize > 52428800L) {
            initSize = 52428800L;
        }

        // Integer division truncates: a stored 10485760 becomes 10 MB, and 1572864 (1.5 MB)
        // becomes 1 MB.
        int initSizeMb = (int) (initSize / (1024L * 1024L));
        limitMb = initSizeMb;

        if (limitView != null) {
            limitView.setText(getSizeLabel(activity, initSizeMb));
        }

        if (bar != null) {
            bar.setOnSeekBarChangeListener(this);
            // Progress is zero-based, so 10 MB sits at progress 9; the listener is attached first,
            // so a change of progress here also passes through onProgressChanged.
            bar.setProgress(initSizeMb -1);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        Activity activity1 = getActivity();
        if (activity1 != null) {
            activity1.setTitle(this.previousTitle);
        }
        activity = null;
        account = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving comes before the in-memory account is updated, because saveDownloadLimit compares
        // against account.getDownloadLimit() and would find equal values, and skip the write, if
        // the order were reversed. A later pause with no change then writes nothing.
        saveDownloadLimit(limitMb);
        if (account != null) {
            account.setDownloadLimit(limitMb * 1024L * 1024L);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps zero-based progress to megabytes: progress 0 is 1 MB and progress 49 is 50 MB.
        limitMb = progress + 1;
        if (limitView != null && activity != null) {
            String string1 = activity.getString(R.string.message_view_attachment_megabytes_ex);
            String size = AccountSettingsSizeLimitFragment.this.activity.getString(R.string.size_limit_format, "", Integer.valueOf(limitMb), string1);
            limitView.setText(size);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated so the right title can still be restored after
        // recreation.
        outState.putString("previous_fragment_title", previousTitle);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
