/*
 * Rebuilds message view states by delegating to the parcel constructor, which reads fields in
 * writeToParcel's order, and makes typed arrays for the Parcelable framework.
 */
package com.android.mail.ui;

import android.os.Parcel;
import android.os.Parcelable;

class ConversationViewState$MessageViewState$ParcelCreator
  implements Parcelable.Creator<ConversationViewState$MessageViewState>
{
  @Override
  public ConversationViewState$MessageViewState createFromParcel(Parcel paramParcel)
  {
    return new ConversationViewState$MessageViewState(paramParcel);
  }
  
  @Override
  public ConversationViewState$MessageViewState[] newArray(int paramInt)
  {
    return new ConversationViewState$MessageViewState[paramInt];
  }
}
