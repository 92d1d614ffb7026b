/*
 * An email recipient entry field built on MultiAutoCompleteTextView that turns comma- or
 * semicolon-separated text into RecipientEntry objects. Text is committed when a separator is
 * typed, when the IME Done action runs, or when Enter is pressed. Pasted clipboard text is instead
 * parsed into addresses and handed to an enclosing EmailChipsContainer. A commit runs
 * commitDefault, then getUncommitPosition, then commitChips, and commitChips calls createEntry and
 * buildEntry for each token. Errors go through setError, which uses ChipsErrorTips when one is
 * set. Validation always runs through a forwarding validator, and IME deletions are routed through
 * a dynamic proxy so subclasses can react via handleDeleteSurrounding.
 */
package com.hihonor.mail.chips;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own dropdown clicks and receives the adapter's onRecipientsReady callback,
 * leaving the commit and selection hooks empty for subclasses to override.
 */
@SuppressLint("AppCompatCustomView")
public class ChipsEditText extends MultiAutoCompleteTextView implements AdapterView.OnItemClickListener, EmailRecipientAdapter$Callback
{
	private static final String TAG = "ChipsEditText";

    /**
     * Closing the popup never throws out of this view: the unsupported-operation case logs only
     * the message, and any other exception logs the full throwable.
     */
    @Override
    public void dismissDropDown() {
        try {
            super.dismissDropDown();
        } catch (UnsupportedOperationException e) {
            LogUtils.e(TAG, "dismissDropDown->ex:", e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, "dismissDropDown->ex:", e);
        }
    }

    boolean pasting = false;
    
    public boolean isPasting()
    {
        return this.pasting;
    }

    /**
     * Upper bound on the whole field's text length, read from resources once per instance;
     * validateInput cuts text beyond it.
     */
    int chipLength = getResources().getInteger(R.integer.email_address_chip_length);

    int chipCount = getResources().getInteger(R.integer.email_address_chip_count);

