/*
 * Parses a folder-sync response and turns its folder adds, updates and deletes into batched
 * content-provider operations on the account's mailbox rows, plus calendar-folder operations and
 * note and task folder changes. parseSyncResponse drives the work: it decides from the stored sync
 * key whether this is an initial sync, handles the status, sync key and changes elements, and then
 * calls commitChanges unless the parse is partial. The parse methods only queue operations in
 * mBatchOperations and mCalendarOperations and record parent server ids in mParentFixups.
 * commitChanges applies the queued batches first and only then links children to parents, because
 * the fixup queries read rows those batches create. On an initial sync that restores after an
 * invalid-key status, existing mailboxes are matched by server id instead of reinserted, and
 * unmatched ones are deleted.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.NotesContract;
import com.android.emailcommon.utility.TasksContract$TaskFolders;
import com.android.exchange.CommandStatusException;
import com.android.exchange.eas.EasFolderSync;
import com.android.exchange.eas.EasSyncCalendar;
import com.android.exchange.eas.EasSyncContacts;
import com.android.exchange.eas.EasSyncNotes;
import com.android.exchange.eas.EasSyncTasks;
import com.android.exchange.utility.CalendarFolderSyncHelper;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.email.R;
import com.hihonor.email.provider.TaskAndNoteSyncHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class FolderSyncParser
  extends AbstractSyncParser
{
  /**
   * Callers read this by column index: 0 is the row id, 1 the server id, 2 the parent server id
   * and 3 the type, as parseDelete, parseUpdate and commitChanges do.
   */
  private static final String[] MAILBOX_ID_PROJECTION;
  private static final String[] FLAGS_PROJECTION;
  private static final String[] ID_PROJECTION;
  /**
   * The string "-1", stored as parentServerId for top-level folders and for locally created system
   * mailboxes.
   */
  private static final String NO_PARENT_KEY_STRING;
  /**
   * Puts parentKey 0; it is the value set passed to the account-check update in parseSyncResponse,
   * whose returned row count is treated as the number of duplicate mailboxes.
   */
  private static final ContentValues PARENT_KEY_VALUES;
  /**
   * saveMailboxSyncOptions reads columns 0, 1 and 2 in this order.
   */
  private static final String[] SYNC_OPTIONS_PROJECTION;
  /**
   * Maps a server folder type to a local mailbox type; several server types share one local type
   * (1 and 12 both give 1, 7 and 15 give 67, 10 and 17 give 70), and parseAddFolder drops any
   * folder whose server type is absent here.
   */
  private static final SparseIntArray typeMap;
  @VisibleForTesting
  long mAccountId;
  @VisibleForTesting
  String mAccountIdAsString = Long.toString(this.mAccountId = this.account.id);
  /**
   * Operations for the email provider, queued by the parse methods and applied by flushOperations;
   * parent and trash fixups queue more and flush them themselves.
   */
  private final ArrayList<ContentProviderOperation> mBatchOperations = new ArrayList<>();
  /**
   * Operations for the calendar provider, applied in a single batch by flushCalendarOperations
   * from commitChanges.
   */
  private final ArrayList<ContentProviderOperation> mCalendarOperations = new ArrayList<>();
  /**
   * True when the account's sync key was null or "0" at the start of parseSyncResponse; it turns
   * on matching, system-mailbox creation, orphan deletion, trash fixups and restoring sync
   * options.
   */
  private boolean mInitialSync;
  /**
   * Filled only when an initial sync restores after an invalid-key status; otherwise it stays
   * empty, so every added folder is inserted as a new row.
   */
  private List<FolderSyncParser$MailboxEx> mMailboxExList = new ArrayList<>();
  @VisibleForTesting
  final HashMap<String, FolderSyncParser$SyncOptions> mSyncOptionsMap = new HashMap<>();
  /**
   * Server ids of folders whose children need parentKey set and whose child flags need
   * recomputing; the set drops duplicates and keeps insertion order.
   */
  private final Set<String> mParentFixups = new LinkedHashSet<>();
  private boolean mParentFixupsUsed;
  /**
   * When true, parseSyncResponse returns on reaching the changes element, without parsing the
   * changes and without committing.
   */
  private final boolean mPartialParse;
  /**
   * Set only when the response carries a sync key that differs from the stored one; commitChanges
   * then queues the account update.
   */
  private boolean mSyncKeyChanged = false;
  /**
   * Shared selection arguments (a server id or name, then the account id); getServerIdCursor,
   * restoreMailboxSyncOptions and commitChanges all overwrite them, so each query must be issued
   * before the next writer runs.
   */
  private final String[] mSelectionArgs = new String[2];
  /**
   * Local types produced by added or matched folders; commitChanges creates a system mailbox for
   * each system type not recorded here.
   */
  private final SparseBooleanArray mTypesSeen = new SparseBooleanArray(Mailbox.SYSTEM_MAILBOX_TYPES.length);

  static
  {
    SparseIntArray localSparseIntArray = new SparseIntArray(11);
    typeMap = localSparseIntArray;
    localSparseIntArray.put(1, 1);
    localSparseIntArray.put(2, 0);
    localSparseIntArray.put(3, 3);
    localSparseIntArray.put(4, 6);
    localSparseIntArray.put(5, 5);
    localSparseIntArray.put(6, 4);
    localSparseIntArray.put(7, 67);
    localSparseIntArray.put(8, 65);
    localSparseIntArray.put(9, 66);
    localSparseIntArray.put(10, 70);
    localSparseIntArray.put(12, 1);
    localSparseIntArray.put(13, 81);
    localSparseIntArray.put(14, 82);
    localSparseIntArray.put(15, 67);
    localSparseIntArray.put(17, 70);
    MAILBOX_ID_PROJECTION = new String[] { "_id", "serverId", "parentServerId", "type" };
    FLAGS_PROJECTION = new String[] { "_id", "flags" };
    ID_PROJECTION = new String[] { "_id" };
    NO_PARENT_KEY_STRING = Long.toString(-1L);
    PARENT_KEY_VALUES = new ContentValues();
    PARENT_KEY_VALUES.put("parentKey", Long.valueOf(0L));
    SYNC_OPTIONS_PROJECTION = new String[] { "serverId", "syncInterval", "syncLookback" };
  }

  public FolderSyncParser(Context paramContext, ContentResolver paramContentResolver, InputStream paramInputStream, Account paramAccount, boolean paramBoolean)
    throws IOException
  {
        super(paramContext, paramContentResolver, paramInputStream, null, paramAccount);
    this.mPartialParse = paramBoolean;
  }

  /**
   * Queues a calendar folder only outside an initial sync, only for calendar types, and only when
   * the parent is not in the trash; the arguments are display name, server id, parent server id
   * and local type.
   */
  private void addCalendarFolderOp(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    if ((!this.mInitialSync) && (isCalendarFolderType(paramInt)) && (!Mailbox.isInTrash(this.context, this.mAccountId, paramString3)))
      CalendarFolderSyncHelper.addCalendarFolder(paramString1, paramString2, this.account, this.context, this.mCalendarOperations);
  }

  /**
   * Queues an insert of a new mailbox row and marks its type as seen, which stops commitChanges
   * from creating a second system mailbox of that type.
   */
  private void addMailboxOp(String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean)
  {
    ContentValues localContentValues = buildMailboxValues(paramString1, paramString2, paramString3, paramInt, paramBoolean);
    this.mBatchOperations.add(ContentProviderOperation.newInsert(Mailbox.CONTENT_URI).withValues(localContentValues).build());
    LogUtils.i("FolderSyncParser->-foldersync-", new StringBuilder().append("addMailboxOp->initaccount->create system mailbox:type:").append(paramInt).toString());
    this.mTypesSeen.put(paramInt, true);
  }

  /**
   * Reads one folder-add element: tag 455 gives the display name, 456 the server id, 457 the
   * parent server id and 458 the server type; any other child element is skipped.
   */
  private void parseAddFolder()
    throws IOException
  {
    String str1 = null;
    int i = 0;
    String str2 = null;
    String str3 = null;
    while (nextTag(463) != 3)
      switch (this.tag)
      {
      default:
        skipTag();
        break;
      case 457:
        str3 = getValue();
        break;
      case 456:
        str2 = getValue();
        break;
      case 455:
        str1 = getValue();
        break;
      case 458:
        i = getValueInt();
      }
    // A folder missing its name, server id or parent is dropped without queuing anything.
    if ((str1 == null) || (str2 == null) || (str3 == null))
      return;
    // An unmapped server type gives -1, and the folder is dropped.
    int j = typeMap.get(i, -1);
    if (j == -1)
      return;
    // For server type 8, the display name becomes the account's email address unless it already
    // contains it.
    if ((i == 8) && (!str1.contains(this.account.emailAddress)))
      str1 = this.account.emailAddress;
    ContentValues localContentValues = buildMailboxValues(str1, str2, str3, j, true);
    // On an initial sync, a folder that matches an existing mailbox by server id is updated in
    // place by processMailboxChangedIfNeeded rather than inserted again.
    if ((this.mInitialSync) && (processMailboxChangedIfNeeded(str2, localContentValues)))
    {
      LogUtils.i("FolderSyncParser->-foldersync-", "addParser->mInitialSync and processMailboxChangedIfNeeded=true; serverId: " + str2);
      return;
    }
    addMailboxOp(str1, str2, str3, j, true);
    addCalendarFolderOp(str1, str2, str3, j);
  }

  private void parseChanges()
    throws IOException
  {
    // Loops over the children of the changes element and sends add, delete and update children to
    // their parsers.
    while (nextTag(462) != 3)
    {
      int i = this.tag;
      if (i == 463)
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "changesParser->addParser");
        parseAddFolder();
      }
      else if (i == 464)
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "changesParser->deleteParser");
        parseDelete();
      }
      else if (i == 465)
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "changesParser->updateParser");
        parseUpdate();
      }
      else if (i == 471)
      {
        // This element's integer value is read and discarded, so parsing moves past it.
        getValueInt();
      }
      else
      {
        skipTag();
      }
    }
  }

  /**
   * Builds the column values for a mailbox row; the last flag separates a folder reported by the
   * server (true) from a locally created system mailbox (false).
   */
  private ContentValues buildMailboxValues(String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean)
  {
    ContentValues localContentValues = new ContentValues(10);
    localContentValues.put("displayName", paramString1);
    Long localLong = Long.valueOf(-1L);
    if (paramBoolean)
    {
      localContentValues.put("serverId", paramString2);
      // A parent id of "0" marks a top-level folder: it is stored as "-1" with parentKey -1, and
      // no fixup is needed.
      if (paramString3.equals("0"))
      {
        paramString3 = NO_PARENT_KEY_STRING;
        localContentValues.put("parentKey", localLong);
      }
      else
      {
        // Any other parent is recorded so that doParentFixups can later turn its server id into a
        // row id for parentKey.
        this.mParentFixups.add(paramString3);
      }
      localContentValues.put("parentServerId", paramString3);
    }
    else
    {
      // Local system mailboxes get an empty server id, no parent and totalCount -1.
      localContentValues.put("serverId", "");
      localContentValues.put("parentKey", localLong);
      localContentValues.put("parentServerId", NO_PARENT_KEY_STRING);
      localContentValues.put("totalCount", Integer.valueOf(-1));
    }
    localContentValues.put("accountKey", Long.valueOf(this.mAccountId));
    localContentValues.put("type", Integer.valueOf(paramInt));
    int k = 0;
    // Only server folders of a syncable type start with syncInterval 1; every other row gets 0.
    if ((paramBoolean) && (Mailbox.isSyncableType(paramInt)))
      k = 1;
    localContentValues.put("syncInterval", Integer.valueOf(k));
    int m = 0;
    // Example: type 6 gets 72, then 72 | 16 = 88; type 65 gets 0.
    if (paramInt <= 64)
      m = 72;
    if ((paramInt == 1) || (paramInt == 6) || (paramInt == 7) || (paramInt == 0) || (paramInt == 13))
      m |= 16;
    localContentValues.put("flags", Integer.valueOf(m));
    boolean bool = false;
    // Only types below 64 are visible, so type 64 gets flags 72 but flagVisible false.
    if (paramInt < 64)
      bool = true;
    localContentValues.put("flagVisible", Boolean.valueOf(bool));
    return localContentValues;
  }

  // Stops syncing all note and task folders below the given folder, recursively
  private void deleteChildrenForThisFolder(String paramString, Uri paramUri)
  {
    Cursor localCursor1 = null;
    try
    {
      Optional<Cursor> localOptional = Mailbox.getChildMailboxesCursor(this.context, this.mAccountId, paramString);
      if (!localOptional.isPresent())
        return;
      localCursor1 = localOptional.get();
      ContentValues localContentValues1 = new ContentValues();
      localContentValues1.put("syncInterval", Integer.valueOf(0));
      while (localCursor1.moveToNext())
      {
        long l1 = localCursor1.getLong(localCursor1.getColumnIndex("_id"));
        String str2 = localCursor1.getString(localCursor1.getColumnIndex("serverId"));
        String str3 = localCursor1.getString(localCursor1.getColumnIndex("displayName"));
        int i = localCursor1.getInt(localCursor1.getColumnIndex("type"));
        // Only types 67 and 70 are removed from the store and stopped; children of other types are
        // still walked, so their descendants are visited.
        if ((i == 67) || (i == 70))
        {
          LogUtils.i("FolderSyncParser->-foldersync-", "delete folder from notepad and stop sync for folder: %s", new Object[] { HnUtils.maskEmailAddress(str3) });
          TaskAndNoteSyncHelper.deleteEasFolder(this.context, this.account, str2, paramUri);
          this.mBatchOperations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, l1)).withValues(localContentValues1).build());
        }
        // Each recursion level opens its own cursor, which its own finally block closes.
        deleteChildrenForThisFolder(str2, paramUri);
      }
    }
    catch (IllegalArgumentException | SQLiteException | SecurityException localRuntimeException)
    {
      LogUtils.e("FolderSyncParser->-foldersync-", "deleteChildrenForThisFolder-> exception: %s", new Object[] { localRuntimeException.getClass().getName() });
    }
    catch (Exception localException)
    {
      LogUtils.e("FolderSyncParser->-foldersync-", "deleteChildrenForThisFolder-> Unknown exception: %s", new Object[] { localException.getClass().getName() });
    }
    finally
    {
      if (localCursor1 != null)
        localCursor1.close();
    }
  }

  /**
   * For each server id in a delete element, queues a delete of the matching row, removes its
   * attachment files, records its old parent for fixup and queues a calendar delete for calendar
   * folders; unknown ids are ignored.
   */
  private void parseDelete()
    throws IOException
  {
    while (nextTag(464) != 3)
    {
      if (this.tag != 456)
      {
        skipTag();
        continue;
      }
      String str = getValue();
      Cursor localCursor = getServerIdCursor(str);
      try
      {
        if (localCursor.moveToFirst())
        {
          long l = localCursor.getLong(0);
          int i = localCursor.getInt(3);
          LogUtils.i("FolderSyncParser->-foldersync-", "deleteParser->serverId: %s, mailboxType: %s", new Object[] { str, Integer.valueOf(i) });
          this.mBatchOperations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Mailbox.CONTENT_URI, l)).build());
          // Attachment files are removed at once, before the queued row delete is applied.
          AttachmentUtilities.deleteAllMailboxAttachmentFiles(this.context, this.mAccountId, l);
          String str2 = localCursor.getString(2);
          // The former parent is recorded so that its child flags are cleared if this was its last
          // child.
          if (!TextUtils.isEmpty(str2))
            this.mParentFixups.add(str2);
          if (isCalendarFolderType(i))
            CalendarFolderSyncHelper.deleteCalendarFolder(str, this.account, this.mCalendarOperations);
        }
      }
      finally
      {
        if (localCursor != null)
          localCursor.close();
      }
    }
  }

  /**
   * For each recorded parent server id, finds the parent row, points every child whose
   * parentServerId matches at that row, and sets the parent's flags to show whether it has
   * children; a parent with no row is skipped.
   */
  private void doParentFixups()
    throws IOException
  {
    if (this.mParentFixups.isEmpty())
      return;
    LogUtils.i("FolderSyncParser->-foldersync-", new StringBuilder().append("doParentFixups start: mParentFixupsNeeded.size():").append(this.mParentFixups.size()).toString());
    String[] arrayOfString = new String[2];
    // Index 1 stays the account id; index 0 is set for each parent and reused by both queries.
    arrayOfString[1] = this.mAccountIdAsString;
    ContentValues localContentValues = new ContentValues(1);
    for (String str1 : this.mParentFixups)
    {
      boolean bool1 = false;
      arrayOfString[0] = str1;
      Cursor localCursor1 = this.resolver.query(Mailbox.CONTENT_URI, FLAGS_PROJECTION, "serverId=? and accountKey=?", arrayOfString, null);
      if (localCursor1 == null)
        continue;
      long l;
      int i;
      try
      {
        if (!localCursor1.moveToFirst())
          continue;
        l = localCursor1.getLong(0);
        i = localCursor1.getInt(1);
      }
      finally
      {
        localCursor1.close();
      }
      // Same arguments, now matched against parentServerId to find the children.
      Cursor localCursor2 = this.resolver.query(Mailbox.CONTENT_URI, ID_PROJECTION, "parentServerId=? and accountKey=?", arrayOfString, null);
      if (localCursor2 != null)
      {
        try
        {
          localContentValues.clear();
          localContentValues.put("parentKey", Long.valueOf(l));
          while (localCursor2.moveToNext())
          {
            long l2 = localCursor2.getLong(0);
            this.mBatchOperations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, l2)).withValues(localContentValues).build());
            bool1 = true;
          }
        }
        finally
        {
          localCursor2.close();
        }
      }
      // The two low flag bits are set when the folder has children and cleared otherwise
      int j;
      if (bool1)
      {
        this.mParentFixupsUsed = true;
        j = i | 3;
      }
      else
      {
        j = i & ~3;
      }
      // Example: flags 88 with children become 91, and flags 91 without children become 88;
      // unchanged flags queue nothing.
      if (j != i)
      {
        localContentValues.clear();
        localContentValues.put("flags", Integer.valueOf(j));
        this.mBatchOperations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, l)).withValues(localContentValues).build());
      }
      // Flushed for each parent, so one parent's updates are committed before the next parent is
      // queried.
      flushOperations();
    }
  }

  /**
   * Walks the subtree under the account's trash folder twice, first with the notes folder URI and
   * then with the task folder URI, and then commits the queued mailbox updates; without a trash
   * mailbox it only logs.
   */
  private void doTrashFolderFixups()
    throws IOException
  {
    Mailbox localMailbox = Mailbox.restoreMailboxOfType(this.context, this.mAccountId, 6);
    if (localMailbox == null)
    {
      LogUtils.e("FolderSyncParser->-foldersync-", "doTrashFolderFixups -> no folders of type trash");
      return;
    }
    deleteChildrenForThisFolder(localMailbox.serverId, NotesContract.NotesFolders.CONTENT_URI);
    deleteChildrenForThisFolder(localMailbox.serverId, TasksContract$TaskFolders.taskFoldersUri);
    flushOperations();
  }

  /**
   * Applies all queued calendar operations in one batch to the calendar authority; provider
   * failures are rethrown as IOException.
   */
  private void flushCalendarOperations()
    throws IOException
  {
    if (!this.mCalendarOperations.isEmpty())
    {
      try
      {
        Context localContext = this.context;
        String str1 = "com.android.calendar";
        ContentResolver localContentResolver = localContext.getContentResolver();
        String str2 = str1;
        ArrayList<ContentProviderOperation> localArrayList = this.mCalendarOperations;
        localContentResolver.applyBatch(str2, localArrayList);
      }
      catch (RemoteException localRemoteException)
      {
        LogUtils.e("FolderSyncParser->-foldersync-", "RemoteException in flushCalOperations");
        throw new IOException("RemoteException in commit");
      }
      catch (OperationApplicationException localOperationApplicationException)
      {
        LogUtils.e("FolderSyncParser->-foldersync-", "OperationApplicationException in flushCalOperations");
        throw new IOException("OperationApplicationException in commit");
      }
    }
  }

  /**
   * Applies queued email-provider operations in chunks, starting with the whole queue as one chunk
   * and halving the chunk size whenever the binder transaction is too large.
   */
  private void flushOperations()
    throws IOException
  {
    if (this.mBatchOperations.isEmpty())
      return;
    int i = this.mBatchOperations.size();
    ArrayList<ContentProviderOperation> localArrayList = new ArrayList<>(i);
    while (!this.mBatchOperations.isEmpty())
    {
      localArrayList.clear();
      if (i > this.mBatchOperations.size())
        i = this.mBatchOperations.size();
      // Each round takes the oldest i operations and removes them from the queue after they
      // succeed. Example: with 10 queued and 10 too large, the next try sends 5, then the other 5.
      localArrayList.addAll(this.mBatchOperations.subList(0, i));
      try
      {
        ContentResolver localContentResolver1 = this.resolver;
        String str1 = "com.android.email.provider";
        ArrayList<ContentProviderOperation> localArrayList1 = localArrayList;
        localContentResolver1.applyBatch(str1, localArrayList1);
        this.mBatchOperations.removeAll(localArrayList);
      }
      catch (TransactionTooLargeException localTransactionTooLargeException)
      {
        // Retry with half as many operations per batch
        if (i == 1)
        {
          LogUtils.e("FolderSyncParser->-foldersync-", "Single operation transaction too large");
          throw new IOException("Single operation transaction too large");
        }
        LogUtils.d("FolderSyncParser->-foldersync-", "Transaction operation count %d too large, halving...", new Object[] { Integer.valueOf(i) });
        i /= 2;
        if (i < 1)
          i = 1;
      }
      catch (RemoteException localRemoteException)
      {
        LogUtils.e("FolderSyncParser->-foldersync-", "RemoteException in commit");
        throw new IOException("RemoteException in commit");
      }
      catch (OperationApplicationException localOperationApplicationException)
      {
        LogUtils.e("FolderSyncParser->-foldersync-", "OperationApplicationException in commit");
        throw new IOException("OperationApplicationException in commit");
      }
    }
    this.mBatchOperations.clear();
  }

  /**
   * Wraps the account's mailboxes for matching, leaving out null entries, type 8 mailboxes and
   * mailboxes with an empty server id, since matching compares server ids.
   */
  private List<FolderSyncParser$MailboxEx> loadMailboxExList(long paramLong)
  {
    List<FolderSyncParser$MailboxEx> localArrayList = new ArrayList<>();
    Context localContext = this.context;
    List localList = Mailbox.getMailboxesForAccount(localContext, paramLong);
    LogUtils.i("FolderSyncParser->-foldersync-", new StringBuilder().append("getMailboxesExByAccountId->accountId:").append(paramLong).append("; mailboxList:").append(localList.size()).toString());
    if (localList.size() == 0)
    {
      LogUtils.w("FolderSyncParser->-foldersync-", "getMailboxesExByAccountId-> mailboxList.size()==0;");
      return localArrayList;
    }
    int j = localList.size();
    for (int i = 0; i < j; i++)
    {
      Mailbox localMailbox = (Mailbox)localList.get(i);
      String localObject;
      if (localMailbox == null)
      {
        localObject = "getMailboxesExByAccountId-> m is null, continue;";
      }
      else
      {
        if (localMailbox.type == 8)
        {
          LogUtils.i("FolderSyncParser->-foldersync-", "getMailboxesExByAccountId-> m is search mailbox, continue;");
          continue;
        }
        if (!TextUtils.isEmpty(localMailbox.serverId))
        {
          localArrayList.add(new FolderSyncParser$MailboxEx(localMailbox));
          continue;
        }
        localObject = new StringBuilder().append("getMailboxesExByAccountId-> m.mServerId: ").append(localMailbox.serverId).append(" is empty, continue;").toString();
      }
      LogUtils.w("FolderSyncParser->-foldersync-", localObject);
    }
    return localArrayList;
  }

  /**
   * Queries the account's row with the given server id using MAILBOX_ID_PROJECTION; the caller
   * owns the cursor and closes it.
   */
  private Cursor getServerIdCursor(String paramString)
  {
    this.mSelectionArgs[0] = paramString;
    this.mSelectionArgs[1] = this.mAccountIdAsString;
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = Mailbox.CONTENT_URI;
    arrayOfObject[1] = "serverId=? and accountKey=?";
    arrayOfObject[2] = Arrays.toString(this.mSelectionArgs);
    LogUtils.d("FolderSyncParser->-foldersync-", "getServerIdCursor uri: %s, selection: %s, selectionArgs: %s", arrayOfObject);
    ContentResolver localContentResolver = this.resolver;
    Uri localUri = Mailbox.CONTENT_URI;
    String[] arrayOfString1 = MAILBOX_ID_PROJECTION;
    String[] arrayOfString2 = this.mSelectionArgs;
    return localContentResolver.query(localUri, arrayOfString1, "serverId=? and accountKey=?", arrayOfString2, null);
  }

  /**
   * The arguments are the stored parent id, the new parent id, the new display name and the server
   * id. Keeping the same parent renames the calendar folder; a move into the trash deletes it and
   * sets syncInterval 0 in the pending mailbox values; any other move only logs.
   */
  private void processCalendarFolderUpdate(String paramString1, String paramString2, String paramString3, String paramString4, ContentValues paramContentValues)
  {
    if (paramString1.equals(paramString2))
    {
      CalendarFolderSyncHelper.updateCalendarFolder(paramString3, paramString4, this.account, this.mCalendarOperations);
      LogUtils.i("FolderSyncParser->-foldersync-", "update calendar folder, displayName: %s", new Object[] { HnUtils.maskEmailAddress(paramString3) });
    }
    else if (Mailbox.isInTrash(this.context, this.mAccountId, paramString2))
    {
      CalendarFolderSyncHelper.deleteCalendarFolder(paramString4, this.account, this.mCalendarOperations);
      paramContentValues.put("syncInterval", Integer.valueOf(0));
      LogUtils.i("FolderSyncParser->-foldersync-", "delete calendar folder, oldParentId: %s, newParentId: %s, displayName: %s", new Object[] { paramString1, paramString2, HnUtils.maskEmailAddress(paramString3) });
    }
    else
    {
      LogUtils.w("FolderSyncParser->-foldersync-", "Unknown calendar folder update scene");
    }
  }

  /**
   * Applies a note or task folder update to its store; the first argument is the stored parent id,
   * while the new parent, name and type come from the pending values, which this method may add
   * to.
   */
  private void processEasFolderUpdate(String paramString1, String paramString2, ContentValues paramContentValues)
  {
    Uri localUri;
    String str1 = paramContentValues.getAsString("parentServerId");
    String str2 = paramContentValues.getAsString("displayName");
    int i = paramContentValues.getAsInteger("type");
    if (i == 70)
    {
      localUri = NotesContract.NotesFolders.CONTENT_URI;
    }
    else
    {
      if (i != 67)
      {
        LogUtils.w("FolderSyncParser->-foldersync-", "mailboxType err. type = " + i);
        return;
      }
      localUri = TasksContract$TaskFolders.taskFoldersUri;
    }
    // Same parent: the change is only a rename.
    if (paramString1.equals(str1))
    {
      TaskAndNoteSyncHelper.updateEasFolder(this.context, this.account, paramString2, str2, localUri);
      LogUtils.i("FolderSyncParser->-foldersync-", "update eas folder, displayName: %s", new Object[] { HnUtils.maskEmailAddress(str2) });
    }
    else if (Mailbox.isInTrash(this.context, this.mAccountId, str1))
    {
      TaskAndNoteSyncHelper.deleteEasFolder(this.context, this.account, paramString2, localUri);
      paramContentValues.put("syncInterval", Integer.valueOf(0));
      LogUtils.i("FolderSyncParser->-foldersync-", "delete eas folder, oldParentId: %s, newParentId: %s, displayName: %s", new Object[] { paramString1, str1, HnUtils.maskEmailAddress(str2) });
      deleteChildrenForThisFolder(paramString2, localUri);
    }
    else if (Mailbox.isInTrash(this.context, this.mAccountId, paramString1))
    {
      TaskAndNoteSyncHelper.insertEasFolder(this.context, this.account, paramString2, str2, localUri);
      paramContentValues.put("syncKey", "0");
      paramContentValues.put("syncInterval", Integer.valueOf(1));
      LogUtils.i("FolderSyncParser->-foldersync-", "recover eas folder, oldParentId: %s, newParentId: %s, displayName: %s", new Object[] { paramString1, str1, HnUtils.maskEmailAddress(str2) });
      recoverChildrenForThisFolder(paramString2, localUri);
      android.accounts.Account localAccount = new android.accounts.Account(this.account.emailAddress, "com.android.email.exchange");
      // A sync is requested on the note or task authority that matches the folder type.
      ContentResolver.requestSync(localAccount, (i == 70) ? "com.hihonor.provider.notepad.exchange.note" : "com.hihonor.provider.calendar.exchange.task", new Bundle());
    }
    else
    {
      LogUtils.i("FolderSyncParser->-foldersync-", "move eas folder, oldParentId: %s, newParentId: %s, displayName: %s", new Object[] { paramString1, str1, HnUtils.maskEmailAddress(str2) });
    }
  }

  private boolean isCalendarFolderType(int paramInt)
  {
    return Mailbox.isCalendarType(paramInt);
  }

  /**
   * True only for type 70 when automatic sync is on for the notes authority of this account.
   */
  private boolean isNotesSyncEnabled(int paramInt, android.accounts.Account paramAccount)
  {
    String str = "com.hihonor.provider.notepad.exchange.note";
    return (paramInt == 70) && (ContentResolver.getSyncAutomatically(paramAccount, str));
  }

  /**
   * True only for type 67 when automatic sync is on for the tasks authority of this account.
   */
  private boolean isTasksSyncEnabled(int paramInt, android.accounts.Account paramAccount)
  {
    String str = "com.hihonor.provider.calendar.exchange.task";
    return (paramInt == 67) && (ContentResolver.getSyncAutomatically(paramAccount, str));
  }

  /**
   * The arguments are the server id, display name, parent id and raw server type; an update needs
   * a server id plus a name or a parent, and server type 8 is never updated.
   */
  private boolean shouldUpdateFolder(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    return (paramInt != 8) && (paramString1 != null) && ((paramString2 != null) || (paramString3 != null));
  }

  /**
   * Searches the loaded mailboxes for this server id. On a match it marks the mailbox matched and
   * its type seen, queues an update of only the changed parent and name, and returns true; with no
   * match it returns false, so the caller inserts the folder.
   */
  private boolean processMailboxChangedIfNeeded(String paramString, ContentValues paramContentValues)
  {
    int i = this.mMailboxExList.size();
    for (int j = 0; j < i; j++)
    {
      Mailbox localMailbox = this.mMailboxExList.get(j).getMailbox();
      if ((localMailbox == null) || (paramString == null) || (!paramString.equals(localMailbox.serverId)))
        continue;
      this.mMailboxExList.get(j).setMatched(true);
      this.mTypesSeen.put(localMailbox.type, true);
      String str1 = paramContentValues.getAsString("parentServerId");
      String str2 = paramContentValues.getAsString("displayName");
      String str3 = localMailbox.parentServerId;
      boolean bool1 = false;
      // A stored null parent or name counts as unchanged, whatever the server sent.
      if (str3 != null)
      {
        boolean bool2 = str3.equals(str1);
        bool1 = false;
        if (!bool2)
          bool1 = true;
      }
      String str4 = localMailbox.displayName;
      boolean bool3 = false;
      if (str4 != null)
      {
        boolean bool4 = str4.equals(str2);
        bool3 = false;
        if (!bool4)
          bool3 = true;
      }
      if ((!bool1) && (!bool3))
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "processMailboxChangedIfNeeded->serverId exist in db: " + paramString + " ; ParentServerId or mDisplayName NOT changed: m.mParentServerId:" + localMailbox.parentServerId + "; parentServerIdFromCv:" + str1 + " ; m.mDisplayName:" + HnUtils.maskEmailAddress(localMailbox.displayName) + "; displayNameFromCv:" + HnUtils.maskEmailAddress(str2));
      }
      else
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "processMailboxChangedIfNeeded->serverId exist in db: " + paramString + " ; ParentServerId or mDisplayName changed: m.mParentServerId:" + localMailbox.parentServerId + "; parentServerIdFromCv:" + str1 + " ; m.mDisplayName:" + HnUtils.maskEmailAddress(localMailbox.displayName) + "; displayNameFromCv:" + HnUtils.maskEmailAddress(str2));
        ContentValues localContentValues = new ContentValues(2);
        if (bool1)
        {
          localContentValues.put("parentServerId", str1);
          // Both the old and the new parent are recorded, so the old parent can lose its child
          // flags and the new one gain them.
          if (!TextUtils.isEmpty(localMailbox.parentServerId))
            this.mParentFixups.add(localMailbox.parentServerId);
          if (!TextUtils.isEmpty(str1))
            this.mParentFixups.add(str1);
        }
        if (bool3)
          localContentValues.put("displayName", str2);
        ContentProviderOperation.Builder localBuilder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, localMailbox.id));
        ContentProviderOperation localContentProviderOperation = localBuilder.withValues(localContentValues).build();
        this.mBatchOperations.add(localContentProviderOperation);
      }
      return true;
    }
    LogUtils.i("FolderSyncParser->-foldersync-", "processMailboxChangedIfNeeded->serverId NOT exist in db: " + paramString + "; should call addMailboxOp method.");
    return false;
  }

  /**
   * Queues a delete for each loaded mailbox that no added folder matched, removes its attachment
   * files and records its parent for fixup; this is only correct after all changes have been
   * parsed.
   */
  private void processOrphanMailboxInLocal()
  {
    int i = this.mMailboxExList.size();
    for (int j = 0; j < i; j++)
    {
      FolderSyncParser$MailboxEx localMailboxEx = this.mMailboxExList.get(j);
      Mailbox localMailbox = localMailboxEx.getMailbox();
      if ((localMailbox != null) && (!localMailboxEx.isMatched()))
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "processOrphanMailboxInLocal->mailbox does not exist in server. delete it locally. m:" + localMailbox);
        if (!TextUtils.isEmpty(localMailbox.parentServerId))
          this.mParentFixups.add(localMailbox.parentServerId);
        this.mBatchOperations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(Mailbox.CONTENT_URI, localMailbox.id)).build());
        AttachmentUtilities.deleteAllMailboxAttachmentFiles(this.context, this.mAccountId, localMailbox.id);
      }
    }
  }

  // Restarts syncing all folders below the given folder, recursively
  private void recoverChildrenForThisFolder(String paramString, Uri paramUri)
  {
    Cursor localCursor1 = null;
    try
    {
      Optional<Cursor> localOptional = Mailbox.getChildMailboxesCursor(this.context, this.mAccountId, paramString);
      if (!localOptional.isPresent())
        return;
      localCursor1 = localOptional.get();
      ContentValues localContentValues1 = new ContentValues();
      localContentValues1.put("syncKey", "0");
      localContentValues1.put("syncInterval", Integer.valueOf(1));
      // Unlike the delete walk, every child is inserted into the store and restarted with sync key
      // "0", whatever its type.
      while (localCursor1.moveToNext())
      {
        long l1 = localCursor1.getLong(localCursor1.getColumnIndex("_id"));
        String str3 = localCursor1.getString(localCursor1.getColumnIndex("serverId"));
        String str4 = localCursor1.getString(localCursor1.getColumnIndex("displayName"));
        TaskAndNoteSyncHelper.insertEasFolder(this.context, this.account, str3, str4, paramUri);
        this.mBatchOperations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, l1)).withValues(localContentValues1).build());
        recoverChildrenForThisFolder(str3, paramUri);
      }
    }
    catch (IllegalArgumentException | SQLiteException | SecurityException localRuntimeException)
    {
      LogUtils.e("FolderSyncParser->-foldersync-", "recoverChildrenForThisFolder-> exception: %s", new Object[] { localRuntimeException.getClass().getName() });
    }
    catch (Exception localException)
    {
      LogUtils.e("FolderSyncParser->-foldersync-", "recoverChildrenForThisFolder-> Unknown exception: %s", new Object[] { localException.getClass().getName() });
    }
    finally
    {
      if (localCursor1 != null)
        localCursor1.close();
    }
  }

  /**
   * Reads one folder-update element using the same tags as an add and queues an update of the
   * stored row; unknown server ids and rejected updates queue nothing.
   */
  private void parseUpdate()
    throws IOException
  {
    String str1 = null;
    String str2 = null;
    int i = 0;
    String str3 = null;
    while (nextTag(465) != 3)
    {
      int j = this.tag;
      switch (j)
      {
      default:
        skipTag();
        break;
      case 455:
        str3 = getValue();
        break;
      case 456:
        str2 = getValue();
        break;
      case 457:
        str1 = getValue();
        break;
      case 458:
        i = getValueInt();
      }
    }
    LogUtils.i("FolderSyncParser->-foldersync-", "FolderType %d; displayName %s; parentId %s", new Object[] { Integer.valueOf(i), str3, str1 });
    if (shouldUpdateFolder(str2, str3, str1, i))
    {
      Cursor localCursor = getServerIdCursor(str2);
      try
      {
        if (localCursor.moveToFirst())
        {
          LogUtils.d("FolderSyncParser->-foldersync-", "Updating %s", new Object[] { str2 });
          ContentValues localContentValues = new ContentValues();
          // The new parent is stored even when it is null; an empty parent also resets parentKey
          // to -1.
          localContentValues.put("parentServerId", str1);
          if (!TextUtils.isEmpty(str1))
            this.mParentFixups.add(str1);
          else
            localContentValues.put("parentKey", Long.valueOf(-1L));
          // The stored parent (column 2) is recorded too, so both the old and the new parent are
          // fixed up.
          String str4 = localCursor.getString(2);
          if (!TextUtils.isEmpty(str4))
            this.mParentFixups.add(str4);
          if (str3 != null)
            localContentValues.put("displayName", str3);
          // The mapped type, which is -1 when the server type is not in typeMap, is written to the
          // row.
          int k = typeMap.get(i, -1);
          android.accounts.Account localAccount = new android.accounts.Account(this.account.emailAddress, "com.android.email.exchange");
          localContentValues.put("type", Integer.valueOf(k));
          // These helpers may add syncInterval or syncKey to the values, so they must run before
          // the update operation is built from them.
          if ((isNotesSyncEnabled(k, localAccount)) || (isTasksSyncEnabled(k, localAccount)))
            processEasFolderUpdate(str4, str2, localContentValues);
          if (isCalendarFolderType(k))
            processCalendarFolderUpdate(str4, str1, str3, str2, localContentValues);
          this.mBatchOperations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, localCursor.getLong(0))).withValues(localContentValues).build());
        }
      }
      finally
      {
        if (localCursor != null)
          localCursor.close();
      }
    }
  }

  /**
   * Returns true only when the response led to a wipe through resetAndDeleteData. It returns false
   * early when status 9 starts a restore, and it throws for provisioning, denied access, an
   * unknown account or any other error status.
   */
  @Override
  public boolean parseSyncResponse()
    throws CommandStatusException, IOException
  {
    String str = this.account.syncKey;
    this.mInitialSync = (str == null) || ("0".equals(str));
    LogUtils.i("FolderSyncParser->-foldersync-", "parse->mInitialSync:" + this.mInitialSync + " ;mAccountIdAsString:" + this.mAccountIdAsString + " ;mAccountId:" + this.mAccountId);
    if (this.mInitialSync)
    {
      // A normal initial sync deletes the account's mailboxes first, using the where clause
      // EasUtils builds; a disk I/O error during that delete is only logged.
      if (!EasFolderSync.isRestoreFromInvalidKey(this.account.id))
      {
        String str1 = EasUtils.constructDeleteMailboxWhereWithoutSearch("accountKey=?");
        LogUtils.i("FolderSyncParser->-foldersync-", "parse->mailbox delete, mAccountIdAsString:" + this.mAccountIdAsString);
        try
        {
          ContentResolver localContentResolver = this.resolver;
          Uri localUri = Mailbox.CONTENT_URI;
          String[] arrayOfString = new String[1];
          arrayOfString[0] = this.mAccountIdAsString;
          int k = localContentResolver.delete(localUri, str1, arrayOfString);
          LogUtils.i("FolderSyncParser->-foldersync-", "parse->mInitialSync=true, delete mailbox count:" + k);
        }
        catch (SQLiteDiskIOException localSQLiteDiskIOException)
        {
          LogUtils.e("FolderSyncParser->-foldersync-", "parse->mailbox delete, get SQLiteDiskIOException:" + localSQLiteDiskIOException);
        }
      }
      else
      {
        LogUtils.i("FolderSyncParser->-foldersync-", "parse->start restore from status=9(FOLDER_STATUS_INVALID_KEY),won't delete mailbox here, mAccountIdAsString:" + this.mAccountIdAsString);
        // The restore flag is used once: it is cleared, and existing mailboxes are loaded so added
        // folders can be matched by server id.
        EasFolderSync.setRestoreFromInvalidKey(this.account.id, false);
        this.mMailboxExList = loadMailboxExList(this.account.id);
      }
    }
    // The document must begin with the folder-sync element (470), or the parse fails.
    if (nextTag(0) != 470)
    {
      LogUtils.e("FolderSyncParser->-foldersync-", "parse>START_DOCUMENT!=FOLDER_FOLDER_SYNC, start throw EasParserException");
      throw new Parser.EasParserException();
    }
    boolean bool2 = false;
    while (nextTag(0) != 1)
    {
      int i = this.tag;
      if (i == 460)
      {
        int j = getValueInt();
        LogUtils.i("FolderSyncParser->-foldersync-", "parse->status:" + j);
        int j1;
        // The row count of the account-check update is treated as a count of duplicate mailboxes,
        // and any positive count forces status 9; for an account id of 0 or below the check is
        // skipped.
        if (this.mAccountId > 0L)
        {
          LogUtils.i("FolderSyncParser->-foldersync-", "parse->accountcheck update, mAccountId:" + this.mAccountId);
          j1 = this.resolver.update(ContentUris.withAppendedId(EmailContent.ACCOUNT_CHECK_URI, this.mAccountId), PARENT_KEY_VALUES, null, null);
        }
        else
        {
          j1 = 0;
        }
        int k = j;
        if (j1 > 0)
        {
          LogUtils.w("FolderSyncParser->-foldersync-", "Duplicate mailboxes found for account %d: %d", new Object[] { Long.valueOf(this.mAccountId), Integer.valueOf(j1) });
          k = 9;
        }
        // Status 1 needs no handling.
        if (k != 1)
        {
          if ((CommandStatusException.CommandStatus.isNeedsProvisioning(k)) || (CommandStatusException.CommandStatus.isDeniedAccess(k)) || (this.account.id == -1L))
          {
            LogUtils.e("LogUtils", "FolderSync: Unknown status: " + k);
            throw new CommandStatusException(k);
          }
          // Only status 9 and bad-sync-key statuses go on to recovery; any other status fails the
          // parse.
          if ((k != 9) && (!CommandStatusException.CommandStatus.isBadSyncKey(k)))
          {
            LogUtils.e("FolderSyncParser->-foldersync-", "parse->FolderSync-> Folder status error ");
            throw new Parser.EasParserException("Folder status error");
          }
          LogUtils.e("FolderSyncParser->-foldersync-", "parse->FolderSync-> FOLDER_STATUS_INVALID_KEY or BadSyncKey, start wipe...");
          // Only a status 9 from the server itself restores without a wipe. Example: server status
          // 1 with two duplicates gives k = 9 but j = 1, so the account is wiped and true is
          // returned.
          if (j == 9)
          {
            LogUtils.e("FolderSyncParser->-foldersync-", "parse->FolderSync-> FOLDER_STATUS_INVALID_KEY won't wipe;");
            EasFolderSync.setRestoreFromInvalidKey(this.account.id, true);
            return false;
          }
          resetAndDeleteData();
          bool2 = true;
        }
        continue;
      }
      if (i == 466)
      {
        String str2 = getValue();
        // After a wipe the new key is ignored, so the account keeps the "0" that
        // resetAndDeleteData wrote.
        if ((str2 != null) && (!bool2))
        {
          this.mSyncKeyChanged = !str2.equals(this.account.syncKey);
          LogUtils.i("FolderSyncParser->-foldersync-", "parse->newKey:" + str2 + " ;mAccount.mSyncKey:" + this.account.syncKey + " ;mSyncKeyChanged:" + this.mSyncKeyChanged);
          this.account.syncKey = str2;
        }
        continue;
      }
      if (i == 462)
      {
        // A partial parse stops at the changes element and never reaches commitChanges.
        if (this.mPartialParse)
          return bool2;
        LogUtils.i("FolderSyncParser->-foldersync-", "parse->changesParser");
        parseChanges();
        continue;
      }
      skipTag();
    }
    if (!this.mPartialParse)
      commitChanges();
    return bool2;
  }

  @Override
  public void parseCollection()
  {
    LogUtils.i("FolderSyncParser->-foldersync-", "responsesParser");
  }

  /**
   * Wipes the account's calendar, contact, task and note data and all its mailboxes, then resets
   * the sync key to "0" both in memory and in the account row.
   */
  @Override
  protected void resetAndDeleteData()
  {
    LogUtils.i("FolderSyncParser->-foldersync-", "wipe->start");
    EasSyncCalendar.wipeAccountFromContentProvider(this.context, this.account.emailAddress);
    EasSyncContacts.wipeAccountFromContentProvider(this.context, this.account.emailAddress);
    EasSyncTasks.wipeAccountFromContentProvider(this.context, this.account.emailAddress);
    EasSyncNotes.wipeAccountFromContentProvider(this.context, this.account.emailAddress);
    // Must run before the mailbox delete below, because that delete removes the rows this reads.
    saveMailboxSyncOptions();
    LogUtils.i("FolderSyncParser->-foldersync-", "wipe->mailbox delete, mAccountIdAsString:" + this.mAccountIdAsString);
    ContentResolver localContentResolver1 = this.resolver;
    Uri localUri1 = Mailbox.CONTENT_URI;
    String[] arrayOfString1 = new String[1];
    arrayOfString1[0] = this.mAccountIdAsString;
    localContentResolver1.delete(localUri1, "accountKey=?", arrayOfString1);
    this.account.syncKey = "0";
    ContentValues localContentValues = new ContentValues();
    String str1 = "syncKey";
    String str2 = this.account.syncKey;
    localContentValues.put(str1, str2);
    LogUtils.i("FolderSyncParser->-foldersync-", "wipe->account update, cv.size:" + localContentValues.size() + "; accountId:" + this.account.id);
    ContentResolver localContentResolver2 = this.resolver;
    Uri localUri2 = ContentUris.withAppendedId(Account.CONTENT_URI, this.account.id);
    ContentValues localContentValues2 = localContentValues;
    localContentResolver2.update(localUri2, localContentValues2, null, null);
    LogUtils.i("FolderSyncParser->-foldersync-", "wipe->end");
  }

  /**
   * True once doParentFixups has pointed at least one child at its parent.
   */
  public boolean hasParentFixupApplied()
  {
    return this.mParentFixupsUsed;
  }

  /**
   * Writes each saved interval and lookback back to the account's mailbox with that server id, and
   * empties the map in every case, even when an update fails.
   */
  @VisibleForTesting
  void restoreMailboxSyncOptions()
  {
    try
    {
      ContentValues localContentValues = new ContentValues();
      this.mSelectionArgs[1] = this.mAccountIdAsString;
      for (Map.Entry<String, FolderSyncParser$SyncOptions> localEntry : this.mSyncOptionsMap.entrySet())
      {
        FolderSyncParser$SyncOptions localSyncOptions = this.mSyncOptionsMap.get(localEntry.getKey());
        localContentValues.put("syncInterval", Integer.valueOf(localSyncOptions.syncInterval));
        localContentValues.put("syncLookback", Integer.valueOf(localSyncOptions.syncLookback));
        this.mSelectionArgs[0] = localEntry.getKey();
        LogUtils.i("FolderSyncParser->-foldersync-", "restoreMailboxSyncOptions->mailbox update, cv.size:" + localContentValues.size());
        this.resolver.update(Mailbox.CONTENT_URI, localContentValues, "serverId=? and accountKey=?", this.mSelectionArgs);
      }
      // The resource array is read only so its length can be written to a debug log.
      CharSequence[] arrayCharSequence = this.context.getResources().getTextArray(R.array.account_settings_mail_window_entries);
      if (arrayCharSequence != null)
        LogUtils.d("FolderSyncParser->-foldersync-", ": windowEntries.length:" + arrayCharSequence.length);
    }
    finally
    {
      this.mSyncOptionsMap.clear();
    }
  }

  /**
   * Replaces the map with the interval and lookback of each account mailbox whose syncInterval is
   * not -1 or whose syncLookback is not 0; a later row with the same server id overwrites an
   * earlier one.
   */
  @VisibleForTesting
  void saveMailboxSyncOptions()
  {
    this.mSyncOptionsMap.clear();
        ContentResolver localContentResolver = this.resolver;
        Uri localUri = Mailbox.CONTENT_URI;
        String[] arrayOfString1 = SYNC_OPTIONS_PROJECTION;
        String[] arrayOfString2 = new String[1];
        arrayOfString2[0] = this.mAccountIdAsString;
        Cursor localCursor = localContentResolver.query(localUri, arrayOfString1, "accountKey=? AND (syncInterval!=-1 OR syncLookback!=0)", arrayOfString2, null);
        if (localCursor != null)
        {
          try
          {
              while (localCursor.moveToNext()){
                  String str = localCursor.getString(0);
                  FolderSyncParser$SyncOptions localSyncOptions = new FolderSyncParser$SyncOptions(localCursor.getInt(1), localCursor.getInt(2));
                  this.mSyncOptionsMap.put(str, localSyncOptions);
              }
          }
          finally
          {
              localCursor.close();
          }
        }
  }

  @Override
  public void parseResponses()
  {
    LogUtils.i("FolderSyncParser->-foldersync-", "commandsParser");
  }

  /**
   * The order matters: queued mailbox operations are applied before the parent fixups, because
   * doParentFixups queries the provider for rows these inserts create, and the calendar batch is
   * applied after the mailbox batch.
   */
  @Override
  public void commitChanges()
    throws IOException
  {
    // The sync-key update is queued with the mailbox operations, so it is applied in the same
    // flush.
    if (this.mSyncKeyChanged)
    {
      ContentValues localContentValues = new ContentValues(1);
      String str1 = "syncKey";
      String str2 = this.account.syncKey;
      localContentValues.put(str1, str2);
      LogUtils.i("FolderSyncParser->-foldersync-", "commit->mSyncKeyChanged=true, prepare update account synckey, newSynckey:" + this.account.syncKey + " ;mAccount.getUri():" + this.account.getUri());
      ArrayList<ContentProviderOperation> localArrayList = this.mBatchOperations;
      ContentProviderOperation.Builder localBuilder = ContentProviderOperation.newUpdate(this.account.getUri());
      ContentValues localContentValues2 = localContentValues;
      ContentProviderOperation localContentProviderOperation = localBuilder.withValues(localContentValues2).build();
      localArrayList.add(localContentProviderOperation);
    }
    if (this.mInitialSync)
    {
      // Create every system mailbox the server did not report
      int[] arrayOfInt = Mailbox.SYSTEM_MAILBOX_TYPES;
      int i = arrayOfInt.length;
      for (int j = 0; j < i; j++)
      {
        int k = arrayOfInt[j];
        if (!this.mTypesSeen.get(k))
          addMailboxOp(Mailbox.getSystemMailboxName(this.context, k), null, null, k, false);
      }
      // Deletes loaded mailboxes that the server did not report; without a restore the list is
      // empty and nothing is deleted.
      processOrphanMailboxInLocal();
    }
    flushOperations();
    flushCalendarOperations();
    doParentFixups();
    if (this.mInitialSync)
      doTrashFolderFixups();
    // Remove the "Sync Issues" folder and its children
    this.mSelectionArgs[0] = "Sync Issues";
    this.mSelectionArgs[1] = this.mAccountIdAsString;
    ContentResolver localContentResolver = this.resolver;
    Uri localUri1 = Mailbox.CONTENT_URI;
    String[] arrayOfString = MAILBOX_ID_PROJECTION;
    String[] arrayOfString2 = this.mSelectionArgs;
    Cursor localCursor = localContentResolver.query(localUri1, arrayOfString, "displayName=? and accountKey=?", arrayOfString2, null);
    long l1 = 0L;
    String localObject;
    try
    {
      // Only the first mailbox with this name is removed, and the second delete below takes only
      // its direct children.
      if (localCursor.moveToFirst())
      {
        l1 = localCursor.getLong(0);
        localObject = localCursor.getString(1);
      }
      else
      {
        localObject = null;
      }
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    if (localObject != null)
    {
      LogUtils.i("FolderSyncParser->-foldersync-", "commit->mailbox delete, id:" + l1);
      this.resolver.delete(ContentUris.withAppendedId(localUri1, l1), null, null);
      this.mSelectionArgs[0] = localObject;
      LogUtils.i("FolderSyncParser->-foldersync-", "commit->mailbox delete, second, parentServerId:" + localObject);
      this.resolver.delete(localUri1, "parentServerId=? and accountKey=?", this.mSelectionArgs);
    }
    // Options saved by a wipe are reapplied once the new mailbox rows exist.
    if (this.mInitialSync)
      restoreMailboxSyncOptions();
    LogUtils.i("FolderSyncParser->-foldersync-", "commit->finish, mInitialSync:" + this.mInitialSync + " ;mAccountIdAsString:" + this.mAccountIdAsString + " ;mAccountId:" + this.mAccountId);
  }
}
