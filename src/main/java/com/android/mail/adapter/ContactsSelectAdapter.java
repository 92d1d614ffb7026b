/*
 * Adapts a map of contacts, each with a list of raw address strings, into a flat list for a
 * contact-selection dialog. buildItems turns each map entry into one header row (view type 0)
 * followed by one row per address (view type 1), with only the first address checked. getView
 * inflates and recycles a different layout for each row type. toggleItem flips one address row,
 * tells the listener whether any address is still selected and redraws the list.
 * getSelectedAddresses collects the checked address rows as formatted address strings.
 */
package com.android.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.mail.Address;
import com.android.mail.EmailAddress;
import com.hihonor.email.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactsSelectAdapter extends BaseAdapter {
    private final static String TAG = "ContactsSelectAdapter";

    /**
     * Flat row list in display order; headers and address rows are interleaved, and positions in
     * this list are the adapter positions.
     */
    ArrayList<DisplayItemInfo> items = new ArrayList<>();

    /**
     * May be null, in which case toggleItem skips the selection callback.
     */
    ViewInterface listener;

    private Context context;

    public ContactsSelectAdapter(Context context, HashMap<Integer,
            ArrayList<String>> payload, ViewInterface listener) {
        super();
        this.context = context;
        this.listener = listener;

        buildItems(payload);
    }

    /**
     * The map keys are ignored and rows follow HashMap iteration order, which is unspecified. Two
     * entries of sizes 2 and 1 give five rows: header, address (checked), address (unchecked),
     * header, address (checked).
     */
    private void buildItems(HashMap<Integer, ArrayList<String>> payload) {
        Iterator iter = payload.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entryMap = (Map.Entry) iter.next();
            ArrayList<String> vals = (ArrayList<String>) entryMap.getValue();
            DisplayItemInfo nameItem = new DisplayItemInfo();
            // The header title is the name parsed from the first address, so each value list must
            // hold at least one entry or get(0) throws.
            String title = EmailAddress.parse(vals.get(0)).getName2();
            nameItem.setName(title);
            nameItem.setViewType(0);
            items.add(nameItem);

            int size = vals.size();
            for (int index = 0; index < size; index++) {
                DisplayItemInfo info = new DisplayItemInfo();
                EmailAddress address = EmailAddress.parse(vals.get(index));

                //set key-value
                info.setAddress(address.getAddress2());
                info.setName(address.getName2());

                //set type
                info.setViewType(1);

                //set checked default
                info.setChecked(index == 0);

                items.add(info);
            }
        }
    }

    /**
     * Expects the position of an address row; isEnabled keeps header rows from being clicked.
     */
    public void toggleItem(int position) {
        DisplayItemInfo clicked = items.get(position);
        clicked.setChecked(!clicked.isChecked());
        items.set(position, clicked);
        if (listener != null) {
            // The selection is recomputed over all rows on every toggle, so the callback reports
            // whether anything at all is still selected.
            String[] rets = getSelectedAddresses();
            listener.onSelectionChanged(rets.length != 0);
        }
        // Redraws the rows so the checkbox reflects the new checked state.
        notifyDataSetChanged();
    }

    /**
     * Results follow row order. Header rows are skipped even though DisplayItemInfo defaults
     * checked to true.
     */
    public String[] getSelectedAddresses() {
        ArrayList<String> addrList = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            DisplayItemInfo info = items.get(i);
            //get content item
            if (info.getViewType() == 1 && info.checked) {
                // Combines the display name and the bare address into one formatted address
                // string.
                String finalAddr = Address.formatAddress(info.getName(), info.getAddress());

                addrList.add(finalAddr);
            }
        }

        //convert string array
        int addrSize = addrList.size();
        String[] ret = new String[addrSize];
        for (int k = 0; k < addrSize; k++) {
            ret[k] = addrList.get(k);
        }

        return ret;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types, 0 and 1, that buildItems assigns, so ListView recycles header
        // and address views separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        DisplayItemInfo info = items.get(position);
        if (info != null) {
            return info.getViewType();
        } else {
            // -1 is outside the declared view types, which sends getView to its default branch.
            return -1;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable; only address rows can be toggled.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        int curType = getItemViewType(position);
        DisplayItemInfo curItem = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewRoot = null;
        switch (curType) {
            case 0:
                ViewHolderHeader viewHolderHeader;
                viewRoot = convertView;
                if (viewRoot == null) {
                    viewRoot = inflater.inflate(R.layout.contact_select_name_item, null);
                    viewHolderHeader = new ViewHolderHeader(viewRoot);
                    viewRoot.setTag(viewHolderHeader);
                } else {
                    // Relies on per-type recycling: a recycled view for type 0 was inflated as a
                    // header and carries a ViewHolderHeader tag.
                    viewHolderHeader = (ViewHolderHeader) viewRoot.getTag();
                }

                viewHolderHeader.nameView.setText(curItem.getName());
                break;
            case 1:
                ViewHolderAddress viewHolderAddress = null;
                viewRoot = convertView;
                if (viewRoot == null) {
                    viewRoot = inflater.inflate(R.layout.contact_select_address_item, null);
                    viewHolderAddress = new ViewHolderAddress(viewRoot);
                    viewRoot.setTag(viewHolderAddress);
                } else if (viewRoot.getTag() instanceof ViewHolderAddress) {
                    viewHolderAddress = (ViewHolderAddress) viewRoot.getTag();
                } else {
                    LogUtils.i(TAG, "Do nothing");
                }

                if (viewHolderAddress != null) {
                    viewHolderAddress.bind(position, curItem, items.size());
                }
                break;
            default:
                // For unknown types the recycled view is returned as it is, which may be null.
                viewRoot = convertView;
                LogUtils.w(TAG, "getView default type: " + curType);
        }

        return viewRoot;
    }

    static class DisplayItemInfo {
        /**
         * Defaults to true, so any row whose checked state is never set counts as checked.
         */
        boolean checked = true;
        private String name;
        private String address;
        private int viewType;

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public int getViewType() {
            return viewType;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Caches the child views of an address row so a recycled view is not searched again.
     */
    static class ViewHolderAddress {
        HwImageView dividerView;
        HwCheckBox checkBox;
        HwTextView addressView;

        ViewHolderAddress(View convertView) {
            addressView = (HwTextView) UiUtilities.findChildView(convertView,
                    R.id.contacts_address);
            checkBox = (HwCheckBox) UiUtilities.findChildView(convertView,
                    R.id.contacts_selected_checkbox);
            dividerView = (HwImageView) UiUtilities.findChildView(convertView,
                    R.id.contacts_selected_line);
        }

        void bind(int position, DisplayItemInfo itemInfo, int listSize) {
            addressView.setText(itemInfo.getAddress());
            checkBox.setChecked(itemInfo.checked);
            // Hides the divider only under the last row of the whole list. For example, with
            // listSize 5, only position 4 hides it.
            dividerView.setVisibility(position == listSize - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Caches the name view of a header row for reuse when the view is recycled.
     */
    static class ViewHolderHeader {
        HwTextView nameView;

        ViewHolderHeader(View convertView) {
            nameView = (HwTextView) UiUtilities.findChildView(convertView,
                    R.id.contacts_name);
        }
    }

    /**
     * Provide a notification to the listener while the selection state of the list changes
     */
    public interface ViewInterface {
        /**
         * Listen for contacts selected changed
         *
         * @param isEnabled True if at least one contact selected;
         *                  False if nothing is selected.
         */
        void onSelectionChanged(boolean isEnabled);
    }
}
