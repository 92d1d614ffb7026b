// Injected by the NetEase login guide into each page of NetEase's web mail until the mailbox page,
// whose address carries the session id, has loaded. On the login page it puts the address and
// password form in front of the code-scanning login, which the phone that shows it cannot scan.
(function () {
    var form = document.getElementById('account-login');
    if (!form) {
        return;
    }
    ['qrcode-login', 'switch-to-account'].forEach(function (id) {
        var element = document.getElementById(id);
        if (element) {
            element.style.display = 'none';
        }
    });
    form.style.display = 'block';
    var address = form.querySelector('input[name=email]');
    if (address && !address.value) {
        address.focus();
    }
})();
