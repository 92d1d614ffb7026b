/*
 * Adds format, back, bold, italic and underline items to the text selection action mode of the
 * message body, and applies the chosen style to the selection. onCreateActionMode adds the items
 * and keeps the menu. onActionItemClicked either switches which items are visible through the
 * owner's hideorShowStyleMenuItems, or passes the selection range to applyStyle or applyUnderline.
 * Those two methods toggle or merge spans in the body's SpannableStringBuilder.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.android.mail.utils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

/**
 * Applies bold, italic and underline styles to the selected message text.
 */
class HnCustMessageComposeImpl$StyleCallback implements ActionMode.Callback {
    private final HnCustMessageComposeImpl mComposeImpl;

    private Context mContext;

    private HwEditText mMessageContentView;
    /**
     * Menu saved by onCreateActionMode. The format and back clicks need it, so they have no effect
     * before the mode is created.
     */
    private Menu mFormatMenu;
    /**
     * Set while a click is handled, so a click that arrives during that time returns false. It is
     * cleared again on every return path after it is set.
     */
    private boolean mIsClicked = false;

    HnCustMessageComposeImpl$StyleCallback(HnCustMessageComposeImpl composeImpl, Context context,
            HwEditText messageContentView) {
        mComposeImpl = composeImpl;
        mContext = context;
        mMessageContentView = messageContentView;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mode == null || item == null) {
            return false;
        }
        if (mMessageContentView == null || mIsClicked) {
            return false;
        }
        mIsClicked = true;
        // Assumes the editable returned by the HwEditText is a SpannableStringBuilder. The spans
        // are changed in place on the view's own text.
        SpannableStringBuilder style = (SpannableStringBuilder) mMessageContentView.getText();
        int selectionStart = mMessageContentView.getSelectionStart();
        int selectionEnd = mMessageContentView.getSelectionEnd();
        int itemId = item.getItemId();
        // Format and back only change which items are visible. The three style ids change spans
        // over the current selection.
        if (itemId == HnCustMessageComposeImpl.FORMAT_ID) {
            mComposeImpl.hideorShowStyleMenuItems(mContext, mFormatMenu, true);
        } else if (itemId == HnCustMessageComposeImpl.BOLD_ID) {
            applyStyle(style, selectionStart, selectionEnd, Typeface.BOLD);
        } else if (itemId == HnCustMessageComposeImpl.ITALIC_ID) {
            applyStyle(style, selectionStart, selectionEnd, Typeface.ITALIC);
        } else if (itemId == HnCustMessageComposeImpl.UNDERLINE_ID) {
            applyUnderline(style, selectionStart, selectionEnd);
        } else if (itemId == HnCustMessageComposeImpl.BACK_ID) {
            mComposeImpl.hideorShowStyleMenuItems(mContext, mFormatMenu, false);
        } else {
            LogUtils.info("HnCustMessageComposeImpl", "unknown item id,do nothing.");
            mIsClicked = false;
            return false;
        }
        mIsClicked = false;
        // Invalidating makes the framework call onPrepareActionMode again, which applies the new
        // visibility and hides select all while the style items are showing.
        mode.invalidate();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (menu == null || mode == null) {
            return false;
        }
        // the format item goes last, the hidden style items follow the existing ones
        int menuSize = menu.size();

        // Order 999 places format after the existing items. With 4 existing items, back gets order
        // 4, bold 5, italic 6 and underline 7.
        menu.add(Menu.NONE, HnCustMessageComposeImpl.FORMAT_ID, 999,
            R.string.rich_format_style).setVisible(true);

        int backOrder = menuSize + 1;
        menu.add(Menu.NONE, HnCustMessageComposeImpl.BACK_ID, menuSize, "").setIcon(
                mContext.getResources().getDrawable(R.drawable.menu_back_btn)).setVisible(false);

        int boldOrder = backOrder + 1;
        menu.add(Menu.NONE, HnCustMessageComposeImpl.BOLD_ID, backOrder,
            R.string.style_bold)
                .setVisible(false);

        menu.add(Menu.NONE, HnCustMessageComposeImpl.ITALIC_ID, boldOrder,
            R.string.style_italics)
                .setVisible(false);

        int onderLineOrder = boldOrder + 1;
        menu.add(Menu.NONE, HnCustMessageComposeImpl.UNDERLINE_ID,
                onderLineOrder, R.string.style_underline)
                .setVisible(false);

