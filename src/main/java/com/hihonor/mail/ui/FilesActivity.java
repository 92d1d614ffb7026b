/*
 * Shows the document list fragment and tracks a multi-file selection, either for browsing with
 * share and forward or for picking attachments when the extra extra_enter_from_compose is true.
 * onCreate reads the extras, builds the toolbar, adds the fragment and starts a media scan whose
 * completion refreshes that fragment. List fragments register through registerFilesListener, and
 * every selection query, select-all, clear and result step loops over those listeners in
 * registration order. The fragments push state back through setSelectionMode and
 * onSelectedCountChanged, which redraw the title and the menu items cached in
 * onPrepareOptionsMenu. In compose mode the picked URIs go back to the caller as the activity
 * result.
 */
package com.hihonor.mail.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.email.R;
import com.hihonor.mail.ui.document.DocumentListFragment;
import com.hihonor.mail.ui.grouped.FileInfoElement;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.mail.utils.FileDisplayUtils;
import com.hihonor.mail.utils.OptionsMenuHelper;

import java.util.ArrayList;
import java.util.Locale;

public class FilesActivity extends BaseToolbarActivity implements View.OnClickListener {
    private static final String TAG = "FilesActivity";

    /**
     * Intent 中 key 为 "max-select-count"
     */
    private int mMaxSelectCount;

    /**
     * True when the extra extra_enter_from_compose is set; in this attachment-picking mode back
     * always leaves the screen and every menu item is hidden.
     */
    private boolean mEnterFromCompose;

    /**
     * Set only through setSelectionMode; outside compose mode it decides the toolbar icons, the
     * title, whether menu items are hidden and whether back clears the selection.
     */
    private boolean mSelectionMode;

    /**
     * Last count pushed through onSelectedCountChanged; it is compared with mMaxSelectCount, where
     * a max of zero means no limit.
     */
    private int mSelectedCount;

    /**
     * Filled by registerFilesListener and set to null in onDestroy, so the selection helpers must
     * not run after destruction.
     */
    private ArrayList<FilesListInterface> mFilesListeners = new ArrayList<>();

    private ActionBar mActionBar;

    private HwToolbar mHwToolbar;

    /**
     * These three items are cached on each onPrepareOptionsMenu call and stay null until the first
     * one, which onSelectedCountChanged depends on.
     */
    private MenuItem mShareItem;

    private MenuItem mForwardItem;

    private MenuItem mSelectAllItem;

    /**
     * Relative folder paths handed to FileDisplayUtils.fillFilePath, which adds the entries that
     * get scanned; if it adds none, the scan is skipped.
     */
    private static final String[] THIRD_APP_PATHS = { "/tencent/MicroMsg/Download",
            "/Tencent/QQfile_recv",
            "/Tencent/QQ_Images/QQEditPic"};

    /**
     * Scans the third-party app folders and refreshes the file list once the last path is scanned.
     *
     * @param context
     */
    private void scanThirdAppMediaPaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        FileDisplayUtils.fillFilePath(paths, THIRD_APP_PATHS);

        int size = paths.size();

        LogUtils.i(TAG, "scanThirdAppMainPaths size=%s", size);

        // With nothing to scan, no refresh is ever triggered from here.
        if (size == 0) {
            return;
        }

