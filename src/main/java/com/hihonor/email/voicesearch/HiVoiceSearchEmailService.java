/*
 * Answers voice search requests sent over a bound Messenger, whose handler runs on the service's
 * own HandlerThread. A request with what 272 and a callParams JSON string in its data is checked
 * for app lock and mail accounts. A HiVoiceSearchTask then queries the email provider with the
 * keyword on an AsyncTask and turns the rows into a card JSON object with buildCardData.
 * replyToMessage sends a serviceReply JSON string back to the request's replyTo Messenger. Spoken
 * tips come from resource string arrays loaded once and picked at random, and a locked app or
 * missing account gets a tip reply with no card.
 */
package com.hihonor.email.voicesearch;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.AccountUtils;
import com.android.mail.utils.Utils;
import com.android.mail.widget.WidgetService;
import com.hihonor.email.R;
import com.hihonor.email.utils.SearchUtil;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiVoiceSearchEmailService extends Service {
    /**
     * Base for each item's detail link, built per message by SearchUtil.buildMessageUri;
     * OPEN_EMAIL_URL is the link of the button added to a full result card.
     */
    private static final String GET_EMAIL_DETAIL_URL = "hivoice://email-app.com/email/hiVoiceSearchDetail";
    private static final String OPEN_EMAIL_URL = "hivoice://email-app.com/email";
    private static final String SERVICE_REPLY = "serviceReply";
    private static final String CALL_PARAMS = "callParams";
    private static final String CARD_PARAMS = "cardParams";
    private static final String KEYWORD = "keyword";
    private static final String CARDID = "cardId";
    private static final String CARDURL = "cardUrl";
    private static final String RESPONSE_TEXT = "responseText";
    private static final String TTS_TEXT = "ttsText";
    private static final String ERROR_CODE = "errorCode";
    private static final String BUTTON_TEXT = "buttonText";
    private static final String FINAL_LINK = "finalLink";
    private static final String BUTTON_LINK_ARRAY = "buttonLinkArray";
    private static final String ITEMS = "items";
    private static final String SENDERNAME = "senderName";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String DATE = "date";
    private static final String READ_STATUS = "readStatus";
    private static final String TAG = "HiVoiceSearchEmailService";
    /**
     * Loaded once when the class is initialized, so the application context from HnUtils must
     * exist by then, and later resource or locale changes are not picked up.
     */
    private static String[] noEmailTips = HnUtils.getAppContext().getResources().getStringArray(R.array.hi_voice_no_have_email);
    private static String[] oneEmailTips = HnUtils.getAppContext().getResources().getStringArray(R.array.hi_voice_have_one_email);
    private static String[] severalEmailTips = HnUtils.getAppContext().getResources().getStringArray(R.array.hi_voice_several_email);
    /**
     * Created in onCreate and returned by onBind; handler and handlerThread are cleared in
     * onDestroy.
     */
    private Messenger messenger;
    private HiVoiceHandler handler;
    private HandlerThread handlerThread;
    public HiVoiceSearchEmailService() {

    }

    private static String buildDetailLink(long accountId, long mailboxId, long messageId) {
        return SearchUtil.buildMessageUri(GET_EMAIL_DETAIL_URL, accountId, mailboxId, messageId);
    }

    /**
     * The keyword is passed as the hiVoiceSearchKey query parameter, which Uri.Builder encodes, so
     * spaces or symbols in it survive.
     */
    static Uri buildSearchUri(String keyword) {
        Uri.Builder builder = Uri.parse("content://com.android.email.provider/hiVoiceSearch").buildUpon();
        builder.appendQueryParameter("hiVoiceSearchKey", keyword);
        return builder.build();
    }

    /**
     * Reads the cursor from its current position to the end, one JSON item per row. Columns map as
     * 0 message id, 1 title, 2 account id, 3 mailbox id, 4 sender name, 5 content, 6 timestamp and
     * 7 read flag, where 1 becomes readStatus true. A row whose put fails is logged and left out
     * while the loop continues, so the item count can be lower than the row count.
     */
    static JSONObject buildCardData(Cursor cursor, String cardId, String cardUrl) {
        JSONArray jsonArray = new JSONArray();
        while (cursor.moveToNext()) {
            try {
                JSONObject item = new JSONObject();
                item.put(SENDERNAME, cursor.getString(4));
                item.put(TITLE, cursor.getString(1));
                item.put(CONTENT, cursor.getString(5));
                long timeRaw = cursor.getLong(6);
                int time = R.string.time_drawn;
                int timeNoon = R.string.time_night;
                item.put(DATE, Utils.formatTimeShort(HnUtils.getAppContext(), timeRaw, time, timeNoon));
                item.put(READ_STATUS, cursor.getInt(7) == 1);
                String finalLink = HiVoiceSearchEmailService.buildDetailLink(cursor.getLong(2), cursor.getLong(3), cursor.getLong(0));
                item.put(FINAL_LINK, finalLink);
                jsonArray.put(item);
            } catch (JSONException e) {
                LogUtils.w(TAG, "fillCardDatas 1 JSONException -> " + e.getMessage());
            }
        }

        JSONObject cardData = new JSONObject();
        try {
            cardData.put(CARDID, cardId);
            cardData.put(CARDURL, cardUrl);
            JSONObject cardParams = new JSONObject();
            cardParams.put("items", jsonArray);
            // The extra button linking to OPEN_EMAIL_URL is added only when exactly 15 items were
            // built, using the first entry of hi_voice_enter_email_tip as its text.
            if (jsonArray.length() == 15) {
                JSONObject buttonLink = new JSONObject();
                buttonLink.put(BUTTON_TEXT, HnUtils.getAppContext().getResources().getStringArray(R.array.hi_voice_enter_email_tip)[0]);
                buttonLink.put(FINAL_LINK, OPEN_EMAIL_URL);
                JSONArray buttonLinkArray = new JSONArray().put(buttonLink);
                cardParams.put(BUTTON_LINK_ARRAY, buttonLinkArray);
            }

            cardData.put(CARD_PARAMS, cardParams);
        } catch (JSONException e) {
            // On a failure here the partly filled object is still returned.
            LogUtils.w(TAG, "fillCardDatas 2 JSONException -> " + e.getMessage());
        }

        return cardData;
    }

    /**
     * Every reply carries errorCode 0 and isFinish true, and the same tip goes into responseText
     * and ttsText. A null cardData means no search ran, and the tip then depends on the app lock.
     * Otherwise one item picks from oneEmailTips, two or more from severalEmailTips and zero from
     * noEmailTips. The card id, url and whole cardData as a string are attached only when there is
     * at least one item.
     */
    static void replyToMessage(Messenger replyMessenger, Message message, String cardId, String cardUrl, JSONObject cardData) {
        try {
            JSONObject replyData = new JSONObject();
            replyData.put(ERROR_CODE, 0);
            replyData.put("isFinish", true);
            if (cardData != null) {
                // getInstanceStrong can throw NoSuchAlgorithmException; that or any JSON error
                // skips setting the data bundle, but the message is still sent below.
                Random random = SecureRandom.getInstanceStrong();
                JSONObject cardParams = cardData.getJSONObject(CARD_PARAMS);
                JSONArray items = cardParams.getJSONArray(ITEMS);
                if (items.length() > 0) {
                    String tip;
                    if (items.length() == 1) {
                        tip = oneEmailTips[random.nextInt(oneEmailTips.length)];
                    } else {
                        tip = severalEmailTips[random.nextInt(severalEmailTips.length)];
                    }

                    replyData.put(RESPONSE_TEXT, tip);
                    replyData.put(TTS_TEXT, tip);
                    replyData.put(CARDID, cardId);
                    replyData.put(CARDURL, cardUrl);
                    replyData.put(CARD_PARAMS, cardData.toString());
                } else {
                    String tip = noEmailTips[random.nextInt(noEmailTips.length)];
                    replyData.put(RESPONSE_TEXT, tip);
                    replyData.put(TTS_TEXT, tip);
                }
            } else {
                String tip;
                if (WidgetService.isAppLocked(HnUtils.getAppContext())) {
                    tip = HnUtils.getAppContext().getResources().getStringArray(R.array.hi_voice_applocked_tip)[0];
                    replyData.put(RESPONSE_TEXT, tip);
                } else {
                    tip = HnUtils.getAppContext().getResources().getStringArray(R.array.hi_voice_login_tip)[0];
                    replyData.put(RESPONSE_TEXT, tip);
                }

                replyData.put(TTS_TEXT, tip);
            }

            Bundle replyBundle = new Bundle();
            replyBundle.putString(SERVICE_REPLY, replyData.toString());
            message.setData(replyBundle);
        } catch (JSONException | NoSuchAlgorithmException e) {
            LogUtils.w(TAG, "replyToHiVoiceMessage JSONException -> " + e.getMessage());
        }

        // Sending sits in its own try so the caller gets a message even when building the reply
        // data failed; a RemoteException, such as one from a caller that has gone away, is only
        // logged.
        try {
            replyMessenger.send(message);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "replyToHiVoiceMessage RemoteException -> " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = LogUtils.getActionFromIntent(intent);
        LogUtils.i(TAG, "onBind->action is " + action);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        LogUtils.i(TAG, "onCreate");
        super.onCreate();
        // The thread is started before getLooper is called, since its looper exists only once the
        // thread runs; incoming messages are then handled one at a time on this thread.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new HiVoiceHandler(this, handlerThread.getLooper());
        messenger = new Messenger(handler);
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        super.onDestroy();
        // quit stops the looper, and messages still queued on it are dropped unprocessed.
        if (handlerThread.isAlive()) {
            handlerThread.quit();
        }

        this.handlerThread = null;
        this.handler = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        String action = LogUtils.getActionFromIntent(intent);
        LogUtils.d(TAG, "onUnbind->action is " + action);
        return super.onUnbind(intent);
    }

    /**
     * Runs the provider query off the handler thread. The reply target and both args are copied in
     * the constructor because the incoming Message is recycled once handleMessage returns, before
     * this task runs.
     */
    static class HiVoiceSearchTask extends AsyncTask<Void, Void, Void> {
        private final Messenger replyMessenger;
        private final ContentResolver contentResolver;
        private final int argOne;
        private final int argTwo;
        private final String keyword;
        private final String cardId;
        private final String cardUrl;
        private Cursor cursor;

        HiVoiceSearchTask(ContentResolver contentResolver, String keyword, String cardId, String cardUrl, Message message) {
            this.contentResolver = contentResolver;
            this.keyword = keyword;
            this.cardId = cardId;
            this.cardUrl = cardUrl;
            this.replyMessenger = message.replyTo;
            this.argOne = message.arg1;
            this.argTwo = message.arg2;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Uri uri = HiVoiceSearchEmailService.buildSearchUri(this.keyword);
            // When the query returns null no reply is sent. Otherwise the reply uses what 272 and
            // echoes arg1 and arg2 so the caller can match it to its request, and the cursor is
            // closed after buildCardData has consumed it, even if replying throws.
            this.cursor = this.contentResolver.query(uri, null, null, null, null);
            if (this.cursor != null) {
                try {
                    Message message = Message.obtain(null, 272, this.argOne, this.argTwo);
                    HiVoiceSearchEmailService.replyToMessage(this.replyMessenger, message, this.cardId, this.cardUrl,
                            HiVoiceSearchEmailService.buildCardData(this.cursor, this.cardId, this.cardUrl));
                } finally {
                    this.cursor.close();
                }
            }

            return null;
        }
    }

    static class HiVoiceHandler extends Handler {
        final HiVoiceSearchEmailService service;

        HiVoiceHandler(HiVoiceSearchEmailService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message message) {
            // Only what 272 is handled; any other message is ignored without a reply.
            if (message.what == 272) {
                EmailBigDataReport.reportFormatted(1126, "");
                Bundle bundle = message.getData();
                if (bundle != null) {
                    // A locked app is only logged here and then falls through to the tip reply
                    // below.
                    if (WidgetService.isAppLocked(HnUtils.getAppContext())) {
                        LogUtils.i(TAG, "Email app is set app locker.");
                    } else if (AccountUtils.getMailAccounts(this.service).length >= 1) {
                        String paramsString = bundle.getString(CALL_PARAMS);
                        if (paramsString != null) {
                            try {
                                JSONObject params = new JSONObject(paramsString);
                                String keyword = params.getString(KEYWORD);
                                String cardId = params.getString(CARDID);
                                String cardUrl = params.getString(CARDURL);
                                HiVoiceSearchEmailService.HiVoiceSearchTask task = new HiVoiceSearchEmailService.HiVoiceSearchTask(this.service.getContentResolver(), keyword, cardId, cardUrl, message);
                                // execute runs doInBackground on the AsyncTask executor, so this
                                // handler thread is free for the next message while the query
                                // runs.
                                task.execute();
                                LogUtils.i(TAG, "handleMessage keyword -> " + keyword);
                            } catch (JSONException e) {
                                LogUtils.w(TAG, "handleMessage JSONException -> " + e.getMessage());
                            }
                        }

                        return;
                    }

                    // App locked or no account: reply with a tip instead of search results
                    Message reply = Message.obtain(null, 272, message.arg1, message.arg2);
                    // With null card data, replyToMessage picks the app-locked tip or the login
                    // tip, and the reply reuses the request's arg1 and arg2.
                    HiVoiceSearchEmailService.replyToMessage(message.replyTo, reply, null, null, null);
                }

            }
        }
    }
}
