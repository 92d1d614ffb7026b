/*
 * Parcelable view state for one conversation: a map from message URI to message view state plus
 * the conversation info as serialized bytes. Writing packs the map into a Bundle keyed by URI
 * strings followed by the byte array; the parcel constructor reads them back in that same order.
 */
package com.android.mail.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.ConversationInfo;
import com.google.common.collect.Maps;

import java.util.Map;

public class ConversationViewState
        implements Parcelable
{
	private byte[] conversationInfo;

	public static final Parcelable.ClassLoaderCreator<ConversationViewState> CREATOR = new ConversationViewState$ParcelCreator();

	private final Map<Uri, ConversationViewState$MessageViewState> messageViewStates = Maps.newHashMap();

	public ConversationViewState() {

	}

	public byte[] getConversationInfo() {
		// A copy is returned, so callers cannot change the stored bytes.
		return this.conversationInfo == null ? null : (byte[])this.conversationInfo.clone();
	}

	ConversationViewState(Parcel in, ClassLoader loader) {
		// The loader lets the bundle unparcel its message view states; the bundle must be read
		// before the byte array to match writeToParcel.
		Bundle bundle = in.readBundle(loader);
		for (String uriString : bundle.keySet())
		{
			ConversationViewState$MessageViewState state = (ConversationViewState$MessageViewState)bundle.getParcelable(uriString);
			// Keys were written as uri.toString(), so parsing restores equal Uri keys.
			this.messageViewStates.put(Uri.parse(uriString), state);
		}

		this.conversationInfo = in.createByteArray();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void setInfoForConversation(Conversation conv) {
		if (conv == null)
		{
			LogUtils.w("ConversationViewState", "setInfoForConversation--conv is null,return directly");
			return;
		}

		ConversationInfo info = conv.conversationInfo;
		// A conversation without info clears any bytes stored before.
		this.conversationInfo = (info != null ? info.toByteArray() : null);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		for (Map.Entry<Uri, ConversationViewState$MessageViewState> entry : this.messageViewStates.entrySet())
		{
			Uri uri = entry.getKey();
			ConversationViewState$MessageViewState state = this.messageViewStates.get(uri);
			bundle.putParcelable(uri.toString(), state);
		}

		dest.writeBundle(bundle);
		// A null array is written too, and reads back as null.
		dest.writeByteArray(this.conversationInfo);
	}
}
