// Injected by the Sina login guide into each page it loads; window.authcode is the guide. It finds
// the step of getting an authorization code that the page is at and tells the guide: on the login
// page it fills in the address; where the client service (IMAP, POP3, SMTP) is off it asks the user
// to turn it on (the guide then runs startSinaProtocol.js); where the page asks for a text message
// it hands over the number and the text, which the guide's "send message" sends, and points at the
// page's "sent" button; once the page shows the code it hands the code over. The guide calls
// checkDialog again when the screen turns.
function findByText(pattern) {
    var candidates = document.querySelectorAll('button, a, input[type=button], input[type=submit]');
    for (var i = 0; i < candidates.length; i++) {
        if (pattern.test(candidates[i].innerText || candidates[i].value || '')) {
            return candidates[i];
        }
    }
    return null;
}

// Hands over the code once the page shows it; true then.
function handOverCode() {
    var code = (document.body ? document.body.innerText : '').match(/(?:授权码|authorization code)\D{0,8}([a-z0-9]{16})/i);
    if (code) {
        authcode.setAuthCode(code[1]);
        authcode.updateHeader(2);
        authcode.updateBottom(2);
    }
    return code !== null;
}

// After the text message the page shows the code without loading again: it is looked for each second.
function waitForCode() {
    if (!handOverCode()) {
        setTimeout(waitForCode, 1000);
    }
}

function checkDialog() {
    var text = document.body ? document.body.innerText : '';
    var password = document.querySelector('input[type=password]');
    if (password) {
        var user = password.form && password.form.querySelector('input[type=text], input[type=email]');
        if (user && !user.value) {
            user.value = authcode.getEmailAddress();
        }
        authcode.updateBottom(0);
        return;
    }
    if (handOverCode()) {
        return;
    }
    var sms = text.match(/(?:编辑短信|发送|send)\s*["“]?([^"”\s]+)["”]?\s*(?:发送)?(?:到|至|to)\s*(\d[\d ]{3,}\d)/i);
    if (sms) {
        authcode.setMsgVerifyContent(sms[1]);
        authcode.setMsgVerifyNumber(sms[2]);
        authcode.updateHeader(1);
        authcode.updateBottom(1);
        var sent = findByText(/已发送|sent/i);
        if (sent) {
            var box = sent.getBoundingClientRect();
            authcode.showPopup(box.right, box.bottom, document.documentElement.clientWidth);
        }
        if (!window.waitingForCode) {
            window.waitingForCode = true;
            waitForCode();
        }
        return;
    }
    if (/验证码|verification code/i.test(text) && document.querySelector('input[type=text], input[type=tel]')) {
        authcode.updateHeader(4);
        authcode.updateBottom(0);
    } else if (/IMAP/i.test(text) && findByText(/开启|turn on|enable/i)) {
        authcode.updateHeader(0);
        authcode.showStartServiceDialog();
    }
}

checkDialog();
