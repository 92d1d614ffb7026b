/*
 * Shows one account's VIP contacts, lets the user add, edit and remove them, and runs a
 * multi-select mode for removal. A loader supplies the cursor; its callbacks refresh the empty
 * view, menu and adapter, and they finish any scroll to a newly added address. Multi-select state
 * lives in the adapter's select mode, while chosen ids live in a shared VipSelectionSet. The set's
 * observer drives view refreshes and is registered only between onResume and onPause. Saves and
 * deletes run off the UI thread through EmailAsyncTask. Multi-select state and the selection are
 * written to the saved instance state and restored in onActivityCreated.
 */
package com.hihonor.email.activity.vip;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.ui.PanelPaddingController;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.RemoveConfirmDialog;
import com.hihonor.emailcommon.provider.VipMember;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.avatar.AvatarUtils;
import com.hihonor.mail.ui.vip.AddVipFragment;
import com.hihonor.mail.ui.vip.VipEditDialog;
import com.hihonor.mail.utils.ImmersionStyleHelper;
import com.hihonor.mail.utils.ListViewHelper;

/**
 * Vip联系人列表界面，包括添加、删除、修改联系人到VIP的功能
 */
public class VipListFragment extends AddVipFragment
        implements RemoveConfirmDialog.Callback, AdapterView.OnItemClickListener {

    /**
     * Static, so every RemoveVipTask started from any instance of this fragment registers with
     * this one tracker.
     */
    static final EmailAsyncTask.Tracker asyncTracker = new EmailAsyncTask.Tracker();
    /**
     * Created in onActivityCreated; most methods below dereference it, so they must not run before
     * that.
     */
    VipListAdapter adapter;
    /**
     * The host is cast to VipListActivity, so hosting this fragment in any other activity throws
     * ClassCastException in onActivityCreated.
     */
    VipListActivity activity;

    ListView listView;
    VipListFragment$Callback callback; // VipListActivity implements this

    /**
     * Address to scroll to once its row loads; ScrollToAddressTask or the loader callback clears
     * it.
     */
    String scrollAddress = null;
    private View noVipView = null;
    private View addAccountView = null;
    /**
     * The same instance is passed to the adapter, so the adapter and the fragment read one
     * selection.
     */
    private final VipSelectionSet selectionSet = new VipSelectionSet();
    /**
     * Set through setPendingAddress, saved in onResume and reset to null by saveAddressAsVip, so
     * each address is saved once.
     */
    String pendingAddress = null;
    /**
     * Created in onCreateView and attached in onActivityCreated, which relies on that order.
     */
    private PanelPaddingController panelPaddingController;
    /**
     * Built in onActivityCreated before any state restore, so startMultiMode never hands the
     * bottom buttons a null listener.
     */
    private VipListFragment$StartClickListener startClickListener;

    private final VipSelectionSetObserver selectionObserver = new VipListFragment$SelectionObserver(this);

    /**
     * 当没有vip的时候，需要做的处理 <br/>
     */
    final void exitMultiModeIfEmpty(Cursor cursor) {
        // Runs even when not in multi-select, so an empty result always resets the selection, the
        // title and the host's multi-select state.
        if (cursor == null || cursor.getCount() == 0) {
            exitMultiMode();
        }
    }

    /**
     * 加载完成时，若当前列表为空而新结果不为空，则刷新菜单 <br/>
     */
    final void refreshMenuOnLoad(Cursor cursor) {
        // Read before the loader swaps in the new cursor; for example, with 0 old rows and 3 new
        // ones the menu is rebuilt so the add and delete items can appear.
        boolean isEmpty = (adapter.getCount() == 0);

        if (isEmpty && cursor.getCount() > 0) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * 刷新全选，列表视图 <br/>
     */
    final void refreshAllSelected() {
        adapter.selectAll();
        refreshViews();
    }

    /**
     * 刷新取消全选，列表视图 <br/>
     */
    final void refreshAfterDeselect() {
        adapter.cancelAllSelected();
        refreshViews();
    }

    /**
     * 退出将多选模式 <br/>
     */
    private void exitMultiMode() {
        // The selection set is cleared first, then the adapter leaves select mode, then the host
        // gets the title reset (count 0) and the exit notice.
        selectionSet.clearSelection();
        clearSelectionAndRefresh();
        callback.updateSelectionTitle(false, 0);
        callback.onMultiModeExited();
    }

    /**
     * 清除当前选择并刷新 <br/>
     */
    private void clearSelectionAndRefresh() {
        adapter.exitSelectMode();
        refreshViews();
    }

    /**
     * 刷新视图 <br/>
     */
    private void refreshViews() {
        // Invalidating the menu makes onPrepareOptionsMenu recompute the add, delete and
        // select-all items for the new state.
        listView.invalidate();
        adapter.notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    /**
     * 显示删除vip信息的对话框 <br/>
     */
    private void showRemoveConfirmDialog() {
        // Removal needs multi-select with at least one selected row; otherwise nothing is shown.
        if (!isInMultiMode() || selectionSet.size() <= 0) {
            LogUtils.d("VipListFragment", "removeVip->can not start remove vip");
            return;
        }
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();

        // 之前没有显示删除提示框则显示
        if (fragmentManager.findFragmentByTag("VipRemoveDialog") == null) {
            // The dialog gets the selected count and the total row count; confirming calls back
            // into onConfirm.
            RemoveConfirmDialog
                    .newInstance(this, selectionSet.size(), adapter.getCount(), 1)
                    .show(fragmentManager,
                            "VipRemoveDialog");
        }
    }

    /**
     * VipListFragment 类实例 <br/>
     *
     * @return VipListFragment 类实例 <br>
     */
    public static VipListFragment newInstance(Long accountId) {
        VipListFragment fragment = new VipListFragment();
        Bundle args = new Bundle();
        // accountId is unboxed here, so a null argument throws NullPointerException.
        args.putLong("accountId", accountId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 判断是否在多选模式 <br/>
     *
     * @return 若在多选返回true
     */
    private boolean isInMultiMode() {
        // Multi-select is the adapter's select-mode flag, not whether the selection set has
        // entries.
        return adapter.isSelectMode();
    }

    /**
     * 判断是否全部选中 <br/>
     *
     * @return 若全选返回true
     */
    private boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    /**
     * 开启多选模式 <br/>
     */
    final void startMultiMode() {
        // The early return makes repeat calls harmless, for example from the delete menu and from
        // onSelectionStarted.
        if (isInMultiMode()) {
            LogUtils.w("VipListFragment", "startMultiModeIfNeed->no need to start mutil mode");
            return;
        }

        adapter.enableSelectMode();
        int size = selectionSet.size();
        // The title shows the restored selection size, which may be non-zero after a configuration
        // change.
        callback.updateSelectionTitle(true, size);
        callback.setBottomButtonListeners(startClickListener, null);
        // 进入多选模式，刷新选项菜单
        refreshViews();
    }

    /**
     * 地址不重复时将VipMember加入vip列表中 <br>
     */
    final void addVipIfNotDuplicate(Context context, VipMember vipMember) {
        String warning = "updateAddressAsVips-> can not update vip with wrong values!";
        // Null input is logged and ignored, so nothing is saved.
        if (context == null || vipMember == null) {
            LogUtils.w("VipListFragment", warning);
            return;
        }

        String emailAddress = vipMember.emailAddress;
        // The lookup uses a fixed constant in the account position rather than this fragment's
        // accountId; any match, for example an unchanged address, stops the save.
        VipMember savedVip = VipMember.findByAddress(context,
                1152921504606846976L, emailAddress);

        if (savedVip != null) {
            LogUtils.w("VipListFragment", "updateAddressAsVips-> duplicated email address");
            return;
        }

        vipMember.save(context);
    }

    /**
     * 保存所选中列表项 <br/>
     */
    final void saveAddressAsVip(Context context, String address) {
        // This is null when no contact matches, or an empty string when the query fails; both are
        // passed on as the name.
        String contactName = queryContactName(address);

        VipMember.saveWithName(context, accountId, address, contactName);

        // Clearing it here stops onResume from saving the same address again.
        setPendingAddress(null);

        // Lets the row pick up the avatar of a contact that matches the address.
        adapter.refreshAvatar(address);
    }

    /**
     * 编辑后触发 <br>
     *
     * @param vipMember 必须是非空
     * @param vipId     此处不用
     */
    @Override
    public void onVipEdited(VipMember vipMember, long vipId) {
        // The save does database and contacts queries, so it is handed to EmailAsyncTask.runAsync
        // instead of running in the dialog callback.
        EmailAsyncTask.runAsync(new VipListFragment$SaveEditedVipTask(this, vipMember));
    }

    /**
     * 合并带有多选功能的返回键事件 <br/>
     *
     * @return 若返回true，则表明是多选模式下消耗了事件
     */
    public boolean handleBackInMultiMode() {
        if (isInMultiMode()) {
            exitMultiMode();
            // Announces the list title through accessibility after the mode change.
            HnUtils.sendTalkBackEvent(activity.getApplicationContext(),
                    getString(R.string.vip_members));
            return true;
        }
        return false;
    }

    /**
     * 设置待保存为VIP的邮箱地址 <br/>
     */
    public void setPendingAddress(String address) {
        pendingAddress = address;
    }

    @Override
    public void onConfirm() {
        // Deletion starts with the selected ids before exitMultiMode clears the selection.
        new VipListFragment$RemoveVipTask(activity, selectionSet.getSelectedIds()).execute();
        exitMultiMode();
    }

    /**
     * 更新空界面的显示状态 <br/>
     */
    public void updateEmptyView(Cursor cursor) {
        // A null or empty cursor shows the no-VIP view; any rows hide it.
        if (cursor == null || cursor.getCount() <= 0) {
            noVipView.setVisibility(View.VISIBLE);
            return;
        }
        noVipView.setVisibility(View.GONE);
    }

    /**
     * This is called when the Fragment's Activity is ready to go, after
     * its content view has been installed; it is called both after the
     * initial fragment creation and after the fragment's activity has been
     * re-created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        activity = (VipListActivity) getActivity();
        adapter = new VipListAdapter(activity, selectionSet);
        // The adapter is set before getListView, so the list is wired to it from the start.
        setListAdapter(adapter);

        callback = activity; // VipListActivity implements this
        ListPhotoManager.getInstance(activity).refreshCache();

        // Set up the ListView.
        listView = getListView();
        ListViewHelper.attachScrollbar(getActivity(), listView);
        listView.setDividerHeight(0);
        // The bottom padding leaves room for the bottom action bar, using a different height in
        // multi-window mode.
        updateListBottomPadding(Utils.isInMultiWindow(getContext()));
        listView.setOnItemClickListener(this);
        // panelPaddingController comes from onCreateView, which the fragment lifecycle runs before
        // this method.
        panelPaddingController.attach(listView);
        listView.setOnScrollListener(new VipListFragment$ScrollStateListener(this));

        // The add view may be missing from the layout, so its listener is set only when
        // findViewById found it.
        if (null != addAccountView) {
            addAccountView.setOnClickListener(new VipListFragment$AddClickListener(this));
        }

        startClickListener = new VipListFragment$StartClickListener(this);

        setListShown(true);
        // Restore order matters: saved ids go into the set first, then multi-select starts so the
        // title shows their count, then select-all marks every row.
        if (savedInstanceState != null) {
            LogUtils.d("VipListFragment", "onActivityCreated->savedInstanceState is not null");
            boolean isInMultiMode = savedInstanceState.getBoolean("in_mutil_mode",
                    false);

            boolean savedIsAllSelected = savedInstanceState.getBoolean(
                    "is_select_all", false);

            VipSelectionSet savedSet = savedInstanceState.getParcelable(
                    "vip_selection_set");
            LogUtils.d("VipListFragment",
                    "onActivityCreated->savedInstanceState is not null->isInMultiMode = "
                    + isInMultiMode + "isSelectAll = " + savedIsAllSelected + " set size "
                    + selectionSet.size());
            // An absent or empty saved set leaves the current selection as is.
            if (savedSet != null && !savedSet.isEmpty()) {
                selectionSet.putAll(savedSet);
            }
            if (isInMultiMode) {
                startMultiMode();
            }

            if (savedIsAllSelected) {
                refreshAllSelected();
            }

        }

        // Started last so that the first load result sees the adapter, the list and any restored
        // selection.
        startLoader();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mCust
        HnCustVipListFragment hnCust = HnCustUtils.createObj(HnCustVipListFragment.class);
        if (hnCust != null) {
            hnCust.setButtonMargin(addAccountView, getActivity().getResources());
        }
        super.onConfigurationChanged(newConfig);
        if (panelPaddingController != null) {
            panelPaddingController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d("VipListFragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_vip_fragment, container, false);
        noVipView = view.findViewById(R.id.no_vip_views);
        addAccountView = view.findViewById(R.id.add_new_account);
        // Hidden until the first load result decides whether the list is empty.
        noVipView.setVisibility(View.GONE);
        panelPaddingController = new PanelPaddingController(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("VipListFragment", "onDestroyView");
        // Stops avatar loading before the avatar cache is cleared.
        adapter.stopAvatarLoader();
        // 销毁控件时清理图片
        AvatarUtils.clearCache();
    }

    /**
     * 实现目标：当点击条目来编辑vip。<br>
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("VipListFragment", "onItemClick");
        String showWarning = "onItemClick->it is not VipListItem";
        // Clicks on rows that aren't VipListItem, such as other list children, are ignored.
        if (!(view instanceof VipListItem)) {
            LogUtils.w("VipListFragment", showWarning);
            return;
        } else if (isInMultiMode()) {
            // In multi-select a tap toggles the row's selection instead of opening the editor.
            adapter.changeSelection((VipListItem) view);
        } else {
            try {
                VipMember vipMember = new VipMember(((VipListItem) view).getEmailId(),
                        ((VipListItem) view).getContactId(),
                        ((VipListItem) view).getAddressText(),
                        ((VipListItem) view).getContactName());
                VipEditDialog dialog = VipEditDialog.newInstance(vipMember, VipListFragment.this);
                dialog.show(activity.getFragmentManager(), null);
            } catch (IllegalStateException exception) {
                LogUtils.w("VipListFragment", "onItemClick->IllegalStateException:", exception);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_new_account:
                EmailBigDataReport.reportFormatted(1061, "");
                showAddDialog();
                return true;
            case R.id.delete_account:
                EmailBigDataReport.reportFormatted(1063, "");
                // The first delete tap only enters multi-select, and a second tap asks to confirm
                // removal of the selection.
                if (!isInMultiMode()) {
                    startMultiMode();
                } else {
                    showRemoveConfirmDialog();
                }
                return true;
            case android.R.id.home:
                // In multi-select, Home clears the selection and consumes the event; otherwise the
                // host handles it.
                if (isInMultiMode()) {
                    selectionSet.clearSelection();
                    return true;
                }
                return false;
            case R.id.select_all:
                if (isInMultiMode()) {
                    // Select-all toggles: with rows present it adds the adapter's ids unless
                    // everything is already selected, in which case it clears the selection.
                    if (adapter.getCount() != 0) {
                        if (!isAllSelected()) {
                            selectionSet.addSelectedIds(adapter.getSelectedIds());
                        } else {
                            selectionSet.clearSelection();
                        }
                    }
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Removing the observer here means selection events while paused don't touch the views;
        // onResume adds it back.
        selectionSet.removeObserver(selectionObserver);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean inMultiMode = adapter.isSelectMode();
        MenuItem addAccount = menu.findItem(R.id.add_new_account);
        MenuItem selectAll = menu.findItem(R.id.select_all);
        MenuItem removeVip = menu.findItem(R.id.delete_account);
        ImmersionStyleHelper.applyImmersionStyleToMenu(getActivity(), menu);

        // Select-all is offered only in multi-select.
        selectAll.setVisible(inMultiMode);

        boolean showAsBar = ImmersionStyleHelper.isImmersionStyleEnabled(getActivity())
                && HnUtils.isOrientationLandscape(getActivity().getResources());

        ImmersionStyleHelper.setSelectAllMenuItemChecked(getActivity(), isAllSelected(),
                selectAll);
        // The trash icon is set only when the immersion style is on in landscape.
        if (showAsBar) {
            removeVip.setIcon(getActivity().getDrawable(
                    R.drawable.ic_menu_trash_holo_light));
        }
        updateDeleteMenuItem(removeVip, inMultiMode);
        setAddItemVisibility(addAccount, inMultiMode);

        super.onPrepareOptionsMenu(menu);
    }

    private void setAddItemVisibility(MenuItem item, boolean isMultiMode) {
        // With no rows, add is hidden in any mode; otherwise it shows only outside multi-select.
        if (adapter.getCount() <= 0) {
            item.setVisible(false);
        } else {
            item.setVisible(!isMultiMode);
        }
    }

    private void updateDeleteMenuItem(MenuItem item, boolean isMultiMode) {
        // Delete is disabled in multi-select with nothing selected, hidden outside multi-select on
        // an empty list, and shown enabled otherwise.
        if (isMultiMode && selectionSet.isEmpty()) {
            item.setEnabled(false);
        } else if (!isMultiMode && adapter.getCount() == 0) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
            item.setEnabled(true);
        }
    }

    /**
     * 启动VIP列表的加载 <br/>
     */
    private void startLoader() {
        // initLoader reuses an existing loader with id 1 after recreation instead of querying
        // again.
        getLoaderManager().initLoader(1, null, new VipListFragment$VipListLoaderCallbacks(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        selectionSet.addObserver(selectionObserver);
        // Addresses set while the fragment was away are saved on return, after the photo cache is
        // refreshed.
        if (pendingAddress != null) {
            // 有待保存的地址时，刷新头像缓存并在后台保存为VIP
            ListPhotoManager.getInstance(activity).refreshCache();
            EmailAsyncTask.runAsync(new VipListFragment$SavePendingAddressTask(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written outside multi-select, so the restore in onActivityCreated finds no
        // keys and uses its defaults.
        if (!isInMultiMode()) {
            LogUtils.w("VipListFragment",
                    "onSaveInstanceState->it is not in mutil mode, nothing need to be saved");
            return;
        } else {
            boolean isInMultiMode = isInMultiMode();

            boolean isAllSet = isAllSelected();

            LogUtils.d("VipListFragment", "onSaveInstanceState->isInMultiMode = " + isInMultiMode,
                    "isSelectAll = " + isAllSet);

            outState.putBoolean("in_mutil_mode", isInMultiMode);
            outState.putBoolean("is_select_all", isAllSet);
            // The set is stored only when non-empty, so the restore has to handle a missing
            // parcelable.
            if (!selectionSet.isEmpty()) {
                outState.putParcelable("vip_selection_set",
                        selectionSet);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * @param email
     *            联系人的email地址
     */
    @Override
    protected void onAddressAdded(String email) {
        if (activity == null || email == null) {
            LogUtils.w("VipListFragment", "activity or address is null");
            return;
        }
        // The scroll target is stored before posting, so the loader callback can still use it if
        // the row isn't loaded yet.
        scrollAddress = email;
        activity.runOnUiThread(new VipListFragment$ScrollToAddressTask(this));
    }

    /**
     * Add the margin for function buttons of the activity
     */
    private void updateListBottomPadding(boolean inMultiWindow) {
        // The resource id is chosen first, then converted to pixels.
        int buttonHeight = inMultiWindow ? R.dimen.actionbar_bottom_height_in_mult_window
                : R.dimen.actionbar_bottom_height;
        int padding = getResources().getDimensionPixelSize(buttonHeight);

        listView.setPadding(0, 0, 0, padding);
    }

    /**
     * 查询给定电子邮件地址的联系人信息 <br/>
     *
     * @param email 可以是不存在的地址
     * @return 若查询结果为空返回null，查询异常时返回空字符串
     */
    private String queryContactName(String email) {
        // data1 is the Email.ADDRESS column, so rows are matched by exact address.
        String selection = "data1" + " = ?";

        String name = null;

        Activity activity = getActivity();
        if (activity == null) {
            LogUtils.w("VipListFragment",
                    "getUserNameFromContacts-> can not get user name with null activity!");
            return null;
        }

        Cursor cursor = null;

        try {
            cursor = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{"display_name"}, selection, new String[]{String.valueOf(email)}, null);
            LogUtils.authQueryContactsDb("getUserNameFromContacts");
            if (cursor == null) {
                return null;
            }
            // Only the first matching contact's display name is used.
            if (cursor.moveToNext()) {
                name = cursor.getString(0);
            }
        } catch (SecurityException ex) {
            // A missing contacts permission returns an empty string instead of null, so callers
            // can tell a failed query from no match.
            LogUtils.w("VipListFragment",
                    "No permission to read and write contacts -> SecurityException ex: " + ex);
            return "";
        } catch (Exception ex) {
            LogUtils.e("VipListFragment", "Unknown Exception");
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

}
