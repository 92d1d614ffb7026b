// Injected by the QQ login guide into the settings page (#setting) after sign-in; window.authcode
// is the guide. It tells the guide the signed-in address and which client protocol is on; where
// IMAP is off it asks the user to turn it on. clickGenerateAuthLink (the guide's OK) asks the page
// for an authorization code; checkGenerateAuthCodeStatus (each time the page loads from the code
// service) watches the page for the verification text message and the code, and hands the code
// over. onConfigurationChanged runs when the screen turns.
function findByText(pattern) {
    var candidates = document.querySelectorAll('button, a, input[type=button], input[type=submit]');
    for (var i = 0; i < candidates.length; i++) {
        if (pattern.test(candidates[i].innerText || candidates[i].value || '')) {
            return candidates[i];
        }
    }
    return null;
}

function clickGenerateAuthLink() {
    var generate = findByText(/生成授权码|generate/i) || findByText(/开启|turn on|enable/i);
    if (generate) {
        generate.click();
    }
}

function checkGenerateAuthCodeStatus(id) {
    if (id) {
        clearInterval(id);
    }
    authcode.setInterval(setInterval(function () {
        var text = document.body ? document.body.innerText : '';
        var code = text.match(/(?:授权码|authorization code)\D{0,8}([a-z]{16})/i);
        if (code) {
            authcode.setAuthCode(code[1]);
            authcode.updateHeader(2);
            authcode.updateBottom(2);
        } else if (/短信|text message/i.test(text)) {
            authcode.updateHeader(1);
        }
    }, 1000));
}

function onConfigurationChanged() {
    authcode.updateBottom(document.body && /(?:授权码|authorization code)\D{0,8}[a-z]{16}/i
            .test(document.body.innerText) ? 2 : 0);
}

(function () {
    var text = document.body ? document.body.innerText : '';
    var address = text.match(/[\w.+-]+@(?:qq|foxmail)\.com/i);
    if (address) {
        authcode.setEmailAddress(address[0]);
    }
    var imapOn = /IMAP\/SMTP\S*\s*(?:服务)?\s*(?:已开启|on)/i.test(text);
    authcode.setEnabledProtocol(imapOn ? 'imap' : /POP3\/SMTP\S*\s*(?:服务)?\s*(?:已开启|on)/i.test(text) ? 'pop3' : '');
    if (!imapOn) {
        authcode.showStartServiceDialog();
    }
})();
