/*
 * Pairs a stored mailbox with a matched flag, which the parser sets once a server folder with the
 * same server id is seen; mailboxes left unmatched get deleted.
 */
package com.android.exchange.adapter;

import com.android.emailcommon.provider.Mailbox;

class FolderSyncParser$MailboxEx
{
  private boolean matched = false;
  private Mailbox mailbox;

  public FolderSyncParser$MailboxEx(Mailbox paramMailbox)
  {
    this.mailbox = paramMailbox;
  }

  public boolean isMatched()
  {
    return this.matched;
  }

  public Mailbox getMailbox()
  {
    return this.mailbox;
  }

  public void setMatched(boolean paramBoolean)
  {
    this.matched = paramBoolean;
  }
}
