/*
 * Host-side services the chat conversation views depend on: the fragment, loader manager, context,
 * account and the chat, read and module controllers. It also tracks selection by list position,
 * binds conversations and item views, supplies attachment thumbnails, and relays permission
 * requests tagged with an id.
 */
package com.hihonor.mail.conversation;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;

import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.work.email.EmailModuleController;

public interface ChatCallback {

    Fragment getFragment();

    LoaderManager getLoaderManager();

    Context getContext();

    ChatController getChatController();

    boolean isPositionSelected(int position);

    void setItemSelected(int position,boolean selected);

    EmailModuleController getModuleController();

    void bindConversation(Conversation conversation);

    void bindItemView(ChatItemView view);

    Account getAccount();

    AttachmentThumbnail getAttachmentThumbnail();

    void requestPermissions(String[] permissions, int requestCode, long id);

    ChatReadController getReadController();
}
