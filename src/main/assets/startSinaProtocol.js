// Run by the Sina login guide once the user agreed to turn the client service on: it turns on the
// page's switch of the protocol the guide needs (window.authcode.getRequiredProtocol, "imap") and
// the page's own "turn on" button, after which the page asks for the text message that
// checkSinaMailPage.js reads.
(function () {
    var protocol = new RegExp(authcode.getRequiredProtocol(), 'i');
    var switches = document.querySelectorAll('input[type=checkbox], input[type=radio]');
    for (var i = 0; i < switches.length; i++) {
        var label = switches[i].parentNode ? switches[i].parentNode.innerText : '';
        if (protocol.test(label) && !switches[i].checked) {
            switches[i].click();
        }
    }
    var start = findByText(/开启|保存|turn on|enable|save/i);
    if (start) {
        start.click();
    }
    setTimeout(checkDialog, 300);
})();
