/* The editor page: the body is the editable document; the app's bridge is window.aliasInHtml. */
var InsertionPosition = {INSERT_AT_CURSOR: 'InsertionPosition.INSERT_AT_CURSOR'};

function load() {
    var body = document.body;
    body.style.padding = aliasInHtml.getWebViewTopBottomPadding() + 'px '
            + aliasInHtml.getWebViewLeftRightPadding() + 'px';
    body.style.caretColor = aliasInHtml.getCursorColor();
    body.addEventListener('input', onContentInput);
    document.addEventListener('selectionchange', updateRichTextState);
    body.addEventListener('paste', function (event) {
        event.preventDefault();
        aliasInHtml.excutePaste();
    });
    body.addEventListener('touchend', function () {
        aliasInHtml.showSoftInput();
    });
    fitImages();
    if (aliasInHtml.isSetCursorPosition()) {
        var marker = document.getElementById(aliasInHtml.getCursorElementId());
        if (marker) {
            placeCursorAfter(marker);
            marker.parentNode.removeChild(marker);
        }
    }
    aliasInHtml.setContentLoad();
}

function onContentInput() {
    var range = currentRange();
    var rect = range ? range.getBoundingClientRect() : document.body.getBoundingClientRect();
    aliasInHtml.updateRangePosition(rect.left, rect.top, rect.right, rect.bottom, true);
    aliasInHtml.notifyContentChange();
    updateRichTextState();
}

function currentRange() {
    var selection = window.getSelection();
    if (selection.rangeCount === 0 || !document.body.contains(selection.anchorNode)) {
        return null;
    }
    return selection.getRangeAt(0);
}

function placeCursor(node, atStart) {
    var range = document.createRange();
    range.selectNodeContents(node);
    range.collapse(atStart);
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
}

function placeCursorAfter(node) {
    var range = document.createRange();
    range.setStartAfter(node);
    range.collapse(true);
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
}

/* Inserts html at the cursor; without a cursor in the body, at its end. */
function insertContentForPasting(html, position) {
    if (!currentRange()) {
        placeCursor(document.body, false);
    }
    document.execCommand('insertHTML', false, html);
    onContentInput();
}

function deleteElement(id) {
    var element = document.getElementById(id);
    if (element) {
        element.parentNode.removeChild(element);
    }
}

function setCursorAtBodyEndIfNeed() {
    if (!currentRange()) {
        placeCursor(document.body, false);
    }
}

function setCursorAtBodyBeginIfNeed(force) {
    if (force || !currentRange()) {
        placeCursor(document.body, true);
    }
}

/* A new message is typed above the signature; a draft goes on at its end. */
function setCursorAtMessageContentEnd() {
    if (!currentRange()) {
        placeCursor(document.body, !aliasInHtml.isEditingDraft());
    }
}

/* Inserts a picture's html (the signature screen's) at the cursor and fits it to the editor. */
function insertPicture(html) {
    insertContentForPasting(html, InsertionPosition.INSERT_AT_CURSOR);
    fitImages();
}