    /**
     * Kept here because the superclass does not expose its tokenizer; commitDefault and
     * commitChips return false while it is null.
     */
    MultiAutoCompleteTextView.Tokenizer tokenizer;
    
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit, including the setText calls made by validateInput and isSeparatorAt,
        // so a false result from validateInput ends handling of the change it replaced.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!validateInput(start)) {
                return;
            }
            // Only growing text is checked for a just-typed separator, so deleting a comma never
            // triggers a commit.
            if (count > before) {
                if (isSeparatorAt(s, count)) {
                    commitDefault();
                    return;
                }
            }
            // Any length change clears a shown error, so the invalid-address message disappears as
            // soon as the user edits.
            if (count != before) {
                setError(null);
            }
        }
    };

    /**
     * 转发验证类。
     */
    private static class ForwardValidator implements Validator {

        private Validator delegate = null;

        /**
         * 设置验证类，供之后转发调用。
         */
        public void setDelegate(final Validator validator) {
            delegate = validator;
        }

        /**
         * 空实现。
         */
        @Override
        public CharSequence fixText(final CharSequence invalidText) {
            return "";
        }

        /**
         * 转发调用；未设置验证类时视为有效。
         */
        @Override
        public boolean isValid(final CharSequence text) {
            return delegate == null || delegate.isValid(text);
        }
    }

    private final ChipsEditText.ForwardValidator forwardValidator = new ChipsEditText.ForwardValidator();

    private ScrollView scrollView;

    private boolean scrollViewChecked;

    private ChipsErrorTips errorTips;

    private boolean popupMinSpace;

    /**
     * 构造方法。
     * @param context 上下文。
     * @param attrs   属性集合。
     */
    public ChipsEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setValidator(forwardValidator);
        setOnEditorActionListener((final TextView view, final int actionId, final KeyEvent event) -> onEditorAction(view, actionId, event));
        setOnItemClickListener(this);

        addTextChangedListener(textWatcher);
        popupMinSpace = context.getResources().getBoolean(R.bool.enable_popup_min_space);
    }

    /**
     * 判断光标前的字符是否为分隔符。
     */
    final boolean isSeparatorAt(CharSequence s, int count) {
        int index;
        int end = getSelectionEnd();
        if (end == 0) {
            index = 0;
        } else {
            index = end - 1;
        }

        char c = s.charAt(index);
        if (c == ' ' && count == 2) {
            if (--index >= 0) {
                c = s.charAt(index);
                if (s.length() == end) {
                    setText(s.subSequence(0, index + 1));
                } else {
                    LogUtils.i(TAG, "the end is %d, length is %d", end, s.length());
                }
            }
        }
        return c == ',' || c == ';';
    }

    /**
     * The Done action commits pending text when some follows the last comma. If no commit happens,
     * focus moves to the next view below, and the action is reported as handled only when one of
     * these succeeds.
     */
    private boolean handleEditorAction(final int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (needCommitChips()) {
                if (commitDefault()) {
                    return true;
                }
            }
            if (moveFocusToNext()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 编辑器动作监听。
     */
    private boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        return handleEditorAction(actionId);
    }

    /**
     * True when offset lies before the end of the last ChipsTextSpan that getSpans returns; false
     * when the text has no such spans.
     */
    boolean hasChipSpanAfter(final int offset) {
        final Editable editable = getText();
        final ChipsTextSpan[] spans = editable.getSpans(0, editable.length(), ChipsTextSpan.class);
        return spans != null && spans.length > 0 && offset < editable.getSpanEnd(spans[spans.length - 1]);
    }

    /**
     * 跳过位置之后的分隔符及其后的一个空格。
     */
    private int skipSeparator(final int end) {
        if (end >= length()) {
            return end;
        }

        int index = end;
        final char charAt = this.getText().toString().charAt(index);
        if ((charAt == ',') || (charAt == ';')) {
            index++;
        }

        return index < length() && this.getText().toString().charAt(index) == ' ' ? index + 1 : index;
    }

    final boolean validateInput(int start) {
        Editable editable = getText();
        int length;
        // Text over chipLength is cut to chipLength. Otherwise, for any comma- or semicolon-separated
        // part longer than maxAddressLength, the extra characters at the edit start are removed, unless
        // it has the "name <local@domain>" shape whose name contains the local part.
        if ((length = editable.length()) > chipLength) {
            truncateText(editable, chipLength);
            return false;
        } else {
            String[] emails = editable.toString().trim().replace(";", ",").split(",");
            for (int i = 0; i < emails.length; i++) {
                if (emails[i].length() > maxAddressLength) {
                    if (!isNamedAddress(emails[i])) {
                        // The cut length is how far the part exceeds maxAddressLength, capped at
                        // the text length. Example: with a limit of 10 and a 13-character part,
                        // excessEnd is start + 3, so three characters starting at start are
                        // removed and the cursor stays at start.
                        int excessEnd = Math.min(start + emails[i].length() - maxAddressLength, length);
                        clearComposingText();
                        setText(TextUtils.concat(editable.subSequence(0, start), editable.subSequence(excessEnd, length)));
                        setSelection(start);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void truncateText(Editable editable, int end) {
        // The IME's composing span is cleared before replacing the text, so the cut is not undone
        // by the keyboard.
        clearComposingText();
        setText(editable.subSequence(0, end));
    }

    /**
     * Splits the range from fromPosition (floored at 0) to toPosition into tokens and builds one
     * entry per token. Each next token starts one past the previous token's end. A single null or
     * invalid entry rejects the whole batch: the list is cleared, the single-address error is
     * shown, and nothing is committed. The method returns true only when at least one entry was
     * built and a callback is set. An empty result clears the error but still returns false.
     */
    private boolean commitChips(final int fromPosition, final int toPosition, final Editable editable) {
        if (tokenizer == null) {
            return false;
        }

        final List<RecipientEntry> list = new ArrayList<>();
        boolean submitBarError = false;
        int start;
        if (fromPosition > 0) {
            start = fromPosition;
        } else {
            start = 0;
        }

        while (start < toPosition) {
            final int tokenEnd = findChipEnd(start, editable);
            final RecipientEntry entry = createEntry(start, tokenEnd, editable);
            start = tokenEnd + 1;
            if (entry != null) {
                if (!entry.isValid()) {
                    submitBarError = true;
                    break;
                } else {
                    list.add(entry);
                }
            } else {
                submitBarError = true;
                break;
            }
        }

        if (submitBarError) {
            list.clear();
            setError(getContext().getString(R.string.message_compose_error_invalid_email_single));
            return false;
        } else {
            setError(null);
        }
        
        if (list.size() != 0 && callback != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                RecipientEntry entry = list.get(i);
                // The returned text is not used here; each entry is only passed through the
                // callback before onEntriesCommitted receives the batch.
                callback.getEntryText(entry);
            }
            
            final int position;
            if (fromPosition <= 0) {
                position = 0;
            } else {
                position = fromPosition;
            }
            onEntriesCommitted(position, list.toArray(new RecipientEntry[list.size()]));
            if (HnUtility.isCommitCallbackEnabled()) {
                if (callback != null) {
                    callback.onChipsChanged();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean moveFocusToNext() {
        // Searches downward only, so with no focusable view below, the caller falls back to
        // default key handling.
        final View nextView = focusSearch(View.FOCUS_DOWN);
        if (nextView != null) {
            nextView.requestFocus();
            return true;
        }
        return false;
    }
    
    /**
     * Returns null when start is at or past the last character, so a lone trailing character is
     * never turned into an entry. An end beyond the text is clamped to the text length.
     */
    private RecipientEntry createEntry(final int start, int end, final Editable editable) {
        final String content = editable.toString();
        if (start >= content.length() - 1) {
            return null;
        }
        if (end > content.length()) {
            end = content.length();
        }
        final String subString = content.substring(start, end).trim();
        onPopupReset();
        // A blank token or a lone comma or semicolon is removed from the text, and the resulting
        // null makes commitChips report an error.
        if (subString.length() > 0 && !" ".equals(subString) && !subString.equals(",") && !";".equals(subString)) {
            return buildEntry(subString);
        } else {
            getText().delete(start, end);
            return null;
        }
    }

    /**
     * Extends the tokenizer's end by one when the character at end + 1 is a comma or semicolon, so
     * commitChips' next start (end + 1) falls after that separator.
     */
    private int findChipEnd(final int start, final Editable editable) {
        int end = tokenizer.findTokenEnd(editable, start);
        if (editable.length() > end + 1) {
            final char separate = editable.charAt(end + 1);
            if (separate == ',' || separate == ';') {
                end++;
            }
        }
        return end;
    }

    /**
     * When the resource flag is on, one field height of extra room is reserved for the popup.
     */
    private int getPopupMinHeight() {
           if (popupMinSpace) {
                return getHeight();
           }
           return 0;
    }

    @Override
    public boolean enoughToFilter() {
        // Suppresses filtering, and therefore the dropdown, when the enclosing scroll view is too
        // short. Example: with a 100 px field and the flag on, a 150 px scroll view fails the
        // check because 150 is less than 200.
        if(scrollView != null && scrollView.getHeight() < getHeight() + getPopupMinHeight()) {
            return false;
        }
        return super.enoughToFilter();
    }

    /**
     * 在配置发生改变的时候 dismiss popupWindow.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dropdown is dismissed only when text is present and the popup is showing.
        if (!TextUtils.isEmpty(getText()) && isPopupShowing()) {
            LogUtils.i(TAG, "dismissDropDown");
            dismissDropDown();
        }
    }

    /**
     * 创建输入法连接，并通过代理拦截删除操作。
     */
    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            LogUtils.w(TAG, "onCreateInputConnection -> connection is null");
            return null;
        }
        // The IME receives the current selection and caps mode from this view before the options
        // are rewritten.
        outAttrs.initialSelStart = getSelectionStart();
        outAttrs.initialSelEnd = getSelectionEnd();
        outAttrs.initialCapsMode = connection.getCursorCapsMode(getInputType());
        // When the action bits share any bit with IME_ACTION_DONE, the action is replaced by Done.
        // Clearing the no-enter flag below then lets the keyboard show the action key, which ends
        // in handleEditorAction.
        if ((outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION & EditorInfo.IME_ACTION_DONE) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_MASK_ACTION;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.actionLabel = getContext().getString(R.string.done);

        ChipsEditText.InputConnectionProxy connectionProxy = new ChipsEditText.InputConnectionProxy(connection, this);
        // The proxy implements the interfaces of the connection class's superclass. If that set
        // lacks InputConnection, the instanceof check fails and the unwrapped connection is
        // returned.
        final Object newInstance = Proxy.newProxyInstance(InputConnection.class.getClassLoader(),
                connection.getClass().getSuperclass().getInterfaces(), connectionProxy);
        if (newInstance instanceof InputConnection) {
            connection = (InputConnection) newInstance;
        }
        return connection;
    }

    private boolean isNamedAddress(final String text) {
        final String[] textArr = text.split("<");
        if (textArr.length == 2 && textArr[1].contains("@")) {
            String[] splitText = textArr[1].split("@");
            if (splitText.length == 2 && textArr[0].contains(splitText[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True whenever no validator has been set through setValidator.
     */
    private boolean isValidAddress(final String text) {
        return forwardValidator.isValid(text);
    }

    /**
     * A no-op observer that setAdapter installs on every adapter.
     */
    private static class InnerEntriesUpdatedObserver implements BaseRecipientAdapter.EntriesUpdatedObserver {
        @Override
        public void onEntriesUpdated(List<RecipientEntry> entries) {
        }
    }

    /**
     * 监听key 事件, 拦截 <回车> <删除> 事件
     * @param keyCode 按键值
     * @param event   按键事件
     * @return        如果为true不再传播该按键
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // While the popup is showing, Enter falls through to the superclass so the
                // dropdown can handle it. Otherwise a plain Enter follows the same
                // commit-or-move-focus path as the Done action.
                if (!isPopupShowing()) {
                    if (event.hasNoModifiers()) {
                        if (needCommitChips()) {
                            if (commitDefault()) {
                                return true;
                            }
                        }
                        if (moveFocusToNext()) {
                            return true;
                        }
                        LogUtils.d(TAG, "onKeyDown do nothing");
                    }
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                // A subclass can consume hardware delete keys by returning true from
                // shouldIgnoreDelete; the default lets them through.
                if (shouldIgnoreDelete()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(final AdapterView<?> view, final View itemView, final int position, final long id) {
        // Negative positions are dropped before the onItemSelected hook, which is empty here.
        if (position < 0) {
            return;
        }
        onItemSelected(position);
    }

    protected void onItemSelected(final int position) {
    }

    public boolean shouldIgnoreDelete() {
        return false;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The nearest ScrollView ancestor is looked up only once, because the flag is set even
        // when none is found; later size changes skip the walk.
        if (scrollView == null && !scrollViewChecked) {
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof ScrollView)) {
                parent = parent.getParent();
            }
            if (parent instanceof ScrollView) {
                scrollView = (ScrollView) parent;
            }
            scrollViewChecked = true;
        }
        // Re-read on each size change; onRecipientsReady uses it as the margin kept below the
        // field.
        chipHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.filter_contacts_chip_height);
    }

    /**
     * 粘贴
     */
    @Override
    public boolean onTextContextMenuItem(final int id) {
        // Paste is always reported as handled, whatever handlePasteClip does with the clip; other
        // menu items go to the superclass.
        if (id == android.R.id.paste) {
            final ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = cm.getPrimaryClip();
            handlePasteClip(clip);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 将剪贴板文本合并到当前内容中，解析为地址后交给所在的容器。
     */
    private void handlePasteClip(ClipData clip) {
        if (clip == null) {
            LogUtils.d(TAG, "handlePasteClip2->paste failed->clip == null");
            return;
        }
        // Only plain text, HTML, phone and email clip types are parsed; any other clip is logged
        // by MIME type and nothing is pasted.
        if (clip.getDescription().hasMimeType("text/plain") || clip.getDescription().hasMimeType("text/html")
                || clip.getDescription().hasMimeType("vnd.android.cursor.item/phone_v2")
                || clip.getDescription().hasMimeType("vnd.android.cursor.item/email_v2")) {
            final int count = clip.getItemCount();
            CharSequence content;
            ClipData.Item item;
            for (int i = 0; i < count; ++i) {
                item = clip.getItemAt(i);
                content = item.getText();
                if (content != null) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    CharSequence srcContent = getText();
                    StringBuilder builder = new StringBuilder();
                    // With no selection or the cursor at the end, only the clip text is parsed and
                    // the field is left as it is. Otherwise the clip replaces the selection, the
                    // merged text is parsed, and the field is emptied.
                    if (start < 0 || end < 0 || start == length()) {
                        builder.append(content);
                    } else {
                        builder.append(srcContent.subSequence(0, start)).append(content)
                                .append(srcContent.subSequence(end, length()));
                        setText("");
                    }
                    // Every whitespace character, including line breaks, becomes a space before
                    // parsing, so multi-line clips parse as one address list.
                    String addr = builder.toString().replaceAll("\\s", " ");
                    final Address[] addresses = Address.parseAddresses(addr, false, 0, false);
                    try {
                        // Failures while handing the addresses to the container are logged, and
                        // the loop goes on to the next clip item.
                        sendAddressesToContainer(addresses);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "handlePasteClip2->", e);
                    }
                }
            }
        } else {
            final int count = clip.getDescription().getMimeTypeCount();
            for (int i = 0; i < count; ++i) {
                LogUtils.d(TAG, "handlePasteClip2->paste failed-> mimeType: " + clip.getDescription().getMimeType(i));
            }
        }
    }

    public void onStringsSet(final String[] strings, final boolean changed) {}

    public void onStringsUpdated(final String[] strings, final boolean changed, final boolean paste) {
    }

    public void onAddressesSet(final Address[] addresses, final boolean changed) {}

    public void onAddressesUpdated(final Address[] addresses, final boolean changed, final boolean paste) {}

    public void onStringSet(final String string) {}

    public void onTokenAdded() {}

    @Override
    public void onRecipientsReady() {
        // Keeps the field's bottom at least chipHeight above the scroll view's visible bottom.
        // That limit is raised to the view's top plus the field's minimum height when it would
        // fall above it. Example: a field bottom of 900, a scroll bottom of 1000 and a chipHeight
        // of 120 give a limit of 880, so the view scrolls by 20.
        if (scrollView == null) {
            return;
        }
        Rect rect1 = new Rect();
        this.getGlobalVisibleRect(rect1);
        int fieldRectBottom = rect1.bottom;

        Rect rect2 = new Rect();
        this.scrollView.getGlobalVisibleRect(rect2);
        int scrollViewBottom = rect2.bottom - chipHeight;
        int scrollViewTop = rect2.top + getMinHeight();
        int scrollBottomPosition = 0;

        if (scrollViewBottom < scrollViewTop) {
            scrollViewBottom = scrollViewTop;
        }

        if (fieldRectBottom > scrollViewBottom) {
            scrollBottomPosition = fieldRectBottom - scrollViewBottom;
            this.scrollView.scrollBy(0, scrollBottomPosition);
        }
    }

    public void setCallback(Callback aC) {
        callback = aC;
    }

    /**
     * getEntryText is used by commitChips and replaceTextWithEntry, getMaxChips by
     * getUncommitPosition, and onChipsChanged after a commit when the commit callback is enabled.
     */
    public interface Callback {

        int getChipCount();

        String getEntryText(RecipientEntry entry);

        void onChipsChanged();

        int getMaxChips();
    }

    private static class InputConnectionProxy implements InvocationHandler {
        private InputConnection connection;
        private ChipsEditText editText;

        InputConnectionProxy(InputConnection inputConnection, ChipsEditText chipsEditText) {
            connection = inputConnection;
            editText = chipsEditText;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            // Only a two-argument deleteSurroundingText call qualifies, and the arguments are
            // parsed through toString so boxed ints work.
            if ("deleteSurroundingText".equals(method.getName()) && args != null && args.length == 2) {
                try {
                    int before = Integer.parseInt(args[0].toString());
                    int after = Integer.parseInt(args[1].toString());
                    // The hook runs for a backward-only delete when exactly one character sits
                    // before the cursor. Its argument is true when more than one character is to
                    // be deleted.
                    if (before >= 1 && after == 0
                            && connection.getTextBeforeCursor(1, 0) != null
                            && connection.getTextBeforeCursor(1, 0).toString().length() == 1) {
                        if (editText != null) {
                            editText.handleDeleteSurrounding(before > 1);
                        }
                    }
                } catch (NumberFormatException e) {
                    LogUtils.w(TAG, "deleteSurroundingText invoke NumberFormatException ");
                }
            }
            // Every call, including qualifying deletes, still reaches the real connection; the
            // hook's result does not change the return value.
            return method.invoke(connection, args);
        }
    }

    /**
     * May be null for commitChips, but getUncommitPosition with non-empty text and
     * replaceTextWithEntry call it without a check, so it must be set before those run.
     */
    ChipsEditText.Callback callback;

    /**
     * Zero until the first onSizeChanged.
     */
    private int chipHeight;

    /**
     * Per-address length limit used by validateInput and buildEntry.
     */
    private int maxAddressLength = getResources().getInteger(R.integer.email_address_max_length);

    public void setErrorTips(ChipsErrorTips errorTips) {
        this.errorTips = errorTips;
    }

    public boolean handleDeleteSurrounding(boolean flag) {
        return false;
    }

    /**
     * 设置适配器。
     */
    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(final T adapter) {
        // The adapter must be a BaseRecipientAdapter; any other type fails the cast below, after
        // the superclass has already accepted it.
        super.setAdapter(adapter);

        ((BaseRecipientAdapter) adapter)
                .setEntriesUpdatedObserver(new ChipsEditText.InnerEntriesUpdatedObserver());
    }

    /**
     * 设置错误提示文本
     */
    @Override
    public void setError(final CharSequence error) {
        if (errorTips != null) {
            errorTips.showTip(error);
        } else {
            super.setError(error);
        }
    }

    /**
     * 获取错误提示文本
     * <p>
     * 主要结合#setError()使用。
     */
    @Override
    public CharSequence getError() {
        if (errorTips != null) {
            return errorTips.getTipText();
        } else {
            return super.getError();
        }
    }

    /**
     * 设置分词器。
     * <p>
     * 部分TextWatcher的触发依赖分词器的实现。
     */
    @Override
    public void setTokenizer(final MultiAutoCompleteTextView.Tokenizer token) {
        tokenizer = token;
        super.setTokenizer(token);
    }

    /**
     * 设置验证器。
     */
    @Override
    public void setValidator(final Validator validator) {
        // The superclass always holds the forwarder, so passing null just turns validation off,
        // and every text then counts as valid.
        forwardValidator.setDelegate(validator);
        super.setValidator(forwardValidator);
    }

    /**
     * 空实现。
     */
    @Override
    public void performValidation() {}

    protected void replaceTextWithEntry(final int position) {
        // The dropdown item is first normalized by createValidatedEntry, and then the whole field
        // text, not just the current token, is replaced by the callback's text for it.
        final RecipientEntry entry = createValidatedEntry((RecipientEntry) getAdapter().getItem(position));
        if (entry == null) {
            return;
        }
        clearComposingText();
        final Editable editable = getText();
        int end = editable.length();
        String pasteString = callback.getEntryText(entry);
        if (pasteString != null) {
            editable.replace(0, end, pasteString);
            setSelection(length());
        }
    }

    protected void onEntriesCommitted(final int position, final RecipientEntry[] entries) {
    }

    protected void onPopupReset() {
    }

    protected boolean isSingleRecipientMode() {
        return this.getAdapter() != null && ((BaseRecipientAdapter) this.getAdapter()).getQueryType() == 1;
    }

    public boolean needCommitChips() {
        String orginalText = getText().toString().trim();
        int lastChipsIndex = orginalText.lastIndexOf(",");
        int length = orginalText.length();
        LogUtils.d(TAG, "needCommitChips lastChipsIndex = " + lastChipsIndex + ", length = " + length);

        return  length != lastChipsIndex + 1;
    }

    protected boolean commitDefault() {
        if (tokenizer == null) {
            return false;
        }

        // The cursor is forced to the end, so the commit range always ends at the text length,
        // whatever the previous selection was.
        setSelection(length());
        final Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        int tokenEnd = tokenizer.findTokenEnd(getText(), start);
        tokenEnd = skipSeparator(tokenEnd);
        int uncommitPosition = getUncommitPosition();
        LogUtils.d(TAG, "commitDefault->start = " + start + ",whatEnd =  " + tokenEnd + ",additionStart = " + uncommitPosition
                + " getSelectionEnd " + getSelectionEnd() + " end " + end);
        // The range starts at the smaller of the last token's start and the first uncommitted
        // offset, so text typed after the chip limit can still be picked up from the uncommitted
        // offset.
        return start < uncommitPosition ? commitChips(start, end, editable)
                : commitChips(uncommitPosition, end, editable);
    }

    protected RecipientEntry buildEntry(final String text) {
        // Text longer than maxAddressLength + 1 is rejected unless it has the named-address shape.
        if (TextUtils.isEmpty(text) || (text.length() > maxAddressLength + 1 && !isNamedAddress(text))) {
            return null;
        }
        final Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        String content = null;
        String address = null;
        boolean isValidate = isValidAddress(text);
        // For a valid address, the first RFC 822 token gives a named entry when it has a name.
        // Otherwise it gives an address entry when it has an address.
        if (isValidate && tokens != null && tokens.length > 0) {
            content = tokens[0].getName();
            if (!TextUtils.isEmpty(content)) {
                return RecipientEntry.createNamedEntry(content, tokens[0].getAddress(), isValidate);
            }
            address = tokens[0].getAddress();
            if (!TextUtils.isEmpty(address)) {
                return RecipientEntry.createAddressEntry(address, isValidate);
            }
        }
        if (!isValidate) {
            String tempText = forwardValidator.fixText(text).toString();
            address = tempText;
            if (!TextUtils.isEmpty(tempText) && tempText.contains(text)) {
                final Rfc822Token[] fixedTokens = Rfc822Tokenizer.tokenize(tempText);
                if (fixedTokens.length > 0) {
                    // 修正后的文本可解析时按有效地址处理
                    address = fixedTokens[0].getAddress();
                    isValidate = true;
                }
            }
        }

        // When nothing above produced an entry, an address entry is built from the resolved
        // address, or from the raw text if that is empty, and carries the computed validity.
        return RecipientEntry.createAddressEntry(!TextUtils.isEmpty(address) ? address : text, isValidate);
    }

    protected void sendAddressesToContainer(final Address[] addresses) {
        // Climbs the parent chain to the nearest EmailChipsContainer and returns silently when the
        // root is reached first.
        View pGroup = this;
        do {
            pGroup = (ViewGroup)pGroup.getParent();
            if (pGroup == null) {
                return;
            }
        } while (!(pGroup instanceof EmailChipsContainer));
        ((EmailChipsContainer)pGroup).addRecipients(addresses);
    }

    protected RecipientEntry createValidatedEntry(final RecipientEntry entry) {
        RecipientEntry result = null;
        if (entry == null) {
            return result;
        }
        LogUtils.d(TAG, "createValidatedEntry");
        final String address = entry.getAddress();
        // The -2 contact id is rebuilt as a named entry only in multi-recipient mode. A created
        // recipient whose display name is empty, equals the address, or goes with an invalid
        // address becomes a plain address entry.
        if (!isSingleRecipientMode() && entry.getContactId() == -2L) {
            result = RecipientEntry.createNamedEntry(entry.getDisplayName(), address,
                    entry.isValid());
        } else if (RecipientEntry.isCreatedRecipient(entry.getContactId())
                && (TextUtils.isEmpty(entry.getDisplayName()) || TextUtils.equals(entry.getDisplayName(), address)
                        || !forwardValidator.isValid(address))) {
            result = RecipientEntry.createAddressEntry(address, entry.isValid());
        } else {
            result = entry;
        }
        // Validity is recomputed on the given entry and on the chosen result.
        entry.setValid(isValidAddress(address));
        result.setValid(entry.isValid());
        return result;
    }

    /**
     * 跳过已提交的地址，返回尚未提交部分的起始位置。
     */
    int getUncommitPosition() {
        // Counts commas and semicolons from the start until getMaxChips separators are seen, and
        // returns the offset just after the last one counted. Example: with a maximum of 2,
        // "a,b,c" stops after the second comma at offset 4. With a maximum of 0 the loop does not
        // run and the result is 0.
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            LogUtils.w(TAG, "getUncommitPostion text is empty");
            return 0;
        }
        int length = text.length();
        int addressMaxCount = callback.getMaxChips();
        int chipsCount = 0;
        int additionStart = 0;
        int index = 0;

        while (index < length && chipsCount < addressMaxCount) {
            char position = text.charAt(index);
            if (position == ',' || position == ';') {
                chipsCount += 1;
            }
            index += 1;
        }

        additionStart = index == 0?0:index;
        // When fewer separators exist than the maximum, the scan reaches the text end and the last
        // index is returned instead. Example: "a,b,c" with a maximum of 5 gives 4, and a
        // one-character text gives 0.
        if(additionStart > length-1){
            LogUtils.w(TAG, "getUncommitPostion additionStart > length-1, additionStart:" + additionStart + " length:" + length);
            return length-1 > 0 ? length -1 : 0;
        }

        return additionStart;
    }
}
