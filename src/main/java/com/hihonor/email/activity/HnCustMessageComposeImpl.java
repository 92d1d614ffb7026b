/*
 * Hooks that MessageCompose calls to add three optional features, plus rich text items for the
 * quoted text's action mode. Proposing a new meeting time is turned on by the
 * hn_support_propose_new_time setting: parseIntent reads calendar extras, a dialog collects the
 * time, and updateMessageExtend, setMessageInfo and resumeDraftMessageInfomation write and restore
 * it. Replying to or forwarding an EML file depends on a system property: parseIntent reads the
 * original fields, setEmlReplyFwdData builds the quoted body, and setEmlHistoryView and
 * setEmlMessagebody show and store it. Recipient search progress bars are turned on by the
 * email_show_pb setting: initProgressViews adds the bars, and search observers post messages that
 * a Handler turns into controlProgressBar calls.
 */
package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.email.HnCustUtility;
import com.android.email.activity.UiUtilities;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.providers.Address;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.email.view.DateTimeRangeView;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.QuotedTextOperations;
import com.hihonor.mail.chips.EmailChipsContainer;
import com.hihonor.mail.chips.EmailRecipientAdapter;
import com.hihonor.mail.chips.HnCustBaseRecipientAdapter;
import com.hihonor.mail.chips.HnCustBaseRecipientAdapter$SearchingObserver;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwedittext.widget.HwEditText;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;

/**
 * Customizations of the message compose screen: meeting new time proposals,
 * EML reply and forward, and recipient search progress bars.
 */
public class HnCustMessageComposeImpl extends HnCustMessageCompose {
    /**
     * empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * whether EML reply and forward is supported
     */
    public static final boolean IS_SUPPORT_EML_SETTINGS = "true".equals(HnUtility
            .invokeSystemProperties("ro.config.enable_eml_fwdreply", "false", "get"));

    /**
     * constants for back menu item
     */
    static final int BACK_ID = View.generateViewId();

    /**
     * constants for format menu item
     */
    static final int FORMAT_ID = View.generateViewId();

    /**
     * constants for bold menu item
     */
    static final int BOLD_ID = View.generateViewId();

    /**
     * constants for italic menu item
     */
    static final int ITALIC_ID = View.generateViewId();

    /**
     * constants for underline menu item
     */
    static final int UNDERLINE_ID = View.generateViewId();

    /**
     * Builder default capacity
     */
    private static final int STRING_BUILDER_DEFAULT_CAPACITY = 500;

    /**
     * set eml subject
     */
    public static final String EML_ACTUAL_SUBJECT = "eml_actual_subject";

    /**
     * set eml receiver.
     */
    public static final String EML_TO = "eml_to";

    /**
     * set eml From.
     */
    public static final String EML_FROM = "eml_from";

    /**
     * set eml carbon copy.
     */
    public static final String EML_CC = "eml_cc";

    /**
     * set eml forward true
     */
    public static final String EML_FORWARD = "eml_forward";

    /**
     * set eml reply true
     */
    public static final String EML_REPLY = "eml_reply";

    /**
     * set eml reply all true
     */
    public static final String EML_REPLY_ALL = "eml_reply_all";

    /**
     * set eml send time of message
     */
    public static final String EML_TIME = "eml_time";

    /**
     * set eml body type:text or html
     */
    public static final String EML_IS_HTML = "eml_is_html";

    private static final String TAG = "HnCustMessageComposeImpl";

    /**
     * message to show the search progress bar; the next value hides it.
     */
    public static final int MSG_PROGRESSBAR_SHOW = 100;

    /**
     * Width in pixels, because LayoutParams takes raw pixels. Height and top margin below are in
     * pixels too.
     */
    private static final int PROGRESS_BAR_WIDTH = 36;

    private static final int PROGRESS_BAR_HEIGHT = 22;

    private static final int PROGRESS_BAR_MARGIN_TOP = 22;

    /**
     * RichText style item order
     */
    private static final int STYLE_ITEM_ORDER = 999;

    /**
     * HTML built by setEmlReplyFwdData. setEmlHistoryView and setEmlMessagebody read it, so it
     * must be built before either runs.
     */
    private String mEmlReplyForwardBodyText;

    /**
     * Web view of the quoted text, stored by setEmlHistoryView. hasComponentNull checks it
     * together with the other quoted text views below.
     */
    private EditableWebView mQuotedText;

    private String[] mEmlToArray;

    private String mEmlFrom;

    private String[] mEmlCarbonCopyArray;

    private String mEmlSubject;

    private long mEmlDate;

    private boolean mIsEmlReply;

    private boolean mIsEmlForward;

    private boolean mIsEmlReplyAll;

    private HwCheckBox mIncludeQuotedTextCheckBox;

    private boolean mIsBodyHtml;

    private HwEditText mQuotedTextEdit;

    private View mQuotedTextArea;

    private HwEditText mMessageContentView;

    private HwEditText mSubjectView;

    private String mUid;

    private String mStartTime;

    private String mEndTime;

    private String mLocation;

    private String mTitle;

    private String mNewStartTime;

    private String mNewEndTime;

    private String mOrganizer;

    private String mDescription;

    /**
     * Raw value of the meeting_propose_new_time extra. isProposalNewTime compares it against the
     * marker value.
     */
    private String mMeetingProposeNewTime;

    /**
     * Owner account email from the intent, used by getAccountId to find the matching EAS account.
     */
    private String mAccount;

    /**
     * Read once in the constructor. Every propose new time method returns early or skips its work
     * when it is false.
     */
    private boolean mIsSupportProposeNewTime;

