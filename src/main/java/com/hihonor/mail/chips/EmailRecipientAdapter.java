/*
 * Supplies email recipient suggestions and their drop-down rows for the chips field. The filter it
 * returns calls queryAddresses, createTemporaryEntry and the inherited contact and group queries,
 * then builds suggestions through buildSuggestions, which also notifies the callback.
 * mCustAdapter, created in the constructor, can replace the address projection, the blacklist
 * checks and whole row views. When its custEnable is false, rows are bound here from
 * chips_drop_down_item. Row height is pinned to a dimension only at the default font scale.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.android.mail.providers.UIProvider$RecipientAddressColumns;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class EmailRecipientAdapter extends BaseRecipientAdapter {
    /**
     * Notified from buildSuggestions, which runs inside performFiltering on the filter's worker
     * thread.
     */
    private EmailRecipientAdapter$Callback mCallback;
    /**
     * True only when the caller asks for group expansion and HnUtils reports groups as enabled. It
     * decides whether the filter merges group results.
     */
    boolean mIsExtendedSearch = false;
    HnCustEmailRecipientAdapter mCustAdapter;
    /**
     * Font scale and minimum height are read once in the constructor, so later configuration
     * changes are not picked up here.
     */
    private float mFontScale = 1.0f;
    private int mMinItemHeight = 0;

    public EmailRecipientAdapter(Context context, boolean isExpandGroupEnabled) {
        super(context, 100);
        this.mCustAdapter = (HnCustEmailRecipientAdapter) HnCustUtils.createObj(HnCustEmailRecipientAdapter.class, this);
        this.mIsExtendedSearch = isExpandGroupEnabled && HnUtils.isGroupEnabled();
        Configuration con = context.getResources().getConfiguration();
        this.mFontScale = con.fontScale;
        this.mMinItemHeight = context.getResources().getDimensionPixelSize(R.dimen.two_line_list_item_min_height);
    }

    /**
     * Returns the text before the first '@', e.g. name@host gives name. Without an '@' it returns
     * an empty string.
     */
    private String extractName(String emailAddress) {
        int atPos = emailAddress.indexOf("@");
        if (atPos == -1) {
            return "";
        }
        return emailAddress.substring(0, atPos);
    }

    /**
     * Substring match: the constraint is wrapped in % on both sides and bound as a LIKE argument,
     * so % or _ typed by the user act as wildcards. Rows are ordered by lastUseTimestamp, then
     * count, both descending.
     */
    final Cursor queryAddresses(CharSequence constraint) {
        String[] projection = UIProvider$RecipientAddressColumns.getProjection();
        if (this.mCustAdapter.custEnable()) {
            // A custom projection must keep columns 1, 2 and 6 where createTemporaryEntry(cursor,
            // true, ...) reads them.
            projection = this.mCustAdapter.getCustRecipientAddrProjection(projection);
        }
        Uri recipientaddressUri = UIProvider$RecipientAddressColumns.CONTENT_URI;
        return this.context.getContentResolver().query(recipientaddressUri, projection, "address like ?", new String[]{"%" + constraint + "%"}, "lastUseTimestamp desc, count desc ");
    }

    private void bindOfficeLabel(RecipientEntry entry, String destination, View convertView) {
        TextView office = (HwTextView) convertView.findViewById(R.id.office);
        String officeText = entry.getOffice();
        // The office label is hidden (GONE) when the entry marks it hidden or has no office text;
        // otherwise it is made visible and filled.
        if (entry.isOfficeHidden() || TextUtils.isEmpty(officeText)) {
            office.setVisibility(8);
            return;
        }
        office.setVisibility(0);
        office.setText(officeText);
    }

    /**
     * Reads one of two cursor layouts. For recipient-address rows (getRecipientEntry true), only
     * columns 1, 2 and 6 are read: name, destination and lookup key. The type is fixed at 1,
     * dataId at -1 and status at 9999, with no label or thumbnail. Contact rows read columns 0 to
     * 7 and 9; column 8 is skipped.
     */
    public BaseRecipientAdapter.TemporaryEntry createTemporaryEntry(Cursor cursor, boolean getRecipientEntry, boolean getQuickAutocomplete) {
        String displayName = getRecipientEntry ? cursor.getString(1) : cursor.getString(0);
        String destination = getRecipientEntry ? cursor.getString(2) : cursor.getString(1);
        int destinationType = getRecipientEntry ? 1 : cursor.getInt(2);
        String destinationLabel = getRecipientEntry ? null : cursor.getString(3);
        // Address rows have no contact id, so each gets a fresh random value from the UUID's high
        // 64 bits.
        long contactId = getRecipientEntry ? UUID.randomUUID().getMostSignificantBits() : cursor.getLong(4);
        long dataId = getRecipientEntry ? -1 : cursor.getLong(5);
        String thumbnailUriString = getRecipientEntry ? null : cursor.getString(6);
        int status = getRecipientEntry ? 9999 : cursor.getInt(7);
        String lookupKey = getRecipientEntry ? cursor.getString(6) : cursor.getString(9);
        return new BaseRecipientAdapter.TemporaryEntry(displayName, destination, destinationType, destinationLabel, contactId, dataId, thumbnailUriString, status, lookupKey, getQuickAutocomplete);
    }

    public void setCallback(EmailRecipientAdapter$Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on each call; every instance works on this same adapter.
        return new EmailRecipientAdapter$EmailFilter(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RecipientEntry entry = (RecipientEntry) getEntries().get(position);
        // When customization is on, the custom view is used as is and none of the default binding
        // below runs.
        if (this.mCustAdapter.custEnable()) {
            view = this.mCustAdapter.getCustView(position, convertView, parent);
        } else {
            view = convertView;
            if (convertView == null) {
                view = this.layoutInflater.inflate(R.layout.chips_drop_down_item, parent, false);
            }
            TextView displayNameText = (HwTextView) view.findViewById(R.id.display_name);
            String displayName = entry.getDisplayName();
            // An empty name shows blank text. A name equal to the address shows only its part
            // before '@'. Any other name is shown unchanged.
            if (TextUtils.isEmpty(displayName)) {
                displayNameText.setText("");
            } else if (displayName.equals(entry.getDestination())) {
                displayNameText.setText(extractName(displayName));
            } else {
                displayNameText.setText(displayName);
            }
            HwTextView destinationView = (HwTextView) view.findViewById(R.id.email_address);
            String email = entry.getDestination();
            if (entry.isGroup()) {
                // Group rows show the raw display name even when it equals the destination.
                displayNameText.setText(displayName);
                // Without matched members, the second line shows the member count. Otherwise it
                // shows the email_group_include quantity string, formatted with the count and an
                // empty second argument, followed by the matched members tinted magic_accent.
                if (TextUtils.isEmpty(entry.getMatchedMembers())) {
                    destinationView.setText(this.context.getResources().getQuantityString(R.plurals.group_list_num_contacts_in_group, (int) entry.getMemberCount(), new Object[]{Integer.valueOf((int) entry.getMemberCount())}));
                } else {
                    SpannableStringBuilder author = new SpannableStringBuilder();
                    String subjectFormat = this.context.getResources().getQuantityString(R.plurals.email_group_include, (int) entry.getMemberCount(), new Object[]{Integer.valueOf((int) entry.getMemberCount()), ""});
                    SpannableString subject = new SpannableString(entry.getMatchedMembers());
                    subject.setSpan(new EmailRecipientAdapter$HighLightColorSpan(this.context, R.color.magic_accent), 0, subject.length(), 0);
                    author.append(subjectFormat).append(subject);
                    destinationView.setText(author);
                }
            } else {
                destinationView.setText(email);
            }
            bindOfficeLabel(entry, email, view);
        }
        // The height is forced only at exactly font scale 1.0 with a non-zero dimension. Larger
        // fonts leave the row height unchanged here.
        if (((double) this.mFontScale) == 1.0d && this.mMinItemHeight != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = this.mMinItemHeight;
            view.setLayoutParams(layoutParams);
        }
        return view;
    }

    @Override
    protected List<RecipientEntry> buildSuggestions(LinkedHashMap<Long, List<RecipientEntry>> entryMap, LinkedHashMap<String, RecipientEntry> entriesByEmail, LinkedHashMap<String, RecipientEntry> entriesWithPhoto, List<RecipientEntry> entryList) {
        List<RecipientEntry> entries = super.buildSuggestions(entryMap, entriesByEmail, entriesWithPhoto, entryList);
        // The callback fires once per filtering pass that yields at least one suggestion.
        if (this.mCallback != null && !entries.isEmpty()) {
            this.mCallback.onRecipientsReady();
        }
        return entries;
    }
}
