/*
 * Per-message view state that survives parceling: an expanded flag, an optional scroll offset and
 * a collapsed flag, written as three ints and read back in the same order.
 */
package com.android.mail.ui;

import android.os.Parcel;
import android.os.Parcelable;

class ConversationViewState$MessageViewState
  implements Parcelable
{
  public static final Parcelable.Creator<ConversationViewState$MessageViewState> CREATOR = new ConversationViewState$MessageViewState$ParcelCreator();
  public boolean expanded;
  public Integer scrollOffset;
  public boolean collapsed;
  
  public ConversationViewState$MessageViewState()
  {
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.expanded ? 1 : 0);
    // Null is encoded as -1, so a real offset of -1 reads back as null.
    paramParcel.writeInt(this.scrollOffset == null ? -1 : this.scrollOffset.intValue());
    paramParcel.writeInt(this.collapsed ? 1 : 0);
  }
  
  ConversationViewState$MessageViewState(Parcel paramParcel)
  {
    // Reads must follow the write order exactly: expanded, offset, collapsed.
    this.expanded = (paramParcel.readInt() != 0);
    int i = paramParcel.readInt();
    this.scrollOffset = (i == -1 ? null : Integer.valueOf(i));
    this.collapsed = (paramParcel.readInt() != 0);
  }
}
