/*
 * Backs the attachment list by turning a flat list of attachment elements into rows grouped under
 * date titles, and tracks which attachments the user has checked. updateData rebuilds the rows
 * through fillElements, refreshes the list and notifies the listener. getView hands each row
 * element the shared thumbnail loader and search callback, lets it draw itself, and then wires the
 * checkbox of attachment rows to the selection map keyed by attachment id. Selection survives row
 * recycling because each check state is restored from that map, not from the view.
 */
package com.hihonor.email.activity.attachment;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.email.activity.attachment.AttachmentInfoElement.ViewHolder;
import com.hihonor.email.activity.attachment.AttachmentSearchView.SearchCallback;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class AttachmentListAdapter extends BaseAdapter {

    private static final String TAG = "AttachmentListAdapter";

    /**
     * Checked attachments keyed by attachment id, kept in the order they were selected;
     * getSelectedElements returns this same map, so callers see live changes.
     */
    LinkedHashMap<Integer, AttachmentInfoElement> selectedElements = new LinkedHashMap<>();

    AttachmentListAdapterInterface listener;

    private Context context;

    /**
     * Rows in display order, with title elements interleaved between attachment elements;
     * fillElements rebuilds it.
     */
    private List<AttachmentListElementCallback> elements;

    private ListView listView;

    private AttachmentThumbnail thumbnail;

    private SearchCallback searchCallback;

    public AttachmentListAdapter(Context context, ListView lv, AttachmentListAdapterInterface listener) {
        this.context = context;
        elements = new ArrayList<>();
        listView = lv;
        this.listener = listener;
    }

    /**
     * Picks a label by comparing calendar day and year with now. A different year shows the date
     * with the year, the same day gives the "today" string, a one-day difference gives
     * "yesterday", and anything else shows the date without the year. Because the year is checked
     * first, an attachment from Dec 31 viewed on Jan 1 gets a full dated label, not "yesterday".
     */
    private String formatDate(Context context, Date date) {
        Calendar calc = Calendar.getInstance();
        calc.setTime(date);
        int attachmentDay = calc.get(Calendar.DAY_OF_YEAR);
        int attachmentYear = calc.get(Calendar.YEAR);
        calc.setTime(new Date(System.currentTimeMillis()));
        int currentDay = calc.get(Calendar.DAY_OF_YEAR);
        int currentYear = calc.get(Calendar.YEAR);
        int dayDiff = currentDay - attachmentDay;
        String formatStr;
        if (currentYear != attachmentYear) {
            formatStr = DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
        } else if (dayDiff == 0) {
            formatStr = context.getResources()
                    .getString(R.string.date_attachment_received_today);
        } else if (dayDiff == 1) {
            formatStr = context.getResources()
                    .getString(R.string.date_attachment_received_yesterday);
        } else {
            formatStr = DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);
        }
        return formatStr;
    }

    /**
     * Only called for attachment rows, so the cast holds; the box is checked exactly when the
     * attachment id is in selectedElements.
     */
    private void restoreChecked(HwCheckBox box, AttachmentListElementCallback callback) {
        box.setChecked(selectedElements.keySet().contains(((AttachmentInfoElement)callback).getAttachmentId()));
    }

    /**
     * Inserts a title row before the first attachment and before each attachment whose day is
     * strictly earlier than the day of the last title, so a list ordered newest first gets one
     * title per day. For example, days 5, 5, 4 produce title, item, item, title, item. A null list
     * leaves the rows empty.
     */
    private void fillElements(List<AttachmentInfoElement> elementList) {
        if (elementList == null) {
            elements.clear();
            return;
        }
        elements.clear();
        Date dateSrc = new Date();
        int elementListSize = elementList.size();
        for (int i = 0; i < elementListSize; i++) {
            AttachmentInfoElement dataElem = elementList.get(i);
            //如果此项是首项或与上一条附件的日期不一样
            if (i == 0 || dateSrc.after(dataElem.getLastModifyDate())) {
                String dateStr = formatDate(context, dataElem.getLastModifyDate());
                AttachmentTitleElement modifyDateElement = new AttachmentTitleElement(dateStr);
                elements.add(modifyDateElement);
                dateSrc.setTime(dataElem.getLastModifyDate().getTime()); // 记录上一条日期
            }
            elements.add(dataElem);
        }
    }

    @Override
    public int getCount() {
        LogUtils.i(TAG, "getCount:" + elements.size());
        return elements.size();
    }

    @Override
    public Object getItem(int i) {
        return elements.get(i);
    }

    /**
     * Attachment rows use their attachment id; title rows use their object hash, which stays the
     * same only while the same title object is kept.
     */
    @Override
    public long getItemId(int i) {
        long id;
        Object item = elements.get(i);
        if (item instanceof AttachmentTitleElement) {
            id = item.hashCode();
        } else if (item instanceof AttachmentInfoElement) {
            id = ((AttachmentInfoElement)item).getAttachmentId();
        } else {
            id = i;
            LogUtils.w(TAG, "getItemId illegal data");
        }

        return id;
    }

    /**
     * Type 0 is for titles and 1 for attachments, matching getViewTypeCount of 2, so the list only
     * recycles a view into a row of the same kind.
     */
    @Override
    public int getItemViewType(int i) {
        int type = 0;
        Object item = elements.get(i);
        if (item instanceof AttachmentTitleElement) {
            type = 0;
        } else if (item instanceof AttachmentInfoElement) {
            type = 1;
        } else {
            type = super.getItemViewType(i);
            LogUtils.w(TAG, "getItemViewType illegal data");
        }

        return type;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        LayoutInflater inflater = LayoutInflater.from(context);

        AttachmentListElementCallback element = elements.get(i);
        // The loader and callback are pushed into the element on every bind, so calling
        // setThumbnail or setSearchCallback on the adapter takes effect on the next redraw.
        element.setThumbnail(thumbnail);
        element.setSearchCallback(searchCallback);
        view2 = element.getView(inflater, view, viewGroup);

        if (element instanceof AttachmentInfoElement) {
            Object vTag = view2.getTag();
            if (vTag instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) vTag;
                HwCheckBox checkBox = viewHolder.getCheckBox();
                // Checkboxes are shown and focusable only while the list is in multiple-choice
                // mode.
                checkBox.setVisibility(listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE
                        ? View.VISIBLE : View.GONE);
                checkBox.setFocusable(
                        listView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE);
                // Removing the checked-change listener from the recycled box ensures that setting
                // its check state below cannot trigger a previously attached handler.
                checkBox.setOnCheckedChangeListener(null);
                // A tap toggles this attachment's id in selectedElements and then notifies the
                // listener.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AttachmentInfoElement data = (AttachmentInfoElement) element;
                        if (selectedElements.keySet().contains(data.getAttachmentId())) {
                            selectedElements.remove(data.getAttachmentId());
                        } else {
                            selectedElements.put(data.getAttachmentId(), data);
                        }

                        listener.onSelectionChanged();

                    }
                });
                // Posted so the check state is applied after the current pass, and is taken from
                // selectedElements rather than from whatever the recycled view held.
                checkBox.post(() -> restoreChecked(checkBox, element));
                // Shows the divider only when the row above is enabled; position 0 is always a
                // title, so i - 1 is never negative here.
                viewHolder.getDivider().setVisibility(isEnabled(i - 1) ? View.VISIBLE : View.GONE);
            }
        } else {
            LogUtils.i(TAG, "title item need not more process");
        }

        return view2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Adds the attachment without notifying the listener or redrawing; the next getView picks up
     * the change.
     */
    public void select(AttachmentInfoElement data) {
        if(data == null) {
            return;
        }

        selectedElements.put(data.getAttachmentId(), data);
    }

    public void clearSelection() {
        selectedElements.clear();
    }

    @Override
    public boolean isEnabled(int position) {
        AttachmentListElementCallback object = (AttachmentListElementCallback) elements.get(position);
        return object.isEnabled();
    }

    public interface AttachmentListAdapterInterface {
        void onSelectionChanged() ;
    }

    public LinkedHashMap<Integer, AttachmentInfoElement> getSelectedElements() {
        return selectedElements;
    }

    public int getSelectedCount() {
        return selectedElements.keySet().size();
    }

    public boolean isSelected(AttachmentInfoElement elem) {
        if(elem == null) {
            return false;
        }

        return selectedElements.keySet().contains(elem.getAttachmentId());
    }

    /**
     * Like select, this changes only the map; visible checkboxes update when their rows are bound
     * again.
     */
    public void deselect(AttachmentInfoElement elem) {
        if(elem == null) {
            return;
        }

        if(selectedElements.keySet().contains(elem.getAttachmentId())) {
            selectedElements.remove(elem.getAttachmentId());
        }
    }

    public void setThumbnail(AttachmentThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSearchCallback(SearchCallback search) {
        searchCallback = search;
    }

    /**
     * Rebuilding the rows does not touch selectedElements, so selected ids persist across updates;
     * the listener is notified only after the list is refreshed.
     */
    public void updateData(List<AttachmentInfoElement> elementList) {
        LogUtils.d(TAG, "update the adapter data source");
        fillElements(elementList);
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }
}
