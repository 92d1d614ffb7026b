/*
 * Builds a checklist of contact addresses grouped under headers, where every address and every
 * header starts checked. The constructor turns a map of string resource IDs to raw address strings
 * into HeaderItemInfo rows, each owning its AddressItemInfo children. At first only the headers
 * are in displayItems; expanding a header splices its children in right after it, and collapsing
 * takes them out again. Each check or uncheck goes through toggleItemChecked, which keeps three
 * records of the selection in step: each item's checked flag, each header's selectedChildren set,
 * and the static selectedAddresses list that getSelectedAddresses returns. After each toggle the
 * optional callback is told whether anything is still selected.
 */
package com.android.mail.group.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.mail.EmailAddress;
import com.android.emailcommon.mail.Address;
import com.hihonor.email.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An Adapter listing group member addresses under selectable, expandable headers.
 */
public class GroupMemberSelectAdapter extends BaseAdapter {
    private static final String TAG = "GroupMemberSelectAdapter";
    /**
     * Static, so it is shared by every instance of the adapter; populateItems clears it, so
     * building a new adapter drops the earlier selection.
     */
    static ArrayList<String> selectedAddresses = new ArrayList<String>();
    Context context;
    /**
     * Rows in on-screen order: all headers, plus the children of whichever headers are expanded.
     */
    ArrayList<DisplayItemInfo> displayItems = new ArrayList<DisplayItemInfo>();
    /**
     * May be null; it is only invoked from toggleItemChecked.
     */
    SelectAdapterCallback callback;
    
    /**
     * Common row data; type 0 marks a header and type 1 a member address, and getItemViewType
     * returns it to pick the layout.
     */
    static class DisplayItemInfo {
        protected String address;
        protected String name;
        protected boolean checked = false;
        protected int type;

        public String getAddress() {
            return address;
        }
        public String getName() {
            return name;
        }
        public int getType() {
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }
        public boolean isChecked() {
            return checked;
        }
        public void setAddress(String address) {
            this.address = address;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setChecked(boolean isChecked) {
            this.checked = isChecked;
        }
    }

    /**
     * setChecked mirrors the checked state into selectedAddresses, but only when the state really
     * changes, so repeated calls with the same value never add or remove the formatted address
     * twice.
     */
    static class AddressItemInfo extends DisplayItemInfo {
        @Override
        public void setChecked(boolean isChecked) {
            if (checked != isChecked) {
                final String email = Address.formatAddress(name, address);
                if (isChecked) {
                    selectedAddresses.add(email);
                } else {
                    selectedAddresses.remove(email);
                }
            }
            super.setChecked(isChecked);
        }

        /**
         * Back reference to the owning header, used by toggleItemChecked to update that header's
         * selection count and check state.
         */
        protected HeaderItemInfo header;
        public HeaderItemInfo getHeader() {
            return header;
        }
        public void setHeader(HeaderItemInfo header) {
            this.header = header;
        }
    }

    /**
     * Tracks which children are checked; the header itself counts as checked exactly when every
     * child is in selectedChildren.
     */
    static class HeaderItemInfo extends DisplayItemInfo {
        private List<AddressItemInfo> mChildren;
        private HashSet<AddressItemInfo> selectedChildren = new HashSet<AddressItemInfo>();
        private boolean expanded = false;

        public void updateChildSelection(AddressItemInfo item, boolean isChecked) {
            if (isChecked) {
                selectedChildren.add(item);
            } else {
                selectedChildren.remove(item);
            }
            // With no children, isAllChildrenSelected is true (0 == 0), so the header stays
            // checked.
            setChecked(isAllChildrenSelected());
        }

        public void setAllChildrenChecked(boolean isChecked) {
            // Cleared first so the set matches the new state; unchecking leaves it empty, checking
            // refills it with every child.
            selectedChildren.clear();
            final int count = mChildren.size();
            if (isChecked) {
                for (int i = 0; i < count; i++) {
                    AddressItemInfo child = mChildren.get(i);
                    child.setChecked(true);
                    selectedChildren.add(child);
                }
             } else {
                 for (int i = 0; i < count; i++) {
                    mChildren.get(i).setChecked(false);
                 }
             }
        }

        public List<AddressItemInfo> getChildren() {
            return mChildren;
        }
        public HashSet<AddressItemInfo> getSelectedChildren() {
            return selectedChildren;
        }
        public boolean isAllChildrenSelected() {
            return selectedChildren.size() == mChildren.size();
        }

        public boolean isExpanded() {
            return expanded;
        }
        /**
         * Every child is counted as selected at the start, matching populateItems, which checks
         * each child it keeps.
         */
        public void setChildren(List<AddressItemInfo> children) {
            mChildren = children;
            final int count = mChildren.size();
            for (int i = 0; i < count; i++) {
                selectedChildren.add(mChildren.get(i));
            }
        }
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /**
     * context is stored before populateItems runs, because populateItems resolves each header name
     * from its string resource ID.
     */
    public GroupMemberSelectAdapter(Context context, HashMap<Integer,
            ArrayList<String>> sourceItemList) {
        super();
        this.context = context;
        populateItems(sourceItemList);
    }

