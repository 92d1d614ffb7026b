/*
 * Supplies rows for the chat aggregation list. When aggregation parameters and a name are set, the
 * query goes through ChatUtils with the aggregation title and subtitle as selection arguments
 * instead of the base query. A search inside an aggregation group bypasses this and uses the base
 * query unchanged. The parameters are set from outside after construction, so they can be absent
 * until then.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.browse.ConversationCursor.UnderlyingCursorWrapper;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.mail.utils.SearchHelper;

/**
 * Cursor上的更改数据逻辑处理
 */
public class ConversationChatCursor extends ConversationCursor {

    private ChatAggregationParams aggregationParams;


    public ConversationChatCursor(Context context, Uri uri, boolean isMatchCursor,
            String accountUri) {
        super(context, uri, isMatchCursor, accountUri);
    }

    public void setAggregationParams(ChatAggregationParams params) {
        this.aggregationParams = params;
    }

    @Override
    protected UnderlyingCursorWrapper doQuery(boolean notifyParsingError) {
        LogUtils.i("ConversationChatCursor","doQuery->onchange");
        // 在聚合详情页搜索时，完全使用基类的查询逻辑，不使用聚合的两个字段
        if (SearchHelper.isAggregationGroupSearch(uri)) {
            LogUtils.i("ConversationChatCursor","doQuery->search in aggregation group list, invoke super do query");
            return super.doQuery(notifyParsingError);
        }

        Cursor cursor = null;
        // Without parameters or with an empty name, no query runs; a wrapper around a null cursor
        // is still returned and a warning is logged.
        if (aggregationParams != null
                && !TextUtils.isEmpty(name)) {
            String aggField1 = aggregationParams.getTitle();
            String aggField2 = aggregationParams.getSubtitle();
            // The title is passed as the first selection argument and the subtitle as the second.
            final String[] selectionArgs = new String[] { aggField1, aggField2 };

            cursor = ChatUtils.queryChatListMember2(resolver,
                    projection, name, selectionArgs);
        }
        if (cursor == null) {
            LogUtils.w("ConversationChatCursor",
                    "doQuery returning null cursor");
        }
        return new UnderlyingCursorWrapper(cursor);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