    private View mDividerLine;

    private static final String MEETING_PROPOSE_NEW_TIME = "meeting_propose_new_time";

    private static final String MEETING_PROPOSE_NEW_TIME_VALUE = "::meeting_propose_new_time::";

    private static final int TYPE_SET_EMAIL_BODY = 1;

    private static final int TYPE_SET_EMAIL_SUBJECT = 2;

    MessageCompose mMessageCompose;

    /**
     * Holds the event and proposed times. It is created by initDialog or by a draft restore, and
     * packed into the draft by setMeetingProposeNewTimeInfo.
     */
    MeetingProposeNewTimeInfo mMeetingProposeNewTimeInfo;

    /**
     * View that shows the chosen time range. It is found only when inflateViewExtend runs with
     * propose new time enabled.
     */
    HwTextView mDisplayDateTime;

    /**
     * Read once in the constructor. controlProgressBar, postMsg, initProgressViews and
     * setAdapterSearchObserver all do nothing when it is false.
     */
    boolean mIsSupportShowSearchProgress;

    /**
     * Created by makeDialog and not cancelable, so only its OK and cancel buttons close it.
     */
    Dialog mDisplayDateTimeDialog;

    private Handler mHandler;

    private ActionMode mActionMode;

    private Menu mMenu;

    /**
     * Number of visible items in the quoted text action mode, recounted on each
     * onActionModeStartedExtend call.
     */
    private int mMenuItemCount = 0;

    /**
     * The recipient rows and their bars are set only by initProgressViews. controlProgressBar
     * dereferences them, so that method must run first.
     */
    private EmailChipsContainer mToRow;

    private HwProgressBar mToPb;

    private EmailChipsContainer mBccRow;

    private HwProgressBar mBccPb;

    private EmailChipsContainer mCcRow;

    private HwProgressBar mCcPb;

    /**
     * construct of HnCustMessageComposeImpl
     */
    public HnCustMessageComposeImpl() {

    }