    /**
     * Headers appear in the HashMap's iteration order, not the order the keys were put in.
     */
    private void populateItems(HashMap<Integer, ArrayList<String>> sourceItemList) {
        selectedAddresses.clear();

        if (sourceItemList == null) {
            return;
        }

        final Iterator<Map.Entry<Integer, ArrayList<String>>> iterator =
                sourceItemList.entrySet().iterator();
        Map.Entry<Integer, ArrayList<String>> itemEntry = null;
        ArrayList<String> addresses = null;
        List<AddressItemInfo> addressItems = null;
        // Duplicates are caught only within one header, since the list is cleared for each header;
        // the same address under two headers is kept under both.
        final ArrayList<String> avoidRepeatedAddresses = new ArrayList<String>();

        while (iterator.hasNext()) {
            itemEntry = iterator.next();
            final int resourceId = itemEntry.getKey();
            final HeaderItemInfo header = new HeaderItemInfo();
            header.setName(context.getResources().getString(resourceId));
            // type 0: header row
            header.setType(0);
            // A header starts checked because all of its children start checked.
            header.setChecked(true);
            // Only the header is added to the visible rows; its children are shown once it is
            // expanded.
            displayItems.add(header);
            avoidRepeatedAddresses.clear();

            addresses = itemEntry.getValue();
            addressItems = new ArrayList<AddressItemInfo>();
            final int size = addresses.size();

            for (int i = 0; i < size; i++) {
                AddressItemInfo info = new AddressItemInfo();
                EmailAddress email = EmailAddress.parse(addresses.get(i));
                String address = email.getAddress2();
                String name = email.getName2();
                // When the parsed name is just the address itself, only the part before the first
                // '@' is shown as the name.
                if (name.equals(address) && name.indexOf('@') >= 0) {
                    name = name.substring(0, name.indexOf('@'));
                }
                info.setAddress(address);
                info.setName(name);
                // type 1: member address row
                info.setType(1);
                info.setHeader(header);

                // A repeat within the same header is dropped before setChecked, so only its first
                // copy enters selectedAddresses and the header's children.
                if (!avoidRepeatedAddresses.contains(address)) {
                    avoidRepeatedAddresses.add(address);
                    info.setChecked(true);
                    addressItems.add(info);
                }
            }
            header.setChildren(addressItems);
        }
    }

    /**
     * Flips one row and then brings the related rows into line. An address row updates its header,
     * which becomes checked only if all its children now are. A header row forces every child to
     * the header's new state. Then the callback runs and the list is redrawn.
     */
    public void toggleItemChecked(int position) {
        if (position < 0 || (position >= displayItems.size())) {
            LogUtils.e(TAG, "Chang checked status fail, sourceItemList size = "
                    + displayItems.size() + "->position = " + position);
            return;
        }
        DisplayItemInfo item = displayItems.get(position);
        // The item's own flag is set first; for an address this also updates selectedAddresses
        // before the header recounts.
        boolean isChecked = !item.isChecked();
        item.setChecked(isChecked);
        displayItems.set(position, item);

        if (item instanceof AddressItemInfo) {
            final AddressItemInfo child = (AddressItemInfo) item;
            final HeaderItemInfo header = child.getHeader();
            header.updateChildSelection(child, isChecked);
        } else if (item instanceof HeaderItemInfo) {
            final HeaderItemInfo header = (HeaderItemInfo) item;
            header.setAllChildrenChecked(isChecked);
        }

        if (callback != null) {
            // Reports true while at least one formatted address remains in selectedAddresses.
            callback.onSelectionChanged(selectedAddresses.size() != 0);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        DisplayItemInfo item = (DisplayItemInfo) displayItems.get(position);
        if (item != null) {
            return item.getType();
        }
        return -1;
    }

    /**
     * Recycled views can be reused as-is because getViewTypeCount and getItemViewType let the list
     * hand back only views of the same row type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (displayItems == null) {
            return null;
        }
        View view = null;
        final int type = getItemViewType(position);
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (type == 0) {
            TypeViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(
                        R.layout.select_group_member_header_item, null);
                holder = new TypeViewHolder(this, view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TypeViewHolder) view.getTag();
            }
            holder.bind(position);
        } else {
            MemberViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.select_group_member_double_line_item, null);
                holder = new MemberViewHolder(this, view);
                view.setTag(holder);
            } else {
                view = convertView;
                if (view.getTag() instanceof MemberViewHolder) {
                    holder = (MemberViewHolder) view.getTag();
                }
            }
            holder.bind(position, displayItems.size());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // header rows and member rows
        return 2;
    }

    /**
     * Holds the name, address, checkbox and divider views of one member row.
     */
    static class MemberViewHolder {
        final GroupMemberSelectAdapter adapter;
        HwTextView nameView;
        HwTextView addressView;
        HwCheckBox checkBox;
        View dividerLine;

         MemberViewHolder(GroupMemberSelectAdapter adapter, View view) {
            this.adapter = adapter;
            nameView = (HwTextView) UiUtilities.findChildView(view,
                    R.id.contacts_name);
            addressView = (HwTextView) UiUtilities.findChildView(view,
                    R.id.contacts_address);
            checkBox = (HwCheckBox) UiUtilities.findChildView(view,
                    R.id.checkbox);
            dividerLine = UiUtilities.findChildView(view,
                    R.id.divider_line);
        }

        public void bind(final int position, int viewSize) {
            final DisplayItemInfo item = (DisplayItemInfo) adapter.displayItems.get(position);
            // Hides the divider only under the last row of the whole list, e.g. the row at
            // position 4 of 5.
            if (position == viewSize - 1) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            addressView.setText(item.getAddress());
            nameView.setText(item.getName());
            checkBox.setChecked(item.checked);
            // The listener is replaced on each bind, so after notifyDataSetChanged rebinds the
            // rows it toggles the row's current position, not one that is stale after expanding or
            // collapsing.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.toggleItemChecked(position);
                }
            });
        }
    }

