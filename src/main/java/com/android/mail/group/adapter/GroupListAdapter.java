/*
 * Backs a single-choice list of groups, where each row shows a group's title and a radio button
 * that is checked only on the row at selectedPosition. The caller supplies the list with setData
 * and moves the choice with setSelectedPosition, which redraws the rows. getSelectedGroupId then
 * reads the id of the group at that position, or -1 when there are no groups.
 */
package com.android.mail.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.mail.group.model.GroupDataInfo;
import com.android.mail.group.ui.GroupListItemView;
import com.hihonor.email.R;
import com.hihonor.uikit.hwradiobutton.widget.HwRadioButton;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    private final static String TAG = "ContactGroupAdapter";

    private Context context;
    /**
     * Index into data of the chosen row; it starts at 0, so the first group is chosen until the
     * caller picks another.
     */
    private int selectedPosition = 0;
    private ArrayList<GroupDataInfo> data;

    public GroupListAdapter(Context mContext) {
        context = mContext;
    }

    public long getSelectedGroupId() {
        if (data == null || data.size() == 0) {
            LogUtils.w(TAG, "getSelectedGroupId mData is null , return");
            return (long)-1;
        }
        return (long)data.get(selectedPosition).getId();
    }

    public void setData(ArrayList<GroupDataInfo> Group) {
        data = Group;
        // Resets the choice to the first row when a shorter list would leave it past the end, e.g.
        // position 4 with a new list of 3 groups becomes 0.
        if (data != null && selectedPosition >= data.size()) {
            selectedPosition = 0;
        }
    }

    public void setSelectedPosition(int mPosition) {
        selectedPosition = mPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View mConvertView, ViewGroup parent) {
        if (data == null) {
            LogUtils.w(TAG, "getView mData is null , return");
            return null;
        }

        // Reuses the recycled row only when it is a GroupListItemView, because the code below
        // casts to that type to reach the radio button and the title.
        if (mConvertView == null || !(mConvertView instanceof GroupListItemView)) {
            mConvertView = LayoutInflater.from(context).
                    inflate(R.layout.group_list_item, null);
        }
        HwRadioButton checkbox = ((GroupListItemView) mConvertView).getSelectedCheckbox();
        checkbox.setVisibility(View.VISIBLE);
        checkbox.setChecked(position == selectedPosition);
        GroupDataInfo groupItem = data.get(position);
        ((GroupListItemView) mConvertView).getDisplayName().setText(groupItem.getTitle());
        return mConvertView;
    }
}