    /**
     * construct of HnCustMessageComposeImpl
     *
     * @param messageCompose MessageCompose
     */
    public HnCustMessageComposeImpl(MessageCompose messageCompose) {
        super(messageCompose);
        this.mMessageCompose = messageCompose;
        // Both feature flags are read once here. A settings change takes effect only for a newly
        // created instance.
        mIsSupportProposeNewTime = HnUtility.getSettingInt(mMessageCompose,
                "hn_support_propose_new_time", 0) == 1;
        mIsSupportShowSearchProgress = isShowSearchingProgress(mMessageCompose);
        // A Handler built with no Looper argument is bound to the thread that constructs this
        // object, so controlProgressBar runs on that thread. Value 100 shows the bar and 101 hides
        // it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mIsSupportShowSearchProgress) {
                    int what = msg.what;
                    switch (what) {
                        case MSG_PROGRESSBAR_SHOW:
                            controlProgressBar(MSG_PROGRESSBAR_SHOW);
                            break;
                        case MSG_PROGRESSBAR_SHOW + 1:
                            controlProgressBar(MSG_PROGRESSBAR_SHOW + 1);
                        default:
                    }
                }
            }
        };

    }

    /**
     * Joins the addresses with commas, for example {"a@x", "b@y"} gives "a@x,b@y". Null or empty
     * input gives "".
     */
    private String getAddressFromArray(String[] array) {
        if ((array == null) || (array.length == 0)) {
            return "";
        }
        StringBuilder stringStringBuilder = new StringBuilder();
        int arrayLength = array.length;
        for (int index = 0; index < arrayLength; index++) {
            stringStringBuilder.append(array[index]);
            if (index < arrayLength - 1) {
                stringStringBuilder.append(",");
            }
        }
        return stringStringBuilder.toString();
    }

    /**
     * Returns text only when saving while the time view is visible. The HTML from
     * makeDisplayDateTimeMessage goes through Html.fromHtml, so the tags are dropped and the plain
     * string of the spanned result is returned.
     */
    private String getDisplayDateTimeMessage(boolean isSaved) {
        if (isSaved && (mDisplayDateTime != null)
                && (mDisplayDateTime.getVisibility() == View.VISIBLE)) {
            Spanned span = null;
            SpannableString sb = null;
            String htmlText = makeDisplayDateTimeMessage();
            if (htmlText != null) {
                span = Html.fromHtml(htmlText);
                if (span == null) {
                    return EMPTY_STRING;
                }
                sb = new SpannableString(span);
            }

            if (!TextUtils.isEmpty(sb)) {
                return sb.toString();
            }
        }

        return EMPTY_STRING;
    }

    /**
     * Looks up accounts whose emailAddress equals the trimmed email and returns the id of the
     * first one whose receive HostAuth uses the EAS protocol. It returns -1 when there is no row,
     * no EAS match or an SQLException. The account must not be null, because trim is called first.
     */
    private long getProposalNewTimeAccountId(String account) {
        String accountEmail = account.trim();
        Cursor cursor = null;
        long accountId = -1;
        try {
            cursor = mMessageCompose.getContentResolver().query(Account.CONTENT_URI,
                    Account.PROJECTION, "emailAddress=?", new String[] {
                    accountEmail
            }, null);
            if (cursor == null || cursor.getCount() == 0) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                do {
                    // Column 6 of Account.PROJECTION is read as the receive HostAuth key, and
                    // column 0 as the account id returned below.
                    long hostAuthKeyRecv = cursor.getLong(6);
                    HostAuth hostAuth = HostAuth.restoreHostAuthWithId(mMessageCompose, hostAuthKeyRecv);
                    if (hostAuth != null && HnUtils.isEasProtocol(hostAuth.protocol)) {
                        // Accounts of eas type only
                        accountId = cursor.getLong(0);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            LogUtils.error(TAG, "Some errors have happened during getProposalNewTimeAccountId");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountId;
    }

    private boolean hasComponentNull() {

        return (mMessageContentView == null) || (mSubjectView == null) || (mQuotedTextEdit == null)
                || (mQuotedTextArea == null) || (mQuotedText == null)
                || (mIncludeQuotedTextCheckBox == null);
    }

    /**
     * Called by both menu listeners. When isShow is true, back and the three styles are shown and
     * every other item is hidden, format included. When it is false every item swaps, so all other
     * items become visible.
     */
    final void hideorShowStyleMenuItems(Context context, Menu menu, boolean isShow) {

        if (context == null || menu == null || mMessageCompose == null
                || mMessageCompose.getWindow() == null) {
            return;
        }

        int menuSize = menu.size();

        for (int index = 0; index < menuSize; ++index) {
            MenuItem item = menu.getItem(index);
            if (item.getItemId() == BACK_ID || item.getItemId() == BOLD_ID
                    || item.getItemId() == ITALIC_ID || item.getItemId() == UNDERLINE_ID) {
                item.setVisible(isShow);
            } else {
                item.setVisible(!isShow);
            }
        }
    }

    /**
     * Builds the meeting info and the dialog only when the feature is on and the uid, start and
     * end extras are all present. The dialog starts from the event's own times.
     */
    private void initDialog() {
        if (!mIsSupportProposeNewTime
                || TextUtils.isEmpty(mUid)
                || TextUtils.isEmpty(mStartTime)
                || TextUtils.isEmpty(mEndTime)) {
            return;
        }
        mMeetingProposeNewTimeInfo = new MeetingProposeNewTimeInfo(mUid, mStartTime, mEndTime,
                mTitle, mOrganizer);
        mMeetingProposeNewTimeInfo.setLocation(mLocation);

        long startMillis = 0L;
        long endMillis = 0L;
        if (mMeetingProposeNewTimeInfo != null) {
            startMillis = mMeetingProposeNewTimeInfo.getEventTime(true);
            endMillis = mMeetingProposeNewTimeInfo.getEventTime(false);
        }
        makeDialog(startMillis, endMillis);
        // initTextView dereferences mDisplayDateTime and mDividerLine, so inflateViewExtend must
        // have found those views first.
        initTextView(mDisplayDateTime);
    }

    /**
     * Bars start GONE and take no space. controlProgressBar later switches them between VISIBLE
     * and INVISIBLE.
     */
    private void initProgressBar(HwProgressBar progressBar) {
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT);
        params.setMargins(0, PROGRESS_BAR_MARGIN_TOP, 0, 0);
        ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clicking the time view reopens the dialog unless it is already showing. The divider is shown
     * along with the view.
     */
    private void initTextView(HwTextView displayDateTime) {
        displayDateTime.setVisibility(View.VISIBLE);
        displayDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ((mDisplayDateTimeDialog != null) && !mDisplayDateTimeDialog.isShowing()) {
                    mDisplayDateTimeDialog.show();
                }
            }
        });
        mDividerLine.setVisibility(View.VISIBLE);
    }

    private void initViewExtend() {
        if (mIsSupportProposeNewTime) {
            mDisplayDateTime = (HwTextView) UiUtilities.findActivityView(
                    mMessageCompose, R.id.display_date_time);
            mDividerLine =
                    UiUtilities.findActivityView(mMessageCompose, R.id.divider_line_date_time);
        }
    }

    private boolean isProposalNewTime() {

        // True only when the intent carried the exact marker "::meeting_propose_new_time::".
        return (mMeetingProposeNewTime != null)
                && MEETING_PROPOSE_NEW_TIME_VALUE.equals(mMeetingProposeNewTime);
    }

    /**
     * Only the exact setting string "true" turns the progress bars on. A missing value or any
     * other value leaves them off.
     */
    private boolean isShowSearchingProgress(Context context) {
        String hntest = HnUtility.getSettingString(context, "email_show_pb");
        if ("true".equals(hntest)) {
            return true;
        }
        return false;
    }

    private void makeDialog(long startMillis, long endMillis) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMessageCompose);

        DateTimeRangeView view = new DateTimeRangeView(mMessageCompose,
                startMillis, endMillis);
        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The proposed times are saved only when the range validates. The summary text is
                // refreshed whether or not it does.
                if (view.validateTimeRange()) {
                    if (mMeetingProposeNewTimeInfo != null) {
                        mMeetingProposeNewTimeInfo.setProposalTime(
                                view.getTimeMillis(true), true);
                        mMeetingProposeNewTimeInfo.setProposalTime(
                                view.getTimeMillis(false), false);
                    }
                }

                mDisplayDateTime.setText(view.getSummaryText());
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel keeps the stored proposal unchanged but refreshes the summary from the
                // view before dismissing.
                view.validateTimeRange();
                mDisplayDateTime.setText(view.getSummaryText());
                mDisplayDateTimeDialog.dismiss();
            }
        });

        mDisplayDateTimeDialog = builder.create();
        mDisplayDateTimeDialog.setTitle(R.string.proposal_new_time_title);
        mDisplayDateTimeDialog.setCancelable(false);
    }

    /**
     * Produces "<b>TITLE : </b><br>" followed by the time view's text and two <br> tags.
     * getDisplayDateTimeMessage turns this into plain text.
     */
    private String makeDisplayDateTimeMessage() {
        StringBuilder sb = new StringBuilder(STRING_BUILDER_DEFAULT_CAPACITY);
        sb.append("<b>").append(mMessageCompose.getString(R.string.proposal_new_time_title))
                .append(" : ").append("</b>")
                .append("<br>").append(mDisplayDateTime.getText().toString()).append("<br>")
                .append("<br>");
        return sb.toString();
    }

    /**
     * Adds the meeting organizer as a recipient. An empty or null organizer is skipped.
     */
    private void putAddress(ArrayList<String> addressList) {
        putAddress(addressList, mOrganizer);
    }

    private void putAddress(ArrayList<String> addressList, String address) {
        if (!TextUtils.isEmpty(address)) {
            addressList.add(address);
        }
    }

    /**
     * Restores the proposed meeting time stored in a draft message.
     *
     * @param massage draft message
     */
    private void resumeDraftMeetingProposeNewTimeInfo(EmailContent.Message massage) {
        if (!mIsSupportProposeNewTime) {
            return;
        }
        if (massage.meetingInfo == null) {
            return;
        }
        // The draft is restored only when it holds both proposal keys. Otherwise its meeting info
        // is left unused.
        PackedString packedString = new PackedString(massage.meetingInfo);
        String proposalStartTime = packedString.get("PROPOSAL_DTSTART");
        String proposalEndTime = packedString.get("PROPOSAL_DTEND");

        if (proposalStartTime != null && proposalEndTime != null) {
            resumeMeetingProposeNewTimeInfo(packedString);
        }
    }

    private void resumeMeetingProposeNewTimeInfo(PackedString packedString) {
        mUid = packedString.get("UID");
        mStartTime = packedString.get("DTSTART");
        mEndTime = packedString.get("DTEND");
        mLocation = packedString.get("LOC");
        mTitle = packedString.get("TITLE");
        mOrganizer = packedString.get("ORGMAIL");

        mNewStartTime = packedString.get("PROPOSAL_DTSTART");
        mNewEndTime = packedString.get("PROPOSAL_DTEND");

        // Unlike initDialog, this path opens the dialog at the proposed times saved in the draft,
        // not at the original event times.
        mMeetingProposeNewTimeInfo = new MeetingProposeNewTimeInfo(mUid, mStartTime, mEndTime,
                mTitle, mOrganizer);
        mMeetingProposeNewTimeInfo.setLocation(mLocation);
        mMeetingProposeNewTimeInfo.setProposalTime(mNewStartTime, true);
        mMeetingProposeNewTimeInfo.setProposalTime(mNewEndTime, false);

        long startMillis = mMeetingProposeNewTimeInfo.getProposalTime(true);
        long endMillis = mMeetingProposeNewTimeInfo.getProposalTime(false);
        makeDialog(startMillis, endMillis);
        initTextView(mDisplayDateTime);
        // Also opens the dialog through setTextViewFocus when the feature is on and the view is
        // visible.
        setTextViewFocus(mDisplayDateTime);
    }

    /**
     * Acts only for a meeting proposal. With TYPE_SET_EMAIL_BODY, the view gets the proposal title
     * string, " : " and the meeting title. With TYPE_SET_EMAIL_SUBJECT, it gets the description,
     * then a line separator and data when data is not empty. An empty title or description leaves
     * the view unchanged.
     */
    private void setEditViewText(HwEditText editView, String data, int subjectOrBody) {
        if (isProposalNewTime() && subjectOrBody == TYPE_SET_EMAIL_BODY) {
            if (!TextUtils.isEmpty(mTitle)) {
                editView.setText(mMessageCompose.getString(R.string.proposal_new_time_title)
                        + " : " + mTitle);
            }
        } else if (isProposalNewTime() && subjectOrBody == TYPE_SET_EMAIL_SUBJECT) {
            if (!TextUtils.isEmpty(mDescription)) {
                editView.setText(mDescription);
                if (!TextUtils.isEmpty(data)) {
                    editView.append(System.lineSeparator());
                    editView.append(data);
                }

            }
        } else {
            LogUtils.infoIfEnabled(TAG, "setEditViewText abnormal branch, do nothing");
        }
    }

    /**
     * set meeting propose new time info
     *
     * @param draftMessage Message
     */
    private void setMeetingProposeNewTimeInfo(EmailContent.Message draftMessage) {
        if (mMeetingProposeNewTimeInfo != null) {
            // resumeDraftMeetingProposeNewTimeInfo reads this packed field back when the draft is
            // reopened.
            draftMessage.meetingInfo = mMeetingProposeNewTimeInfo.toPackedString();
        }
    }

    private void setSearchingObserver(final Handler handler, EmailRecipientAdapter searchAdapter) {
        // Search start posts the show message and search finish posts the hide message. Both go
        // through postMsg and so through mHandler.
        HnCustBaseRecipientAdapter$SearchingObserver searchingObserver =
                new HnCustBaseRecipientAdapter$SearchingObserver() {
                    @Override
                    public void onSearchFinish() {
                        LogUtils.infoIfEnabled(TAG, "Progressbar Gone");
                        if (handler != null) {
                            postMsg(MSG_PROGRESSBAR_SHOW + 1);
                        }
                    }

                    @Override
                    public void onSearchStart() {
                        LogUtils.infoIfEnabled(TAG, "Progressbar show");
                        if (handler != null) {
                            postMsg(MSG_PROGRESSBAR_SHOW);
                        }
                    }
                };
        searchAdapter.registerSearchingObserver(searchingObserver);
    }

    /**
     * Runs only when the feature is on and the time view is visible. It takes focus and opens the
     * dialog, so the user is asked for the time straight away.
     */
    private void setTextViewFocus(HwTextView displayDateTime) {
        if (mIsSupportProposeNewTime && displayDateTime != null
                && displayDateTime.getVisibility() == View.VISIBLE) {
            displayDateTime.setFocusable(true);
            displayDateTime.setFocusableInTouchMode(true);
            displayDateTime.requestFocus();
            showDialog(mDisplayDateTimeDialog);
        }
    }

    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows or hides the progress bar of the focused recipient row.
     *
     * @param msg MSG_PROGRESSBAR_SHOW to show, MSG_PROGRESSBAR_SHOW + 1 to hide
     */
    public void controlProgressBar(int msg) {
        if (!mIsSupportShowSearchProgress) {
            return;
        }

        // Only the bar of the focused row changes. When no row has focus, the message is logged
        // and ignored. Hiding uses INVISIBLE, so the bar keeps its space after its first show.
        if (mToRow.getAddressView().isFocused()) {
            if (msg == MSG_PROGRESSBAR_SHOW) {
                mToPb.setVisibility(View.VISIBLE);
            } else if (msg == MSG_PROGRESSBAR_SHOW + 1) {
                mToPb.setVisibility(View.INVISIBLE);
            } else {
                LogUtils.info(TAG, "abnormal branch when toRow is focused, do nothing");
            }
        } else if (mCcRow.getAddressView().isFocused()) {
            if (msg == MSG_PROGRESSBAR_SHOW) {
                mCcPb.setVisibility(View.VISIBLE);
            } else if (msg == MSG_PROGRESSBAR_SHOW + 1) {
                mCcPb.setVisibility(View.INVISIBLE);
            } else {
                LogUtils.info(TAG, "abnormal branch when ccRow is focused, do nothing");
            }
        } else if (mBccRow.getAddressView().isFocused()) {
            if (msg == MSG_PROGRESSBAR_SHOW) {
                mBccPb.setVisibility(View.VISIBLE);
            } else if (msg == MSG_PROGRESSBAR_SHOW + 1) {
                mBccPb.setVisibility(View.INVISIBLE);
            } else {
                LogUtils.info(TAG, "abnormal branch when bccRow is focused, do nothing");
            }
        } else {
            LogUtils.info(TAG, "abnormal branch, do nothing");
        }

    }

    /**
     * get account id
     *
     * @return long accountid
     */
    public long getAccountId() {
        if (!mIsSupportProposeNewTime) {
            return -1;
        }

        if (TextUtils.isEmpty(mAccount)) {
            LogUtils.error(TAG, "accountEmail is empty");
            return -1;
        }

        // May query the content resolver, and returns -1 when no EAS account matches.
        return getProposalNewTimeAccountId(mAccount);
    }

    /**
     * Returns the quoted message as source when replying to or forwarding an EML file.
     *
     * @param draftMessage draft message
     * @param messageQuoted quoted message
     * @return source
     */
    @Override
    public EmailContent.Message getSourceForEml(EmailContent.Message draftMessage,
            EmailContent.Message messageQuoted) {
        // With no draft during an EML action, the quoted message serves as the source. A draft
        // always wins when one exists.
        if (draftMessage == null && isActionOnEml()) {
            return messageQuoted;
        }
        return draftMessage;
    }

    /**
     * Inflates the proposed time views below the attachments.
     */
    @Override
    public void inflateViewExtend() {
        LayoutInflater inflater = LayoutInflater.from(mMessageCompose);
        LinearLayout parent = (LinearLayout) UiUtilities.findActivityView(mMessageCompose,
                R.id.main_scroll_view_layout);
        if (mIsSupportProposeNewTime && (parent != null)
                && (inflater != null)) {
            View bottomView = UiUtilities.findActivityView(mMessageCompose, R.id.attachments);
            // The extend layout goes right after the attachments view. If that view is not a
            // child, indexOfChild returns -1 and the layout is added at index 0.
            int index = parent.indexOfChild(bottomView);
            parent.addView(inflater.inflate(
                    R.layout.message_compose_extend, parent, false), index + 1);
            // Must run before parseIntent reaches initDialog, which needs the views this finds.
            initViewExtend();
        }
    }

    /**
     * initProgressViews
     *
     * @param toRow  EmailChipsContainer
     * @param ccRow  EmailChipsContainer
     * @param bccRow EmailChipsContainer
     */
    @Override
    public void initProgressViews(EmailChipsContainer toRow, EmailChipsContainer ccRow,
            EmailChipsContainer bccRow) {
        if (!mIsSupportShowSearchProgress) {
            return;
        }
        mToRow = toRow;
        mToPb = new HwProgressBar(mMessageCompose);
        initProgressBar(mToPb);
        mCcRow = ccRow;
        mCcPb = new HwProgressBar(mMessageCompose);
        initProgressBar(mCcPb);
        mBccRow = bccRow;
        mBccPb = new HwProgressBar(mMessageCompose);
        initProgressBar(mBccPb);

        ViewGroup toEditLayout = mToRow.findViewById(R.id.chips_edit_layout);
        View toEditView = mToRow.findViewById(R.id.chips_edit);
        // Each bar is inserted right after the chips_edit view in its row's chips_edit_layout. If
        // chips_edit is at index 2, the bar goes to index 3.
        int toRowIndex = toEditLayout.indexOfChild(toEditView);

        ViewGroup ccEditLayout = mCcRow.findViewById(R.id.chips_edit_layout);
        View ccEditView = mCcRow.findViewById(R.id.chips_edit);
        int ccRowIndex = ccEditLayout.indexOfChild(ccEditView);

        ViewGroup bccEditLayout = mBccRow.findViewById(R.id.chips_edit_layout);
        View bccEditView = mBccRow.findViewById(R.id.chips_edit);
        int bccRowIndex = bccEditLayout.indexOfChild(bccEditView);

        ViewGroup showToEditLayout = mToRow.findViewById(R.id.chips_edit_layout);

        showToEditLayout.addView(mToPb, 1 + toRowIndex);
        ViewGroup showCcEditLayout = mCcRow.findViewById(R.id.chips_edit_layout);
        showCcEditLayout.addView(mCcPb, 1 + ccRowIndex);
        ViewGroup showBccEditLayout = mBccRow.findViewById(R.id.chips_edit_layout);
        showBccEditLayout.addView(mBccPb, 1 + bccRowIndex);
    }

    /**
     * Determine whether the current scene is the EML file sending scene
     *
     * @return boolean
     */
    @Override
    public boolean isActionOnEml() {

        // The property must be on and at least one of the three flags set by parseIntent must be
        // true.
        return IS_SUPPORT_EML_SETTINGS && (mIsEmlReply || mIsEmlForward || mIsEmlReplyAll);
    }

    /**
     * Appends the quoted part to the action string when acting on an EML file.
     *
     * @param string
     * @param quoted
     * @return string
     */
    @Override
    public String modifyActionString(String string, String quoted) {
        if (!isActionOnEml()) {
            return string;
        }
        // Plain concatenation, for example "Re: " and "Subject" give "Re: Subject".
        return string + quoted;
    }

    /**
     * Adds the rich text style items to the action mode of the quoted text.
     *
     * @param context
     * @param mode
     * @param quotedText
     */
    @Override
    public void onActionModeStartedExtend(Context context, ActionMode mode,
            EditableWebView quotedText) {

        if (context == null || mode == null || quotedText == null
                || mMessageCompose == null || mMessageCompose.getWindow() == null) {
            return;
        }

        // The mode and menu are kept for the click listener, which receives the same mode.
        mActionMode = mode;
        mMenu = mActionMode.getMenu();
        mMenuItemCount = 0;
        final Context currentContext = context;
        EditableWebView currentQuotedText = quotedText;

        if (mMenu == null) {
            return;
        }
        int menuSize = mMenu.size();
        for (int index = 0; index < menuSize; ++index) {
            if (mMenu.getItem(index).isVisible()) {
                ++mMenuItemCount;
            }
        }
        // Only add the style items when the quoted text has focus
        if (mMessageCompose.getWindow().getCurrentFocus() instanceof EditableWebView
                && mMenuItemCount > 1) {
            HnCustMessageComposeImpl$QuotedTextMenuClickListener callback =
                    new HnCustMessageComposeImpl$QuotedTextMenuClickListener(this, currentContext,
                            mActionMode, currentQuotedText);
            // The style items are ordered after the existing ones. With 3 existing items, format
            // gets 3, back 4, bold 5, italic 6 and underline 7. Only format starts visible.
            int formatOrder = menuSize;
            mMenu.add(Menu.NONE, FORMAT_ID, formatOrder,
                R.string.rich_format_style).
            setOnMenuItemClickListener(callback);

            int backOrder = formatOrder + 1;
            mMenu.add(Menu.NONE, BACK_ID, backOrder, "").setIcon(
                    currentContext.getResources().getDrawable(R.drawable.menu_back_btn))
                    .setOnMenuItemClickListener(callback)
                    .setVisible(false);
            int boldOrder = backOrder + 1;
            mMenu.add(Menu.NONE, BOLD_ID, boldOrder,
                R.string.style_bold).
            setOnMenuItemClickListener(callback)
                    .setVisible(false);
            int italicOrder = boldOrder + 1;
            mMenu.add(Menu.NONE, ITALIC_ID,
                    italicOrder, R.string.style_italics)
                    .setOnMenuItemClickListener(callback)
                    .setVisible(false);
            mMenu.add(Menu.NONE, UNDERLINE_ID,
                    italicOrder + 1, R.string.style_underline)
                    .setOnMenuItemClickListener(callback)
                    .setVisible(false);
        }
    }

    /**
     * Focuses the proposed time view and shows its dialog.
     */
    @Override
    public void onResumeExtend() {
        // Reopens the time dialog on resume if the time view is still visible.
        setTextViewFocus(mDisplayDateTime);
    }

    /**
     * Reads the meeting proposal and EML extras of the intent.
     *
     * @param intent
     */
    @Override
    public void parseIntent(Intent intent) {
        if (mIsSupportProposeNewTime) {
            mMeetingProposeNewTime = intent.getStringExtra(MEETING_PROPOSE_NEW_TIME);
            // The calendar extras are read only when the marker matches. getAccountId may return
            // -1, and that value is passed to setAccountId too.
            if (isProposalNewTime()) {
                mUid = intent.getStringExtra("sync_data2");
                mTitle = intent.getStringExtra("title");
                mStartTime = intent.getStringExtra("dtstart");
                mEndTime = intent.getStringExtra("dtend");
                mOrganizer = intent.getStringExtra("organizer");
                mAccount = intent.getStringExtra("ownerAccount");
                mLocation = intent.getStringExtra("eventLocation");
                mDescription = intent.getStringExtra("description");
                mMessageCompose.setAccountId(getAccountId());
                initDialog();
            }
        }
        // Every EML field is overwritten from the intent. Missing extras give false, null or a
        // date of 0.
        if (IS_SUPPORT_EML_SETTINGS) {
            mIsEmlForward = intent.getBooleanExtra(EML_FORWARD, false);
            mIsEmlReply = intent.getBooleanExtra(EML_REPLY, false);
            mIsEmlReplyAll = intent.getBooleanExtra(EML_REPLY_ALL, false);
            mEmlFrom = intent.getStringExtra(EML_FROM);
            mEmlToArray = intent.getStringArrayExtra(EML_TO);
            mEmlCarbonCopyArray = intent.getStringArrayExtra(EML_CC);
            mEmlSubject = intent.getStringExtra(EML_ACTUAL_SUBJECT);
            mIsBodyHtml = intent.getBooleanExtra(EML_IS_HTML, false);
            mEmlDate = intent.getLongExtra(EML_TIME, 0);
        }
    }

    /**
     * postMsg
     *
     * @param what
     */
    @Override
    public void postMsg(int what) {
        if (!mIsSupportShowSearchProgress) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        switch (what) {
            // A hide first removes any pending show message and then falls through to send itself.
            // A show that is still queued therefore cannot reappear after the hide.
            case MSG_PROGRESSBAR_SHOW + 1:
                mHandler.removeMessages(MSG_PROGRESSBAR_SHOW);
            case MSG_PROGRESSBAR_SHOW:
                mHandler.sendMessage(msg);
                break;
            default:
                LogUtils.info(TAG, "abnormal branch in postMsg, do nothing");
        }

    }

    /**
     * replace < and >  to &lt; and &gt; for show full address
     *
     * @param address
     */
    @Override
    public String replaceBracket(String address) {
        // Read on every call, so a settings change applies at once.
        String isOpenDianjiJiaohuan = HnUtility.getSettingString(HnUtils.getAppContext(),
                "em_show_addr");
        // Escapes only when the em_show_addr setting equals "true". Then every < and > is
        // replaced, e.g. "A <a@b>" gives "A &lt;a@b&gt;". Null is returned unchanged.
        if ("true".equals(isOpenDianjiJiaohuan) && address != null) {
            String finalStr = address.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            return finalStr;
        }
        return address;
    }

    /**
     * resume the draft message information
     *
     * @param draftMessage Message
     */
    @Override
    public void resumeDraftMessageInfomation(EmailContent.Message draftMessage) {
        resumeDraftMeetingProposeNewTimeInfo(draftMessage);
    }

    /**
     * setAdapterSearchObserver
     *
     * @param toSearchAdapter  EmailRecipientAdapter
     * @param ccSearchAdapter  EmailRecipientAdapter
     * @param bccSearchAdapter EmailRecipientAdapter
     */
    @Override
    public void setAdapterSearchObserver(EmailRecipientAdapter toSearchAdapter,
            EmailRecipientAdapter ccSearchAdapter, EmailRecipientAdapter bccSearchAdapter) {
        if (!mIsSupportShowSearchProgress) {
            return;
        }
        setSearchingObserver(mHandler, toSearchAdapter);
        setSearchingObserver(mHandler, ccSearchAdapter);
        setSearchingObserver(mHandler, bccSearchAdapter);

    }

    /**
     * set richText draftMessage
     *
     * @param draftMessage
     * @param messageContentView
     */
    @Override
    public void setDraftMessageForRichText(EmailContent.Message draftMessage,
            HwEditText messageContentView) {
        if ((messageContentView != null) && (draftMessage != null)) {
            SpannableString str = null;
            if (!TextUtils.isEmpty(draftMessage.text)) {
                // Flag 0 is the legacy HTML mode. An empty draft text, or a parse that gives empty
                // text, leaves the view's current content alone.
                Spanned text = Html.fromHtml(draftMessage.text, 0);
                if (text != null) {
                    str = new SpannableString(text);
                }
            }
            if (!TextUtils.isEmpty(str)) {
                messageContentView.setText(str);
            }
        }
    }

    /**
     * Shows the EML reply or forward body in the quoted text view.
     *
     * @param quotedTextEdit
     * @param quotedTextArea
     * @param quotedText
     * @param includeQuotedTextCheckBox
     */
    @Override
    public void setEmlHistoryView(HwEditText quotedTextEdit, View quotedTextArea,
            EditableWebView quotedText, HwCheckBox includeQuotedTextCheckBox) {

        mMessageContentView = (HwEditText) UiUtilities.findActivityView(
                mMessageCompose, R.id.body_text);
        mSubjectView = (HwEditText) UiUtilities.findActivityView(mMessageCompose, R.id.subject);

        mQuotedTextEdit = quotedTextEdit;
        mQuotedTextArea = quotedTextArea;
        mQuotedText = quotedText;
        mIncludeQuotedTextCheckBox = includeQuotedTextCheckBox;

        // All six views must be present. Otherwise a warning is logged and the quoted area keeps
        // its state.
        if (hasComponentNull()) {
            LogUtils.warn(TAG, "some components are null");
            return;
        }
        mQuotedTextArea.setVisibility(View.VISIBLE);
        // The plain quoted edit is hidden and the HTML web view shows the EML body instead.
        mQuotedTextEdit.setVisibility(View.GONE);
        mQuotedText.setVisibility(View.VISIBLE);
        if (HnUtils.isPlatformSupported()) {
            // The density times 100 gives a percent scale. Density 2.75 gives 275, and floor drops
            // any fraction.
            float scale = mMessageCompose.getResources().getDisplayMetrics().density * 100;
            mQuotedText.setInitialScale((int) Math.floor(scale));
        }
        mQuotedText.setHtmlContent(mEmlReplyForwardBodyText);
        mQuotedText.setVisibility(View.VISIBLE);

        // Checking the box keeps the quoted text visible. The body cursor then moves to the start.
        mIncludeQuotedTextCheckBox.setChecked(true);
        mQuotedText.setVisibility(mIncludeQuotedTextCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mMessageContentView.setSelection(0);
    }

    /**
     * Stores the EML reply or forward body in the message.
     *
     * @param message
     */
    @Override
    public void setEmlMessagebody(EmailContent.Message message) {
        if (!isActionOnEml()) {
            return;
        }
        // Stores the HTML built by setEmlReplyFwdData. It stays null if that method never ran.
        message.htmlReply = mEmlReplyForwardBodyText;
    }

    /**
     * Builds the EML reply or forward body from the quoted header and body.
     *
     * @param body body String
     * @return whether the body was built
     */
    @Override
    public boolean setEmlReplyFwdData(final CharSequence body) {
        if (!isActionOnEml()) {
            return false;
        }
        // A temporary message holds only the original sender, recipients, subject and time, so
        // buildQuotedHeader can format the header from them. Its newlines become <br>.
        EmailContent.Message emlMessage = new EmailContent.Message();
        emlMessage.from = Address.packAddress(mEmlFrom);

        emlMessage.to = getAddressFromArray(mEmlToArray);
        emlMessage.cc = getAddressFromArray(mEmlCarbonCopyArray);
        emlMessage.subject = mEmlSubject;
        emlMessage.timeStamp = mEmlDate;
        String emlBody = QuotedTextOperations.convertNewlinesToBr(
                mMessageCompose.buildQuotedHeader(emlMessage));
        // A plain text body is escaped for HTML. An HTML body is inserted as it is. The result is
        // the header, then the body inside a blockquote, all inside a div with line height 1.5.
        mEmlReplyForwardBodyText = new StringBuilder()
                .append("<div style=\"line-height:1.5\">")
                .append(emlBody)
                .append("<blockquote>")
                .append(!mIsBodyHtml ? EmailHtmlUtil.escapeForHtml(body.toString()) : body)
                .append("</blockquote>").toString();
        return true;

    }

    /**
     * Fills recipients, subject and body for a meeting proposal or EML reply.
     *
     * @param recipientList
     * @param dateTimeText
     * @param messageContentView
     * @param subject
     */
    @Override
    public void setMessageControls(ArrayList<String> recipientList, HwEditText dateTimeText,
            HwEditText messageContentView, String subject) {
        // Add the recipient
        if (recipientList != null) {
            putAddress(recipientList);
        }

        // These calls change the views only for a meeting proposal, as setEditViewText shows.
        if (dateTimeText != null) {
            setEditViewText(dateTimeText, null, TYPE_SET_EMAIL_BODY);
        }

        if (messageContentView != null) {
            setEditViewText(messageContentView, subject, TYPE_SET_EMAIL_SUBJECT);
        }
        // Reply adds only the first To address of the EML and reply all adds all of them. For
        // {"a", "b", "c"}, reply adds "a" and reply all adds "a", "b" and "c". Forward adds none.
        if (isActionOnEml()
                && mEmlToArray != null
                && (mIsEmlReply || mIsEmlReplyAll)) {
            for (String to : mEmlToArray) {
                if (recipientList != null) {
                    recipientList.add(to);
                }

                if (mIsEmlReply) {
                    break;
                }
            }
        }
    }

    /**
     * Stores the proposed meeting time in the draft message.
     *
     * @param draftMessage
     */
    @Override
    public void setMessageInfo(EmailContent.Message draftMessage) {
        setMeetingProposeNewTimeInfo(draftMessage);
    }

    /**
     * updateCcFieldForEMLMessage
     *
     * @param ccRow
     */
    @Override
    public void updateCcFieldForEMLMessage(EmailChipsContainer ccRow) {
        // Only reply all copies the EML's CC addresses into the CC row.
        if (ccRow != null && mEmlCarbonCopyArray != null && IS_SUPPORT_EML_SETTINGS
                && mIsEmlReplyAll) {
            EmailChipsContainer.addAddresses(ccRow, mEmlCarbonCopyArray);
        }
    }

    /**
     * Modify the title
     */
    @Override
    public void updateMessageComposeTitle() {
        String sendTitle = "";

        // Reply is checked first, then forward, then reply all. When no flag is set the existing
        // title is kept.
        if (mIsEmlReply) {
            sendTitle = mMessageCompose.getResources().getString(R.string.reply);
        } else if (mIsEmlForward) {
            sendTitle = mMessageCompose.getResources().getString(R.string.forward);
        } else if (mIsEmlReplyAll) {
            sendTitle = mMessageCompose.getResources().getString(R.string.reply_all);
        } else {
            LogUtils.info(TAG, "unknown scene, keep title empty");
        }
        if (!TextUtils.isEmpty(sendTitle)) {
            mMessageCompose.setTitle(sendTitle);
        }
    }

    /**
     * Prepends the proposed time to the message body.
     *
     * @param draftMessage
     * @param isSave
     */
    @Override
    public void updateMessageExtend(EmailContent.Message draftMessage, boolean isSave) {
        if (mIsSupportProposeNewTime) {
            if (HnCustUtility.getInstance().checkRichFormatTextFlagSupported()) {
                // The prefix goes into html when rich format is supported and into text otherwise.
                // When not saving, or when the time view is hidden, the prefix is "" and the body
                // is unchanged.
                draftMessage.html = getDisplayDateTimeMessage(isSave) + draftMessage.html;
            } else {
                draftMessage.text = getDisplayDateTimeMessage(isSave) + draftMessage.text;
            }
        }
    }
}
