/*
 * Overrides the last-sync label. When the system property is "true", it builds a last-refresh
 * string from the received-date formatting of the sync time. Otherwise it returns the caller's
 * default text.
 */
package com.android.mail.ui;

import android.content.Context;

import com.android.mail.FormattedDateBuilder;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.email.R;

/**
 * An class to be used as the representation of last sync in the list view.
 *
 */
public class HnCustConversationListViewImpl extends HnCustConversationListView {

    /**
     * Read once when the instance is created; any value other than "true", including the "false"
     * default, keeps the default format.
     */
    private boolean mIsAttDateFormat = SystemPropertiesEx.get("ro.config.is_att_dateformat","false").equals("true");

    @Override
    public String getCustDateFormat(long lastSyncTime,Context context,String defaultFormat){
    	String lastSyncString=null;
    	if(mIsAttDateFormat){
    	CharSequence sequence = new FormattedDateBuilder(context).formatReceivedDate(lastSyncTime);
    	lastSyncString = context.getResources().getString(R.string.last_refresh_time,sequence.toString());
    	}else{
    		lastSyncString=defaultFormat;
    	}
    	return lastSyncString;
    }

}
