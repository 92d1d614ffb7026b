/* Text formats: the browser's editing commands on the selection. */
function command(name) {
    document.execCommand(name, false, null);
    aliasInHtml.notifyContentChange();
}

function setFontSize(size) {
    document.execCommand('styleWithCSS', false, true);
    document.execCommand('fontSize', false, '7');
    var fonts = document.querySelectorAll('[style*="xxx-large"], font[size="7"]');
    for (var i = 0; i < fonts.length; i++) {
        fonts[i].removeAttribute('size');
        fonts[i].style.fontSize = size + 'px';
    }
    aliasInHtml.notifyContentChange();
}

function setForeColor(color) {
    document.execCommand('styleWithCSS', false, true);
    document.execCommand('foreColor', false, color);
    aliasInHtml.notifyContentChange();
}

/* Tells the app whether the selection is bold and italic, and the link it is in. */
function updateRichTextState() {
    var range = currentRange();
    var node = range ? range.startContainer : null;
    while (node && node.tagName !== 'A') {
        node = node.parentNode;
    }
    aliasInHtml.updateRichEditStateFinished(document.queryCommandState('bold') ? 1 : 0,
            document.queryCommandState('italic') ? 1 : 0, node ? node.href : '');
}