        MediaScannerConnection.scanFile(context,
                paths.toArray(new String[size]),
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The callback fires once per scanned path; only the one whose path equals
                        // the list's last entry, ignoring case, triggers the refresh.
                        if (paths.get(paths.size() - 1).equalsIgnoreCase(path)) {
                            onMediaScanFinished();
                        }
                    }
                });
    }

    final void onMediaScanFinished() {
        // The scan callback is not guaranteed to run on the main thread, so the fragment lookup
        // and refresh are posted to it.
        runOnUiThread(() -> refreshFragmentList());
    }

    private void refreshFragmentList() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);

        // Only a fragment that implements FilesListInterface can be refreshed; the logged flag is
        // true when the container holds no fragment at all.
        if (fragment instanceof FilesListInterface) {
            ((FilesListInterface) fragment).refresh();
        } else {
            LogUtils.w(TAG, "fragment not illegal, %s", fragment == null);
        }
    }

    private void addDocumentListFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        LogUtils.i(TAG, "addFragment %s", fragment == null ? "null" : fragment.isAdded());
        // Skips adding when a fragment is already in the container, such as one restored with the
        // activity, so the list is not stacked twice; commitAllowingStateLoss lets the commit go
        // through even after state has been saved.
        if (fragment == null || !fragment.isAdded()) {
            fragment = DocumentListFragment.newInstance(mEnterFromCompose);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public boolean isSelectionLimitReached() {
        // A max of zero or less means unlimited. Example: with max 5, 5 selected gives true and 4
        // gives false; with max 0 the result is always false.
        return mMaxSelectCount > 0 && mSelectedCount >= mMaxSelectCount;
    }

    public void registerFilesListener(FilesListInterface fli) {
        // There is no duplicate check: a listener added twice is queried twice, so its selections
        // would appear twice in the gathered lists.
        mFilesListeners.add(fli);
    }

    public void setSelectionMode(boolean selectionMode) {
        // Only stores the flag; initHwToolbar, updateToolbarTitle, onPrepareOptionsMenu and
        // onBackPressed read it the next time they run.
        mSelectionMode = selectionMode;
    }

    public void onSelectedCountChanged(int selectedCount) {
        mSelectedCount = selectedCount;
        updateToolbarTitle();
        // Requires onPrepareOptionsMenu to have run, since the cached items are used without a
        // null check; share and forward turn on once one or more files are selected.
        mShareItem.setEnabled(mSelectedCount > 0);
        mForwardItem.setEnabled(mSelectedCount > 0);
        updateSelectAllItem(mSelectAllItem);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        // Both fields are filled before initHwToolbar and updateToolbarTitle, because each returns
        // early when they are null.
        mActionBar = getActionBar();
        mHwToolbar = getToolbar();
        initHwToolbar();
        updateToolbarTitle();
    }

    public void initHwToolbar() {
        if (mActionBar == null || mHwToolbar == null) {
            LogUtils.w(TAG, "initHwToolbar illegal");
            return;
        }

        // Compose mode passes true for both the start and end icons, with this activity as the
        // click listener that leads to onClick; otherwise the end flag is false, and selection
        // mode swaps the up arrow for the start icon.
        if (mEnterFromCompose) {
            ActionBarEx.setStartIcon(mActionBar, mHwToolbar, true, null, this);
            ActionBarEx.setEndIcon(mActionBar, mHwToolbar, true, null, this);
        } else {
            if (mSelectionMode) {
                mActionBar.setDisplayHomeAsUpEnabled(false);
                ActionBarEx.setStartIcon(mActionBar, mHwToolbar, true, null, this);
            } else {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                ActionBarEx.setStartIcon(mActionBar, mHwToolbar, false, null, this);
            }
            ActionBarEx.setEndIcon(mActionBar, mHwToolbar, false, null, this);
        }
    }

    public void updateToolbarTitle() {
        if (mActionBar == null) {
            LogUtils.w(TAG, "updateToolbarTitle illegal");
            return;
        }

        String title;

        // Compose mode with a limit shows the label plus a count, and the RTL template swaps the
        // two numbers. Example: 2 selected of max 5 gives "label 2/5", and under RTL gives "label
        // 5/2" in string order.
        if (mEnterFromCompose && mMaxSelectCount > 0) {
            String tpl;

            if (CommonHelper.isDeviceUsingRtlLanguage(this)) {
                tpl = "%1$s %3$d/%2$d";
            } else {
                tpl = "%1$s %2$d/%3$d";
            }

            title = String.format(Locale.getDefault(), tpl,
                    getString(R.string.message_multiselection_actionbar_selected),
                    mSelectedCount, mMaxSelectCount);

        } else if (mSelectionMode) {
            // The count both picks the plural form and fills the format argument.
            title = getResources().getQuantityString(R.plurals.conversation_selected_title,
                    mSelectedCount, mSelectedCount);
        } else {
            title = getString(R.string.documents);
        }

        mActionBar.setTitle(title);
    }

    private void updateSelectAllItem(MenuItem selectAllItem) {
        int icon;

        // isAllSelected is true when there are no listeners, so an empty list shows the
        // deselect-all title and the checked icon.
        if (isAllSelected()) {
            selectAllItem.setTitle(R.string.action_mode_deselect_all);
            icon = R.drawable.ic_menu_selectall_checked;
        } else {
            selectAllItem.setTitle(R.string.action_mode_select_all);
            icon = R.drawable.ic_menu_selectall;
        }

        selectAllItem.setIcon(icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        LogUtils.i(TAG, "onCreate");
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.w(TAG, "onCreate illegal intent");
            finish();
            return;
        }

        // The extras must be read before initToolbar, because the icons and the title depend on
        // them; a missing max gives 0, meaning no limit.
        mEnterFromCompose
                = intent.getBooleanExtra("extra_enter_from_compose", false);
        mMaxSelectCount = intent.getIntExtra("max-select-count", 0);
        initToolbar();
        addDocumentListFragment();
        // The scan starts last; when it completes, the refresh looks up the fragment added just
        // above in the container.
        scanThirdAppMediaPaths(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_action_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped here; any later call to onSelectedCountChanged or to a selection
        // helper would dereference null.
        mShareItem = null;
        mForwardItem = null;
        mSelectAllItem = null;
        mFilesListeners = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home, share and forward all end in onBackPressed, which in browsing selection mode only
        // clears the selection instead of leaving.
        boolean needFinish = true;
        switch (itemId) {
            case android.R.id.home:
                break;
            case R.id.share:
                shareSelectedFiles();
                break;
            case R.id.forward:
                // Sends all selected URIs to ComposeActivity as a multi-send, with the fromemail
                // extra set to true.
                Intent intent = new Intent(this, ComposeActivity.class);
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra("fromemail", true);
                ArrayList<Uri> uris = getSelectedUris();
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                Utils.safeStartActivityWithTag(this, intent, TAG);
                break;
            case R.id.select_all:
                // If everything is selected this deselects all, otherwise it selects all, then
                // redraws this item; the screen stays open.
                setAllSelected(!isAllSelected());
                updateSelectAllItem(item);
                needFinish = false;
                break;
            default:
                // Unknown ids return false so the framework's default handling runs.
                return false;
        }

        if (needFinish) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-cached on every prepare, so onSelectedCountChanged updates the items of the current
        // menu.
        mShareItem = menu.findItem(R.id.share);
        mForwardItem = menu.findItem(R.id.forward);
        mSelectAllItem = menu.findItem(R.id.select_all);

        // In compose mode, or when browsing without selection mode, every item is hidden.
        if (mEnterFromCompose || !mSelectionMode) {
            OptionsMenuHelper.hideAllMenuItems(menu);
        }

        return true;
    }

    private void shareSelectedFiles() {
        Intent intent = new Intent();
        ArrayList<FileInfoElement> infos = getSelectedFileInfos();
        int size = infos.size();
        if (size == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(infos.get(0).getPath());
            intent.putExtra(Intent.EXTRA_STREAM, getSelectedUris().get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/*");
            intent.putExtra(Intent.EXTRA_STREAM, getSelectedUris());
        }
        Utils.safeStartActivityWithTag(this, Intent.createChooser(intent, TAG), TAG);
    }

    private ArrayList<FileInfoElement> getSelectedFileInfos() {
        // Concatenates each listener's selections in registration order and skips empty lists.
        ArrayList<FileInfoElement> infos = new ArrayList<>();

        int size = mFilesListeners.size();

        for (int i = 0; i < size; i++) {
            FilesListInterface element = mFilesListeners.get(i);

            ArrayList<FileInfoElement> info = element.getSelectedFileInfos();

            if (!info.isEmpty()) {
                infos.addAll(info);
            }
        }
        return infos;
    }

    private ArrayList<Uri> getSelectedUris() {
        // Built the same way as getSelectedFileInfos, in registration order.
        ArrayList<Uri> uris = new ArrayList<>();

        int size = mFilesListeners.size();

        for (int i = 0; i < size; i++) {
            FilesListInterface element = mFilesListeners.get(i);

            ArrayList<Uri> uri = element.getSelectedUris();

            if (!uri.isEmpty()) {
                uris.addAll(uri);
            }
        }
        return uris;
    }

    @Override
    public void onBackPressed() {
        // In browsing selection mode, back clears every listener's selection instead of leaving;
        // mSelectionMode itself changes only through setSelectionMode.
        if (!mEnterFromCompose && mSelectionMode) {
            clearAllSelections();
        } else {
            super.onBackPressed();
        }
    }

    private void clearAllSelections() {
        int size = mFilesListeners.size();

        for (int i = 0; i < size; i++) {
            FilesListInterface element = mFilesListeners.get(i);
            element.clearSelection();
        }
    }

    @Override
    public void onClick(View view) {
        // Only a view with id android.R.id.icon2 sets RESULT_OK with the selected URIs under
        // select-item-list; any other click leaves whatever result was already set.
        if (view.getId() == android.R.id.icon2) {
            ArrayList<Uri> uris = getSelectedUris();
            Intent intent = new Intent();
            intent.putExtra("select-item-list", uris);
            setResult(Activity.RESULT_OK, intent);
        }

        // Every click then goes through onBackPressed, which finishes the activity in compose
        // mode.
        onBackPressed();
    }

    private void setAllSelected(boolean selected) {
        int size = mFilesListeners.size();

        for (int i = 0; i < size; i++) {
            FilesActivity.FilesListInterface element = mFilesListeners.get(i);
            element.selectAll(selected);
        }

    }

    private boolean isAllSelected() {
        // Starts true and stops at the first listener that is not fully selected, so an empty
        // listener list gives true.
        boolean selected = true;

        int size = mFilesListeners.size();

        for (int i = 0; i < size; i++) {
            FilesActivity.FilesListInterface element = mFilesListeners.get(i);
            if (!element.isAllSelected()) {
                selected = false;
                break;
            }
        }

        return selected;
    }


    /**
     * Contract for the list fragments: registered instances serve the selection helpers, while
     * refresh is called on the fragment in the container after the media scan.
     */
    public interface FilesListInterface {

        /**
         * clear file list select status
         */
        void clearSelection();

        /**
         * return file list is all select
         *
         * @return true for all select
         */
        boolean isAllSelected();

        /**
         * set file list selected all or not.
         *
         * @param select
         */
        void selectAll(boolean select);

        /**
         * 返回选中的记录信息
         *
         * @return List<fileInfo> element
         */
        ArrayList<FileInfoElement> getSelectedFileInfos();

        /**
         * 返回选中的记录
         *
         * @return List<Uri> element
         */
        ArrayList<Uri> getSelectedUris();

        /**
         * Reloads the list; refreshFragmentList calls it on the UI thread.
         */
        void refresh();
    }
}
