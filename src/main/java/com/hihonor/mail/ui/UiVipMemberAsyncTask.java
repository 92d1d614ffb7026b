package com.hihonor.mail.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hihonor.mail.providers.UiVipMember;

/**
 * The asyncTask for VIP member database operations
 *
 */
public class UiVipMemberAsyncTask extends AsyncTask<Void, Void, Object[]> {
    private int requestType;

    private String address;

    private String name;

    private Context context;

    private Callback callback;

    /**
     * Constructor.
     *
     * @param context Used for internal operation.
     * @param callback The caller for this asyncTask.
     * @param requestType The requestType for this operation.
     * @param address Email address.
     * @param name The member name used when saving.
     */
    public UiVipMemberAsyncTask(Context context, Callback callback, int requestType,
            String address, String name) {
        this.context = context;
        this.callback = callback;
        this.requestType = requestType;
        this.address = address;
        this.name = name;
    }

    /**
     * Runs off the main thread. Only the slot matching requestType is filled; an empty address or
     * an unknown type returns all three slots as null.
     */
    protected Object[] doInBackground(Void... voids) {
        Object[] returns = {null, null, null};
        if (TextUtils.isEmpty(address)) {
            return returns;
        }

        switch (requestType) {
            case Callback.QUERY_UI_VIP_MEMBER:
                UiVipMember uiVipMember = UiVipMember.findUiVipMemberByAddress(context,
                        address);
                if (null != uiVipMember) {
                    returns[0] = uiVipMember.getUri();
                }
                break;
            case Callback.SAVE_UI_VIP_MEMBER:
                returns[1] = UiVipMember.saveUiVipMember(context, address, name);
                break;
            case Callback.REMOVE_UI_VIP_MEMBER:
                returns[2] = UiVipMember.deleteUiVipMemberByAddress(context, address);
                break;
            default:
                break;
        }
        return returns;
    }

    protected void onPostExecute(Object[] results) {
        // With no callback the result is dropped and the method returns before context is cleared.
        if (null == callback) {
            return;
        }

        // Runs on the main thread, so the callback may update the UI.
        callback.onResult(results, requestType);

        super.onPostExecute(results);

        // Dropping the references after delivery stops the finished task from holding on to the
        // caller and its context.
        context = null;
        callback = null;
    }

    public interface Callback {
        /**
         * Get query result of requestType.
         */
        int QUERY_UI_VIP_MEMBER = 0;

        /**
         * Get save result of requestType.
         */
        int SAVE_UI_VIP_MEMBER = 1;

        /**
         * Get delete result of requestType.
         */
        int REMOVE_UI_VIP_MEMBER = 2;

        /**
         * Method that deliver operation result.
         *
         * @param returns Query/save/delete operation results at index 0, 1 and 2; entries
         * of operations that did not run stay null.
         * @param requestType The requestType for this operation.
         */
        void onResult(Object[] returns, int requestType);
    }
}
