/*
 * Adapts a ConversationCursor into a RecyclerView list of chat bubbles. Each row gets a send or
 * receive layout based on its mailbox type, and each bound row is handed, along with the
 * conversation before it, to its ChatItemView. The adapter is also the ChatCallback those views
 * call back into: it exposes the account, fragment, loader manager, controllers and thumbnail
 * helper, and it runs star toggles and deletes for them. Clicks on row views are turned into
 * adapter positions and passed to the registered listeners. The fragment and loader manager are
 * set after construction; detachFragment clears the fragment and destroys each id recorded through
 * setItemSelected.
 */
package com.hihonor.mail.conversation;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.email.EmailModuleController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder>
        implements ChatCallback, View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "ChatListAdapter";

    /**
     * Created once per adapter from the construction context and shared with every row through
     * getAttachmentThumbnail.
     */
    private final AttachmentThumbnail attachmentThumbnail;
    private Context context;
    private ConversationChatFragment fragment;
    private LoaderManager loaderManager;

    /**
     * Source of all rows; it may be null or closed, in which case the list counts as empty and
     * conversationAt returns null.
     */
    private ConversationCursor cursor;

    private ChatReadController readController;

    private Account account;

    private LayoutInflater inflater;

    private ChatListAdapter.OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    private ChatController chatController;

    private EmailModuleController moduleController;

    // key: conversation uri, value: conversation
    private HashMap<Uri, Conversation> conversationMap = new HashMap<>();

    /**
     * Set by requestPermissions even when no fragment is attached. The permission result can then be
     * matched back to it through getPendingPermissionId.
     */
    private long pendingPermissionId;

    /**
     * Filled by setItemSelected, which stores row positions here; destroyLoaders passes each entry
     * to destroyLoader and then empties the set.
     */
    private HashSet<Integer> loaderIds = new HashSet<>();

    public ChatListAdapter(Context context, ConversationCursor cursor, Account account,
                           EmailModuleController moduleController, ChatController chatController) {
        this.context = context;
        this.cursor = cursor;
        this.account = account;
        this.inflater = LayoutInflater.from(context);
        this.attachmentThumbnail = new AttachmentThumbnail(context);
        this.moduleController = moduleController;
        this.chatController = chatController;

        // Stable ids come from getItemId, which returns the conversation id, so RecyclerView keeps
        // rows matched to conversations across notifyDataSetChanged.
        this.setHasStableIds(true);
    }

    /**
     * For a conversation already in the map, copies the cached doc URL onto the newly read object,
     * so a value set earlier survives when the cursor produces a fresh Conversation; a null cached
     * URL leaves the new one untouched. An unknown conversation is stored only when newest is
     * true, so the map gains one entry per distinct conversation bound at the last position and
     * never loses entries.
     */
    private void updateConversationCache(Conversation conversation, boolean newest) {
        if (conversationMap.containsKey(conversation.uri)) {
            String doc_url = conversationMap.get(conversation.uri).getDocUrl();
            if (doc_url != null) {
                conversation.setDocUrl(doc_url);
            }
        } else if (newest) {
            // only the last item is cached
            conversationMap.put(conversation.uri, conversation);
        }
    }

    /**
     * The set is cleared even when no loader manager is set, so ids recorded before one is
     * supplied are dropped without being destroyed.
     */
    private void destroyLoaders() {
        if (loaderManager != null) {
            for (Integer id : loaderIds) {
                loaderManager.destroyLoader(id);
            }
        }
        loaderIds.clear();
    }

    public void setOnItemClickListener(ChatListAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        itemLongClickListener = longClickListener;
    }

    /**
     * Passing the current cursor does nothing. Otherwise the old cursor is closed before the swap,
     * so it must not be used elsewhere afterwards. A null cursor is announced to the list as well,
     * and getItemCount then reports 0.
     */
    public void swapCursor(ConversationCursor cursor) {
        if (cursor == this.cursor) {
            return;
        }
        ConversationCursor old = this.cursor;
        if (old != null && !old.isClosed()) {
            old.close();
        }
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public Account getAccount() {
        return this.account;
    }

    @Override
    public Fragment getFragment() {
        return this.fragment;
    }

    @Override
    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public int getItemCount() {
        ConversationCursor cursor = this.cursor;
        // A closed cursor counts as empty, which keeps RecyclerView from reading it after
        // swapCursor has closed it.
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        Conversation conversation = conversationAt(position);
        // Falls back to RecyclerView's default id, NO_ID, when the row cannot be read from the
        // cursor.
        return conversation != null ? conversation.id : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Conversation conversation = conversationAt(position);
        if (conversation != null) {
            // 1: sent item, 0: received item
            if (ChatUtils.isSpecialMailbox(conversation.mailboxType)) {
                return 1;
            }
            return 0;
        }
        // The superclass returns 0 here, so a row the cursor cannot supply still gets the receive
        // layout in onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public ChatController getChatController() {
        return chatController;
    }

    /**
     * Whether the position is the last item of the list.
     */
    @Override
    public boolean isPositionSelected(int position) {
        // With 5 rows only position 4 returns true; with an empty list the count minus one is -1,
        // which no real position matches.
        return position == getItemCount() - 1;
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
        // Adds or removes the position in loaderIds, the set destroyLoaders walks later; as it is
        // a HashSet, adding the same position twice keeps one entry.
        if (selected) {
            loaderIds.add(position);
        } else {
            loaderIds.remove(position);
        }
    }

    @Override
    public EmailModuleController getModuleController() {
        return moduleController;
    }

    @Override
    public void bindConversation(Conversation item) {
        // Writes the inverse of the conversation's current starred flag through the cursor's
        // starred column, so each call flips the star.
        cursor.updateBoolean(item, "starred", !item.starred);
    }

    @Override
    public void bindItemView(ChatItemView itemView) {
        if (itemView != null) {
            // The view's reported position is resolved against the current cursor, so the action
            // targets whichever conversation now sits at that row.
            Conversation conversation = conversationAt(itemView.getPosition());
            if (conversation != null) {
                // 64: delete action
                moduleController.performAction(64, Arrays.asList(conversation));
            } else {
                LogUtils.w(TAG, "deleteItem conversation is null");
            }
        } else {
            LogUtils.w(TAG, "deleteItem itemView is null");
        }
    }

    @Override
    public AttachmentThumbnail getAttachmentThumbnail() {
        return attachmentThumbnail;
    }

    @Override
    public void requestPermissions(@NonNull String[] storagePermissionStrings, int request, long id) {
        pendingPermissionId = id;
        if (fragment == null) {
            LogUtils.w(TAG, "fragment is null");
            return;
        }
        // The request code is passed through unchanged, so the fragment's permission result
        // arrives with the same code.
        fragment.requestPermissions(storagePermissionStrings, request);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener == null) {
            return;
        }
        // Only views placed directly in an HwRecyclerView are handled; the position is looked up
        // from that parent at click time rather than stored on the view, so it stays right after
        // rows move.
        ViewParent parent = v.getParent();
        if (!(parent instanceof HwRecyclerView)) {
            return;
        }
        HwRecyclerView hwRecyclerView = (HwRecyclerView) parent;
        int position = hwRecyclerView.getChildAdapterPosition(v);
        // A negative position is RecyclerView.NO_POSITION, meaning the view is no longer bound to
        // an adapter row.
        if (position < 0) {
            LogUtils.w(TAG, "onClick-> position is %d", position);
            return;
        }
        itemClickListener.onItemClick(hwRecyclerView, v, position, getItemId(position));
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemLongClickListener == null) {
            // Returning false leaves the long click unconsumed, so the view's default handling
            // continues.
            return false;
        }
        ViewParent parent = v.getParent();
        if (!(parent instanceof HwRecyclerView)) {
            return false;
        }
        HwRecyclerView hwRecyclerView = (HwRecyclerView) parent;
        int position = hwRecyclerView.getChildAdapterPosition(v);
        if (position < 0) {
            LogUtils.w(TAG, "onLongClick-> position is %d", position);
            return false;
        }
        // The listener's answer becomes the result of the long click.
        return itemLongClickListener.onItemLongClick(hwRecyclerView, v, position, getItemId(position));
    }

    @Override
    public ChatReadController getReadController() {
        return readController;
    }

    /**
     * Clears the fragment first, so later requestPermissions calls only log, then destroys the
     * recorded loaders.
     */
    public void detachFragment() {
        fragment = null;
        destroyLoaders();
    }

    public Conversation conversationAt(int position) {
        ConversationCursor cursor = this.cursor;
        // moveToPosition returns false for any position outside 0 to getCount() minus one, so
        // out-of-range requests yield null instead of throwing.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            LogUtils.w(TAG, "cannot get conversation at position " + position);
            return null;
        }
        return cursor.getConversation();
    }

    public long getPendingPermissionId() {
        return pendingPermissionId;
    }

    @Override
    public void onBindViewHolder(@NonNull ChatListViewHolder viewHolder, int position) {

        Conversation conversation = conversationAt(position);

        // The first row gets null as its predecessor; any other row gets the conversation just
        // above it.
        Conversation last = position > 0 ? conversationAt(position - 1) : null;

        // Rows the cursor cannot supply skip the cache but are still bound, with a null
        // conversation.
        if (conversation != null) {
            // reuse the value cached from an earlier binding
            updateConversationCache(conversation, isPositionSelected(position));
        }

        viewHolder.bind(this, conversation, last, position);
    }

    @NonNull
    @Override
    public ChatListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtils.i(TAG, "onCreateViewHolder viewType= " + viewType);
        View view;
        // Types 0 and 1 come from getItemViewType; any other value gets a plain HwTextView, which
        // is not a ChatItemView, so the holder's bind does nothing for it.
        switch(viewType) {
            case 0:
                view = inflater.inflate(R.layout.chat_list_item_receive, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.chat_list_item_send, parent, false);
                break;
            default:
                view = new HwTextView(context);
        }
        final ChatListViewHolder holder = new ChatListViewHolder(this, view);
        // The timing covers only listener setup and setContainer, not the inflation above.
        long start = System.currentTimeMillis();
        // The adapter itself listens for clicks and long clicks on every row and resolves the
        // position in onClick and onLongClick.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // The holder keeps the RecyclerView parent as the container it passes to ChatItemView on
        // every bind.
        holder.setContainer(parent);
        LogUtils.d(TAG, "onCreateViewHolder consume: " + (System.currentTimeMillis() - start));
        return holder;
    }

    public void setAccount(Account account) {
        // A null account is ignored and the previous one is kept.
        if (account != null) {
            this.account = account;
        }
    }

    public void setReadController(ChatReadController readController) {
        this.readController = readController;
    }

    public void setFragment(ConversationChatFragment fragment) {
        this.fragment = fragment;
    }

    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    /**
     * Holds a row view and forwards binding to it when that view is a ChatItemView; for any other
     * view chatItemView stays null and bind does nothing.
     */
    static class ChatListViewHolder extends RecyclerView.ViewHolder {

        final ChatListAdapter adapter;

        ChatItemView chatItemView;

        View container;

        ChatListViewHolder(ChatListAdapter adapter, @NonNull View itemView) {
            super(itemView);
            this.adapter = adapter;
            if (itemView instanceof ChatItemView) {
                chatItemView = (ChatItemView) itemView;
            }
        }

        void bind(ChatCallback callback, Conversation conversation,
                  Conversation last, int position) {
            if (chatItemView != null) {
                chatItemView.bindConversation(callback, conversation,
                        last, position, container);
            }
        }
        void setContainer(View container) {
            this.container = container;
        }
    }

    /**
     * Receives the RecyclerView, the row view, its adapter position and its stable id from
     * getItemId.
     */
    public interface OnItemClickListener {
        void onItemClick(HwRecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        /**
         * @return true if the callback consumed the long click, false otherwise
         */
        boolean onItemLongClick(HwRecyclerView parent, View view, int position, long id);
    }
}
