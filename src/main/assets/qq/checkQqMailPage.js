// Injected by the QQ login guide into its login page; window.authcode is the guide. It fills in the
// address to sign in with, and where the page refuses the sign-in it tells the guide why: an
// account younger than 14 days, or one that the security app has to confirm.
(function () {
    var text = document.body ? document.body.innerText : '';
    if (/14\s*天|14 days/i.test(text)) {
        authcode.leaveWhenAccountLessThan14Days();
        return;
    }
    if (/安全中心|security (center|app)/i.test(text)) {
        authcode.leaveWhenAccountSecurityProtects();
        return;
    }
    var user = document.querySelector('input[type=email], input[name=u], input[name=username], input[type=text]');
    var address = authcode.getEmailAddress();
    if (user && !user.value && address) {
        user.value = address.substring(0, address.indexOf('@'));
    }
})();
