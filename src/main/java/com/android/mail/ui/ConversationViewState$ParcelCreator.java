/*
 * Creates conversation view states from a parcel, passing on the framework's class loader when
 * given and null otherwise; the state uses it to read back its bundle of message states.
 */
package com.android.mail.ui;

import android.os.Parcel;
import android.os.Parcelable;

class ConversationViewState$ParcelCreator implements Parcelable.ClassLoaderCreator<ConversationViewState>
{
	@Override
	public ConversationViewState createFromParcel(Parcel in)
	{
		return new ConversationViewState(in, null);
	}

	@Override
	public ConversationViewState createFromParcel(Parcel in, ClassLoader loader)
	{
		return new ConversationViewState(in, loader);
	}

	@Override
	public ConversationViewState[] newArray(int size)
	{
		return new ConversationViewState[size];
	}
}
