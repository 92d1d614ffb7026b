/*
 * Static helpers behind the mail UI's popups for email addresses, links and phone numbers, plus
 * small lookups for VIP senders, account ids and address domains. showContactDialogWithType and
 * showCommonDialog inflate a title view and build a ContactDialogOptions or CommonDialogOptions,
 * which holds parallel lists of labels and numeric action codes. Both are handed to an AlertDialog
 * kept in one static field, so these methods show only one such dialog at a time. A click maps the
 * item index to its action code and calls back into the helpers here, which build contact, mailto,
 * tel or view intents and start them through Utils.safeStartActivity. When no contacts activity
 * resolves the show-or-create intent, the contact check instead queries contacts on an AsyncTask
 * and starts the activity when that query finishes.
 */
package com.hihonor.mail.utils;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.IntentUtilities;
import com.android.mail.browse.MessageCursor;
import com.android.mail.photomanager.PhotoManager;
import com.android.mail.providers.Account;
import com.android.mail.providers.Address;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.ConversationInfo;
import com.android.mail.providers.Message;
import com.android.mail.providers.MessageInfo;
import com.android.mail.providers.UIProvider;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.providers.VipMemberCache;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.providers.UiVipMember;
import com.hihonor.mail.ui.UiVipMemberAsyncTask;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class CommonHelper {

    /**
     * Path segment between the provider authority and the account id in buildAccountUri.
     */
    private static final String CONTENT_URI_ACCOUNT = "uiaccount";
    /**
     * Shared by showCommonDialog, showContactDialogWithType and dismissCommonDialog; while it is
     * showing, further show calls only log and create nothing.
     */
    private static AlertDialog alertDialog;

    /**
     * Prefers the contacts app's show-or-create action and falls back to a plain insert intent
     * prefilled with name and email when nothing resolves it, so it never returns null.
     */
    private static Intent buildContactIntent(Context ctx, String mAddress, String displayName) {
        Intent intent = buildShowOrCreateContactIntent(mAddress, displayName);

        if (Utils.canResolveIntent(ctx, intent)) {
            return intent;
        }

        // can't show or create , make the new contact
        return buildInsertContactIntent(mAddress, displayName);
    }

    /**
     * Unlike buildContactIntent, the fallback is not an insert: it starts the background email
     * lookup itself and returns null, so callers must null-check and start nothing further.
     */
    private static Intent buildCheckContactIntent(Context ctx, String mAddress, String displayName) {
        Intent intent = buildShowOrCreateContactIntent(mAddress, displayName);

        if (Utils.canResolveIntent(ctx, intent)) {
            return intent;
        }

        // can't show or create, so look the contact up by its email in the background
        startContactDetailForEmail(ctx, mAddress);
        return null;
    }

    /**
     * -1 covers a null intent or missing data and is also the default when the parameter is absent
     * from the uri.
     */
    private static long getLongFromIntentData(Intent intent, String name) {
        return intent == null || intent.getData() == null ? -1 :
                IntentUtilities.getLongParamFromUri(intent.getData(), name, -1);
    }

    /**
     * Queries the conversation's message list uri with the full message projection and reads only
     * the first row through a MessageCursor. Returns null when no cursor comes back, the list is
     * empty or any exception is thrown (logged); both cursors are closed in finally.
     */
    public static Message getMessageByConversation(Context context, Conversation conversation) {
        Cursor cursor = null;
        MessageCursor messageCursor = null;
        Message message = null;
        try {
            final Uri.Builder builder = conversation.messageListUri.buildUpon();
            cursor = context.getContentResolver()
                    .query(builder.build(), UIProvider.MESSAGE_PROJECTION, null, null, null);
            if (cursor == null) {
                return null;
            }
            messageCursor = new MessageCursor(cursor);
            if (messageCursor.moveToFirst()) {
                message = messageCursor.getCurrentMessage();
            }

        } catch (Exception e) {
            LogUtils.w("CommonHelper", "getMessageByConversation->ex:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (messageCursor != null) {
                messageCursor.close();
            }
        }
        return message;
    }

    /**
     * Returns the part of the address after the '@', or the address itself if it has no such part.
     * @param email The e-mail address.
     * @return the domain part, or an empty string for an empty address
     */
    public static String getDomainPart(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        String domain = "";
        final int index = email.indexOf("@");
        if (index >= 0 && index < email.length() - 1) {
            domain = email.substring(index + 1);
        } else {
            domain = email;
        }
        return domain;
    }

    public static HashSet<String> getVipMemberSet(Context context) {
        // The returned set is the kind isVipInSet expects, so callers can fetch it once and test
        // many conversations.
        return VipMemberCache.queryVipAddresses(context);
    }

    public static boolean isDeviceUsingRtlLanguage(Context context) {
        // A null context yields false rather than throwing.
        if (context == null) {
            LogUtils.w("CommonHelper",
                    "isDeviceUsingRtlLanguage-> context is null, return false");
            return false;
        }
        // Read from a bool resource, so the answer follows the resource qualifiers of the current
        // configuration.
        return context.getResources().getBoolean(R.bool.device_using_ldrtl);
    }

    public static boolean isExistNewAccountId(Intent intent, Account[] allAccounts) {
        long newAccountId = getAccountIdFromIntent(intent);
        boolean exist = false;
        if (newAccountId != -1) {
            // check if it really exists
            String newAccountIdString = buildAccountUri(newAccountId);
            for (Account acct : allAccounts) {
                String uriString = acct.uri.toString();
                if (newAccountIdString.equals(uriString)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                LogUtils.d("CommonHelper", "isExistNewAccountId->enterinbox->newAccountId "
                        + newAccountId + " doesn't exist:");
            }
        }
        return exist;
    }

    /**
     * Decides from the sender of the first MessageInfo only, through the cache lookup in
     * isVipEmail; a null info, an empty list or a null first entry gives false.
     */
    public static boolean isVip(ConversationInfo conversationInfo) {
        if (conversationInfo == null) {
            LogUtils.e("CommonHelper", "isVip->conversationInfo is null.");
            return false;
        }
        ArrayList<MessageInfo> messages = conversationInfo.messageInfos;
        if (messages == null || messages.size() == 0) {
            return false;
        }
        final MessageInfo messageInfo = conversationInfo.messageInfos.get(0);
        if (messageInfo == null) {
            return false;
        }
        return isVipEmail(messageInfo.senderEmail);
    }

    /**
     * Same first-message rule as isVip, but tests a prefetched set instead of querying the cache
     * for every conversation.
     */
    public static boolean isVipInSet(ConversationInfo conversationInfo, HashSet<String> vipSet) {
        if (conversationInfo == null) {
            LogUtils.e("CommonHelper", "isVip->conversationInfo(info, set) is null.");
            return false;
        }
        if (vipSet == null) {
            LogUtils.e("CommonHelper", "isVip->vipSet is null.");
            return false;
        }
        ArrayList<MessageInfo> messages = conversationInfo.messageInfos;
        if (messages == null || messages.size() == 0) {
            return false;
        }
        final MessageInfo messageInfo = conversationInfo.messageInfos.get(0);
        if (messageInfo == null) {
            return false;
        }
        String addr = messageInfo.senderEmail;
        if (addr == null) {
            LogUtils.e("CommonHelper", "isVip->senderEmail is null.");
            return false;
        }
        return vipSet.contains(addr.toLowerCase(Locale.US));
    }

    public static boolean isVipEmail(String senderEmail) {
        if (TextUtils.isEmpty(senderEmail)) {
            return false;
        }
        // Only a result of 1 counts as VIP; every other value returns false.
        return 1 == VipMemberCache.isVipAddress(senderEmail);
    }

    /**
     * address2 is the display name. The formatted Address is set first so its line count can be
     * measured, then replaced when it wraps.
     */
    private static void setAddressText(HwTextView textView, String address, String address2) {
        textView.setText(new  Address(address2, address).toString());
        // when text line count > 1, show name + address
        if (textView.getLineCount() > 1) {
            // No name, or a name equal to the address, shows the bare address; otherwise the name
            // goes on the first line and the address in angle brackets on the second.
            if (address2 == null || address2.equals(address)) {
                textView.setText(address);
            } else {
                textView.setText(address2 + "\r\n<" + address + ">");
            }
        }
    }

    /**
     * Does nothing for a null context or empty address; the contacts query runs on
     * THREAD_POOL_EXECUTOR, off the calling thread.
     */
    private static void startContactDetailForEmail(final Context context, final String mAddress) {
        if (context == null || TextUtils.isEmpty(mAddress)) {
            return;
        }
        new AsyncTask<String, Void, Intent>() {
            @Override
            protected Intent doInBackground(String... params) {
                String address = params[0];
                // The email filter uri matches contacts by the encoded address.
                Uri queryUri = Uri.withAppendedPath(
                        ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                        Uri.encode(address));
                Cursor contactCursor = context.getContentResolver().query(queryUri,
                        new String[] {
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                                ContactsContract.Contacts.LOOKUP_KEY
                        }, null,
                        null, null);
                LogUtils.authQueryContactsDb("startContactDetailActivityForEmail");
                if (contactCursor == null) {
                    return null;
                }
                try {
                    // The first row whose contact id is not -1 wins; its lookup uri combines the
                    // id with the lookup key from column 1. Returning inside try still runs
                    // finally, which closes the cursor.
                    while (contactCursor.moveToNext()) {
                        long id = contactCursor.getLong(0);
                        if (id != -1) {
                            Uri uri = ContactsContract.Contacts.getLookupUri(id,
                                    contactCursor.getString(1));
                            return new Intent(Intent.ACTION_VIEW, uri);
                        }
                    }
                } finally {
                    if (!contactCursor.isClosed()) {
                        contactCursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    Utils.safeStartActivity(context, intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAddress);
    }

    /**
     * Return if a given object is mentioned in the array.
     * @param array Array to search.
     * @param t Object to search for.
     * @return {@code true} if the object is found. false otherwise.
     *
     */
    public static final boolean containsElement(Object[] array, Object t) {
        // Relies on indexOfElement returning -1 when nothing matches.
        return indexOfElement(array, t) >= 0;
    }

    /**
     * Return the index of the first occurrence of a given value in an array.
     * @param array Array to search.
     * @param s Value to search for.
     * @return Index of the array elements, or -1 if not found.
     */
    public static final int indexOfElement(Object[] array, Object s) {
        for (int i = 0, size = array.length; i < size; i++) {
            // Uses the element's equals, so matching follows the element type's equality and the
            // first match is returned.
            if (array[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the UI account uri for the given account id.
     */
    public static String buildAccountUri(long accountId) {
        return "content://com.android.email.provider/" + CONTENT_URI_ACCOUNT + "/" + accountId;
    }

    /**
     * Rebuild an Account Uri from the accountid passed in Intent
     * @param intent passed in
     */
    public static String getAccountUriFromIntent(Intent intent) {
        // When the intent carries no id, -1 is used and the uri ends in "/-1".
        return buildAccountUri(getAccountIdFromIntent(intent));
    }

    /**
     * A generic method that copies text to the clipboard.
     */
    static void copyToClipboard(Context context, String text) {
        Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The instanceof check also skips a null service.
        if (service instanceof ClipboardManager) {
            ((ClipboardManager) service).setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Type 4 gives the link options, type 3 the phone options, and any other type only the copy
     * option. Synchronized on the class.
     */
    public static synchronized void showCommonDialog(Context context, ViewGroup root,
                                                     String address, int type) {
        if (context == null || root == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "createDialog same parameters are null");
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            LogUtils.i("CommonHelper", "createDialog sAlertDialog is showing");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = LayoutInflater.from(context);
            View layout = factory.inflate(R.layout.message_account, root, false);
            HwTextView accountEmail = layout.findViewById(R.id.account_address);
            // No display name is passed, so the title shows the address alone.
            setAddressText(accountEmail, address, null);
            builder.setCustomTitle(layout);
            CommonDialogOptions dialogOptions = new CommonDialogOptions(context, address, type);
            builder.setItems(dialogOptions.getLabels(), dialogOptions);
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public static void showContactDialog(Context context, ViewGroup root, String address,
                                         String displayName, Uri messageUri, boolean canAddVip) {
        // createType -1 turns off the usage report in ContactDialogOptions.onClick.
        showContactDialogWithType(context, root, address, displayName, messageUri, canAddVip, -1);
    }

    public static void showContactDialogWithType(Context context, ViewGroup root, String address,
                                                 String displayName, Uri messageUri,
                                                 boolean canAddVip, int createType) {
        if (context == null || root == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "createContactDialog same parameters are null");
            return;
        }
        // True when there is no dialog or the stored one is not showing.
        if (alertDialog != null && !alertDialog.isShowing() || alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = LayoutInflater.from(context);
            ViewGroup layout = (ViewGroup) factory.inflate(R.layout.message_account, root, false);
            HwTextView accountEmail = layout.findViewById(R.id.account_address);
            setAddressText(accountEmail, address, displayName);
            builder.setCustomTitle(layout);
            // Whether a contact is found decides if the options offer viewing the contact or
            // adding and saving one.
            final Uri contactLookUri = HnUtils.queryContactLookupUri(context, address.trim());
            ContactDialogOptions dialogOptions = new ContactDialogOptions(context, address,
                    displayName, messageUri,
                    contactLookUri, canAddVip, createType);
            builder.setItems(dialogOptions.getLabels(), dialogOptions);
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            LogUtils.i("CommonHelper", "createContactDialog sAlertDialog is showing");
        }
    }

    /**
     * Opens the contacts app to add the given address.
     */
    public static void addContact(Context context, String address, String name) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "dialogToAddContact->error params");
            return;
        }
        // Never null, because buildContactIntent falls back to an insert intent.
        final Intent intent = buildContactIntent(context, address, name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Utils.safeStartActivity(context, intent);
        // Drops the photo manager's cached holder for this address so it is not reused after the
        // contact changes.
        PhotoManager.invalidateCachedContactHolder(address);
    }

    /**
     * Shows the contact of the given address, or looks it up in the background.
     */
    public static void changeContact(Fragment fragment, Context context, String address,
                                     String name) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "dialogToChangeContact->error params");
            return;
        }
        // Null means the background lookup was started instead and will open the contact itself.
        final Intent intent = buildCheckContactIntent(context, address, name);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Started for a result with request code 9, so the result is delivered to the
            // fragment.
            Utils.safeStartFragmentForResult(fragment, intent, 9);
            PhotoManager.invalidateCachedContactHolder(address);
        }
    }

    /**
     * Shows the contact of the given address, or looks it up in the background.
     */
    public static void checkContact(Context context, String address, String name) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "dialogToCheckContact->error params");
            return;
        }
        final Intent intent = buildCheckContactIntent(context, address, name);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            Utils.safeStartActivity(context, intent);
            PhotoManager.invalidateCachedContactHolder(address);
        }
    }

    /**
     * Starts composing a message to the given address.
     */
    static void composeMessage(Context context, String address, Uri messageUri) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "dialogToComposeMessage->error params");
            return;
        }
        // The account_id extra is the last path segment of the message uri, passed as a String.
        final Uri mailToUri = Uri.fromParts("mailto", address, null);
        final Intent intent = new Intent(Intent.ACTION_SENDTO, mailToUri);
        if (messageUri != null) {
            intent.putExtra("account_id", messageUri.getLastPathSegment());
        }
        Utils.safeStartActivity(context, intent);
    }

    public static void saveEmailContact(Context context, String address) {
        saveContact(context, address, ContactsContract.Intents.Insert.EMAIL);
    }

    /**
     * key picks the EMAIL or PHONE extra; ACTION_INSERT_OR_EDIT lets the user add the value to an
     * existing contact or a new one.
     */
    private static void saveContact(Context context, String address, String key) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w("CommonHelper", "dialogToSaveContact->error params");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
                ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(key, address);
        intent.putExtra("handle_create_new_contact", false);
        Utils.safeStartActivity(context, intent);
        LogUtils.authUpdateContactsDb("dialogToSaveContact");
    }

    /**
     * Opens the given url in the browser
     */
    static void openUrl(Context context, String url) {
        // Only null is rejected; an empty string is still parsed and started.
        if (url == null) {
            LogUtils.w("CommonHelper", "dialogToSkip -> url is null");
            return;
        }
        final Uri webUri = Uri.parse(url);
        // A file uri is converted to a content uri before viewing; the intent is pinned to a
        // browser package and tagged with this app's package name.
        Uri contentUri = HnUtils.fileUriToContentUri(context, webUri);
        final Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
        HnUtils.forceBrowserPackage(context, intent);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        Utils.safeStartActivity(context, intent);
    }

    /**
     * Same show-or-create-then-insert pattern as buildContactIntent, but with a tel uri and the
     * PHONE extra.
     */
    static void addTelContact(Context context, String Address) {
        if (context == null || TextUtils.isEmpty(Address)) {
            LogUtils.w("CommonHelper", "dialogToTelAddContact->error params");
            return;
        }
        final Uri telUri = Uri.fromParts("tel", Address, null);
        Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", telUri);
        intent.putExtra("com.android.contacts.action.CREATE_DESCRIPTION", telUri.toString());
        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
        if (!Utils.canResolveIntent(context, intent)) {
            intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, Address);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Utils.safeStartActivity(context, intent);
        LogUtils.authUpdateContactsDb("dialogToTelAddContact");
    }

    static void savePhoneContact(Context context, String address) {
        saveContact(context, address, ContactsContract.Intents.Insert.PHONE);
    }

    public static void dismissCommonDialog() {
        // The reference is cleared only when the dialog was showing; a stored dialog that is not
        // showing is still replaced by the next show call.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Instance accessor for the static dialog field.
     */
    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * Reads the account id from the intent's data uri, or -1 if it is missing.
     */
    public static long getAccountIdFromIntent(Intent intent) {
        long newAccountId = -1;
        try {
            // Any exception while parsing the uri parameter is logged and leaves the result at -1.
            newAccountId = getLongFromIntentData(intent, "ACCOUNT_ID");

        } catch (Exception e) {
            LogUtils.w("CommonHelper", "getAccountIdFromIntent Unknown exception");
        }
        return newAccountId;
    }

    private static Intent buildInsertContactIntent(String address, String name) {
        final Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        LogUtils.authUpdateContactsDb("getActionInsertContactIntent");
        return intent;
    }

    /**
     * FORCE_CREATE and the formatted "name <address>" description go with a mailto uri for the
     * contacts app's show-or-create action.
     */
    private static Intent buildShowOrCreateContactIntent(String address, String name) {
        final Address addr = new Address(name, address);
        final Uri mailToUri = Uri.fromParts("mailto", address, null);
        final Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
                mailToUri);
        intent.putExtra("com.android.contacts.action.CREATE_DESCRIPTION",
                addr.toString());
        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
        return intent;
    }

    /**
     * Options for an email address, with codes 0 compose and 8 copy, then 2 view contact when a
     * lookup uri was found, else 1 add and 3 save, then 4 add VIP or 5 remove VIP when
     * showVipOption is set.
     */
    static class ContactDialogOptions implements DialogInterface.OnClickListener {
        private Context context;

        private String address;

        private String name;

        private Uri uri;

        private Uri contactUri;

        private boolean showVipOption;

        private int createType;

        /**
         * labels and actionTypes are parallel: the label at index i runs the code at index i, so
         * every label added needs its code added in the same order.
         */
        private ArrayList<String> labels = new ArrayList<String>();

        private ArrayList<Integer> actionTypes = new ArrayList<>();

        public ContactDialogOptions(Context context, String address, String name, Uri uri,
                                    Uri contactUri, boolean showVipOption, int createType) {
            this.context = context;
            this.address = address;
            this.name = name;
            this.uri = uri;
            this.contactUri = contactUri;
            this.showVipOption = showVipOption;
            this.createType = createType;
            buildOptions();
        }

        private void addVipOption() {
            // The current VIP state picks whether the add or the remove option is offered.
            boolean isVip = UiVipMember.isVipContact(context, address);
            if (showVipOption) {
                if (isVip) {
                    labels.add(context.getString(R.string.conversation_view_remove_vip_options));
                    actionTypes.add(5);
                } else {
                    labels.add(context.getString(R.string.conversation_view_add_vip_options));
                    actionTypes.add(4);
                }
            }
        }

        /**
         * Example with no contact, VIP allowed and the address not a VIP: labels are compose,
         * copy, add, save, add VIP and codes are 0, 8, 1, 3, 4.
         */
        private void buildOptions() {
            // send message
            labels.add(context.getString(R.string.body_hint_contact));
            actionTypes.add(0);
            // copy address
            labels.add(context.getString(R.string.contextmenu_copy));
            actionTypes.add(8);
            if (contactUri != null) {
                labels.add(context.getString(R.string.message_check_to_contacts));
                actionTypes.add(2);
            } else {
                labels.add(context.getString(R.string.message_add_to_contacts));
                labels.add(context.getString(R.string.message_save_to_contacts));
                actionTypes.add(1);
                actionTypes.add(3);
            }
            // add vip
            addVipOption();
        }

        public String[] getLabels() {
            return labels.toArray(new String[labels.size()]);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The dialog passes the clicked row index; in the example list, index 3 maps to code 3
            // and calls saveEmailContact.
            final int actionType = actionTypes.get(i);
            if (actionType == 0) {
                CommonHelper.composeMessage(context, address, uri);
            } else if (actionType == 8) {
                CommonHelper.copyToClipboard(context, address);
            } else if (actionType == 1) {
                CommonHelper.addContact(context, address, name);
            } else if (actionType == 2) {
                CommonHelper.checkContact(context, address, name);
            } else if (actionType == 3) {
                CommonHelper.saveEmailContact(context, address);
            } else if (actionType == 4) {
                // Both VIP updates go to SERIAL_EXECUTOR, so repeated changes run one after
                // another in order.
                new UiVipMemberAsyncTask(context, null,
                        1, address, name).executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR);
            } else if (actionType == 5) {
                new UiVipMemberAsyncTask(context, null,
                        2, address, name).executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR);
            } else {
                LogUtils.e("CommonHelper", "ContactDialogOptions->onClick do nothing");
            }
            // Only dialogs opened with a createType other than -1 report, recording that type and
            // the chosen code.
            if (createType != -1) {
                EmailBigDataReport.reportFormatted(
                        1032,
                        "{CREATE_TYPE:%d,OPTION:%d}", createType, actionType);
            }
        }
    }

    /**
     * Options for a link or phone number, sharing the contact dialog's codes except that 1 and 3
     * here add or save a phone number; 6 opens a link and 7 calls.
     */
    static class CommonDialogOptions implements DialogInterface.OnClickListener {
        private Context context;

        private String address;

        private int type;

        private ArrayList<String> labels = new ArrayList<String>();

        private ArrayList<Integer> actionTypes = new ArrayList<>();

        CommonDialogOptions(Context context, String address, int type) {
            this.context = context;
            this.address = address;
            this.type = type;
            buildOptions();
        }

        final String[] getLabels() {
            return labels.toArray(new String[labels.size()]);
        }

        private void buildOptions() {
            // Copy is always appended last; type 3 gives codes 7, 1, 3, 8 and type 4 gives 6, 8.
            if (type == 4) {
                labels.add(context.getString(R.string.conversation_dialog_open_link));
                actionTypes.add(6);
            } else if (type == 3) {
                labels.add(context.getString(R.string.conversation_dialog_call));
                labels.add(context.getString(R.string.message_add_to_contacts));
                labels.add(context.getString(R.string.message_save_to_contacts));
                actionTypes.add(7);
                actionTypes.add(1);
                actionTypes.add(3);
            } else {
                LogUtils.e("CommonHelper", "commonDialogOptions->no type add");
            }
            labels.add(context.getString(R.string.contextmenu_copy));
            actionTypes.add(8);
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Indexes outside the code list are ignored instead of throwing.
            if (actionTypes == null || i < 0 || i >= actionTypes.size()) {
                return;
            }
            final int actionType = actionTypes.get(i);
            if (actionType == 8) {
                CommonHelper.copyToClipboard(context, address);
            } else if (actionType == 6) {
                CommonHelper.openUrl(context, address);
            } else if (actionType == 7 && address != null) {
                // Calling goes through openUrl with a tel: uri, which starts a view intent on it.
                Uri phoneUri = Uri.fromParts("tel", address, null);
                CommonHelper.openUrl(context, phoneUri.toString());
            } else if (actionType == 1) {
                CommonHelper.addTelContact(context, address);
            } else if (actionType == 3) {
                CommonHelper.savePhoneContact(context, address);
            } else {
                LogUtils.e("CommonHelper", "commonDialogOptions->onClick do nothing");
            }
        }
    }
}
