/*
 * Shows email recipients as chip spans, each chip being the address text plus ", ", and keeps the
 * owner's address list, reached through EmailChipsCallback, in step with the text. Indexes passed
 * to that callback are positions of comma-separated segments in the field's text. Typed, pasted,
 * picked, group-expanded and restored addresses all go through UpdateChipsAsyncTask on the serial
 * executor. Its onPreExecute takes the text and the pending typed fragment, its doInBackground
 * validates each address and appends chips, and its onPostExecute writes the result back with the
 * text watcher detached. Taps on a chip open EmailChipsClickMenu, whose items remove, edit, move
 * or save that address. The batch-edit hooks compare text snapshots so that chips lost to a
 * keyboard selection edit are also dropped from the address list.
 */
package com.hihonor.mail.chips;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.mail.ui.ContactsSelectDialog;
import com.android.mail.ui.ContactsSelectDialog$Callback;
import com.hihonor.emailcommon.RecipientAddressEntity;
import com.hihonor.emailcommon.RecipientAddressesTask;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.CommonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 功能描述
 *     邮箱地址框，使用chips来显示邮箱，提供chips操作方法
 */
public class EmailChipsEditText extends ChipsEditText {

    /**
     * Largest raw-pixel movement on each axis, between ACTION_DOWN and ACTION_UP, for a touch on a
     * chip to still count as a tap.
     */
    private static final int CLICK_EVENT_THRESHOLD = 15;
    private static final int DOUBLE = 2;
    private static final String TAG = "EmailChipsEditText";
    private static final String STRING_SEMICOLON = ";";
    private static final String STRING_COMMA = ",";
    private static final String STRING_SPACE = " ";
    /**
     * Value getAddressIndex returns when no comma-separated segment matches the given text.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * These are compared against the clicked position in ChipsOnItemClickListener, so each value
     * is the position of its item in the popup list.
     */
    private static final int DIALOG_ITEM_REMOVE = 0;
    private static final int DIALOG_ITEM_EDIT = 1;
    private static final int DIALOG_ITEM_MOVE_A = 2;
    private static final int DIALOG_ITEM_MOVE_B = 3;
    private static final int DIALOG_ITEM_ADD_TO_NEW_OR_VIEW = 4;
    private static final int DIALOG_ITEM_ADD_TO_EXISTING = 5;

    /**
     * Raw screen coordinates saved on ACTION_DOWN over a chip and compared on ACTION_UP to tell a
     * tap from a drag.
     */
    private float mActionDownX;
    private float mActionDownY;
    /**
     * Sizing source handed to every ChipsTextSpan built in constructChipSpan.
     */
    private ChipsConfiguration mUiCallback;
    /**
     * Dereferenced without a null check by touch, commit, delete and task code, so
     * setEmailChipsCallback must be called before any of those run.
     */
    private EmailChipsCallback mEmailChipsCallback;
    /**
     * Popup for the last tapped chip. It is kept so that a second tap while it is showing
     * dismisses it instead of opening another.
     */
    private EmailChipsClickMenu mChipsClickMenu;
    /**
     * Set true in UpdateChipsAsyncTask.onPreExecute and back to false in its onPostExecute.
     */
    private boolean mIsLoadingChips;
    /**
     * Set by the paste and cut menu items, which already call deleteSelectedChips themselves, so
     * updateAddressListIfNeed skips its own deletion in the same batch. Both flags are reset in
     * onEndBatchEdit.
     */
    private boolean mIsCrossScreenPaste = false;
    private boolean mIsCrossScreenCut = false;
    /**
     * Selection range and text copy taken in onBeginBatchEdit, and read in onEndBatchEdit to find
     * what the batch removed.
     */
    private int mBeginBatchEditStart = 0;
    private int mBeginBatchEditEnd = 0;
    private Editable mBeginBatchEditText;

