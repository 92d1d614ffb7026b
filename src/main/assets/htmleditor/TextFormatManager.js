/* Text formats: the browser's editing commands on the selection. */
function command(name) {
    document.execCommand(name, false, null);
    aliasInHtml.notifyContentChange();
}

/* The format menu's size level (1 to 7, its list's position plus one) in points, as the menu lists them. */
var FONT_SIZES = [8, 10, 12, 14, 18, 24, 36];

function setFontSize(level) {
    document.execCommand('styleWithCSS', false, true);
    document.execCommand('fontSize', false, '7');
    var fonts = document.querySelectorAll('[style*="xxx-large"], font[size="7"]');
    for (var i = 0; i < fonts.length; i++) {
        fonts[i].removeAttribute('size');
        fonts[i].style.fontSize = FONT_SIZES[level - 1] + 'pt';
    }
    aliasInHtml.notifyContentChange();
}

function setForeColor(color) {
    document.execCommand('styleWithCSS', false, true);
    document.execCommand('foreColor', false, color);
    aliasInHtml.notifyContentChange();
}

/*
 * Tells the app the state at the cursor, as its editor menus read it: the style bits (bold 1, italic 4,
 * underline 16, numbered list 64, bulleted list 256, left 4096, centre 16384, right 65536, undo 0x400,
 * redo 0x800), the font size in points and the colour as "rgb(r, g, b)".
 */
var STYLE_STATES = [['bold', 1], ['italic', 4], ['underline', 16], ['insertOrderedList', 64],
        ['insertUnorderedList', 256], ['justifyLeft', 4096], ['justifyCenter', 16384], ['justifyRight', 65536]];

function updateRichTextState() {
    var state = 0;
    for (var i = 0; i < STYLE_STATES.length; i++) {
        if (document.queryCommandState(STYLE_STATES[i][0])) {
            state |= STYLE_STATES[i][1];
        }
    }
    if (document.queryCommandEnabled('undo')) {
        state |= 0x400;
    }
    if (document.queryCommandEnabled('redo')) {
        state |= 0x800;
    }
    var range = currentRange();
    var node = range ? range.startContainer : document.body;
    var element = node.nodeType === Node.ELEMENT_NODE ? node : node.parentNode;
    var style = window.getComputedStyle(element);
    aliasInHtml.updateRichEditStateFinished(state, Math.round(parseFloat(style.fontSize) * 3 / 4), style.color);
}
