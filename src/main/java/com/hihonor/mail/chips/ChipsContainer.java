/*
 * Manages a row of recipient chips that switches between a collapsed one-line summary and an
 * editable text field. Text committed in the edit field comes back through getEntryText. It
 * becomes a chip via createChip, then passes the validity and duplicate checks in addChips and
 * insertChip. Subclasses supply the concrete behaviour through the protected hooks. The chips
 * list, the editable flag and hiddenCount are shared state that refreshDisplay reads to build the
 * summary. Focus changes drive the switching: gaining focus opens the editor, and losing focus
 * commits pending text and collapses again. Child views are only looked up in onFinishInflate, so
 * they are null before inflation finishes.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableRow;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.ChipsInterface;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class ChipsContainer<E extends ChipsInterface> extends TableRow implements
        AdapterView.OnItemClickListener, ChipsEditText.Callback,
        View.OnFocusChangeListener {
    private static final String TAG = "ChipsContainer";

    /**
     * Becomes true after the first onMeasure; until then onLayout declines to lay out children.
     */
    private boolean measured;

    ViewGroup editLayout;

    ChipsEditText editText;

    HwTextView firstChip;

    HwImageView expander;

    View addButton;

    ArrayList<E> chips = new ArrayList<>();

    /**
     * Cleared at the start of every addChips call and set when a valid chip is rejected by
     * insertChip.
     */
    boolean hasDuplicate;

    boolean editable;

    /**
     * Only counted in the summary when the row is not editable.
     */
    int hiddenCount;

    private HnChipsContainerEx chipsEx = HnChipsContainerEx.getInstance();

    public ChipsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface GalCallback {
        void onGalLoadFinished();

        void onGalSearch(String name);

        void onGalEntrySelected(String email);
    }

    /**
     * An out-of-range index is logged with a stack trace and yields null rather than throwing.
     */
    protected E getChipAt(int index) {
        if (index < 0 || index >= chips.size()) {
            LogUtils.e(TAG, new Throwable(), "index out of bounds, index: %d, size: %d",
                    index, chips.size());
            return null;
        }
        return chips.get(index);
    }

    public void setGalCallback(GalCallback callback) {
        chipsEx.setGalCallBack(callback);
    }

    public GalCallback getGalCallback() {
        return chipsEx.getGalCallBack();
    }

    public void setHiddenCount(int count) {
        hiddenCount = count;
    }

    public void refreshDisplay() {
        final int count = chips.size();
        // The editor stays visible when there are no chips or the field shows an error, so the
        // error text is not hidden behind the summary.
        final boolean editorVisible = count <= 0 || !TextUtils.isEmpty(editText.getError());
        editLayout.setVisibility(editorVisible ? View.VISIBLE : View.GONE);
        firstChip.setVisibility(editorVisible ? View.GONE : View.VISIBLE);
        if (!editorVisible) {
            final StringBuilder sb = new StringBuilder();
            sb.append(chips.get(0).getDisplayText());
            // Editable with 3 chips gives the first chip's text plus the plural string for 2;
            // read-only with 2 chips and hiddenCount 4 gives the plural for 5.
            if (editable && count > 1) {
                sb.append(" ");
                sb.append(formatRecipientCount(count - 1));
            }
            if (!editable && count + hiddenCount > 1) {
                sb.append(" ");
                sb.append(formatRecipientCount(count + hiddenCount - 1));
            }
            firstChip.setText(sb.toString());
        }
    }

    public void setChipColor(boolean isGal) {
        chipsEx.setChipColor(firstChip, isGal);
    }

    private String formatRecipientCount(final int n) {
        // n is passed twice: once to pick the plural form and once as the format argument.
        return getContext().getResources().getQuantityString(
                R.plurals.email_compose_to_address_new, n, n);
    }

    private void initViews() {
        firstChip = findViewById(R.id.chips_first);
        editLayout = findViewById(R.id.chips_edit_layout);
        editText = findViewById(R.id.chips_edit);
        editText.setCallback(this);
        editText.setOnFocusChangeListener(this);

        addButton = findViewById(R.id.chips_add);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while focus is already inside the row are ignored, so showEditor and the
                // report do not run again.
                if (hasFocus()) {
                    return;
                }
                showEditor();
                if (!editable) {
                    EmailBigDataReport.reportFormatted(1119, "{CONVERSATION_CHIPS_TO:%d}", 1);
                }
            }
        });
        expander = findViewById(R.id.chips_expender);
        expander.setImageResource(R.drawable.ic_public_arrow_down);
    }

    private void showDuplicateToast() {
        // Read-only rows never show the duplicate toast.
        if (editable) {
            Context context = getContext();
            HnUtils.showToastWithTheme(context, context.getString(
                    R.string.duplicated_recipient_toast), true);
        }
    }

    private void showInvalidEmailToast() {
        Context context = getContext();
        HnUtils.showToastWithTheme(
                context, context.getString(R.string.message_compose_error_invalid_email_toast), true);
    }

    /**
     * The base rule only rejects null; subclasses may tighten it.
     */
    protected boolean isValidChip(E chip) {
        return (chip != null);
    }

    protected boolean isSameChip(E chip1, E chip2) {
        // With this default, findChipIndex never matches, so every valid chip is appended unless a
        // subclass overrides it.
        return false;
    }

    protected boolean handleDuplicateChip(E chip1, E chip2) {
        // Returning false here makes addChips set hasDuplicate and show the duplicate toast.
        return false;
    }

    protected void onChipRemoved(E chip) {
    }

    protected void onChipAdded(E chip) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private boolean insertChip(E chip) {
        // A match defers to handleDuplicateChip, and its result replaces the add result; the list
        // itself is left unchanged here.
        int duplicateIndex = findChipIndex(chip);
        if (duplicateIndex < 0) {
            boolean result = chips.add(chip);
            if (result) {
                onChipAdded(chip);
            }
            return result;
        } else {
            return handleDuplicateChip(chips.get(duplicateIndex), chip);
        }
    }

    private int findChipIndex(E chip) {
        int count = chips.size();
        for (int i = 0; i < count; i++) {
            if (isSameChip(chips.get(i), chip)) {
                return i;
            }
        }
        return -1;
    }

    public View getAddButton() {
        return addButton;
    }

    public ChipsEditText getEditText() {
        return editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (editable) {
            if (hasFocus) {
                showEditor();
            } else {
                // Pending typed text is committed before collapsing, so it appears in the summary
                // instead of being left in the hidden field.
                if (editText.needCommitChips()) {
                    editText.commitDefault();
                }
                refreshDisplay();
            }
        }
        // Runs on every focus change, editable or not.
        chipsEx.updateEncUi();
    }

    public void showEditor() {
        // In read-only mode both the editor and the summary label end up hidden.
        editLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        firstChip.setVisibility(View.GONE);

        if (editable) {
            // Focus and the caret move to the end only when the editor lacks focus, so an existing
            // caret position is kept.
            if (!editLayout.hasFocus()) {
                editLayout.requestFocus();
                editText.setSelection(editText.length());
            }
            showKeyboard();
        }
    }

    private void showKeyboard() {
        HnUtils.showSoftInput(getContext(), editText);
    }

    public boolean isEmptyInput() {
        return chips.isEmpty() && editText.length() == 0;
    }

    protected boolean addChip(E chip) {
        // The array's runtime type is ChipsInterface[], cast unchecked to E[] so that single adds
        // share the batch path.
        E[] tmp = (E[]) new ChipsInterface[] {
                chip
        };
        return addChips(tmp);
    }

    /**
     * Any non-null array returns true even if nothing was added; invalid and duplicate chips are
     * reported only through toasts, at most one of each per call.
     */
    protected boolean addChips(E[] chipArray) {
        if (chipArray == null) {
            return false;
        }
        boolean invalid = false;
        hasDuplicate = false;
        for (int i = 0; i < chipArray.length; i++) {
            if (!isValidChip(chipArray[i])) {
                invalid = true;
            } else if (!insertChip(chipArray[i])) {
                hasDuplicate = true;
            }
        }
        if (invalid) {
            showInvalidEmailToast();
        }
        if (hasDuplicate) {
            showDuplicateToast();
        }
        return true;
    }

    protected E removeChip(int position) {
        if (position < 0 || position >= chips.size()) {
            LogUtils.e(TAG, new Throwable(), "invalid index, index: %d, size: %d",
                    position, chips.size());
            return null;
        }
        E removed = chips.remove(position);
        // Only a non-null removal notifies the subclass and refreshes the helper's state.
        if (removed != null) {
            onChipRemoved(removed);
            chipsEx.updateEncUi();
        }
        return removed;
    }

    protected E createChip(RecipientEntry recipientEntry) {
        return null;
    }

    @Override
    public String getEntryText(RecipientEntry recipientEntry) {
        if (recipientEntry == null) {
            return null;
        }
        if (!recipientEntry.isValid()) {
            return recipientEntry.getDestination();
        }
        E chip = createChip(recipientEntry);
        if (chip != null) {
            addChip(chip);
            chipsEx.commitOneEntry(recipientEntry.getDestination());
            return "";
        }
        return null;
    }

    @Override
    public void onChipsChanged() {
        chipsEx.updateEncUi();
    }

    @Override
    public int getChipCount() {
        return 0;
    }

    @Override
    public int getMaxChips() {
        // Reports the current list size, or 0 if the list is null.
        return chips == null ? 0 : chips.size();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipping layout before measurement leaves children at their previous bounds rather than
        // laying them out with unmeasured sizes.
        if (!measured) {
            LogUtils.w(TAG, "TableRow is not measured, cannot layout this view");
            return;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void clearSmime() {
        // The helper receives the live chips list and the edit field together.
        chipsEx.clearAddressSmime(chips, editText);
    }
}
