/*
 * Builds action bar contents in code: a search bar, and a title row with a hidden icon and two
 * text lines. Each child gets a fixed id, so callers can find it later and fill it or show it.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hihonor.android.widget.SearchView;
import com.hihonor.email.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Builds the custom views that the mail action bar shows.
 */
public class ActionBarHelper {
    /**
     * Only static factories are offered, so instances are never made.
     */
    private ActionBarHelper() {
    }

    /** A bar holding the search view (id search_layout). */
    public static View createSearchView(Context context) {
        FrameLayout bar = new FrameLayout(context);
        SearchView searchView = new SearchView(context);
        searchView.setId(R.id.search_layout);
        // Not iconified, so the query field is shown at once instead of as an icon that must be
        // tapped first.
        searchView.setIconifiedByDefault(false);
        // The search view fills the bar's width and is centred vertically in the frame.
        bar.addView(searchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        return bar;
    }

    /**
     * A title view: a start icon (start_icon, hidden) before a title (folder_name) over a second
     * line (address).
     */
    public static View createTitleView(Context context) {
        LinearLayout title = new LinearLayout(context);
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setGravity(Gravity.CENTER_VERTICAL);

        HwImageView startIcon = new HwImageView(context);
        startIcon.setId(R.id.start_icon);
        // The icon takes no space until a caller finds it by start_icon and makes it visible.
        startIcon.setVisibility(View.GONE);
        title.addView(startIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        HwTextView folderName = new HwTextView(context);
        folderName.setId(R.id.folder_name);
        folderName.setSingleLine(true);
        HwTextView address = new HwTextView(context);
        address.setId(R.id.address);
        address.setSingleLine(true);
        texts.addView(folderName);
        texts.addView(address);
        // A zero width with weight 1 gives the text column all the room left after the icon; with
        // singleLine set on both texts, long folder names or addresses stay on one line instead of
        // making the bar taller.
        title.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return title;
    }
}
