/*
 * Lists documents from the MediaStore Files collection of the primary external volume, and lets
 * the user open one or check several for the hosting FilesActivity. onActivityCreated wires the
 * listeners, registers this fragment with FilesActivity and starts loader 1, and onCreateLoader
 * builds a DocumentLoader over contentUri. onLoadFinished turns each cursor row into a
 * FileInfoElement in documentList and feeds FileListViewAdapter. The selection lives in the
 * ListView's checked positions, and every change is reported through onSelectedCountChanged.
 * FilesActivity drives select-all, clear, refresh and reading the selection through the
 * FilesListInterface methods.
 */
package com.hihonor.mail.ui.document;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.MimeType;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.email.activity.AttachmentInfoDialog;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.FileListViewAdapter;
import com.hihonor.mail.ui.FilesActivity;
import com.hihonor.mail.ui.grouped.FileInfoElement;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.ListViewHelper;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;

/**
 * document list fragment
 *
 */
public class DocumentListFragment extends Fragment implements AdapterView.OnItemClickListener,
        FilesActivity.FilesListInterface,
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemLongClickListener {
    private static final String TAG = "DocumentListFragment";
    /**
     * Argument key written by newInstance and read in onActivityCreated; it decides whether the
     * list starts in multiple-choice mode.
     */
    private static final String EXTRA_SELECT_MODE = "extra_select_mode";

    private View rootView;
    private ListView listView;
    private View emptyTipView;
    private View progressView;

    /**
     * Set in startLoader before the loader is created; onCreateLoader queries it, and item URIs
     * are built by appending a value to it.
     */
    private Uri contentUri;

    private boolean selectMode;

    /**
     * Reused across loads: onLoadFinished clears and refills it and hands it to the adapter each
     * time.
     */
    private ArrayList<FileInfoElement> documentList = new ArrayList<>();

    /**
     * The last cursor fully applied to the list; it is used to skip a repeated delivery of the
     * same instance and to decide whether the adapter must be rebuilt.
     */
    private Cursor lastCursor;
    private FileListViewAdapter adapter;

    private AttachmentInfoDialog infoDialog;

    /**
     * Switches the list to multiple choice and tells FilesActivity to update its selection mode,
     * title, toolbar and menu; clearSelection undoes these steps in the same order.
     */
    private void enterSelectMode() {
        LogUtils.i(TAG, "enterSelectMode");
        selectMode = true;
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        Activity hostActivity = getActivity();
        if (hostActivity instanceof FilesActivity) {
            FilesActivity filesActivity = (FilesActivity) hostActivity;
            filesActivity.setSelectionMode(true);
            filesActivity.updateToolbarTitle();
            filesActivity.initHwToolbar();
            filesActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Returns true only when the host FilesActivity reports that its selection limit is reached;
     * the click handlers use it to refuse further checks.
     */
    private boolean isSelectModeActive() {
        Activity hostActivity = getActivity();
        if (hostActivity instanceof FilesActivity) {
            FilesActivity filesActivity = (FilesActivity) hostActivity;
            return filesActivity.isSelectionLimitReached();
        }
        return false;
    }

    public static DocumentListFragment newInstance(boolean isSelectMode) {
        Bundle args = new Bundle(1);
        LogUtils.i(TAG, "newInstance isSelectMode : %s", isSelectMode);
        args.putBoolean(EXTRA_SELECT_MODE, isSelectMode);
        DocumentListFragment instance = new DocumentListFragment();
        instance.setArguments(args);
        return instance;
    }

    private void bindFilesActivity() {
        Activity activity = getActivity();
        if (activity instanceof FilesActivity) {
            FilesActivity filesActivity = (FilesActivity) activity;
            filesActivity.registerFilesListener(this);
        }
    }

    /**
     * true hides the progress view and makes the tip the list's empty view; false hides the tip
     * and shows progress as the empty view while a load is pending.
     */
    private void updateEmptyView(boolean isEmptyState) {
        if (listView == null) {
            return;
        }
        if (isEmptyState) {
            progressView.setVisibility(View.GONE);
            listView.setEmptyView(emptyTipView);
        } else {
            emptyTipView.setVisibility(View.GONE);
            listView.setEmptyView(progressView);
        }
    }

    /**
     * Loader id 1 is shared with refresh and onDestroyView. contentUri is resolved only when no
     * loader exists yet, so an existing loader keeps its earlier query.
     */
    private void startLoader() {
        LogUtils.i(TAG, "startLoader");
        LoaderManager manager = getLoaderManager();
        Loader<Object> loader = manager.getLoader(1);
        if (loader == null) {
            contentUri =
                    MediaStore.Files.getContentUri(HnUtils.getPrimaryExternalVolumeName(getActivity()));
            manager.initLoader(1, null, this);
        } else {
            LogUtils.w(TAG, "loader already init");
        }

    }

    /**
     * Keeps a visible row's check box in line with the ListView's checked state; a row without
     * R.id.check_box is left untouched.
     */
    private void setItemCheckState(View view, boolean isChecked) {
        HwCheckBox checkBox = view.findViewById(R.id.check_box);
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    private void notifyCheckedCountChanged() {
        Activity hostActivity = getActivity();
        if (hostActivity instanceof FilesActivity) {
            FilesActivity filesActivity = (FilesActivity) hostActivity;
            filesActivity.onSelectedCountChanged(listView.getCheckedItemCount());
        }
    }


    /**
     * Disabled positions are skipped, so they never become checked. notifyDataSetChanged redraws
     * the check boxes before the new count goes to FilesActivity.
     */
    @Override
    public void selectAll(boolean isSelectAll) {
        int size;
        if (adapter == null) {
            return;
        }
        size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            if (adapter.isEnabled(i)) {
                listView.setItemChecked(i, isSelectAll);
            }
        }
        adapter.notifyDataSetChanged();

        notifyCheckedCountChanged();
    }

    /**
     * Disabled rows are ignored, so an adapter with no rows, or with no enabled rows, counts as
     * all selected.
     */
    @Override
    public boolean isAllSelected() {
        int size;

        if (adapter == null) {
            return false;
        }
        size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            if (adapter.isEnabled(i) && !listView.isItemChecked(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches adapter positions against the ListView's checked positions, so both must refer to
     * the same rows; items that are not a FileInfoElement are skipped.
     */
    @Override
    public ArrayList<FileInfoElement> getSelectedFileInfos() {
        ArrayList<FileInfoElement> selectedFileInfos = new ArrayList<>();
        if (adapter == null) {
            return selectedFileInfos;
        }
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileInfoElement && listView.isItemChecked(i)) {
                selectedFileInfos.add((FileInfoElement) item);
            }
        }
        return selectedFileInfos;
    }

    /**
     * Destroying before restarting forces onCreateLoader to build a fresh DocumentLoader on the
     * current contentUri.
     */
    @Override
    public void refresh() {
        LogUtils.i(TAG, "restartLoader");
        LoaderManager manager = getLoaderManager();
        manager.destroyLoader(1);
        manager.restartLoader(1, null, this);
    }

    /**
     * While no adapter exists this does nothing, and select mode is not left either.
     */
    @Override
    public void clearSelection() {
        LogUtils.i(TAG, "exitSelectMode");
        if (adapter == null) {
            return;
        }
        selectMode = false;
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.clearChoices();
        adapter.notifyDataSetChanged();

        Activity hostActivity = getActivity();
        if (hostActivity instanceof FilesActivity) {
            FilesActivity filesActivity = (FilesActivity) hostActivity;
            filesActivity.setSelectionMode(false);
            filesActivity.updateToolbarTitle();
            filesActivity.initHwToolbar();
            filesActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uriList = new ArrayList<>();
        if (adapter == null) {
            return uriList;
        }
        int size = adapter.getCount();
        for (int i = 0; i < size; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileInfoElement && listView.isItemChecked(i)) {
                FileInfoElement fileInfoElement = (FileInfoElement) item;
                // Each URI appends the element's getType() value to contentUri, the same rule
                // onItemClick uses to open a file.
                uriList.add(ContentUris.withAppendedId(contentUri, fileInfoElement.getType()));
            }
        }
        return uriList;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or zero-row cursor empties documentList and the adapter, switches to the empty
        // tip and returns.
        if (cursor == null || cursor.getCount() == 0) {
            LogUtils.w(TAG, "onLoadFinished cursor null:%s ",
                    cursor == null);
            documentList.clear();
            if (adapter != null) {
                adapter.updateItems(documentList);
                notifyCheckedCountChanged();
            }
            updateEmptyView(true);
            return;
        }
        // When the same cursor object is delivered again it is ignored, so the adapter and the
        // selection are not rebuilt.
        if (lastCursor == cursor) {
            LogUtils.w(TAG, "onLoadFinished equal data!");
            return;
        }
        documentList.clear();
        while (cursor.moveToNext()) {
            // Column indexes are looked up on every row; each FileInfoElement takes the id,
            // display name, size, modified date and MIME type in that order.
            int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            String name =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
            long date =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
            String mimeType =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            documentList.add(new FileInfoElement(fileId, name, size, date, mimeType));
        }
        // A non-empty cursor that yields no rows shows the empty tip but leaves lastCursor and the
        // adapter's items as they were.
        if (documentList.isEmpty()) {
            LogUtils.i(TAG, "onLoadFinished mDocumentList.isEmpty!");
            updateEmptyView(true);
            return;
        }
        // A new adapter is built on the first load, when none exists, or when the list holds a
        // different one; otherwise the items are swapped in place and the checked count is sent
        // again.
        if (lastCursor == null || adapter == null || listView.getAdapter() != adapter) {
            LogUtils.i(TAG, "onLoadFinished new Adapter!");
            adapter = new FileListViewAdapter(getActivity(), documentList, listView);
            listView.setAdapter(adapter);
        } else {
            LogUtils.i(TAG, "onLoadFinished updateData!");
            adapter.updateItems(documentList);
            notifyCheckedCountChanged();
        }
        // Set only after a successful load, so the zero-row and empty paths never mark a cursor as
        // applied.
        lastCursor = cursor;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateEmptyView(false);
        BaseBundle args = getArguments();
        if (args != null) {
            selectMode = args.getBoolean(EXTRA_SELECT_MODE, false);
        }
        // The argument overrides the field. Long press is wired only outside select mode, because
        // a long press is what enters select mode.
        if (selectMode) {
            enterSelectMode();
        } else {
            listView.setOnItemLongClickListener(this);
            listView.setChoiceMode(8);
        }
        // Registration lets FilesActivity call selectAll, refresh and the other list methods; the
        // loader starts last, after listView and its listeners are set up.
        bindFilesActivity();
        listView.setOnItemClickListener(this);
        startLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new DocumentLoader(getActivity(), contentUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_document_list, container, false);

        listView = rootView.findViewById(R.id.document_list);
        emptyTipView = rootView.findViewById(R.id.no_document_tip);
        progressView = rootView.findViewById(R.id.no_document_progress);
        HwScrollbarView scrollbarView = rootView.findViewById(R.id.document_scrollbar);
        ListViewHelper.bindListViewScrollbar(getActivity(), listView, scrollbarView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoaderManager manager = getLoaderManager();
        LogUtils.i(TAG, "onDestroyView destroyLoader");
        // Destroying loader 1 stops results from reaching views that are gone. The info dialog is
        // dismissed only if it is resumed, allowing state loss, and the reference is dropped
        // either way.
        manager.destroyLoader(1);
        if (infoDialog != null) {
            if (infoDialog.isResumed()) {
                infoDialog.dismissAllowingStateLoss();
            }
            infoDialog = null;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the ListView toggles the row before this callback, so a row that
        // just became checked while the limit is reached is unchecked again.
        if (isSelectModeActive() && listView.isItemChecked(position)) {
            listView.setItemChecked(position, false);
            return;
        }
        // In select mode a click only copies the new check state onto the row and reports the
        // count; it never opens the file.
        if (selectMode) {
            setItemCheckState(view, listView.isItemChecked(position));
            notifyCheckedCountChanged();
            return;
        }
        Object item = adapter.getItem(position);
        if (!(item instanceof FileInfoElement)) {
            return;
        }
        FileInfoElement fileInfoElement = (FileInfoElement) item;
        Uri uri = ContentUris.withAppendedId(contentUri, fileInfoElement.getType());
        String fileName = fileInfoElement.getName();
        // The MIME type is inferred from the file name, not taken from the MIME type stored in the
        // FileInfoElement.
        Intent viewIntent = AttachmentHelper.createViewIntent(uri, MimeType.inferMimeType(fileName, null),
                fileName);
        Activity activity = getActivity();
        try {
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            // When no app can view the file, an info dialog is shown and kept in infoDialog so
            // that onDestroyView can dismiss it; a SecurityException is only logged.
            infoDialog = AttachmentInfoDialog.newInstance(activity, 4);
            HnUtils.showFragmentSafely(getFragmentManager(), infoDialog, TAG);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "onListItemClick SecurityException");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press enters select mode if needed. At the limit an unchecked row stays
        // unchecked, while an already checked row is checked again and the count is resent;
        // returning true consumes the press.
        if (!selectMode) {
            enterSelectMode();
        }
        if (isSelectModeActive() && !listView.isItemChecked(position)) {
            return true;
        }
        listView.setItemChecked(position, true);
        setItemCheckState(view, listView.isItemChecked(position));
        notifyCheckedCountChanged();
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Leaves documentList, the adapter and lastCursor as they are.
        LogUtils.i(TAG, "onLoaderReset");
    }
}