    /**
     * The chip configuration reads resource dimensions once here. Only its available width is
     * recomputed later.
     */
    public EmailChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUiCallback = new ChipsConfiguration(context);
    }

    /**
     * Consumes touches on committed chips so the cursor does not move into them. Touches after the
     * last comma, where the user is still typing, go to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Character offset under the touch point, used to find the chip.
        int offset = getOffsetForPosition(x, y);
        if (!isTouchChips(offset)) {
            return super.onTouchEvent(event);
        }
        // A null span means the offset lies in no chip's range. That leaves either a separator gap
        // or text outside the chips.
        ChipsTextSpan span = getSpan(offset);
        if (span == null) {
            if (isBetweenChips(offset)) {
                setSelection(length()); // 解决点击chips的间隔时，需要确保逗号和空格不会被删除掉
                return true;
            }
            return super.onTouchEvent(event);
        }
        // The span's character bounds are turned into pixel x positions. A chip that wraps can
        // give an end left of its start, which isTouchEventInChipArea accepts in either order.
        int selectStart = getText().getSpanStart(span);
        int selectEnd = getText().getSpanEnd(span);

        Float startPosition = getLayout().getPrimaryHorizontal(selectStart);
        Float endPosition = getLayout().getPrimaryHorizontal(selectEnd);
        if (!isTouchEventInChipArea(x, startPosition.intValue(), endPosition.intValue())) {
            setSelection(length()); // 解决点击非chips区域时，需要确保逗号和空格不会被删除掉
            return true;
        }
        // The chip's own text is matched against comma segments to get the index the callback
        // uses. When it is not found, the event goes to the default handling.
        int index = getAddressIndex(span.getText());
        LogUtils.d(TAG, "offset = " + offset + ", selectStart = " + selectStart + ", selectEnd = "
                + selectEnd + ",index = " + index);
        if (index < 0) {
            return super.onTouchEvent(event);
        }

        // Both DOWN and UP fall through to return true. This keeps the superclass from placing the
        // cursor inside the chip.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mActionDownX = event.getRawX();
            mActionDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // For example, DOWN at (100, 200) and UP at (110, 214) moves 10 and 14 pixels, both
            // under 15, so it is a tap. UP at (100, 215) is not a tap.
            boolean isFingerTouch =
                    Math.abs(event.getRawX() - mActionDownX) < CLICK_EVENT_THRESHOLD
                            && Math.abs(event.getRawY() - mActionDownY) < CLICK_EVENT_THRESHOLD;
            // The line-count check guards the division below.
            if (isFingerTouch && getLineCount() != 0) {
                int perLineCount = getHeight() / getLineCount();
                int movePosition = (int) (event.getY() / perLineCount) + 1;
                chipsOnClick(index, selectStart, selectEnd, x, perLineCount
                        * movePosition - getHeight());
            }
        }

        return true;
    }

    /**
     * Snapshots the selection and a separate copy of the text before the input method's batch. The
     * copy stays as it was while the live Editable changes.
     */
    @Override
    public void onBeginBatchEdit() {
        mBeginBatchEditStart = getSelectionStart();
        mBeginBatchEditEnd = getSelectionEnd();
        mBeginBatchEditText = Editable.Factory.getInstance().newEditable(getText());
        super.onBeginBatchEdit();
    }

    /**
     * updateAddressListIfNeed must run before the paste and cut flags are cleared, because it
     * reads them. The snapshot is dropped afterwards.
     */
    @Override
    public void onEndBatchEdit() {
        updateAddressListIfNeed();
        mIsCrossScreenPaste = false;
        mIsCrossScreenCut = false;
        mBeginBatchEditText = null;
        super.onEndBatchEdit();
    }

    /**
     * Acts only when there is a non-empty snapshot, the text changed, the selection at batch start
     * was a real range not ending at 0, and no paste or cut was under way. The chips are removed
     * based on the snapshot text. deleteSelectedChips also resets the field to the snapshot minus
     * that range.
     */
    private void updateAddressListIfNeed() {
        Editable endBatchEditText = Editable.Factory.getInstance().newEditable(getText());
        if (!TextUtils.isEmpty(mBeginBatchEditText) && !TextUtils.equals(endBatchEditText,
                mBeginBatchEditText)) {
            // 文本内容改变需要更新地址列表
            if (mBeginBatchEditEnd != mBeginBatchEditStart
                    && mBeginBatchEditEnd > 0 && !mIsCrossScreenPaste && !mIsCrossScreenCut) {
                deleteSelectedChips(mBeginBatchEditText, mBeginBatchEditStart, mBeginBatchEditEnd);
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Without focus the range spans the whole text. With focus it is the selection, put in
        // order and clamped at 0.
        int min = 0;
        int max = length();

        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }
        switch (id) {
            // Cut copies the range, then removes its chips and addresses. Returning true keeps the
            // superclass from also cutting.
            case android.R.id.cut:
                mIsCrossScreenCut = true;
                doCopy(min, max);
                deleteSelectedChips(getText(), min, max);
                return true;
            // Copy writes the clip here and then still falls through to the superclass handling of
            // the same item.
            case android.R.id.copy:
                doCopy(min, max);
                break;
            // Paste first removes the chips under the selection, then sends the clipboard
            // addresses through batchAppend. Returning true skips the default paste.
            case android.R.id.paste:
                mIsCrossScreenPaste = true;
                deleteSelectedChips(getText(), min, max);
                doPaste(min, max);
                return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onEntriesCommitted(int startOffset, RecipientEntry[] entries) {
        // Turns the text from startOffset to the end into chips, one per comma- or
        // semicolon-separated piece, paired by position with entries.
        Editable mammothArea = getText();

        // 这里应该是找到用户输入邮箱地址的区间
        int additionStart = startOffset;
        if (mammothArea.charAt(additionStart) == ' ') {
            //用于解决修改联系人输入框中的写邮件时，会出现一个空格混在联系人邮箱中，而导致的无效邮箱
            additionStart++;
        }

        if (mEmailChipsCallback.isChipsFocused()) {
            // 重复邮箱判断
            //如果输入框包含重复邮箱，清掉输入框中的重复邮箱。
            LogUtils.d(TAG, "createChips isDuplicated");
            // For a duplicate, the pending text is replaced with a single space and no chip is
            // built.
            mammothArea.replace(additionStart, mammothArea.length(), " ");
            return;
        }
        LogUtils.d(TAG, "createChips additionStart : " + additionStart);
        int mammothAreaEnd = mammothArea.length();

        // 源字符序列
        CharSequence textToReplace = mammothArea.subSequence(additionStart, mammothAreaEnd);
        // 将分隔符处理一下
        String[] address = textToReplace.toString().replace(STRING_SEMICOLON,
                STRING_COMMA).split(STRING_COMMA);
        // The uncommitted text is swapped in place for the chip sequence, and the cursor goes to
        // the end for the next address.
        getText().replace(additionStart, mammothAreaEnd, getChipsSequence(address, entries));
        setSelection(length());
    }

    /**
     * Pairs addresses and entries by index, and extra items on the longer side are dropped. With 3
     * addresses and 2 entries, only 2 chips are built. Empty pieces give an empty result from
     * createChip and are skipped.
     */
    private CharSequence getChipsSequence(final String[] rawAddress,
                                          final RecipientEntry[] entries) {
        if (rawAddress.length != entries.length) {
            LogUtils.w(TAG, "address and entrys length are not the same, address: %d, entries: %d",
                    rawAddress.length, entries.length);
        }
        final int maxLength = rawAddress.length < entries.length ? rawAddress.length
                : entries.length;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (int i = 0; i < maxLength; i++) {
            String mammoth = rawAddress[i].trim();

            // 获取地址的显示名字，不存在就是地址本身
            String destination = mEmailChipsCallback.getDisplayText(entries[i]);
            CharSequence chips = createChip(mammoth, destination);
            if (!TextUtils.isEmpty(chips)) {
                builder.append(chips);
            }
        }
        return builder;
    }

    // 触摸位置是否落在两个chips之间的逗号或空格上
    private boolean isBetweenChips(int offset) {
        Editable text = getText();
        // Offset 0 has no character before it, and offsets past the end are invalid.
        if (offset <= 0 || offset > text.length()) {
            return false;
        }
        char before = text.charAt(offset - 1);
        return before == ',' || before == ' ';
    }

    // 触摸位置是否位于最后一个逗号及其后一位之前（即已生成chips的区域）
    private boolean isTouchChips(int offset) {
        // Text with no comma has no committed chips yet.
        int lastCommaIndex = getText().toString().lastIndexOf(STRING_COMMA);
        if (lastCommaIndex < 0) {
            return false;
        }
        return offset <= lastCommaIndex + 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean deleteChips() {
        // Removes the chip just before the cursor together with its text and its address.
        return handleDeleteSurrounding(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleDeleteSurrounding(boolean keepChips) {
        // The span is looked up at the character just before the cursor.
        int start = getSelectionStart() - 1;
        ChipsTextSpan[] span = getText().getSpans(start, start, ChipsTextSpan.class);
        // When keepChips is set, no span was found, and the text ends in two spaces, the lookup
        // moves one more character back. This covers a cursor sitting after an extra trailing
        // space.
        if (keepChips && span.length <= 0 && getText().toString().endsWith("  ")) {
            start = getSelectionStart() - 2;
            span = getText().getSpans(start, start, ChipsTextSpan.class);
        }
        if (span.length > 0) {
            Editable text = getText();
            start = tokenizer.findTokenStart(text, start); // 当存在多个空格时,定位到chips的起始位置
            // The token end comes from the superclass tokenizer. The next step widens it to take
            // in the separator.
            int end = tokenizer.findTokenEnd(text, start);
            end++; // end位置应该包括逗号
            if (end > text.length()) { // 多次删除时( end = length()),数组下标越界，所以在此特殊处理。
                end = text.length();
            }
            int index = getAddressIndex(text.toString().substring(start, end));
            if (index == INVALID_INDEX) {
                LogUtils.d("EmailChipsEditText", "deleteChips->address not exist");
                return false;
            }
            // Returning true tells the caller the deletion was handled, so it should not delete
            // anything itself.
            deleteChips(start, end, index, keepChips);
            return true;
        }
        return false;
    }

    /**
     * Removes both the chip text and its address.
     */
    private void deleteChips(int start, int end, int index) {
        deleteChips(start, end, index, false);
    }

    private void deleteChips(int start, int end, int index, boolean keepChips) {
        if (end > length() - 1) {
            // end不超过最后一个字符的下标
            end = length() - 1;
        }
        // The edit is made on a copy, so the field changes only through setText.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getText());
        ChipsTextSpan[] spans = spannableStringBuilder
                .getSpans(start, end, ChipsTextSpan.class);
        // When no chip lies in the range, the method returns without touching the field or the
        // address list.
        if (spans == null || spans.length < 1) {
            spannableStringBuilder.delete(start, end);
            return;
        }
        // With keepChips, only the address is dropped and the text stays. Otherwise end + 1 also
        // removes the space after the comma, and the clamp above keeps end + 1 within the text.
        if (!keepChips) {
            spannableStringBuilder.delete(start, end + 1);
            setText(spannableStringBuilder);
            // 删掉前面的 chip 之后，将光标悬停在下一项
            setSelection(start > length() ? length() : start);
        }
        // The address is removed by the index worked out before the text changed.
        mEmailChipsCallback.onChipSelected(index);
    }

    /**
     * Writes the task's result back with textWatcher detached, so the rewrite is not handled as
     * typing. The watcher is attached again at the end.
     */
    private void setChipsText(SpannableStringBuilder builder, StringBuilder illegalBuilder,
                              String userInput, boolean isShowToast) {
        removeTextChangedListener(textWatcher);
        // An empty builder leaves the current text as it is.
        if (!TextUtils.isEmpty(builder.toString())) {
            setText(builder);
        }
        // Puts back the fragment that getUserInput took out, so a half-typed address survives the
        // batch.
        if (!TextUtils.isEmpty(userInput)) {
            append(userInput.trim());
        }

        // Invalid addresses either raise a single toast or, when no toast is wanted, return as
        // plain text with their commas removed and an error shown. For example, "foo," comes back
        // as "foo".
        if (illegalBuilder != null && !TextUtils.isEmpty(illegalBuilder.toString())) {
            if (isShowToast) {
                Context toastContext = getContext();
                HnUtils.showToastWithTheme(toastContext,
                        toastContext.getString(R.string.message_compose_error_invalid_email_toast),
                        true);
            } else {
                append(illegalBuilder.toString().trim().replace(STRING_COMMA, ""));
                setError(getContext().getString(R.string.message_compose_error_invalid_email_single));
            }
        }
        setSelection(getText().length());
        addTextChangedListener(textWatcher);
    }

    private String getUserInput() {
        // 获取用户正在输入地址
        Editable text = getText();
        String userInput = text.toString();
        if (TextUtils.isEmpty(userInput)) {
            return userInput;
        }
        int index = userInput.lastIndexOf(STRING_COMMA);
        if (index < 0) {
            text.clear();
            return userInput;
        }

        removeTextChangedListener(textWatcher);
        text.delete(index + 1, length());
        addTextChangedListener(textWatcher);
        return userInput.substring(index + 1, userInput.length());
    }

    /**
     * create chip spannablestring.
     *
     * @param mammoth raw address
     * @param destination address display name
     * @return spannablestring
     */
    private CharSequence createChip(String mammoth, String destination) {
        // The empty result is what getChipsSequence skips.
        if (TextUtils.isEmpty(mammoth)) {
            return "";
        }
        // 生成以逗号和空格结尾的chip文本
        String destinationWithSeparator = createAddressText(mammoth).trim();
        if (!destinationWithSeparator.endsWith(STRING_COMMA)) {
            destinationWithSeparator += ","; // 地址末尾没有逗号时补充逗号
        }
        destinationWithSeparator = destinationWithSeparator + " ";
        // The span stops before the trailing space, so the comma is inside the chip and the space
        // is outside it. Exclusive bounds keep text typed at either edge out of the span.
        int end = destinationWithSeparator.length() - 1;
        SpannableString chipText = new SpannableString(destinationWithSeparator);
        // The chip is labeled with the display name, or with the raw address when there is no
        // name.
        ChipsTextSpan span = constructChipSpan(
                TextUtils.isEmpty(destination) ? mammoth : destination, mammoth);
        chipText.setSpan(span, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chipText;
    }

    private ChipsTextSpan constructChipSpan(String destination, String mammoth) {
        ChipsTextSpan span =
                new ChipsTextSpan(getContext(), destination, mUiCallback, mammoth);
        // measure() runs once here, before the span is put into the text.
        span.measure();
        return span;
    }

    private String createAddressText(String mammoth) {
        if (mammoth == null) {
            return "";
        }

        String destinationText = mammoth.trim();

        // 存储的邮箱地址可能带分隔符，只保留第一个逗号之前的内容
        int commaIndex = destinationText.indexOf(STRING_COMMA);
        if (commaIndex > 1) {
            destinationText = destinationText.substring(0, commaIndex);
        }

        // 显示名字中可能带分号，只保留第一个分号之前的内容
        int semicolonIndex = destinationText.indexOf(STRING_SEMICOLON);
        if (semicolonIndex > 1) {
            destinationText = destinationText.substring(0, semicolonIndex);
        }

        return destinationText;
    }

    /**
     * Scans every chip span with inclusive bounds. An offset equal to one span's end still matches
     * that span, and the first match in getSpans order wins. A null entry ends the scan.
     */
    private ChipsTextSpan getSpan(int index) {
        Editable text = getText();
        int endIndex = text.length();
        ChipsTextSpan[] span = text.getSpans(0, endIndex, ChipsTextSpan.class);
        for (ChipsTextSpan curSpan : span) {
            if (curSpan == null) {
                break;
            }
            int selectStart = text.getSpanStart(curSpan);
            int selectEnd = text.getSpanEnd(curSpan);
            if (index >= selectStart && index <= selectEnd) {
                return curSpan;
            }
        }
        return null;
    }

    /**
     * Opens the menu for the address at the given segment index, anchored below this view and
     * shifted by x and y. When a menu is already showing, the tap only dismisses it. A missing
     * address does nothing.
     */
    private void chipsOnClick(int index, int start, int end, int x, int y) {

        Address address = mEmailChipsCallback.getAddress(index);
        if (address == null) {
            LogUtils.e(TAG, "address is null");
            return;
        }
        Context context = getContext();
        if (null != mChipsClickMenu && mChipsClickMenu.isShowing()) {
            mChipsClickMenu.dismiss();
        } else {
            mChipsClickMenu = new EmailChipsClickMenu(context, mEmailChipsCallback, address);
            int menuWidth =
                    context.getResources().getDimensionPixelOffset(R.dimen.chips_popupwindow_width);
            mChipsClickMenu.setWidth(menuWidth);
            mChipsClickMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup does not interact with the soft keyboard, and style 0 turns off its
            // animation.
            mChipsClickMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            mChipsClickMenu.setAnimationStyle(0);
            mChipsClickMenu.setOnItemClickListener(
                    new ChipsOnItemClickListener(start, end, index, address));
            mChipsClickMenu.showAsDropDown(this, x, y);
        }
    }

    /**
     * Holds the chip's text range and address index as they were at tap time. Every action uses
     * these values, not a fresh lookup.
     */
    private class ChipsOnItemClickListener implements AdapterView.OnItemClickListener {
        private final int start;
        private final int end;
        private final int index;
        private final Address address;

        ChipsOnItemClickListener(int start, int end, int index, Address address) {
            this.start = start;
            this.end = end;
            this.index = index;
            this.address = address;
        }

        /**
         * A non-editable field supports only position 0, which removes the chip. The other
         * positions are ignored.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 判断是否从写邮件界面单击此Chips
            if (mEmailChipsCallback.isEditable()) {
                itemClickAction(position);
            } else if (position == 0) {
                deleteChips(start, end, index);
                setSelection(length());
                requestFocus();
                mChipsClickMenu.dismiss();
            } else {
                LogUtils.d(TAG, "onItemClick do nothing.");
            }
        }

        /**
         * 处理Chips 下的点击事件
         * @param position  点击的index
         */
        private void itemClickAction(int position) {
            switch (position) {
                case DIALOG_ITEM_REMOVE:
                    deleteChips(start, end, index);
                    setSelection(length());
                    requestFocus();
                    break;
                case DIALOG_ITEM_EDIT:
                    // Edit removes the chip and appends its bare address as plain text. A personal
                    // name is first handed to cacheName under that address.
                    deleteChips(start, end, index);
                    if (!TextUtils.isEmpty(address.getPersonal())) {
                        mEmailChipsCallback.cacheName(address.getAddress(),
                                address.getPersonal());
                    }
                    getText().append(address.getAddress());
                    setSelection(length());
                    // The error from an earlier invalid address is cleared.
                    setError(null);
                    break;
                case DIALOG_ITEM_MOVE_A:
                    // The exit transition is cleared before the chip is removed and the address is
                    // handed to another container through onChipEdited.
                    mChipsClickMenu.setExitTransition(null);
                    deleteChips(start, end, index);
                    // 当前视图类型不是0时移动到0，否则移动到1
                    int typeA = mEmailChipsCallback.getContainerType() != 0 ? 0 : 1;
                    mEmailChipsCallback.onChipEdited(typeA, address);
                    setSelection(length());
                    break;
                case DIALOG_ITEM_MOVE_B:
                    mChipsClickMenu.setExitTransition(null);
                    deleteChips(start, end, index);
                    // 当前视图类型不是2时移动到2，否则移动到1
                    int typeB = mEmailChipsCallback.getContainerType() != 2 ? 2 : 1;
                    mEmailChipsCallback.onChipEdited(typeB, address);
                    setSelection(length());
                    break;
                case DIALOG_ITEM_ADD_TO_NEW_OR_VIEW:
                    // Hands the address and name to CommonHelper.addContact. The field itself is
                    // not changed.
                    CommonHelper.addContact(getContext(), address.getAddress(),
                            address.getPersonal());
                    break;
                case DIALOG_ITEM_ADD_TO_EXISTING:
                    CommonHelper.saveEmailContact(getContext(), address.getAddress());
                    break;
            }
            // Every position, known or not, dismisses the menu.
            mChipsClickMenu.dismiss();
        }
    }

    /**
     * Stop and submit the current item.
     *
     * @hide
     */
    @Override
    protected void onItemSelected(int position) {
        // Start of the uncommitted text that the picked suggestion replaces.
        int start = getUncommitPosition();

        boolean commit = true;
        ListAdapter adapter = getAdapter();
        // Only BaseRecipientAdapter entries are handled specially. Any other adapter falls through
        // to commitDefault.
        if (adapter instanceof BaseRecipientAdapter) {
            BaseRecipientAdapter spinnerAdapter = (BaseRecipientAdapter) adapter;
            List<RecipientEntry> entries = spinnerAdapter.getEntries();
            if (entries != null && entries.get(position) != null) {
                commit = false;
                RecipientEntry entity = entries.get(position);
                Editable text = getText();
                // The typed fragment is removed. A group is then expanded to its members, and a
                // single recipient goes through batchAppend as a "name <address>" display string.
                text.replace(start, text.length(), "");
                if (entity.isGroup()) {
                    getGroupMembers(entity.getContactId());
                } else {
                    String destination = Address.getDisplayString(entity.getDisplayName(),
                            entity.getDestination());
                    batchAppend(new String[]{destination}, true);
                    // Gal联系人更新收件人职务
                    if (entity.isGalContact()) {
                        // For a GAL contact, its address, name and office are passed to
                        // RecipientAddressesTask with the insert flag set.
                        ArrayList<RecipientAddressEntity> mGalData = new ArrayList<>();
                        RecipientAddressEntity galEntity = new RecipientAddressEntity(
                                entity.getDestination(), entity.getDisplayName(),
                                entity.getOffice());
                        mGalData.add(galEntity);
                        Bundle mParameters = new Bundle();
                        mParameters.putBoolean("isInsertNewRecipientAddressOffice", true);
                        mParameters.putParcelableArrayList("galData", mGalData);
                        RecipientAddressesTask mRecipientAddressesTask = new
                                RecipientAddressesTask(getContext(), mParameters);
                        mRecipientAddressesTask.start();
                    }
                }
            }
        }
        // commit is false when an adapter entry was handled above.
        commitIfNeed(commit);
    }

    private void commitIfNeed(boolean commit) {
        if (commit) {
            commitDefault();
            if (mEmailChipsCallback.isChipsFocused()) {
                // 重复地址检查,可能弹toast，所以先提交默认chips
                Editable text = getText();
                text.replace(getUncommitPosition(), text.length(), " ");
                setSelection(length());
            }
        }
    }

    /**
     * Get group members.
     *
     * @param groupId addresses group id
     */
    public void getGroupMembers(final long groupId) {
        // Each call runs on a new cached thread pool, so group fetches do not wait behind the
        // serial chip tasks.
        new GetGroupMembersAsyncTask(groupId).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Get from contacts or LDAP contacts.
     */
    private class GetGroupMembersAsyncTask extends
            AsyncTask<Void, Void, HashMap<Integer, ArrayList<String>>> {
        /**
         * Read in doInBackground as the group id that member contacts must match.
         */
        private final long groupId;
        Context context;
        /**
         * Column order must match the *_INDEX constants below.
         */
        String[] columns = new String[]{
                Data.DATA1,
                Data.DISPLAY_NAME_PRIMARY,
                Data.IS_SUPER_PRIMARY,
                Data.CONTACT_ID,};

        private static final int EMAIL_ADDRESS_INDEX = 0; // 邮箱地址
        private static final int DISPLAY_NAME_PRIMARY_INDEX = 1; // 邮箱地址对应的联系人名字
        private static final int IS_SUPER_PRIMARY_INDEX = 2; // 标识
        private static final int CONTACT_ID_INDEX = 3; // 联系人id

        GetGroupMembersAsyncTask(final long groupId) {
            this.groupId = groupId;
            context = getContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<Integer, ArrayList<String>> doInBackground(final Void... params) {
            // 参数
            StringBuilder selection = new StringBuilder();
            List<String> selectionParams = new ArrayList<>();

            selection.append(Data.MIMETYPE).append(" IN (?)");
            selectionParams.add(Email.CONTENT_ITEM_TYPE);
            selection.append(" AND ").append(Data.CONTACT_ID).append(" IN (")
                    .append("SELECT ").append(Data.CONTACT_ID).append(" FROM view_data WHERE ")
                    .append(Data.MIMETYPE).append("=? ");

            selectionParams.add(GroupMembership.CONTENT_ITEM_TYPE);
            selection.append(" AND (").append(Data.DATA1).append(" = ?").append(")");
            selectionParams.add(String.valueOf(groupId));
            selection.append(")");

            StringBuilder groupBy = new StringBuilder();
            groupBy.append(Data.CONTACT_ID).append(',')
                    .append(Data.DATA1);

            Uri uri = Data.CONTENT_URI.buildUpon()
                    .appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true")
                    .build();
            Uri uriContact = uri.buildUpon()
                    .appendQueryParameter("group_by", groupBy.toString())
                    .build();
            Cursor model = null;
            // A failed query is logged and leaves the cursor null, so an empty map is returned.
            try {
                model = context.getContentResolver().query(uriContact, columns,
                        selection.toString(), selectionParams.toArray(new String[]{}), null);
            } catch (SecurityException exception) {
                LogUtils.e(TAG, "getGroupMembers doInBackground SecurityException"
                        + exception.toString());
            } catch (RuntimeException localRuntimeException) {
                LogUtils.e(TAG, "getGroupMembers doInBackground RuntimeException"
                        + localRuntimeException.toString());
            }
            HashMap<Integer, ArrayList<String>> map = new HashMap<>();

            // putEmailAddress calls moveToFirst without a check, so it needs the non-empty cursor
            // tested here.
            if (model != null && model.getCount() > 0) {
                map = putEmailAddress(map, model);
            } else {
                LogUtils.i(TAG, "c is null or count = 0");
            }
            if (null != model) {
                model.close();
            }
            return map;
        }

        @Override
        protected void onPostExecute(final HashMap<Integer, ArrayList<String>> map) {
            super.onPostExecute(map);
            ArrayList<String> data = new ArrayList<>();
            final HashMap<Integer, ArrayList<String>> multipleMap = new HashMap<>();
            for (Map.Entry<Integer, ArrayList<String>> entry : map.entrySet()) {
                ArrayList<String> address = entry.getValue();
                // Contacts with one address are appended directly. Contacts with several are
                // offered in ContactsSelectDialog, and only while the directly appended ones stay
                // below chipCount.
                if (address.size() > 1) {
                    multipleMap.put(entry.getKey(), address);
                } else {
                    data.add(entry.getValue().get(0));
                }
            }
            int len = data.size();
            final String[] addresses = new String[len];
            for (int i = 0; i < len; i++) {
                addresses[i] = data.get(i);
            }
            // The reported count is the number of distinct contacts collected, not the number of
            // addresses.
            EmailBigDataReport.reportFormatted(1116, "{GROUP_MEMBER_COUNT:%d}", map.size());
            batchAppend(addresses, true);
            if (multipleMap.size() > 0 && len < chipCount) {
                ContactsSelectDialog dialog = ContactsSelectDialog.create(context,
                        multipleMap, new ContactsSelectDialog$Callback() {
                    @Override
                    public void onContactsSelected(final String[] address) {
                        // Addresses chosen in the dialog are queued as another batch after the
                        // first one.
                        batchAppend(address, true);
                    }
                });
                dialog.show();
            }
        }

        /**
         * Builds a map from contact id to display strings. The first row for a contact starts its
         * list, and a later super-primary row is moved to the front. For example, rows "A <a@x>"
         * and then "A <b@x>" with super-primary 1 give [b, a]. A super-primary first row simply
         * stays first.
         */
        private HashMap<Integer, ArrayList<String>> putEmailAddress(
                HashMap<Integer, ArrayList<String>> map, Cursor cursor) {
            int count = 0;
            // The caller guarantees at least one row, so the do-while reads a valid row first.
            cursor.moveToFirst();
            Set<Integer> set = new HashSet<Integer>();
            do {
                String emailAddress = cursor.getString(EMAIL_ADDRESS_INDEX);
                String contactName = cursor.getString(DISPLAY_NAME_PRIMARY_INDEX);
                int superPrimary = cursor.getInt(IS_SUPER_PRIMARY_INDEX);
                int contactId = cursor.getInt(CONTACT_ID_INDEX);
                String destination = Address.getDisplayString(contactName, emailAddress);
                if (!map.containsKey(contactId)) {
                    ArrayList<String> address = new ArrayList<>();
                    address.add(destination);
                    map.put(contactId, address);
                    count++;
                } else {
                    ArrayList<String> address = map.get(contactId);
                    set.add(contactId);
                    if (superPrimary == 1) {
                        ArrayList<String> priAddress = new ArrayList<>();
                        priAddress.add(destination);
                        priAddress.addAll(address);
                        map.replace(contactId, priAddress);
                    } else {
                        address.add(destination);
                    }
                }
                // count holds the distinct contacts and set holds the contacts with more than one
                // address, so count - set.size() is the number of single-address contacts. The
                // second test implies the first. The scan stops once single-address contacts
                // exceed chipCount, which is also the limit updateAddressString
                // applies.
                if (count > chipCount && (count - set.size())
                        > chipCount) {
                    break;
                }
            } while (cursor.moveToNext());
            return map;
        }
    }

    public void batchAppend(final String[] addresses, final boolean isShowToast) {
        // Unlike getGroupMembers, batches run one after another on AsyncTask's serial executor,
        // because each one reads the field's text and adds to the shared chip list.
        new UpdateChipsAsyncTask(addresses, UpdateChipsAsyncTask.TYPE_STRING, isShowToast)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void batchAppend(final String[] addresses, final boolean isShowToast,
                            final boolean isNewMessage) {
        new UpdateChipsAsyncTask(addresses, UpdateChipsAsyncTask.TYPE_STRING, isShowToast,
                isNewMessage)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addAddresses(final String[] addresses, final boolean isShowToast) {
        // Same as batchAppend(addresses, isShowToast).
        batchAppend(addresses, isShowToast);
    }

    public void addAddresses(final String[] addresses, final boolean isShowToast,
                             final boolean isNewMessage) {
        batchAppend(addresses, isShowToast, isNewMessage);
    }

    public void appendAndCommit(final String address) {
        // A null or empty address queues nothing.
        if (!TextUtils.isEmpty(address)) {
            batchAppend(new String[]{address}, true);
        }
    }

    public void initChips() {
        // 复制当前地址列表后由UpdateChipsAsyncTask重新生成chips
        ArrayList<Address> mAddresses = (ArrayList<Address>) mEmailChipsCallback.getAddresses()
                .clone();
        // An empty list leaves the field and the callback untouched.
        if (mAddresses.size() <= 0) {
            return;
        }
        LogUtils.d(TAG, "initChips-->config change need init");
        // The copy is taken before clearChips, so the task keeps the addresses whatever clearChips
        // does to the callback's list. The text is cleared so the chips are rebuilt from scratch.
        mEmailChipsCallback.clearChips();
        getText().clear();
        UpdateChipsAsyncTask asyncTask = new UpdateChipsAsyncTask(mAddresses,
                UpdateChipsAsyncTask.TYPE_LIST);
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addAddressesAndCommitChips(final Address[] addresses, final boolean show) {
        // hasShrink defaults to true, which is passed on to onEditingStateChanged.
        addAddressesAndCommitChips(addresses, show, true);
    }

    public void addAddressesAndCommitChips(final Address[] addresses, final boolean show,
                                           final boolean hasShrink) {
        // With show true, the builder starts empty, so setChipsText replaces the field with just
        // these chips. With show false, the builder starts from the current text.
        UpdateChipsAsyncTask asyncTask = new UpdateChipsAsyncTask(addresses,
                UpdateChipsAsyncTask.TYPE_ADDRESS, show, hasShrink);
        asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class UpdateChipsAsyncTask extends
            AsyncTask<Void, Void, SpannableStringBuilder> {
        private String mUserInput;
        private StringBuilder mIllegalString = new StringBuilder();
        private SpannableStringBuilder mBuilder;
        private boolean mIsAppendMode = false;
        private boolean mIsShowToast = false;
        private boolean mIsNewMessage = false;
        private boolean mIsShrink = true;
        /**
         * This is the field's Editable itself, taken at construction, not a copy.
         */
        private final Editable mEditTextString;
        private ArrayList<Address> mAddressesList;
        private String[] mAddresesString;
        private Address[] mAddreses;
        private int mDataType;

        /**
         * Selects which source doInBackground reads: mAddresesString, mAddreses or mAddressesList.
         */
        public static final int TYPE_STRING = 0;
        public static final int TYPE_ADDRESS = 1;
        public static final int TYPE_LIST = 2;

        /**
         * Used by initChips. It uses no append mode, no toast, and the default shrink value.
         */
        private UpdateChipsAsyncTask(ArrayList<Address> addressesList, int dataType) {
            mEditTextString = getText();
            this.mAddressesList = addressesList;
            this.mDataType = dataType;
        }

        private UpdateChipsAsyncTask(Address[] addresses, int dataType,
                                     boolean isAppendMode, boolean isShrink) {
            mEditTextString = getText();
            this.mIsAppendMode = isAppendMode;
            this.mAddreses = addresses;
            this.mDataType = dataType;
            this.mIsShrink = isShrink;
        }

        UpdateChipsAsyncTask(String[] addresesString, int dataType, boolean isShowToast) {
            mEditTextString = getText();
            this.mAddresesString = addresesString;
            this.mDataType = dataType;
            this.mIsShowToast = isShowToast;
        }

        UpdateChipsAsyncTask(String[] addresesString, int dataType, boolean isShowToast,
                             boolean isNewMessage) {
            mEditTextString = getText();
            this.mAddresesString = addresesString;
            this.mDataType = dataType;
            this.mIsShowToast = isShowToast;
            this.mIsNewMessage = isNewMessage;
        }

        @Override
        protected void onPreExecute() {
            mIsLoadingChips = true;
            // Only string batches (TYPE_STRING) pull out the typed fragment, which setChipsText
            // later puts back.
            if (mDataType == 0) {
                mUserInput = getUserInput();
            }
            // The builder is seeded after getUserInput has removed the fragment, so the copy
            // leaves it out.
            initSpannableStringBuilder();
            super.onPreExecute();
        }

        private void initSpannableStringBuilder() {
            if (mIsAppendMode) {
                mBuilder = new SpannableStringBuilder();
            } else {
                mBuilder = new SpannableStringBuilder(mEditTextString);
            }
        }

        @Override
        protected SpannableStringBuilder doInBackground(final Void... params) {
            String string;
            string = mEditTextString.toString();
            // A space is added when the field has text that does not end in a space. In append
            // mode the builder is empty, but it still gets the space.
            if (!TextUtils.isEmpty(mEditTextString) && !string.endsWith(STRING_SPACE)) {
                mBuilder.append(' ');
            }
            switch (mDataType) {
                case TYPE_STRING:
                    ArrayList<String> addressString = null;
                    if (mAddresesString != null) {
                        // The strings are first cut to the chip count and length limits.
                        addressString = updateAddressString(mAddresesString);
                    }
                    if (addressString != null) {
                        for (int i = 0, size = addressString.size();
                             i < size; i++) {
                            // Each address gets a trailing comma before commitOneEntry builds an
                            // entry from it.
                            commitOneEntry(addressString.get(i).trim() + ",",
                                    mBuilder, mIllegalString);
                        }
                    }
                    // The input is dropped once it has been used.
                    mAddresesString = null;
                    break;
                case TYPE_LIST:
                    for (int i = 0, size = mAddressesList.size();
                         i < size; i++) {
                        commitOneEntry(mAddressesList.get(i)
                                .toString().trim() + ",", mBuilder, mIllegalString);
                    }
                    mAddressesList.clear();
                    break;
                case TYPE_ADDRESS:
                    for (Address address : mAddreses) {
                        commitOneEntry(address.toString().trim() + ",", mBuilder,
                                mIllegalString);
                    }
                    mAddreses = null;
                    break;
                default:
                    break;
            }

            return mBuilder;
        }

        @Override
        protected void onPostExecute(final SpannableStringBuilder builder) {
            super.onPostExecute(builder);
            setChipsText(builder, mIllegalString, mUserInput, mIsShowToast);
            if (HnUtility.isSmimeEnabled() && callback != null) {
                callback.onChipsChanged();
            }
            mIsLoadingChips = false;
            // Address batches pass hasShrink on. List rebuilds always pass true and also signal
            // onInputFinished. String batches report neither.
            if (mDataType == TYPE_ADDRESS) {
                mEmailChipsCallback.onEditingStateChanged(mIsShrink);
            } else if (mDataType == TYPE_LIST) {
                mEmailChipsCallback.onEditingStateChanged(true);
                mEmailChipsCallback.onInputFinished();
            } else {
                LogUtils.d(TAG, "onPostExecute do nothing.");
            }
            //当是新建邮件时聚焦在邮件正文
            if (mIsNewMessage) {
                mEmailChipsCallback.onChipsChanged2();
            }
        }

        /**
         * For each address, exactly one of three things happens: a valid non-duplicate address
         * gets a chip, an invalid one has its text collected, and a valid duplicate is dropped
         * without a chip or an error.
         */
        private void commitOneEntry(String text, SpannableStringBuilder builder,
                                    StringBuilder illegalBuilder) {
            RecipientEntry recipientEntry = buildEntry(text);
            // A null entry or a missing callback skips the address entirely.
            if (recipientEntry == null || callback == null) {
                return;
            }
            // The order matters here. The entry is handed to mCallback first, and isChipsFocused()
            // is read afterwards for this entry.
            callback.getEntryText(recipientEntry);
            if (recipientEntry.isValid() && !mEmailChipsCallback.isChipsFocused()) {
                // 地址合法且不重复时创建chip
                builder.append(createChip(recipientEntry.getDestination(),
                        recipientEntry.getDisplayName()));
            }
            // The collected text keeps its trailing comma, which setChipsText strips when it puts
            // the text back.
            if (illegalBuilder != null && !recipientEntry.isValid()) {
                illegalBuilder.append(text);
            }
        }

        /**
         * Accepts addresses until the running length reaches chipLength or the running count
         * reaches chipCount. It then shows one toast and stops. The start values are the current
         * text length and its comma-segment count. For example, with chipCount 5, a start count of
         * 3 and four addresses, two are taken and the toast shows on the third.
         */
        private ArrayList<String> updateAddressString(String[] address) {
            ArrayList<String> addressList = new ArrayList<>();
            int length = 0;
            int addressCount = 0;
            if (mEditTextString != null && !TextUtils.isEmpty(mEditTextString.toString())) {
                length = mEditTextString.length();
                addressCount = mEditTextString.toString().split(",").length;
            }
            for (int index = 0; index < address.length; index++) {
                if (length >= chipLength || addressCount >= chipCount) {

                    HnUtils.showToast(getContext(), getContext().getResources()
                            .getString(R.string.max_contact_selected_Toast,
                                    chipCount), true);
                    break;
                } else {
                    addressList.add(address[index]);
                    // The +1 counts the separator each accepted address adds.
                    length += address[index].length() + 1;
                    ++addressCount;
                }
            }
            return addressList;
        }
    }

    /**
     * Reads only the first clip item as text, turns semicolons into commas and splits it. The
     * pieces are queued without a toast, so invalid ones come back as text with an error.
     */
    private void doPaste(int min, int max) {
        Context context = getContext();
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = clipboard.getPrimaryClip();
        if (cd != null && cd.getItemCount() > 0) {
            CharSequence text = cd.getItemAt(0).coerceToStyledText(getContext());
            // 将分号统一替换为逗号后再拆分地址
            String[] addresses = text.toString().trim().replace(";", ",").split(",");
            batchAppend(addresses, false);
            // The task writes its result later. Its onPostExecute also moves the cursor to the
            // end.
            setSelection(length());
        }
    }

    private void doCopy(int min, int max) {
        Context context = getContext();
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the range from min to max as the primary clip.
        ClipData clip = ClipData.newPlainText(null, getText().subSequence(min, max));
        clipboard.setPrimaryClip(clip);
    }

    private void deleteSelectedChips(Editable text, int start, int end) {
        // 将选中区域内的chips及其地址删除
        int tempFirst;
        // The range is put in order so the scan and the deletion below can use start <= end.
        if (start > end) {
            tempFirst = end;
            end = start;
            start = tempFirst;
        }
        // An empty range, or one ending at 0, changes nothing.
        if (start != end && end > 0) {
            int textLength = text.length();
            String finalNewString = text.toString().replace(STRING_SEMICOLON, STRING_COMMA);
            int index = -1;
            // Each comma (semicolons included) ends one address. Each comma inside [start, end]
            // reports its index and then steps back, because removing an address shifts the later
            // ones down. For example, in "a, b, c, " with a range from 3 to 8, the commas at 4 and
            // 7 both report index 1, which removes b and then c.
            for (int i = 0; i < textLength; i++) {
                if (finalNewString.charAt(i) == ',') {
                    index++;
                    if (i >= start && i <= end) {
                        mEmailChipsCallback.onChipSelected(index);
                        index--;
                    }
                }
            }
            SpannableStringBuilder newEditableString = new SpannableStringBuilder(text);
            // The field becomes the given text minus the range, with the cursor at the cut.
            newEditableString.delete(start, end);
            setText(newEditableString);
            setSelection(start);
        }
    }

    /**
     * Returns the position of the first comma segment that equals the address after trimming and
     * removing commas. A duplicate address always resolves to its first occurrence.
     */
    private int getAddressIndex(String address) {
        String[] address_spit_array = getText().toString().split(",");
        int i = 0;
        for (String curAddress : address_spit_array) {
            if (curAddress.trim().replace(",", "").equals(address.trim().replace(",", ""))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 设置邮件Chips的回调函数.
     */
    public void setEmailChipsCallback(EmailChipsCallback callback) {
        mEmailChipsCallback = callback;
    }

    /**
     * Inclusive at both ends, and works whichever bound is larger.
     */
    private boolean isTouchEventInChipArea(int x, int start, int end) {
        if (start <= end) {
            return x >= start && x <= end;
        } else {
            return x >= end && x <= start;
        }
    }

    /**
     * 提供给chips的默认配置,例如文字大小，背景色，背景形状，字体颜色等等
     */
    public class ChipsConfiguration implements ChipsTextSpan.ChipsConfiguration {
        /**
         * The icon width is the chip height divided by this ratio. For example, a height of 30
         * gives 20.
         */
        protected static final float CHIPS_RATIO = 1.5f;
        protected static final String STANDARD_MEASUE_STRING = "A";
        /**
         * Below a font scale of 1.3, the icon's y offset is lowered by (scale - 1.3) * 5 px. Scale
         * 1.0 gives -1.5, which truncates to -1.
         */
        private static final float SCALE_RATIO = 1.3f;
        private static final float BASE_HEIGHT = 5.0f;

        /** Chips文本大小 */
        protected float mChipFontSize;

        /** Chips的高度 */
        protected int mChipHeight;

        /** Chips的左右pading */
        protected int mChipPadding;

        /** Chips中删除图标的区域宽度 */
        protected int mIconWidth;

        /** '标准间距' */
        protected int mMargin = 0;

        /** chips文本的y轴偏移量 */
        protected int mYadjust = 0;

        /** Chips icon绘制的y轴偏移量 */
        protected int mOffsetY = 0;

        protected int mChipMarginStart;

        protected int mChipMarginEnd;

        ChipsConfiguration(Context context) {
            // Chip height is the text size plus the vertical padding, and the icon width and
            // starting y offset come from that height.
            Resources res = getContext().getResources();
            mChipFontSize = res.getDimension(R.dimen.email_chip_text_size);
            float chipHeight = mChipFontSize
                    + res.getDimension(R.dimen.email_chip_padding_vertically);
            mChipHeight = (int) chipHeight;
            mIconWidth = (int) (chipHeight / CHIPS_RATIO);
            mChipPadding = (int) res.getDimension(R.dimen.email_chip_padding);
            mYadjust = (int) res.getDimension(R.dimen.email_chip_adjust_y);
            mOffsetY = mIconWidth;

            // The font scale is read from the context passed in. The dimensions above are read
            // from the view's own context.
            float fontScale = context.getResources().getConfiguration().fontScale;
            if (fontScale < SCALE_RATIO) {
                mOffsetY += (int) ((fontScale - SCALE_RATIO) * BASE_HEIGHT);
            }
            mChipMarginStart = res.getDimensionPixelOffset(R.dimen.email_chip_margin_start);
            mChipMarginEnd = res.getDimensionPixelOffset(
                    R.dimen.custom_email_chip_margin_end);
        }

        @Override
        public int getHeight() {
            return mChipHeight;
        }

        @Override
        public int getIconWidth() {
            return mIconWidth;
        }

        @Override
        public float getMaxWidth() {
            // Recomputed on every call, so it follows the current view width and chip count.
            return calculateAvailableWidth();
        }

        @Override
        public float getTextSize() {
            return mChipFontSize;
        }

        @Override
        public TextPaint getTextPaint() {
            return getPaint();
        }

        public int getYadjust() {
            return mYadjust;
        }

        @Override
        public int getTagMargin() {
            if (mMargin == 0) {
                float[] widths = new float[1];
                getPaint().getTextWidths(STANDARD_MEASUE_STRING, widths);
                mMargin = (int) widths[0];
            }
            return mMargin;
        }

        @Override
        public int getTrailingPadding() {
            return mChipPadding;
        }

        @Override
        public int getTextX() {
            return (mChipPadding + mIconWidth) >> 1;
        }

        @Override
        public int getTextY() {
            return mOffsetY;
        }

        @Override
        public int getStartPadding() {
            return mChipMarginStart;
        }

        @Override
        public int getEndPadding() {
            return mChipMarginEnd;
        }

        /**
         * Takes the smaller of two widths. One is the smallest screen width in pixels minus two
         * edge distances, the callback's getChipCount() value, the label margin and the add-button
         * width. The other is the view width, or a default when the view is not laid out yet. The
         * method then subtracts horizontal padding and two chip paddings. For example, 1080 - 96 -
         * 0 - 24 - 120 = 840 beats a view width of 900, and 840 - 0 - 24 = 816.
         */
        private float calculateAvailableWidth() {
            Resources res = getResources();
            int windowWidth = (int) (res.getConfiguration().smallestScreenWidthDp
                    * res.getDisplayMetrics().density
                    - res.getDimensionPixelSize(R.dimen.message_compose_edge_distance) * DOUBLE
                    - (callback == null ? 0 : callback.getChipCount())
                    - res.getDimensionPixelSize(
                            R.dimen.message_compose_label_text_view_margin_end)
                    - res.getDimensionPixelSize(R.dimen.button_chips_add_width));
            int editTextWidth = getWidth();
            if (editTextWidth == 0) {
                // getWidth() 有可能获取为0
                editTextWidth = res.getDimensionPixelSize(R.dimen.email_chip_default_max_width);
            }
            int min = windowWidth > editTextWidth ? editTextWidth : windowWidth;
            return min - getPaddingLeft() - getPaddingRight() - mChipPadding * DOUBLE;
        }
    }

    /**
     * 邮件Chips的回调方法。
     */
    public interface EmailChipsCallback {

        /**
         * view is the target container type worked out in itemClickAction: 0, 1 or 2.
         */
        void onChipEdited(int view, Address address);

        int getContainerType();

        void cacheName(String address, String names);

        /**
         * index is a comma-segment position from getAddressIndex. A null result makes chipsOnClick
         * do nothing.
         */
        Address getAddress(int index);

        /**
         * Called with the segment index of each chip whose address is removed, from deleteChips
         * and deleteSelectedChips.
         */
        void onChipSelected(int index);

        void clearChips();

        /**
         * Receives hasShrink from address batches and true after list rebuilds.
         */
        void onEditingStateChanged(boolean scrollToBottom);

        // 获取所有联系人
        ArrayList<Address> getAddresses();

        // 地址重复
        boolean isChipsFocused();

        // RecipientEditText中的三个输入框是可编辑的时候
        boolean isEditable();

        // 获取显示名称
        String getDisplayText(RecipientEntry recipientEntry);

        /**
         * Called only after an initChips rebuild has written its chips.
         */
        void onInputFinished();

        //更新新建邮件界面的焦点
        void onChipsChanged2();
    }
}
