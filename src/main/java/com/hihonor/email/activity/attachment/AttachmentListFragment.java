/*
 * Shows the list of email attachments in a fragment and lets the user search it, open one item, or
 * pick several for sharing, sending by email or deleting. DownloadAttachmentLoaderCallbacks loads
 * the data under loader id 2 and hands it back through onAttachmentsLoaded to
 * AttachmentListAdapter. Search queries restart that loader with the query text in a bundle. A
 * long press enters selection mode, which switches the list's choice mode, the toolbar title, the
 * start icon and the visible menu items. The options menu items are cached in onPrepareOptionsMenu
 * and must exist before any selection count is applied, and every action that uses the selection
 * runs before exitSelectMode clears it.
 */
package com.hihonor.email.activity.attachment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.browse.AttachmentDenyDialog;
import com.android.mail.browse.EmlViewerActivity;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.MimeType;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.email.activity.AttachmentInfoDialog;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.mail.utils.ImmersionStyleHelper;
import com.hihonor.mail.utils.ListViewHelper;
import com.hihonor.mail.utils.OptionsMenuHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.Map;

public class AttachmentListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DownloadAttachmentLoaderCallbacks.Callback,
        AttachmentSearchView.SearchCallback {

    private static final String LOG_TAG = "AttachmentListFragment";

    private static final String BUNDLE_SEARCH_TEXT = "searchText";
    /**
     * get AttachmentListFragment instance
     *
     * @return AttachmentListFragment
     */
    public static AttachmentListFragment newInstance() {
        // Builds the fragment with an empty arguments bundle; no values are passed in.
        LogUtils.i(LOG_TAG, "new instance");
        Bundle bundle = new Bundle(1);
        AttachmentListFragment fragment = new AttachmentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Found in onCreateView; other methods use it without a null check, except setEmptyState.
     */
    private ListView listView;

    /**
     * Also installed as the activity's action bar in onCreateView, so the title set here is the
     * one shown.
     */
    private HwToolbar toolbar;

    /**
     * adapter of the list view
     *
     */
    AttachmentListAdapter adapter;

    private AttachmentThumbnail thumbnail;

    /**
     * Created in onActivityCreated and reused for every initLoader and restartLoader call on
     * loader id 2.
     */
    private DownloadAttachmentLoaderCallbacks loaderCallbacks;

    /**
     * whether it's selection mode
     */
    boolean selectMode;

    /**
     * This item and the two below are cached by onPrepareOptionsMenu and stay null until the menu
     * has been prepared once.
     */
    private MenuItem shareItem;

    private MenuItem sendEmailItem;

    private MenuItem deleteItem;

    /**
     * menu item select all, init by onPrepareOptionsMenu
     */
    MenuItem selectAllItem;

    private ActionBar actionBar;

    /**
     * Mirror of the adapter's selected count, written only by setSelectedCount.
     */
    private int selectedCount;

    /**
     * Blank view inside the list footer; its visibility follows the device rotation.
     */
    private View footerView;

    /**
     * Split action bar view, looked up lazily by setupBottomPadding; null means the lookup has not
     * succeeded yet.
     */
    View bottomView;

    /**
     * Kept so onDestroyView can dismiss the dialog shown when no app can open an attachment.
     */
    private AttachmentInfoDialog infoDialog;

    private AttachmentSearchView searchView;

    private View emptyView;

    /**
     * Queries already reported in this fragment, so the same non-empty query is reported once; an
     * empty query clears it.
     */
    private ArrayList<String> searchHistory = new ArrayList<>();

    /**
     * Last query from onSearchQuery; isSearchEnabled and getSearchText read it.
     */
    private String searchText;

    private View rootView;

    /**
     * Turns each selected attachment into a content Uri and offers them all to a chooser as a
     * multiple send with a generic application type.
     */
    private void shareAttachments() {
        Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
        ArrayList<Uri> contentUris = getSelectedShareUris();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.setType("application/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUris);
        Intent shareIntent = Intent.createChooser(sharingIntent, "share");
        Utils.safeStartActivityWithTag(getContext(), shareIntent, LOG_TAG);
    }

    /**
     * The flag is inverted: passing true sets the footer to GONE and passing false makes it
     * VISIBLE.
     */
    private void setFooterVisible(boolean visible) {
        footerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates loader id 2 only if the LoaderManager has none yet, so a second call does not start
     * a duplicate load; onDestroyView removes the loader so a later view can create it again.
     */
    private void startLoader() {
        LogUtils.i(LOG_TAG, "startLoader");
        LoaderManager loaderManager = getLoaderManager();
        Loader<?> loader = loaderManager.getLoader(2);
        if (loader == null) {
            loaderManager.initLoader(2, null,
                    loaderCallbacks);
        } else {
            LogUtils.w(LOG_TAG, "loader already init");
        }
    }

    /**
     * In selection mode the title is a plural string with the count, for example 3 gives the
     * plural form for three; otherwise it is the plain attachment title.
     */
    final void updateTitle(int selectedCount) {
        if (toolbar == null) {
            return;
        }
        String title;
        if (selectMode) {
            title = getResources().getQuantityString(R.plurals.conversation_selected_title,
                    selectedCount, selectedCount);
        } else {
            title = getResources().getString(R.string.attachment_title);
        }
        toolbar.setTitle(title);
    }

    /**
     * Checks or unchecks the select-all item from the current adapter state via isAllSelected.
     */
    final void refreshMenuItemStyle(MenuItem menuItem) {
        ImmersionStyleHelper.setSelectAllMenuItemChecked(
                getContext(), isAllSelected(), menuItem);
    }

    /**
     * Precondition: shareItem, sendEmailItem and deleteItem must already be set by
     * onPrepareOptionsMenu. A count of 0 disables all three actions; any positive count enables
     * them.
     */
    final void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        updateTitle(selectedCount);
        shareItem.setEnabled(this.selectedCount > 0);
        sendEmailItem.setEnabled(this.selectedCount > 0);
        deleteItem.setEnabled(this.selectedCount > 0);
    }

    /**
     * Flips one element's selection, redraws the list, then pushes the new count to the title and
     * menu and rechecks the select-all item.
     */
    private void toggleSelection(AttachmentInfoElement attachmentElement) {
        if (adapter == null) {
            return;
        }

        if (adapter.isSelected(attachmentElement)) {
            adapter.deselect(attachmentElement);
        } else {
            adapter.select(attachmentElement);
        }

        adapter.notifyDataSetChanged();
        setSelectedCount(adapter.getSelectedCount());
        refreshMenuItemStyle(selectAllItem);
    }

    /**
     * In selection mode the up arrow is replaced by a start icon whose click leaves selection
     * mode; outside it the up arrow returns and the start icon is cleared. The end icon is cleared
     * in both cases.
     */
    private void updateActionBar() {
        if (actionBar == null) {
            LogUtils.w(LOG_TAG, "ActionBar is null");
            return;
        }
        if (selectMode) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ActionBarEx.setStartIcon(actionBar, toolbar, true, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitSelectMode();
                        }
                    });
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarEx.setStartIcon(actionBar, toolbar, false, null, null);
        }
        ActionBarEx.setEndIcon(actionBar, toolbar, false, null, null);
    }

    /**
     * Opens one attachment in an external viewer, or in EmlViewerActivity for eml names. Cached
     * file Uris skip the permission check and the storage copy.
     */
    private void openAttachment(AttachmentInfoElement attachmentElement) {
        Uri uri = attachmentElement.getUri();
        String contentType = attachmentElement.getMimeType();
        String name = attachmentElement.getFileName();

        if (!AttachmentHelper.isCachedFileUri(uri)) {
            // A refused attachment shows a deny dialog and stops before any copy or intent is
            // made.
            if (!checkAttachmentAllowed(getContext(), uri, name, contentType)) {
                AttachmentDenyDialog denyDialog = new AttachmentDenyDialog(
                        getContext(), 4);
                denyDialog.buildDialog().show();
                return;
            }
        }
        // Path where a copy of this attachment would sit on external storage; used below to tell
        // whether a non-empty copy already exists.
        String localFilePath = HnUtils.getExternalAttachmentPath(uri, contentType);
        // The copy is made only when all four hold: not a cached file, a name whose type is not
        // supported, no non-empty copy on disk yet, and mounted external storage.
        if (!AttachmentHelper.isCachedFileUri(uri) && !MimeType.isSupportedMimeType(name)
                && !HnUtils.isAttachmentNonEmpty(localFilePath)
                && HnUtils.isExternalStorageMounted()) {
            HnUtils.copyAttachmentToStorage(getContext(), uri, contentType, name);
        }

        Activity activity = getActivity();
        String extension = HnUtils.getFileExtension(contentType);
        // The attachment Uri is resolved to a file Uri and then to a content Uri, which is what
        // the viewer intent carries.
        Uri fileUri = AttachmentHelper.getAttachmentUri(activity, uri, contentType, extension, name);
        Uri contentUri = HnUtils.fileUriToContentUri(activity, fileUri);
        // Account Uri built from the element's file id; only the eml viewer receives it.
        String accountPath = CommonHelper.buildAccountUri(attachmentElement.getFileId());
        Uri accountUri = Uri.parse(accountPath);
        Intent intent = AttachmentHelper.createViewIntent(contentUri, contentType, name);
        if (MimeType.isEmlMimeType(name)) {
            intent.setClass(getContext(), EmlViewerActivity.class);
            intent.putExtra("extra-account-uri", accountUri);
        }
        // Read and write grants let the receiving app open the content Uri built above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Bundle bundle = new Bundle();
        // Extra string pair asking the viewer to open the file read-only.
        bundle.putString("OpenMode", "ReadOnly");
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            infoDialog = AttachmentInfoDialog.create(activity, 4);
            infoDialog.show(getFragmentManager(), LOG_TAG);
        } catch (SecurityException error) {
            LogUtils.e(LOG_TAG, "onOpenAttachmentClicked->There is no permission"
                + " to open attachment");
        }
    }

    /**
     * Does not remove attachment rows: each selected attachment's uiState and uiDownloadedSize are
     * reset to 0 in one content provider batch. The ids are collected on the calling thread before
     * the worker thread starts, because exitSelectMode runs right after and clears the selection.
     */
    private void deleteSelectedAttachments() {
        final ArrayList<Integer> ids = getSelectedIds();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentProviderOperation> updateOps = new ArrayList<>();

                final int idsSize = ids.size();
                // One update operation per id; for three selected attachments the batch holds
                // three updates.
                for (int i = 0; i < idsSize; i++) {
                    int id = ids.get(i);
                    Uri uri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, id);
                    ContentValues values = new ContentValues();
                    values.put("uiState", 0);
                    values.put("uiDownloadedSize", 0);
                    updateOps.add(ContentProviderOperation.newUpdate(uri).withValues(values)
                            .build());
                }

                try {
                    getContext().getContentResolver()
                            .applyBatch("com.android.email.provider",
                                    updateOps);
                } catch (RemoteException e) {
                    LogUtils.e(LOG_TAG, "Remote exception when delete attachment in attachment"
                            + " list");
                } catch (OperationApplicationException e) {
                    LogUtils.e(LOG_TAG, "Operation application exception when delete attachment"
                            + " in attachment list");
                }
            }
        }).start();
    }

    /**
     * Switches to multiple choice, disables search and hides the soft keyboard so typing cannot
     * change the list during selection. Invalidating the menu makes onPrepareOptionsMenu run
     * again, which now leaves the action items visible.
     */
    private void enterSelectMode() {
        LogUtils.i(LOG_TAG, "enterSelectMode");
        selectMode = true;
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        Activity activity = getActivity();
        searchView.setEnabled(false);
        if (activity != null && activity.getWindow() != null) {
            View v = activity.getWindow().getDecorView();
            HnUtils.hideSoftInput(activity, v);
        }
        updateActionBar();
        if (activity instanceof AttachmentListActivity) {
            ((AttachmentListActivity) activity).invalidateOptionsMenu();
        }
    }

    /**
     * Attachment ids of all selected elements; an empty list when there is no adapter or nothing
     * is selected.
     */
    private ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> selectedAttId = new ArrayList<>();
        if (adapter == null) {
            return selectedAttId;
        }

        Map<Integer, AttachmentInfoElement> selectedElements = adapter.getSelectedElements();
        for (Map.Entry<Integer, AttachmentInfoElement> entry : selectedElements.entrySet()) {
            AttachmentInfoElement attachmentElement = entry.getValue();
            int id = attachmentElement.getAttachmentId();
            selectedAttId.add(id);
        }
        return selectedAttId;
    }

    /**
     * Unlike getSelectedUris, each Uri goes through the same file Uri to content Uri conversion as
     * openAttachment, so other apps receive content Uris.
     */
    private ArrayList<Uri> getSelectedShareUris() {
        ArrayList<Uri> selectedUris = new ArrayList<>();
        if (adapter == null) {
            return selectedUris;
        }

        Map<Integer, AttachmentInfoElement> selectedElements = adapter.getSelectedElements();
        for (Map.Entry<Integer, AttachmentInfoElement> entry : selectedElements.entrySet()) {
            AttachmentInfoElement attachmentElement = entry.getValue();
            Uri uri = attachmentElement.getUri();
            String contentType = attachmentElement.getMimeType();
            String name = attachmentElement.getFileName();
            String extension = HnUtils.getFileExtension(contentType);
            Uri fileUri = AttachmentHelper.getAttachmentUri(getActivity(), uri,
                    contentType, extension, name);
            Uri contentUri = HnUtils.fileUriToContentUri(getActivity(), fileUri);
            selectedUris.add(contentUri);
        }
        return selectedUris;
    }

    /**
     * Returns the attachments' own Uris unconverted; sendByEmail hands these to the compose
     * screen.
     */
    private ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> selectedUris = new ArrayList<>();
        if (adapter == null) {
            return selectedUris;
        }

        Map<Integer, AttachmentInfoElement> selectedElements = adapter.getSelectedElements();
        for (Map.Entry<Integer, AttachmentInfoElement> entry : selectedElements.entrySet()) {
            AttachmentInfoElement attachmentElement = entry.getValue();
            Uri uri = attachmentElement.getUri();
            selectedUris.add(uri);
        }
        return selectedUris;
    }

    /**
     * Runs only while bottomView is null. The lookup is posted to the decor view because the split
     * action bar may not exist until the menu is laid out. If the view is not found, bottomView
     * stays null and the next menu creation tries again.
     */
    private void setupBottomPadding() {
        if (bottomView == null) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    int splitActionBarResId = HnUtils.getSplitActionBarId(getActivity());
                    bottomView = decorView.findViewById(splitActionBarResId);
                    if (bottomView == null) {
                        return;
                    }
                    // Portrait outside free-form mode gets bottom padding equal to the navigation
                    // bar height; landscape or free-form gets none.
                    if (!HnMultiWindowHelper.isInFreeFormMode(getActivity())
                            && !HnUtils.isOrientationLandscape(getResources())) {
                        bottomView.setPaddingRelative(0, 0, 0,
                                Utils.getNavigationBarHeight(getActivity()));
                    } else {
                        bottomView.setPaddingRelative(0, 0, 0, 0);
                    }
                    bottomView.setOnApplyWindowInsetsListener(
                            new View.OnApplyWindowInsetsListener() {
                        @NonNull
                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                            if (!HnMultiWindowHelper.isInFreeFormMode(getActivity())
                                    && !HnUtils.isOrientationLandscape(getResources())) {
                                Insets inset = insets.getInsets(WindowInsets.Type.navigationBars());
                                bottomView.setPaddingRelative(0, 0, 0, inset.bottom);
                            } else {
                                bottomView.setPaddingRelative(0, 0, 0, 0);
                            }
                            return insets;
                        }
                    });
                }
            });
        }
    }

    /**
     * True when every enabled position is selected, and also true when the adapter has no items,
     * since the loop then finds nothing unselected.
     */
    private boolean isAllSelected() {
        if (adapter == null) {
            return false;
        }
        int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            if (adapter.isEnabled(i)
                    && !adapter.isSelected((AttachmentInfoElement) adapter.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null context refuses the attachment, while a null Uri allows it without a type check;
     * otherwise MimeType decides from the Uri, name and the extension derived from the content
     * type.
     */
    private boolean checkAttachmentAllowed(Context context, Uri uri, String name,
            String contentType) {
        if (context == null) {
            return false;
        }
        String extension = AttachmentHelper.getFileExtension(contentType);
        return uri == null || MimeType.isAllowedByType(context, uri, name, extension);
    }

    /**
     * Selects or clears every enabled attachment element, skipping any item that is not an
     * AttachmentInfoElement, then updates the list and the selected count once at the end.
     */
    private void setAllSelected(boolean all) {
        if (adapter == null) {
            return;
        }
        int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            if (adapter.isEnabled(i)) {
                Object info = adapter.getItem(i);
                boolean isElement = info instanceof AttachmentInfoElement;
                if (all) {
                    if (isElement) {
                        adapter.select((AttachmentInfoElement) info);
                    }
                } else {
                    if (isElement) {
                        adapter.deselect((AttachmentInfoElement) info);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        setSelectedCount(adapter.getSelectedCount());
    }

    /**
     * Opens the compose screen with the selected attachment Uris as a multiple send; the fromemail
     * extra is set to true.
     */
    private void sendByEmail() {
        Intent intent = new Intent(getActivity(), ComposeActivity.class);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra("fromemail", true);
        ArrayList<Uri> uris = getSelectedUris();
        intent.putExtra(Intent.EXTRA_STREAM, uris);
        Utils.safeStartActivityWithTag(getActivity(), intent, LOG_TAG);
    }

    @Override
    public void onAttachmentsLoaded(ArrayList<AttachmentInfoElement> attachmentInfoElementList) {
        if (adapter != null) {
            adapter.updateData(attachmentInfoElementList);
        }
    }

    @Override
    public boolean isSearchEnabled() {
        return !TextUtils.isEmpty(searchText);
    }

    @Override
    public void onSearchQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            if (!searchHistory.contains(query)) {
                EmailBigDataReport.reportEventCode(1170);
                searchHistory.add(query);
            }
        } else {
            searchHistory.clear();
        }

        LogUtils.i(LOG_TAG, "mAttachmentListAdapter get the search text and restart the loader");
        searchText = query;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_SEARCH_TEXT, query);
        // restartLoader replaces any running load on id 2 so results for an older query are not
        // delivered for the new one.
        getLoaderManager().restartLoader(2, bundle,
                loaderCallbacks);

        if (adapter != null) {
            // The count is read before the restarted load returns, so the empty view is attached
            // only if the list is already empty now.
            if (adapter.getCount() == 0) {
                listView.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public String getSearchText() {
        // Never returns null; a missing query is returned as an empty string.
        return TextUtils.isEmpty(searchText) ? "" : searchText;
    }

    @Override
    public void setEmptyState(boolean emptyState) {
        if (listView == null) {
            return;
        }

        if (emptyState) {
            listView.setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the empty tip before any data arrives.
        setEmptyState(false);
        Activity activity = getActivity();
        setHasOptionsMenu(true);
        thumbnail = new AttachmentThumbnail(activity);
        // Callbacks must exist before startLoader, which passes them to initLoader.
        loaderCallbacks = new DownloadAttachmentLoaderCallbacks(activity, this);
        startLoader();
        adapter = new AttachmentListAdapter(activity, listView,
                new AttachmentListAdapter.AttachmentListAdapterInterface() {
                    @Override
                    public void onSelectionChanged() {
                        updateTitle(adapter.getSelectedCount());

                        if (selectMode) {
                            setSelectedCount(adapter.getSelectedCount());
                            refreshMenuItemStyle(selectAllItem);
                        }
                    }
                });
        adapter.setThumbnail(thumbnail);
        adapter.setSearchCallback(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(LOG_TAG, "onConfigurationChanged");
        Activity activity = getActivity();
        Utils.updateToolbarTopPadding(activity, toolbar);
        // Landscape rotation hides the blank footer, any other rotation shows it, because
        // setFooterVisible inverts its flag.
        setFooterVisible(NotchAdapterUtils.isLandscapeRotation(activity));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.attachment_action_menu, menu);
        // Bottom padding is set up from here because the split action bar it looks for belongs to
        // the menu.
        setupBottomPadding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.i(LOG_TAG, "onCreateView");
        Activity activity = getActivity();
        // Inflated without a parent; the returned view becomes the fragment's root.
        rootView = inflater.inflate(R.layout.attachment_fragment_layout, null);
        listView = rootView.findViewById(R.id.document_list);
        toolbar = rootView.findViewById(R.id.hwtoolbar);
        // Without an activity only the list and toolbar are found; the search view, empty view,
        // footer and listeners stay unset.
        if (activity == null) {
            return rootView;
        }
        activity.setActionBar(toolbar);
        Utils.updateToolbarTopPadding(activity, toolbar);
        actionBar = activity.getActionBar();
        // Turns on the up arrow; updateActionBar toggles it later for selection mode.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        toolbar.setTitle(getResources().getString(R.string.attachment_title));
        searchView = rootView.findViewById(R.id.attachment_searchview);
        searchView.setSearchCallback(this);
        emptyView = rootView.findViewById(R.id.no_document_tip);

        FrameLayout footer = new FrameLayout(getContext());
        footerView = LayoutInflater.from(getContext())
                .inflate(R.layout.attachment_list_blank_footer_view, listView, false);
        footer.addView(footerView);
        // The footer is added as not selectable, so it takes no clicks; the instanceof checks in
        // the click handlers still skip any item that is not an attachment element.
        listView.addFooterView(footer, null, false);

        listView.setOnItemLongClickListener(this);
        listView.setChoiceMode(8);
        listView.setOnItemClickListener(this);
        NotchAdapterUtils.adaptNotchScreen(activity, rootView);

        HwScrollbarView scrollbar = rootView.findViewById(R.id.attach_scrollbar);
        ListViewHelper.bindListViewScrollbar(getActivity(), listView, scrollbar);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i(LOG_TAG, "onDestroyView destroyLoader");
        // Removing loader id 2 here lets startLoader create a fresh one when the view is rebuilt.
        getLoaderManager().destroyLoader(2);
        if (infoDialog != null) {
            // Dismissed only while resumed; the reference is dropped either way.
            if (infoDialog.isResumed()) {
                infoDialog.dismiss();
            }
            infoDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.i(LOG_TAG, "click the item in attachment list");
        if (adapter == null) {
            return;
        }
        Object info = adapter.getItem(position);
        if (!(info instanceof AttachmentInfoElement)) {
            return;
        }

        AttachmentInfoElement attachmentElement = (AttachmentInfoElement) info;
        if (selectMode) {
            toggleSelection(attachmentElement);
        } else {
            openAttachment(attachmentElement);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return false;
        }

        Object info = adapter.getItem(position);
        if (!(info instanceof AttachmentInfoElement)) {
            return false;
        }

        if (!selectMode) {
            enterSelectMode();
        }

        AttachmentInfoElement attachmentElement = (AttachmentInfoElement) info;
        toggleSelection(attachmentElement);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        int count;
        // For share, send and delete the count is read before the action and exitSelectMode,
        // because exitSelectMode clears the selection; the report then carries the count the
        // action used.
        switch (item.getItemId()) {
            case R.id.select_all:
                LogUtils.i(LOG_TAG, "select all or exit select all mode");
                // The reported value reflects the state before toggling: 3 when all were selected,
                // 4 otherwise.
                EmailBigDataReport.reportOperatingType(isAllSelected() ? 3 : 4);
                // Selects all when not all are selected, otherwise clears all.
                setAllSelected(!isAllSelected());
                refreshMenuItemStyle(item);
                break;
            case R.id.share:
                LogUtils.i(LOG_TAG, "share the attachment");
                count = getSelectedIds().size();
                shareAttachments();
                EmailBigDataReport.reportOperatingTypeNum(1, count);
                exitSelectMode();
                break;
            case R.id.send_email:
                LogUtils.i(LOG_TAG, "send the attachment");
                count = getSelectedIds().size();
                sendByEmail();
                EmailBigDataReport.reportOperatingTypeNum(2,
                        count);
                exitSelectMode();
                break;
            case R.id.delete_attachment:
                count = getSelectedIds().size();
                deleteSelectedAttachments();
                EmailBigDataReport.reportOperatingTypeNum(5,
                        count);
                exitSelectMode();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        super.onPrepareOptionsMenu(menu);
        shareItem = menu.findItem(R.id.share);
        sendEmailItem = menu.findItem(R.id.send_email);
        deleteItem = menu.findItem(R.id.delete_attachment);
        selectAllItem = menu.findItem(R.id.select_all);
        refreshMenuItemStyle(selectAllItem);

        if (selectMode) {
            return;
        }

        OptionsMenuHelper.hideAllMenuItems(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Exit attachment selection mode
     */
    public void exitSelectMode() {
        LogUtils.i(LOG_TAG, "exitSelectMode");
        if (adapter == null) {
            return;
        }

        selectMode = false;
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.clearChoices();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        updateTitle(adapter.getSelectedCount());
        updateActionBar();

        Activity activity = getActivity();
        searchView.setEnabled(true);
        if (activity instanceof AttachmentListActivity) {
            ((AttachmentListActivity) activity).invalidateOptionsMenu();
        }
    }

    /**
     * whether it's selection mode
     *
     * @return boolean
     */
    public boolean isSelectMode() {
        // Read by the hosting screen, for example to decide whether leaving selection mode should
        // come before leaving the screen.
        return selectMode;
    }
}
