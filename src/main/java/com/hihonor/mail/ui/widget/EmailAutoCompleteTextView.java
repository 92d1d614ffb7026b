/*
 * Suggests email domain suffixes as the user types an address, using an `ArrayAdapter` over a
 * shared suffix list. Typed text is split at its first "@": the part after it (or a bare "@")
 * drives filtering, and the part before it is prepended both when rows are shown and when a row is
 * chosen. When the view counts as portrait, `onFilterComplete` sizes the drop-down from the space
 * left above the soft keyboard, using the screen and row heights measured at construction.
 * `setSupportSuffixes` must fill the list before any suggestion can appear.
 */
package com.hihonor.mail.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.utils.Utils;
import com.hihonor.android.view.inputmethod.InputMethodManagerEx;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    private static final String TAG = "EmailAutoCompleteTextView";
    /**
     * The adapter is built over this same list, so `setSupportSuffixes` edits it in place and then
     * notifies the adapter.
     */
    private List<String> suffixes = new ArrayList<>();
    private EmailAutoCompleteAdapter suggestionAdapter;
    private boolean portrait;
    private int screenHeight;
    private int itemHeight;
    private InputMethodManager inputMethodManager;

    public EmailAutoCompleteTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(context);
    }

    /**
     * Build the displayed text of entries in the suggestionAdapter.
     *
     * @param textWithoutSuffix the suffix appended to the current text before "@".
     * @return the text of the entry to be displayed.
     */
    final String buildSuffixedText(final String textWithoutSuffix) {
        String text = getText().toString();
        int idx = text.indexOf("@");
        String prefix;
        if (idx != -1) {
            prefix = text.substring(0, idx);
        } else {
            prefix = text;
        }
        return prefix + textWithoutSuffix;
    }

    private void setupAdapter(final Context context) {
        suggestionAdapter = new EmailAutoCompleteAdapter(this, context,
                R.layout.auto_complete_item, suffixes);
        setAdapter(suggestionAdapter);
        setThreshold(1);

        setupPortraitMode(context);
    }

    /**
     * add a dynamic spinner solution
     */
    private void setupPortraitMode(final Context context) {
        portrait = false;
        // single display and internal display adopt portrait mode adaptation
        portrait = FoldableScreenHelper.isFoldable() && !FoldableScreenHelper
                .isVerticalInwardFoldDevice()
                ? FoldableScreenHelper.getDisplayMode() == 1
                || context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
                : Utils.isTabletCharacteristic(context.getResources())
                        || context.getResources()
                .getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            inputMethodManager =
                    context.getSystemService(InputMethodManager.class);
            // The window-insets listener later replaces the initial full screen height with the
            // height minus the bottom navigation-bar inset.
            setOnApplyWindowInsetsListener((v, insets) -> {
                screenHeight = Utils.getScreenHeight(context)
                        - insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                return insets;
            });
            screenHeight = Utils.getScreenHeight(context);
            View childView = LayoutInflater.from(getContext())
                    .inflate(R.layout.auto_complete_item, null);
            childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Measures one unconstrained suggestion row, so `adjustDropDownHeight` can work out
            // how many rows fit.
            itemHeight = childView.getMeasuredHeight();
        }
    }

    private void adjustDropDownHeight(int count) {
        if (portrait) {
            int imeHeight = InputMethodManagerEx.getInputMethodWindowVisibleHeight(inputMethodManager);
            int[] view1Location = new int[2];
            getLocationOnScreen(view1Location);
            // Space below the field and above the keyboard, e.g. 2400 - 900 - 600 - 100 = 800 px;
            // with 100 px rows that fits 8 rows.
            int desiredHeight = screenHeight - imeHeight - view1Location[1] - getHeight();
            int listItems = desiredHeight / itemHeight;
            if (listItems > 0) {
                setThreshold(1);
                // The height is capped only when more matches exist than fit, e.g. 10 matches for
                // 8 rows; otherwise the list wraps its content.
                if (desiredHeight > 0 && listItems < count) {
                    setDropDownHeight(desiredHeight);
                } else {
                    setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else {
                // With no room for even one row, the threshold is raised one above the current
                // text length, so the current text alone no longer meets it.
                setThreshold(getText().toString().length() + 1);
            }
        }
    }

    /**
     * Set the supported suffixes
     *
     * @param supportSuffixes suffixes, separated by comma, e.g. @gmail.com,@hotmail.com
     */
    public void setSupportSuffixes(final String supportSuffixes) {
        if (supportSuffixes == null) {
            return;
        }
        suffixes.clear();
        String[] splitSuffixes = supportSuffixes.split(",");
        for (String splitSuffix : splitSuffixes) {
            String trimSplitSuffix = splitSuffix.trim();
            // Suffixes are trimmed and de-duplicated, and any suffix for which
            // `HnUtils.isYahooAddress` is true is skipped, e.g. "@a.com, @a.com ,@b.com" gives
            // "@a.com" and "@b.com". Null input leaves the list unchanged.
            if (!suffixes.contains(trimSplitSuffix) && !HnUtils.isYahooAddress(trimSplitSuffix)) {
                suffixes.add(splitSuffix.trim());
            }
        }
        LogUtils.i(TAG, "supportSuffixes is: " + supportSuffixes);
        suggestionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterComplete(int count) {
        // `itemHeight` stays 0 when not in portrait mode, so this check keeps
        // `adjustDropDownHeight` from dividing by zero.
        if (count > 0 && itemHeight > 0) {
            adjustDropDownHeight(count);
        }
        super.onFilterComplete(count);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Refilters on regaining focus so the suggestions reappear for text that is already there.
        if (focused) {
            String text = getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // Start filter, show entry list.
                performFiltering(text, 0);
            }
        }
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        String filterString = text.toString();
        String filterText;

        int idx = filterString.indexOf("@");
        if (idx == -1) {
            // Without "@", the whole text must be a non-empty run with none of @ , ; < > ( ", e.g.
            // "bob" passes and "a,b" dismisses the list.
            if (!filterString.matches("\\A[^@,;<>(\"]+\\z")) {
                // Not a valid local part, nothing to suggest.
                dismissDropDown();
                return;
            } else {
                // default to "@" instead of input so that suggestions can be shown
                super.performFiltering("@", keyCode);
                return;
            }
        } else {
            // filter by what's after @
            filterText = filterString.substring(idx);
            if (Address.isValidAddress(filterString) && suffixes.contains(filterText)) {
                // No needs to start filter.
                dismissDropDown();
                return;
            }
        }
        // Filter suggestions by the typed suffix.
        super.performFiltering(filterText, keyCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void replaceText(final CharSequence text) {
        // text replaced with the full entry of the dropdown
        super.replaceText(buildSuffixedText(text.toString()));
    }

    /**
     * adapter class for email suffix auto complete
     */
    static class EmailAutoCompleteAdapter extends ArrayAdapter<String> {
        private final EmailAutoCompleteTextView outerView;

        EmailAutoCompleteAdapter(final EmailAutoCompleteTextView outerView, final Context context,
                                 final int resource, final List objects) {
            super(context, android.R.layout.simple_dropdown_item_1line, resource, objects);
            this.outerView = outerView;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Reuses a recycled row when one is given and otherwise inflates the custom item
            // layout, so the adapter's default row binding is not used.
            View ret = convertView;
            if (ret == null) {
                ret = LayoutInflater.from(getContext())
                        .inflate(R.layout.auto_complete_item, null);
            }
            HwTextView text = ret.findViewById(R.id.auto_text_view_item);
            // Each row shows the full would-be address, i.e. the typed local part plus the suffix,
            // not the bare suffix.
            text.setText(outerView.buildSuffixedText((String) getItem(position)));
            return ret;
        }
    }
}
