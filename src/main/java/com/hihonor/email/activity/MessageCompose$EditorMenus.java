package com.hihonor.email.activity;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.HnCustConstants;
import com.hihonor.email.R;
import com.hihonor.email.richeditor.ColorPalette;
import com.hihonor.email.richeditor.EditorMainMenu;
import com.hihonor.email.richeditor.EditorTextFormatMenu;
import com.hihonor.email.richeditor.EditorUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.mail.compose.EditableWebViewUtils;

/**
 * The compose editors' menus: the main menu (undo, redo, text format, photo) shown while an editor
 * has focus, the text format menu (the body primary, the quoted text secondary) and its colour
 * palette; both show the rich-text state the focused editor's page reports.
 */
class MessageCompose$EditorMenus implements EditorMainMenu.Callback, EditorTextFormatMenu.Callback,
        ColorPalette.Callback, EditableWebView.RichTextStateChangedCallback {
    final MessageCompose compose;
    final EditorMainMenu mainMenu;
    final EditorTextFormatMenu formatMenu;
    PopupWindow colorPopup;

    MessageCompose$EditorMenus(MessageCompose compose) {
        this.compose = compose;
        mainMenu = compose.findViewById(R.id.editor_main_menu);
        formatMenu = compose.findViewById(R.id.editor_text_format_menu);
        mainMenu.setCallback(this);
        formatMenu.setCallback(this);
        formatMenu.setPrimaryWebView(compose.bodyView);
        formatMenu.setSecondaryWebView(compose.quotedView);
        compose.bodyView.setRichTextStateChangedCallback(this);
        compose.quotedView.setRichTextStateChangedCallback(this);
    }

    /** The editor with focus: the quoted text when it has it, else the body. */
    EditableWebView focusedEditor() {
        return compose.quotedView.isFocused() ? compose.quotedView : compose.bodyView;
    }

    @Override
    public void onTextClick() {
        boolean show = !mainMenu.isTextSelected();
        mainMenu.setTextSelected(show);
        formatMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUndoClick() {
        focusedEditor().undo();
    }

    @Override
    public void onRedoClick() {
        focusedEditor().redo();
    }

    @Override
    public void onPhotoClick() {
        EditorUtils.pickPictureFromGallery(compose);
    }

    @Override
    public void onShowColorPalette(View v, int layoutResId) {
        ColorPalette palette = (ColorPalette) LayoutInflater.from(compose).inflate(layoutResId, null);
        palette.setCallback(this);
        palette.initSelectedState();
        colorPopup = new PopupWindow(palette, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        colorPopup.setOutsideTouchable(true);
        colorPopup.showAsDropDown(v);
    }

    @Override
    public void onCancelClick() {
        mainMenu.setTextSelected(false);
    }

    @Override
    public void onTextColorSelected(String fontColor) {
        focusedEditor().setForeColor2(fontColor);
    }

    @Override
    public int getSelectedIndex() {
        return formatMenu.getFontColorIndex();
    }

    @Override
    public void onColorIconChanged(int iconResId) {
        formatMenu.setFontColorIcon(iconResId);
        colorPopup.dismiss();
    }

    @Override
    public void onFocusStateChanged(boolean isFocus) {
        mainMenu.setVisibility(isFocus ? View.VISIBLE : View.GONE);
        if (!isFocus) {
            formatMenu.setVisibility(View.GONE);
            mainMenu.setTextSelected(false);
        }
    }

    /** The page's state at the cursor: the style bits (undo 0x400, redo 0x800), the size in points, the colour. */
    @Override
    public void onRichTextStateChanged(int styleState, int fontSize, String fontColor) {
        mainMenu.updateMenuState(styleState);
        formatMenu.updateToolBarState(styleState, fontSize, fontColor);
    }

    /**
     * The picture picked from the gallery (request 6) goes into the body at the cursor, as the
     * signature screen inserts one, and is sent as an inline part: its content id is its URI's
     * hash, as the hand-off of a draft gives one.
     */
    void insertPicture(Uri picUri) {
        if (!EditableWebViewUtils.isSupportedImage(compose, picUri)) {
            HnUtils.showShortToastFromRes(compose, R.string.file_not_support);
            return;
        }
        EmailContent.Attachment picture = compose.loadAttachmentInfo(picUri);
        picture.contentId = Integer.toString(picUri.toString().hashCode());
        compose.mInlineAttachments.add(picture);
        String mimeHtml = HnCustConstants.NEWLINE_HTML + "<img id=\"Hw" + System.currentTimeMillis()
                + "\" style=\"max-width:" + compose.getImageMaxWidth() + ";height:auto\" src=\"" + picUri + "\"/>"
                + HnCustConstants.NEWLINE_HTML;
        compose.bodyView.evaluateJavascript(
                "javascript:insertPicture('" + compose.bodyView.escapeForJs(mimeHtml) + "');", null);
        compose.bodyView.requestFocus();
    }
}
