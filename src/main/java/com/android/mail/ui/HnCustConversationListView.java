/*
 * Default last-sync label hook that returns the supplied default text unchanged.
 */
package com.android.mail.ui;

import android.content.Context;

public class HnCustConversationListView {
	public String getCustDateFormat(long lastSyncTime, Context context,String defaultFormat){
		return defaultFormat;
	}

}