        // Saved for onActionItemClicked. It is the same menu the action mode shows.
        mFormatMenu = menu;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (menu != null && menu.findItem(HnCustMessageComposeImpl.BACK_ID) != null && menu.findItem(HnCustMessageComposeImpl.BACK_ID)
                .isVisible()
                && menu.findItem(android.R.id.selectAll) != null) {
            // hide select all while the style items are shown
            menu.findItem(android.R.id.selectAll).setVisible(false);
        }
        return true;
    }

    private void applyStyle(
            SpannableStringBuilder style, int rangeStart, int rangeEnd, int textStyle) {

        if (style == null) {
            return;
        }
        // Returns every StyleSpan that overlaps the selection, of any style. The loop acts only on
        // spans whose style equals textStyle.
        StyleSpan[] styleSpans = style.getSpans(rangeStart, rangeEnd, StyleSpan.class);

        if (styleSpans == null) {
            return;
        }

        int countApply = 0;

        for (StyleSpan styleSpan : styleSpans) {
            // Spans of another style, such as BOLD_ITALIC, are not counted, so they do not block a
            // new span being added below.
            if (textStyle == styleSpan.getStyle()) {
                int start = style.getSpanStart(styleSpan);
                int end = style.getSpanEnd(styleSpan);
                // Apply style to the early selected
                countApply++;
                // The selection matches a span exactly, so the style is toggled off.
                if (start == rangeStart && rangeEnd == end) {
                    // Remove style if previously applied whole text
                    style.removeSpan(styleSpan);
                } else if (start <= rangeStart && rangeEnd <= end) {
                    // The span contains the selection. It is removed and only its parts outside
                    // the selection are re-added. For span 0..10 and selection 3..6 the result is
                    // 0..3 and 6..10. For selection 0..4 it is 4..10.
                    style.removeSpan(styleSpan);
                    if (rangeStart == start) {
                        style.setSpan(new StyleSpan(textStyle), rangeEnd, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (rangeEnd == end) {
                        style.setSpan(new StyleSpan(textStyle), start, rangeStart,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        style.setSpan(new StyleSpan(textStyle), rangeEnd, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(new StyleSpan(textStyle), start, rangeStart,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (start <= rangeStart && rangeEnd <= end) {
                    LogUtils.info("HnCustMessageComposeImpl", "applyStyle abnormal branch, do nothing");
                } else {
                    // Partial overlap, or a selection that covers the span: the span is replaced
                    // by the union of both ranges. Span 2..5 with selection 4..8 gives 2..8. Span
                    // 3..4 with selection 1..6 gives 1..6.
                    style.removeSpan(styleSpan);
                    int newStart;
                    if (start > rangeStart) {
                        newStart = rangeStart;
                    } else {
                        newStart = start;
                    }

                    int newEnd;
                    if (end <= rangeEnd) {
                        newEnd = rangeEnd;
                    } else {
                        newEnd = end;
                    }

                    style.setSpan(new StyleSpan(textStyle), newStart, newEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // No span of the same style overlapped the selection, so the style is applied fresh to
        // exactly the selection.
        if (countApply == 0) {
            style.setSpan(new StyleSpan(textStyle), rangeStart, rangeEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyUnderline(
            SpannableStringBuilder style, int rangeStart, int rangeEnd) {
        if (style == null) {
            return;
        }

        // Every UnderlineSpan has the same kind, so unlike applyStyle no filter on style is
        // needed.
        UnderlineSpan[] styleSpans = style.getSpans(rangeStart, rangeEnd, UnderlineSpan.class);

        if (styleSpans == null) {
            return;
        }

        // The same three cases as applyStyle: toggle off on an exact match, split when the span
        // contains the selection, and merge into the union otherwise.
        for (UnderlineSpan styleSpan : styleSpans) {
            int start = style.getSpanStart(styleSpan);
            int end = style.getSpanEnd(styleSpan);
            if (start == rangeStart && rangeEnd == end) {
                // Remove style if previously applied whole text
                style.removeSpan(styleSpan);
            } else if (start <= rangeStart && rangeEnd <= end) {
                style.removeSpan(styleSpan);
                if (rangeStart == start) {
                    style.setSpan(new UnderlineSpan(), rangeEnd, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (rangeEnd == end) {
                    style.setSpan(new UnderlineSpan(), start, rangeStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    style.setSpan(new UnderlineSpan(), rangeEnd, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new UnderlineSpan(), start, rangeStart,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (start <= rangeStart && rangeEnd <= end) {
                LogUtils.info("HnCustMessageComposeImpl", "applyUnderline abnormal branch, do nothing");
            } else {
                style.removeSpan(styleSpan);
                int newStart;
                if (start > rangeStart) {
                    newStart = rangeStart;
                } else {
                    newStart = start;
                }

                int newEnd;
                if (end <= rangeEnd) {
                    newEnd = rangeEnd;
                } else {
                    newEnd = end;
                }

                style.setSpan(new UnderlineSpan(), newStart, newEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // A new span is added only when no underline overlapped the selection at all, which
        // matches countApply in applyStyle.
        if (styleSpans.length == 0) {
            style.setSpan(new UnderlineSpan(), rangeStart, rangeEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
