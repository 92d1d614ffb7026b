/*
 * Tracks which compose recipients have S/MIME certificates, marks their chips to match, and
 * decides how to send when encryption is on but some recipients lack one. Addresses with a
 * certificate are stored per account id in mCertTableMap. They are found in one of two ways:
 * synchronously through the SmimeController in loadCertificates, or, for EAS accounts only,
 * through a background CertStatAsync query whose result comes back in onLoaded. The chip rows then
 * mark each span valid or invalid against that list. GAL callbacks installed by setGalCallback
 * drive these lookups, so init must run first. Several paths also return early until setAccount
 * and setSmimeFragmentIfNeccessary have supplied an account and a fragment.
 */
package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.email.ui.CertStatAsync;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.hihonor.email.R;
import com.hihonor.mail.chips.ChipsContainer;
import com.hihonor.mail.chips.ChipsEditText;
import com.hihonor.mail.chips.ChipsTextSpan;
import com.hihonor.mail.chips.EmailChipsContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the callback for both the S/MIME fragment and CertStatAsync, so its state is changed
 * from GAL callbacks, dialog handlers and background-query results.
 */
public class HnMessageComposeSmimeExImpl extends HnMessageComposeSmimeEx implements
        MessageComposeSmimeFragment.Callback, CertStatAsync.AsyncCallback {
    private static final String TAG = "HnMessageComposeExImpl";

    /**
     * Row codes passed through loadCertificates, CertStatAsync and onLoaded to say which recipient
     * row an address belongs to; any other value selects no row and the update is dropped.
     */
    private static final int TYPE_TOROW = 1;

    private static final int TYPE_CCROW = 2;

    private static final int TYPE_BCCROW = 3;

    /**
     * Static, so it is shared by all instances; init replaces it with a new single-thread
     * executor, so certificate queries submitted after that run one at a time in submission order.
     */
    private static ExecutorService sSingleTaskExecutor;

    private Context mContext;

    private EmailChipsContainer mToRow;

    private EmailChipsContainer mCcRow;

    private EmailChipsContainer mBccRow;

    MessageComposeSmimeFragment mSmimeFragment;

    private SmimeController mSmimeController;

    /**
     * Per-row flags: doUpdateEncUi sets one back to true before recalculating, and
     * updateChipsContainer clears it when any chip in that row has no certificate;
     * isChipsHaveCerts needs all three to be true.
     */
    private boolean mIsToCert = true;

    private boolean mIsCcCert = true;

    private boolean mIsBccCert = true;

    /**
     * Read once when the object is created; when false, most of the overrides below return at
     * once.
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();

    private boolean mIsEasAccount;

    Account mAccount;

    /**
     * Addresses known to have a certificate, keyed by account id. Entries are only ever added, and
     * the same address can be appended twice; every lookup only tests membership, by exact string
     * match.
     */
    HashMap<Long, ArrayList<String>> mCertTableMap = new HashMap<Long, ArrayList<String>>();

    /**
     * Snapshot of the sign and encrypt state taken in setSecurityState, compared against the
     * fragment in isSignOrEncryIconChanged.
     */
    private boolean mIsCurrentSign;

    private boolean mIsCurrentEncrypt;

    /**
     * When true, setAddresses rewrites the message recipients so that only addresses with a
     * certificate remain.
     */
    private boolean mIsNeedRemoveReciver = false;

    @Override
    public void setIsNeedRemoveReciver(boolean isNeedRemoveReciver) {
        // The request is ignored when S/MIME is disabled, so the flag stays false.
        if (mIsSmimeEnabled) {
            this.mIsNeedRemoveReciver = isNeedRemoveReciver;
        }
    }

    /**
     * Creates the account's list the first time it is needed; duplicates are not filtered.
     */
    private void addAddressToCertTable(long accountId, String addr) {
        ArrayList<String> addrList = mCertTableMap.get(accountId);
        if (addrList == null) {
            addrList = new ArrayList<String>();
            mCertTableMap.put(accountId, addrList);
        }
        addrList.add(addr);
    }

    /**
     * Runs each existing chip of the row back through the row's own GAL callback. With the
     * callbacks from setGalCallback, this calls loadCertificates with isUpdate true, which records
     * any certificate found and refreshes that row. Chips are read as spans of the edit text, so
     * addresses not yet turned into chips are skipped.
     */
    private void checkCert(EmailChipsContainer chipRow) {
        if (chipRow == null) {
            LogUtils.w(TAG, "checkCert->row is null");
            return;
        }
        final Editable text = chipRow.getEditText().getText();
        final ChipsTextSpan[] textSpans = text.getSpans(0, text.length(), ChipsTextSpan.class);
        for (int i = 0; i < textSpans.length; i++) {
            ChipsContainer.GalCallback callback = chipRow.getGalCallback();
            if (callback != null) {
                final String addrStr = textSpans[i].getText();
                callback.onGalEntrySelected(addrStr);
            }
        }
    }

    /**
     * Rechecks the chips of all three rows, in To, Cc, Bcc order.
     */
    final void checkAllCert() {
        checkCert(mToRow);
        checkCert(mCcRow);
        checkCert(mBccRow);
    }

    /**
     * Handles the "delete recipients without certificate, then send" choice. If no address for the
     * account has a certificate, or no current recipient does, it clears the rows' S/MIME state
     * and does not send. Otherwise it sets the removal flag and sends. Example: To holds a@x (has
     * a certificate) and b@x (has none), so the message goes only to a@x.
     */
    final void clickRecipientSendBtn(final MessageCompose compose) {
        ArrayList<String> listAddressHasCer = mCertTableMap.get(mAccount.getId());
        if (listAddressHasCer == null) {
            mToRow.clearSmime();
            mCcRow.clearSmime();
            mBccRow.clearSmime();
            return;
        }
        boolean isCanSend = canEncSend(listAddressHasCer);
        LogUtils.i(TAG, "showSmimeTipsDialog isCanSend: " +
                isCanSend);
        if (isCanSend) {
            // Must be set before sending so that setAddresses, when it runs for this message,
            // keeps only the recipients that have a certificate.
            mIsNeedRemoveReciver = true;
            smimeSendMessage(compose);
        } else {
            mToRow.clearSmime();
            mCcRow.clearSmime();
            mBccRow.clearSmime();
        }
    }

    /**
     * True as soon as any one recipient in any row has a certificate; later rows are not examined
     * once one matches.
     */
    final boolean canEncSend(ArrayList<String> listAddressHasCer) {
        boolean isCanSend = canEncSend(mToRow, listAddressHasCer);
        if (!isCanSend) {
            isCanSend = canEncSend(mCcRow, listAddressHasCer);
        }
        if (!isCanSend) {
            isCanSend = canEncSend(mBccRow, listAddressHasCer);
        }
        return isCanSend;
    }

    /**
     * Returns the row's addresses that appear in the certificate list, keeping the row's order.
     * The match is exact and case-sensitive, so an address stored with different case does not
     * match.
     */
    private ArrayList<Address> getAddresses(ArrayList<String> listAddressHasCer,
            EmailChipsContainer row) {
        ArrayList<Address> list = new ArrayList<Address>();
        ArrayList<Address> listAll = row.getAddressList();
        for (int i = 0; i < listAll.size(); i++) {
            String address = listAll.get(i).getAddress();
            if (listAddressHasCer.contains(address)) {
                list.add(listAll.get(i));
            }
        }
        return list;
    }

    /**
     * Stops at the first address in the row found in the certificate list; an empty row gives
     * false.
     */
    private boolean canEncSend(EmailChipsContainer row, ArrayList<String> listAddressHasCer) {
        boolean isCanDecSend = false;
        ArrayList<Address> listAll = row.getAddressList();
        int size = listAll.size();
        for (int i = 0; i < size; i++) {
            final Address aEntry = listAll.get(i);
            final String address = aEntry.getAddress();
            if (listAddressHasCer.contains(address)) {
                isCanDecSend = true;
                break;
            }
        }
        return isCanDecSend;
    }

    /**
     * Forces the chips of a row to redraw with their updated valid flags by setting the edit text
     * to a copy of its own contents. It does nothing when the text holds no chip spans. Replacing
     * the text resets the selection, so the cursor is put back at the end, but only when the field
     * has focus.
     */
    private void doUpdateChipSpan(EmailChipsContainer chipRow) {
        if (chipRow == null) {
            LogUtils.w(TAG, "doUpdateChipSpan fail for row null");
            return;
        }
        ChipsEditText editText = chipRow.getEditText();
        if (editText == null) {
            return;
        }

        Editable text = editText.getText();
        if (text == null || text.length() <= 0) {
            return;
        }
        ChipsTextSpan[] textSpans = text.getSpans(0, text.length(), ChipsTextSpan.class);
        if (textSpans == null || textSpans.length <= 0) {
            LogUtils.w(TAG, "doUpdateChipSpan chips is empty");
            return;
        }
        int start = text.length();
        editText.clearComposingText();
        editText.setText(text.subSequence(0, start));
        if (editText.isFocused()) {
            editText.setSelection(start);
        }
    }

    /**
     * True only if no row has a chip without a certificate as of the last recalculation.
     */
    private boolean isChipsHaveCerts() {
        return mIsToCert && mIsCcCert && mIsBccCert;
    }

    private boolean isEncrypted() {
        return mSmimeFragment != null && mSmimeFragment.isEncrypted();
    }

    /**
     * Either signing or encryption chosen in the fragment counts as secured; with no fragment,
     * neither is.
     */
    private boolean isSecured() {
        return mSmimeFragment != null && (mSmimeFragment.isSigned() || mSmimeFragment.isEncrypted());
    }

    /**
     * Recalculates one row's certificate state. The row's flag is set to true before the empty-row
     * check, so a row with no addresses never counts as missing certificates. Nothing is done
     * until both the account and the fragment are known.
     */
    final void doUpdateEncUi(int type) {
        LogUtils.d(TAG, "doUpdateEncryptUi");
        if (mAccount == null) {
            LogUtils.e(TAG, "doUpdateEncUi mAccount null, do nothing.");
            return;
        }
        if (mSmimeFragment == null) {
            LogUtils.e(TAG, "SmimeFragment is null, do nothing.");
            return;
        }

        EmailChipsContainer row = null;
        switch (type) {
            case TYPE_TOROW:
                row = mToRow;
                mIsToCert = true;
                break;
            case TYPE_CCROW:
                row = mCcRow;
                mIsCcCert = true;
                break;
            case TYPE_BCCROW:
                row = mBccRow;
                mIsBccCert = true;
                break;
            default:
                break;
        }
        // An empty row keeps its flag set to true and its chips are not touched.
        if (row == null || row.getAddresses().size() == 0) {
            LogUtils.e(TAG, "doUpdateEncUi shouldn't reach hear");
            return;
        }

        updateChipsContainer(type, row);
    }

    /**
     * Refreshes a row only once the chip for the given address exists in it. If the chip has not
     * been rendered yet, the refresh is skipped; a later doUpdateEncUi call for that row covers
     * it.
     */
    private void doUpdateUiByAddr(String address, int type) {
        LogUtils.d(TAG, "doUpdateUiByAddr doUpdateUiByAddr type: " + type);
        EmailChipsContainer row = null;
        switch (type) {
            case TYPE_TOROW:
                row = mToRow;
                break;
            case TYPE_CCROW:
                row = mCcRow;
                break;
            case TYPE_BCCROW:
                row = mBccRow;
                break;
            default:
                break;
        }
        if (row == null) {
            LogUtils.e(TAG, "doUpdateUiByAddr shouldn't reach hear");
            return;
        }

        Editable text = row.getEditText().getText();
        int start = text.length();
        ChipsTextSpan[] textSpans = text.getSpans(0, start, ChipsTextSpan.class);
        int i = 0;
        // The loop leaves i equal to the span count when no chip matches, which the check below
        // treats as not found.
        for (; i < textSpans.length; i++) {
            final String spanAddr = textSpans[i].getText();
            if (!TextUtils.isEmpty(spanAddr) &&
                    spanAddr.equals(address)) {
                break;
            }
        }
        if (i >= textSpans.length) {
            LogUtils.e(TAG, "doUpdateUiByAddr chip textspan not ready: " +
                    textSpans.length);
            return;
        }

        doUpdateEncUi(type);
    }

    /**
     * Looks up whether an address has a certificate and records it. It does nothing unless the
     * account and context are set, encryption is on and the address is non-empty. With isUpdate
     * false (from a GAL search), an EAS account with no certificate found starts a background
     * query, whose result arrives in onLoaded. With isUpdate true (a chip was selected or
     * rechecked), no query is started and the row is refreshed right away.
     */
    final void loadCertificates(String address, int type, boolean isUpdate) {
        if (mAccount == null || mContext == null) {
            LogUtils.w(TAG, "account or context is null, do not update");
            return;
        }
        boolean isEncryptedFlag = isEncrypted();
        LogUtils.i(TAG, "loadCertificates type: %d, isEncrypted: %b, " +
                        "isUpdate %b", type, isEncryptedFlag, isUpdate);

        if (!isEncryptedFlag) {
            LogUtils.d(TAG, "encryption is disabled");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "address is empty, could not load certificate");
            return;
        }
        long accountId = mAccount.getId();
        boolean hasCert = false;
        // The account's own address is checked against the fragment's sign certificate only on the
        // main thread.
        if (address.equalsIgnoreCase(mAccount.getEmailAddress()) && Looper.getMainLooper().getThread()
                == Thread.currentThread()) {  // The account's own address
            // With no fragment, the account's own address is counted as having a certificate.
            hasCert = mSmimeFragment == null || mSmimeFragment.hasSignCertificate();
        } else {
            hasCert = mSmimeController.hasCertificateFor(mContext, address, accountId, mAccount);
        }
        if (hasCert) {
            addAddressToCertTable(accountId, address);
        }

        // The background query is only started for an EAS account whose certificate was not found
        // locally, and not during updates, so rechecking chips never queues queries.
        if (mIsEasAccount && !isUpdate && !hasCert) {
            // Query the certificate in the background
            CertStatAsync async = new CertStatAsync(mContext, address, type);
            async.setCallback(this);
            async.executeOnExecutor(sSingleTaskExecutor, accountId);
        }

        if (isUpdate) {
            doUpdateUiByAddr(address, type);
        }
    }

    /**
     * Executor service for running tasks in background.
     *
     * @param executorService The ExecutorService running the certificate queries.
     */
    private static void setExecutorService(ExecutorService executorService) {
        sSingleTaskExecutor = executorService;
    }

    /**
     * Used when there is exactly one recipient and it has no certificate. OK clears encryption and
     * sends; Cancel only closes the dialog, leaving the compose screen open.
     */
    private void showEncryptFailedTipsDialog(final MessageCompose compose) {
        LogUtils.i(TAG, "showEncryptFailedTipsDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(compose)
                .setTitle(R.string.send_email_fail_by_encrypt)
                .setMessage(R.string.encrypt_send_failed_tips);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LogUtils.d(TAG, "unencrypt send");
                        // Encryption is cleared in the fragment before sending, matching the
                        // logged unencrypted-send path.
                        mSmimeFragment.resetEncrypted();
                        smimeSendMessage(compose);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Offers three choices when several recipients are present and at least one lacks a
     * certificate: send unencrypted, send encrypted anyway, or drop the recipients without a
     * certificate and send. The listeners are bound after the dialog is shown; each handler
     * dismisses the dialog first.
     */
    private void showSmimeTipsDialog(final MessageCompose compose) {
        LogUtils.i(TAG, "showSmimeTipsDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(compose)
                .setTitle(R.string.send_email_fail_by_encrypt)
                .setMessage(R.string.send_email_exist_invalid_certification);
        View contentView = LayoutInflater.from(compose).inflate(
                R.layout.smime_tip_diag, null);
        builder.setView(contentView);
        // The AlertDialog returned by show is kept so the button handlers can dismiss it.
        final AlertDialog dialog = builder.show();
        // unencrypt send
        contentView.findViewById(R.id.unencrypt_send).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LogUtils.d(TAG, "unencrypt send");
                        mSmimeFragment.resetEncrypted();
                        smimeSendMessage(compose);
                    }
                });
        // encrypt send
        contentView.findViewById(R.id.encrypt_send)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LogUtils.d(TAG, "encrypt send");
                        // Encrypted sending goes ahead only if at least one current recipient has
                        // a certificate; otherwise a toast is shown and nothing is sent.
                        ArrayList<String> listAddressHasCer = mCertTableMap.get(mAccount.getId());
                        if (listAddressHasCer == null) {
                            Toast.makeText(compose, R.string.enc_send_disabled, Toast.LENGTH_SHORT)
                                    .show();
                            LogUtils.w(TAG, "Can't send by encryption.");
                        } else if (canEncSend(listAddressHasCer)) {
                            smimeSendMessage(compose);
                        } else {
                            Toast.makeText(compose, R.string.enc_send_disabled, Toast.LENGTH_SHORT)
                                    .show();
                            LogUtils.w(TAG, "Can't send by encryption.");
                        }
                    }
                });
        // delete recipients without cert then send
        contentView.findViewById(R.id.del_recipient_send).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LogUtils.i(TAG, "del account no cert and then send");
                        clickRecipientSendBtn(compose);
                    }
                });
    }

    /**
     * Every send path in this class goes through here to the compose screen's sendMessage.
     */
    final void smimeSendMessage(MessageCompose compose) {
        compose.sendMessage();
    }

    /**
     * Marks each chip of the row against the account's certificate list, creating an empty list
     * first if none exists. isChipRed is true when the chip text exactly matches a listed address.
     * A span is valid when isChipRed is true or encryption is off. Any chip without a match clears
     * the row's flag. Example: with encryption on and chips a (listed) and b (not listed), a is
     * valid, b is invalid, the row flag becomes false, and setChipColor gets false.
     */
    private void updateChipsContainer(int type, EmailChipsContainer row) {
        ArrayList<String> addressesHasCers = mCertTableMap.get(mAccount.getId());
        if (addressesHasCers == null) {
            addressesHasCers = new ArrayList<String>();
            mCertTableMap.put(mAccount.getId(), addressesHasCers);
        }

        boolean isHasCerts = true;
        boolean isHasChips = false;
        Editable text = row.getEditText().getText();
        ChipsTextSpan[] textSpans = text.getSpans(0, text.length(), ChipsTextSpan.class);
        for (ChipsTextSpan span : textSpans) {
            isHasChips = true;
            boolean isChipRed = false;
            for (String listAddress : addressesHasCers) {
                if (!TextUtils.isEmpty(listAddress) && listAddress.equals(span.getText())) {
                    isChipRed = true;
                    break;
                }
            }
            LogUtils.i(TAG, "ChipsTextSpan setHasCert isChipRed: "
                    + isChipRed);
            if (isChipRed || !mSmimeFragment.isEncrypted()) {
                span.setValid(true);
            } else {
                span.setValid(false);
            }
            if (!isChipRed) {
                switch (type) {
                    case TYPE_TOROW:
                        mIsToCert = false;
                        break;
                    case TYPE_CCROW:
                        mIsCcCert = false;
                        break;
                    case TYPE_BCCROW:
                        mIsBccCert = false;
                        break;
                    default:
                        break;
                }
                isHasCerts = false;
            }
        }

        // The row colour is false only if the row has chips, encryption is on and at least one
        // chip lacks a certificate.
        boolean chipColor = true;
        if (isHasChips && mSmimeFragment.isEncrypted() && !isHasCerts) {
            chipColor = false;
        }
        row.setChipColor(chipColor);
    }

    /**
     * Recalculates the flags and span validity of every row first, then redraws the rows' text so
     * the new span states show.
     */
    final void updateEncChips() {
        doUpdateEncUi(TYPE_TOROW);
        doUpdateEncUi(TYPE_BCCROW);
        doUpdateEncUi(TYPE_CCROW);
        doUpdateChipSpan(mToRow);
        doUpdateChipSpan(mCcRow);
        doUpdateChipSpan(mBccRow);
    }

    @Override
    public void encUpdateUi() {
        if (!mIsSmimeEnabled) {
            return;
        }
        LogUtils.i(TAG, "encUpdateUI");
        // When encrypting, checkAllCert runs in onPreExecute and updateEncChips in
        // onPostExecute, both on the main thread.
        if (isEncrypted()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    checkAllCert();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    updateEncChips();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            updateEncChips();
        }
    }

    /**
     * Rows are stored even when S/MIME is disabled, but the controller and executor are only
     * created when it is enabled. This must run before setGalCallback, which uses the rows.
     */
    @Override
    public void init(Context context, EmailChipsContainer toRow,
            EmailChipsContainer ccRow, EmailChipsContainer bccRow) {
        mContext = context;
        mToRow = toRow;
        mCcRow = ccRow;
        mBccRow = bccRow;
        if (mIsSmimeEnabled) {
            mSmimeController = SmimeControllerFactory.getController();
            setExecutorService(Executors.newSingleThreadExecutor());
        }
    }

    @Override
    public boolean isDirty(EmailContent.Message message) {
        // A null message is never dirty.
        return mIsSmimeEnabled && message != null && message.isSmimeDirty();
    }

    @Override
    public boolean isSignOrEncryIconChanged() {
        if (!mIsSmimeEnabled){
            return false;
        }
        if (mSmimeFragment == null) {
            return false;
        }
        return mIsCurrentSign != mSmimeFragment.isSigned()
                || mIsCurrentEncrypt != mSmimeFragment.isEncrypted();
    }

    @Override
    public void onLoaded(boolean isSuccess, String addr, long accountId, int ctype) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (isSuccess) {
            addAddressToCertTable(accountId, addr);
            if (mAccount != null && accountId == mAccount.getId()) {
                doUpdateUiByAddr(addr, ctype);
            }
        }
    }

    @Override
    public void rmInlineAttachment(EmailContent.Message message,
            ArrayList<EmailContent.Attachment> inlineAtts,
            ArrayList<EmailContent.Attachment> attsList) {
        if ((inlineAtts != null) && (attsList != null) && mIsSmimeEnabled) {
            if (isDirty(message) || isSecured()) {
                if (inlineAtts.size() > 0) {
                    int size = inlineAtts.size();
                    for (int i = 0; i < size; i++) {
                        attsList.remove(inlineAtts.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void setAccount(Account account) {
        mAccount = account;
        if (mAccount != null) {
            if (mSmimeFragment != null) {
                mSmimeFragment.setAccount(mAccount);
            }
        }
    }

    @Override
    public void setAddresses(EmailContent.Message message) {
        if (mIsSmimeEnabled && mIsNeedRemoveReciver) {
            if (mCertTableMap != null && message != null) {
                message.toAddresses = null;
                message.ccAddresses = null;
                message.bccAddresses = null;

                ArrayList<String> listAddressHasCer = mCertTableMap.get(mAccount.getId());
                if (listAddressHasCer != null) {
                    message.toAddresses = getAddresses(listAddressHasCer, mToRow);
                    message.ccAddresses = getAddresses(listAddressHasCer, mCcRow);
                    message.bccAddresses = getAddresses(listAddressHasCer, mBccRow);
                }
            }
        }
    }

    @Override
    public void setGalCallback() {
        if (mIsSmimeEnabled) {
            mToRow.setGalCallback(new ChipsContainer.GalCallback() {
                @Override
                public void onGalSearch(String address) {
                    loadCertificates(address, TYPE_TOROW, false);
                }

                @Override
                public void onGalLoadFinished() {
                    doUpdateEncUi(TYPE_TOROW);
                }

                @Override
                public void onGalEntrySelected(String address) {
                    loadCertificates(address, TYPE_TOROW, true);
                }
            });

            mCcRow.setGalCallback(new ChipsContainer.GalCallback() {
                @Override
                public void onGalSearch(String address) {
                    loadCertificates(address, TYPE_CCROW, false);
                }

                @Override
                public void onGalLoadFinished() {
                    doUpdateEncUi(TYPE_CCROW);
                }

                @Override
                public void onGalEntrySelected(String address) {
                    loadCertificates(address, TYPE_CCROW, true);
                }
            });

            mBccRow.setGalCallback(new ChipsContainer.GalCallback() {
                @Override
                public void onGalSearch(String address) {
                    loadCertificates(address, TYPE_BCCROW, false);
                }

                @Override
                public void onGalLoadFinished() {
                    doUpdateEncUi(TYPE_BCCROW);
                }

                @Override
                public void onGalEntrySelected(String address) {
                    loadCertificates(address, TYPE_BCCROW, true);
                }
            });
        }
    }

    /**
     * Sets a placeholder content for encrypted messages without content.
     *
     * @param context The Context of MessageCompose.
     * @param message The EmailContent message is draft.
     */
    @Override
    public void setMessageContent(Context context, EmailContent.Message message) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // Content that is already non-empty is kept; otherwise it is replaced below, so after this
        // call the content is never null.
        if (message == null || !TextUtils.isEmpty(message.content)) {
            return;
        }
        // Encrypted messages without the 0x20 flag get the "encrypted" text,
        // all others an empty string.
        message.content =
                context != null && message.isEncrypted()
                        && (message.smimeFlags & 0x20) == 0
                        ? context.getResources().getString(R.string.email_encrypted)
                        : "";
    }

    /**
     * Set message security.
     *
     * @param message The EmailContent message is draft.
     */
    @Override
    public void setMessageSecurity(EmailContent.Message message) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (message == null) {
            return;
        }
        // Flags are reset to zero before signing and encryption are applied again, so flags loaded
        // with a draft do not carry over. With no fragment, the message ends up neither signed nor
        // encrypted.
        message.smimeFrom = message.from;
        message.smimeFlags = 0;
        if (mSmimeFragment == null) {
            return;
        }
        if (mSmimeFragment.isSigned()) {
            message.setSigned();
        }
        if (mSmimeFragment.isEncrypted()) {
            message.setEncrypted();
        }
    }

    /**
     * Loads the sign and encrypt state of the message into the
     * MessageComposeSmimeFragment and remembers it.
     *
     * @param message The EmailContent message is draft.
     * @param isAutoSignValid true indicates sign flags should be set.
     */
    @Override
    public void setSecurityState(EmailContent.Message message, boolean isAutoSignValid) {
        // The snapshot is read from the message after the fragment has loaded it, and is only
        // taken when a fragment exists.
        if (!mIsSmimeEnabled) {
            return;
        }
        if (message == null) {
            return;
        }
        if (mSmimeFragment != null) {
            mSmimeFragment.loadFromMessage(message, isAutoSignValid);
            mIsCurrentSign = message.isSigned();
            mIsCurrentEncrypt = message.isEncrypted();
        }
    }

    @Override
    public void setSmimeFragmentIfNeccessary(MessageCompose compose, Account account,
            boolean isEasAccount) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (compose == null || account == null) {
            return;
        }
        Fragment smimeSFragment = compose.getFragmentManager().findFragmentByTag(
                "MessageComposeSmimeFragment");
        if (smimeSFragment instanceof MessageComposeSmimeFragment) {
            mSmimeFragment = (MessageComposeSmimeFragment) compose.getFragmentManager()
                    .findFragmentByTag("MessageComposeSmimeFragment");
        }
        // if smime fragment doesn't exist, create it
        if (mSmimeFragment == null) {
            mSmimeFragment = MessageComposeSmimeFragment.newInstance(
                    compose.getFragmentManager(), account);
        }
        mSmimeFragment.setCallback(this);
        mIsEasAccount = isEasAccount;
        // load all recipient certificates if encrypt is on
        if (mSmimeFragment.isEncrypted()) {
            checkAllCert();
        }
        LogUtils.i(TAG, "setSmimeFragmentIfNeccessary mUseExchange: " + mIsEasAccount);
    }

    @Override
    public boolean showSmimeWarningDialog(MessageCompose compose) {
        if (!mIsSmimeEnabled) {
            return false;
        }
        if (isEncrypted() && !isChipsHaveCerts()) {
            int recipientCount = mToRow.getAddresses().size()
                    + mCcRow.getAddresses().size()
                    + mBccRow.getAddresses().size();
            if (recipientCount == 1) {
                showEncryptFailedTipsDialog(compose);
            } else {
                showSmimeTipsDialog(compose);
            }
            return true;
        }
        return false;
    }
}
