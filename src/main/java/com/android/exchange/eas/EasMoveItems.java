/*
 * Finds messages whose folder changed on the device since the last upload and sends all their
 * moves to the server in one MoveItems request. moveItems compares each updated-message row, which
 * holds the message's earlier folder, with the current message, builds a Move for each changed
 * folder and runs the request. buildRequestEntity writes the moves list and parseResponse applies
 * MoveParser's results to each move. On success the message takes its new server id, on refusal it
 * goes back to its old folder; in both cases its updated row is deleted.
 */
package com.android.exchange.eas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Uploads messages moved between folders on the device (MoveItems), and stores the server ids
 * that the server gives them in their new folders.
 */
public class EasMoveItems extends EasOperation {
    private static final String TAG = "EasMoveItems";
    /**
     * Columns of the updated-message row, read by index: 0 id, 1 folder at last sync, 2 server id.
     */
    private static final String[] PROJECTION = {"_id", "mailboxKey", "syncServerId"};

    /** A message to move: its id, server id, source folder id and source and destination folder server ids. */
    private static final class Move {
        long messageId;
        long srcMailboxKey;
        String serverId;
        String srcFolder;
        String dstFolder;
    }

    /**
     * Filled by moveItems and read by buildRequestEntity and parseResponse, so moveItems must run
     * first; it is never cleared, so a second call on the same instance adds to the moves already
     * there.
     */
    private final ArrayList<Move> moves = new ArrayList<>();

    public EasMoveItems(Context context, Account account) {
        super(context, account);
    }

    /** Uploads the moves; returns RESULT_OK or an error. */
    public int moveItems() {
        // A false from loadAccount ends here with RESULT_AUTHENTICATOR_ERROR, before any query.
        if (!loadAccount(false)) {
            return RESULT_AUTHENTICATOR_ERROR;
        }
        // Folders cached by id so a folder shared by many moves is read once.
        final HashMap<Long, Mailbox> mailboxes = new HashMap<>();
        try (Cursor c = context.getContentResolver().query(Message.UPDATED_CONTENT_URI, PROJECTION,
                "accountKey=?", new String[] {Long.toString(account.id)}, null)) {
            while (c != null && c.moveToNext()) {
                final Message current = Message.restoreMessageWithId(context, c.getLong(0));
                // Skipped: messages deleted since, messages whose folder did not change, and
                // messages with no server id to name in the request.
                if (current == null || current.mailboxKey == c.getLong(1) || c.getString(2) == null) {
                    continue;
                }
                final Mailbox src = mailboxes.computeIfAbsent(c.getLong(1),
                        id -> Mailbox.restoreMailbox(context, id));
                final Mailbox dst = mailboxes.computeIfAbsent(current.mailboxKey,
                        id -> Mailbox.restoreMailbox(context, id));
                // A folder that is gone or has no server id cannot be named, so the move is not
                // sent and its updated row remains for a later call.
                if (src == null || dst == null || src.serverId == null || dst.serverId == null) {
                    continue;
                }
                final Move move = new Move();
                move.messageId = current.id;
                move.srcMailboxKey = src.id;
                move.serverId = c.getString(2);
                move.srcFolder = src.serverId;
                move.dstFolder = dst.serverId;
                moves.add(move);
            }
        }
        // No moves: no request is made and the call reports success.
        if (moves.isEmpty()) {
            return RESULT_OK;
        }
        return performOperation();
    }

    @Override
    protected String getCommand() {
        return "MoveItems";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        s.start(Tags.MOVE_MOVE_ITEMS);
        for (Move move : moves) {
            s.start(Tags.MOVE_MOVE).data(Tags.MOVE_SRCMSGID, move.serverId)
                    .data(Tags.MOVE_SRCFLDID, move.srcFolder)
                    .data(Tags.MOVE_DSTFLDID, move.dstFolder).end();
        }
        s.end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        // An empty body counts as success but changes no row, so every move stays pending for the
        // next call.
        if (in == null || response.isEmpty()) {
            return RESULT_OK;
        }
        final MoveParser parser;
        try {
            parser = new MoveParser(in);
        } catch (Parser.EmptyStreamException e) {
            return RESULT_OK;
        }
        parser.parse();
        // Each move is matched by its source server id; for example, if the server answers status
        // 3 for A with new id B, A's message takes syncServerId B.
        for (Move move : moves) {
            final String[] id = {Long.toString(move.messageId)};
            final String newId = parser.newIds.get(move.serverId);
            final ContentValues cv = new ContentValues();
            if (newId != null) {
                cv.put("syncServerId", newId);
            } else if (parser.refused.contains(move.serverId)) {
                // The server can't do this move (1, 2, 4): the message goes back to the folder it holds it in.
                cv.put("mailboxKey", move.srcMailboxKey);
            } else {
                // Unanswered or not done for now (5, 7): the move stays pending and goes again.
                continue;
            }
            context.getContentResolver().update(Message.CONTENT_URI, cv, "_id=?", id);
            // Deleting the updated row removes the record of the old folder, so the next moveItems
            // no longer finds a move for this message.
            context.getContentResolver().delete(Message.UPDATED_CONTENT_URI, "_id=?", id);
        }
        // Counts only the moves that got a new server id.
        LogUtils.i(TAG, "moved %d messages", parser.newIds.size());
        return RESULT_OK;
    }

    /** Reads the new server id of each moved message, and the messages whose move the server refuses. */
    private static class MoveParser extends Parser {
        /**
         * Source server id to new server id, filled for status 3 only.
         */
        final HashMap<String, String> newIds = new HashMap<>();
        final HashSet<String> refused = new HashSet<>();

        MoveParser(InputStream in) throws IOException {
            super(in);
        }

        void parse() throws IOException {
            // The first tag must be the MoveItems root; anything else fails the parse.
            if (nextTag(0) != Tags.MOVE_MOVE_ITEMS) {
                throw new EasParserException();
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == Tags.MOVE_RESPONSE) {
                    String src = null;
                    String dst = null;
                    // Starts at 0, which matches neither branch below, so a Response without
                    // Status leaves its move pending.
                    int status = 0;
                    while (nextTag(Tags.MOVE_RESPONSE) != END) {
                        if (tag == Tags.MOVE_SRCMSGID) {
                            src = getValue();
                        } else if (tag == Tags.MOVE_DSTMSGID) {
                            dst = getValue();
                        } else if (tag == Tags.MOVE_STATUS) {
                            status = getValueInt();
                        } else {
                            skipTag();
                        }
                    }
                    // Status 3 is success.
                    if (status == 3 && src != null && dst != null) {
                        newIds.put(src, dst);
                    } else if (status == 1 || status == 2 || status == 4) {
                        // An unknown source or destination, or the same folder for both.
                        refused.add(src);
                    }
                } else {
                    skipTag();
                }
            }
        }
    }
}