    /**
     * Holds the expander icon, name, count and checkbox views of one header row.
     */
    static class TypeViewHolder {
        final GroupMemberSelectAdapter adapter;
        HwImageView expanderIcon;
        HwTextView typeName;
        HwTextView countView;
        HwCheckBox checkBox;

        TypeViewHolder(GroupMemberSelectAdapter adapter, View view) {
            this.adapter = adapter;
            expanderIcon = (HwImageView) UiUtilities.findChildView(view,
                    R.id.expender);
            typeName = (HwTextView) UiUtilities.findChildView(view,
                    R.id.contacts_type);
            countView = (HwTextView) UiUtilities.findChildView(view,
                    R.id.count);
            checkBox = (HwCheckBox) UiUtilities.findChildView(view,
                    R.id.checkbox);
        }

        /**
         * When the header is expanded the icon is described with the close string, otherwise with
         * the open one, so the description names what a tap will do.
         */
        final void updateExpanderDescription(boolean isExpander) {
            final Resources res = adapter.context.getResources();
            int stringResId = isExpander ? R.string.folder_expender_close
                            : R.string.folder_expender_open;
            expanderIcon.setContentDescription(res.getString(stringResId));
        }

        public void bind(final int position) {
            if (adapter.displayItems.
                    get(position) instanceof HeaderItemInfo) {
                final HeaderItemInfo item = (HeaderItemInfo) adapter.displayItems.get(position);
                typeName.setText(item.getName());
                // Shows how many children are selected, not how many there are; e.g. 3 of 5
                // checked shows (3).
                countView.setText(String.format(Locale.getDefault(),
                        "(%d)", item.getSelectedChildren().size()));
                expanderIcon.setImageResource(item.isExpanded() ?
                        R.drawable.ic_public_arrow_up
                        : R.drawable.ic_public_arrow_down);
                updateExpanderDescription(item.isExpanded());
                // Flips the expanded flag before updateHeaderChildren runs, because that method
                // decides between inserting and removing the children by reading it.
                expanderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        item.setExpanded(!item.isExpanded());
                        updateExpanderDescription(item.isExpanded());
                        adapter.updateHeaderChildren(item, item.getChildren());
                    }
                });
                checkBox.setChecked(item.checked);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.toggleItemChecked(position);
                    }
                });
            }
        }
    }

    /**
     * Copies the shared list into an array, in the order the addresses became checked.
     */
    public String[] getSelectedAddresses() {
        final String[] results = new String[selectedAddresses.size()];
        int i = 0;
        for (String str : selectedAddresses) {
            results[i] = str;
            i++;
        }
        return results;
    }

    public void setCallback(SelectAdapterCallback callback) {
        this.callback = callback;
    }

    public interface SelectAdapterCallback {
        public void onSelectionChanged(boolean hasSelection);
    }

    /**
     * When the header is expanded, builds a new list from the rows up to and including the header,
     * then its children, then the rest. For example, expanding H1 with children a and b turns [H1,
     * H2] into [H1, a, b, H2]. When it is collapsed, those child rows are removed again. The list
     * is redrawn in both cases.
     */
    public void updateHeaderChildren(HeaderItemInfo parent,
            List<AddressItemInfo> children) {
        if (parent != null && parent.isExpanded()) {
            ArrayList<DisplayItemInfo> newItemlist =
                    new ArrayList<DisplayItemInfo>();
            int position = displayItems.indexOf(parent);
            for (int i = 0; i <= position; i++) {
                newItemlist.add(displayItems.get(i));
            }
            int size = children != null ? children.size() : 0;
            for (int i = 0; i < size; i++) {
                newItemlist.add(children.get(i));
            }
            int remain = displayItems.size();
            // The pre-increment starts after the header's own index, so the header is not copied
            // twice.
            while (++position < remain) {
                newItemlist.add(displayItems.get(position));
            }
            this.displayItems = newItemlist;
        } else {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                DisplayItemInfo item = children.get(i);
                // The item classes do not override equals, so remove matches the same child
                // objects that were inserted on expand.
                displayItems.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
