/*
 * Feeds a ListView with file entries grouped by modification date, flattening them into title rows
 * and file rows held in one list. The constructor and updateItems rebuild that list, and the
 * ListView then reads counts, view types and rows from it. Each row inflates its own view. File
 * rows are then synced with the ListView's checked state, its choice mode and the enabled state of
 * the row above.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.ListView;
import com.hihonor.mail.ui.grouped.FileInfoElement;
import com.hihonor.mail.ui.grouped.GroupedAdapterViewCallback;
import com.hihonor.mail.ui.grouped.TitleElement;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListViewAdapter extends BaseAdapter {
    private Context context;

    private List<GroupedAdapterViewCallback> items;

    private ListView listView;

    public FileListViewAdapter(Context context,
            List<FileInfoElement> fileInfoElements, ListView listView) {
        this.context = context;
        this.items = new ArrayList<>();
        rebuildItems(fileInfoElements);
        this.listView = listView;
    }

    /**
     * The first entry always gets a title. After that, a title is added whenever an entry's modify
     * date differs from the date of the last titled one. Entries on the same date join the current
     * group.
     */
    private void rebuildItems(List<FileInfoElement> fileInfoElements) {
        items.clear();
        // Starts as the current time but is only compared from the second entry on, after the
        // first title has set it.
        Date curData = new Date();
        int count = fileInfoElements.size();
        for (int currentCount = 0; currentCount < count; ++currentCount) {
            FileInfoElement fileInfo = fileInfoElements.get(currentCount);
            // The date-and-year format drops the time, so two files modified at different hours of
            // one day get the same label.
            String groupName = DateUtils.formatDateTime(context,
                    fileInfo.getLastModifyTime(),
                    DateUtils.FORMAT_SHOW_DATE + DateUtils.FORMAT_SHOW_YEAR);
            if (currentCount == 0 || !groupName.equals(DateUtils.formatDateTime(context,
                    curData.getTime(), DateUtils.FORMAT_SHOW_DATE + DateUtils.FORMAT_SHOW_YEAR))) {
                items.add(new TitleElement(groupName));
                curData.setTime(fileInfo.getLastModifyDate().getTime());
            }
            items.add(fileInfo);
        }
    }

    /**
     * Rebuilds the grouped items and refreshes the list.
     *
     * @param orignData the file entries to show
     */
    public void updateItems(List<FileInfoElement> orignData) {
        rebuildItems(orignData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Title rows use their hash code, file rows their type value, and any other element its
        // position.
        GroupedAdapterViewCallback viewInterface = items.get(position);
        if (viewInterface instanceof TitleElement) {
            return viewInterface.hashCode();
        }
        if (viewInterface instanceof FileInfoElement) {
            return ((FileInfoElement) viewInterface).getType();
        }
        LogUtils.w("FileListViewAdapter", "getItemId illegal data");
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two codes from getItemViewType, so convertView is only reused between rows
        // of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        GroupedAdapterViewCallback viewInterface = items.get(position);
        if (viewInterface instanceof TitleElement) {
            return 0;
        }
        if (viewInterface instanceof FileInfoElement) {
            return 1;
        }
        LogUtils.w("FileListViewAdapter", "getItemViewType illegal data");
        return super.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Delegates to the element, so title and file rows each decide whether they are clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        GroupedAdapterViewCallback dataT = items.get(position);
        View view = dataT.getView(inflater, convertView);
        if (dataT instanceof FileInfoElement) {
            Object tag = view.getTag();
            if (tag instanceof FileInfoElement.ViewHolder) {
                FileInfoElement.ViewHolder viewHolder = (FileInfoElement.ViewHolder) tag;
                HwCheckBox checkBox = viewHolder.getCheckBox();
                // The checked state comes from the ListView, so a recycled view shows its new
                // row's own selection.
                checkBox.setChecked(listView.isItemChecked(position));
                // Checkboxes appear only in multiple-choice mode.
                checkBox.setVisibility(listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                        ? View.VISIBLE : View.GONE);
                // Position 0 is always a title after rebuildItems, so a file row always has a row
                // above it; the divider shows only when that row reports itself enabled.
                if (isEnabled(position - 1)) {
                    viewHolder.getDivider().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getDivider().setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
