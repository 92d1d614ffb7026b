/*
 * Acts as its own account controller, folder controller and folder selector, so a folder list
 * fragment can run inside it with only the account from the intent. The fragment sits in a
 * container whose id survives recreation. A pick notifies the folder observers, builds the
 * shortcut result from a view intent, the folder name and the app icon, and finishes. When no view
 * intent can be made, it finishes cancelled instead.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderWatcher;
import com.android.mail.utils.Utils;
import com.hihonor.work.email.EmailControllableModule;

/**
 * Picks a folder of one account (extra {@code account-shortcut}) for a home-screen shortcut: the
 * folder list of the account is shown, and the folder tapped becomes the shortcut, which opens
 * that folder.
 */
public class FolderSelectionActivity extends Activity implements EmailControllableModule, AccountController,
        FolderController, FolderSelector {
    private static final String TAG = "FolderSelectionActivity";
    static final String EXTRA_ACCOUNT_SHORTCUT = "account-shortcut";
    private static final String KEY_CONTAINER_ID = "container-id";

    private final DataSetObservable accountObservers = new DataSetObservable();
    private final DataSetObservable allAccountObservers = new DataSetObservable();
    private final DataSetObservable drawerClosedObservers = new DataSetObservable();
    private final DataSetObservable folderObservers = new DataSetObservable();
    private Account account;
    /**
     * Null until a folder is picked; getFolder returns it.
     */
    private Folder selectedFolder;
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getParcelableExtra(EXTRA_ACCOUNT_SHORTCUT);
        // Without an account there is no folder list to offer, so the activity ends cancelled.
        if (account == null) {
            LogUtils.w(TAG, "onCreate->no account, nothing to pick from");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // The restored fragment is re-attached by container id, so the id generated on the first
        // run is reused after recreation instead of a new one.
        containerId = savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTAINER_ID)
                ? savedInstanceState.getInt(KEY_CONTAINER_ID) : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself; replacing it here
        // again would discard that restored instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(container.getId(), FolderListFragment.newInstanceForUri(account.folderListUri, null))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    /** The tapped folder becomes the shortcut. */
    @Override
    public void onFolderSelected(Folder folder) {
        selectedFolder = folder;
        // Observers hear of the pick before the activity finishes.
        folderObservers.notifyChanged();
        Intent viewIntent = Utils.createViewFolderIntent(this, folder.folderUri.fullUri, account);
        // When no view intent can be built, no shortcut extras are set and the result is
        // cancelled.
        if (viewIntent == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent);
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, folder.name);
            // The shortcut uses the application's own launcher icon.
            result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, getApplicationInfo().icon));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * The activity itself serves as each controller and selector the fragment asks for.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FolderController getFolderController() {
        return this;
    }

    @Override
    public FolderSelector getFolderSelector() {
        return this;
    }

    @Override
    public AccountController getAccountController() {
        return this;
    }

    @Override
    public void refreshUi() {
        folderObservers.notifyChanged();
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public Account[] getAllAccounts() {
        // Only the shortcut's account is ever listed; the array is empty when it is missing.
        return account == null ? new Account[0] : new Account[] {account};
    }

    @Override
    public void registerAccountObserver(DataSetObserver observer) {
        accountObservers.registerObserver(observer);
    }

    @Override
    public void unregisterAccountObserver(DataSetObserver observer) {
        accountObservers.unregisterObserver(observer);
    }

    @Override
    public void registerAllAccountObserver(DataSetObserver observer) {
        allAccountObservers.registerObserver(observer);
    }

    @Override
    public void unregisterAllAccountObserver(DataSetObserver observer) {
        allAccountObservers.unregisterObserver(observer);
    }

    @Override
    public void registerDrawerClosedObserver(DataSetObserver observer) {
        drawerClosedObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDrawerClosedObserver(DataSetObserver observer) {
        drawerClosedObservers.unregisterObserver(observer);
    }

    /** There is no drawer here: a picked folder is taken at once. */
    @Override
    public void closeDrawer(boolean hasNewFolderOrAccount, Account nextAccount, Folder nextFolder) {
        // A close without a new folder, or with a null folder, does nothing; nextAccount is never
        // looked at.
        if (hasNewFolderOrAccount && nextFolder != null) {
            onFolderSelected(nextFolder);
        }
    }

    @Override
    public int getFolderListChoiceMode() {
        // No row is marked as chosen, since a pick ends the activity.
        return ListView.CHOICE_MODE_NONE;
    }

    /** Only the shortcut's account is offered, so there is nothing to switch to. */
    @Override
    public void switchToDefaultInboxOrChangeAccount(Account other) {
    }

    @Override
    public void setFolderWatcher(FolderWatcher watcher) {
        if (watcher != null) {
            // The watcher is given just the one account.
            watcher.updateAccountList(getAllAccounts());
        }
    }

    @Override
    public Folder getFolder() {
        // Null until onFolderSelected or closeDrawer has passed a folder.
        return selectedFolder;
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        folderObservers.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        folderObservers.unregisterObserver(observer);
    }

    @Override
    public void setExpanded(boolean expanded) {
    }
}
