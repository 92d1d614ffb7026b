/*
 * Email-address chip container for the To, Cc and Bcc rows, building Address chips from recipient
 * entries and caching display names per address. It forwards chip and focus events to an
 * EmailChipsContainer$Callback and keeps an accessibility description in step with added and
 * removed chips. In read-only mode it switches between a collapsed line (label plus first chip)
 * and an expanded AddressView. initViews runs on inflation, and setupContainer must then be called
 * before the display is refreshed or expanded, since those paths use the callback, labels and type
 * it sets.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.hihonor.email.R;
import com.hihonor.mail.conversation.RecipientAddressUtils;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailChipsContainer extends ChipsContainer<Address> implements EmailChipsEditText.EmailChipsCallback {

    private static final String TAG = "EmailChipsContainer";

    private HwTextView chipsLabel;

    private AddressView addressView;

    /**
     * Address to display name cache, filled by cacheName and read by createChip and
     * getDisplayText; nothing in this class removes entries, so names survive clearAddresses.
     */
    private HashMap<String, String> nameMap = new HashMap<>();

    /**
     * Space-wrapped list of chip strings used as accessibility text, updated in onChipAdded and
     * onChipRemoved.
     */
    private EmailChipsContainer$Description description = new EmailChipsContainer$Description();

    /**
     * Passed to the contact details dialog in showContactDetails.
     */
    private boolean showContact = true;

    /**
     * 0 is To, 1 is Cc, 2 is Bcc, going by the labels setupContainer picks; it selects callbacks,
     * arrow rules and when input collapses the row.
     */
    private int recipientType;

    private EmailChipsContainer$Callback callback;

    /**
     * Separate from the inherited editable flag: this one is only reported by isEditable and only
     * cleared by disableEditing, while editable drives the collapsed and expanded layouts.
     */
    private boolean editable2 = true;

    public EmailChipsContainer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Runs from onFinishInflate, so the child views exist; the edit text is hooked to this
     * container only when it is an EmailChipsEditText.
     */
    private void initViews() {
        chipsLabel = findViewById(R.id.chips_label);
        addressView = findViewById(R.id.addaddress_view);

        if (editText instanceof EmailChipsEditText) {
            ((EmailChipsEditText)editText).setEmailChipsCallback(this);
        }
    }

    /**
     * Each string becomes its first parsed Address; the whole array is then added as chips in one
     * call, which also collapses the display.
     */
    public static void addAddresses(EmailChipsContainer view, String[] addressesStr) {
        if (view == null || addressesStr == null) {
            LogUtils.w(TAG, "addAddresses return, view or addressesStr is null.");
            return;
        }
        ArrayList<Address> addresses = new ArrayList<Address>();
        for (String elem : addressesStr) {
            addresses.add(Address.firstAddress(elem));
        }
        view.addRecipients(addresses.toArray(new Address[addresses.size()]));
    }

    // Expose the recipient list as the accessibility text of the edit field.
    private void setDescriptionDelegate(final CharSequence text) {
        editText.setAccessibilityDelegate(new EmailChipsContainer$DescriptionAccessibilityDelegate(this, text));
    }

    @Override
    public void refreshDisplay() {
        super.refreshDisplay();

        if (recipientType == 0 && callback != null) {
            callback.onCollapsed();
        }

        expander.setImageResource(R.drawable.ic_public_arrow_down);
        if (!editable) {
            setArrowVisible(false);
            addressView.collapse();
            chipsLabel.setVisibility(View.VISIBLE);
            firstChip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adding always ends in refreshDisplay, so newly added recipients show in the collapsed state.
     */
    public void addRecipients(Address[] addresses) {
        addChips(addresses);
        refreshDisplay();
    }

    /**
     * Hands the addresses to the edit text, which adds them and commits them as chips;
     * showErrorToast is passed through unchanged.
     */
    public void insertAddresses(Address[] addresses, boolean showErrorToast) {
        ((EmailChipsEditText) editText).addAddressesAndCommitChips(addresses, showErrorToast);
    }

    public void clearAddresses() {
        addressView.clear();
        chips.clear();
    }

    @Override
    protected Address createChip(RecipientEntry entry) {
        Address chip;
        String address = entry.getDestination();
        String alias = entry.getDisplayName();

        chip = new Address(address);

        if (alias == null || address.equals(alias)) {
            // Get name from name map if entries's name is null or equals address,
            // otherwise derive a display name from the address and cache it
            if (nameMap.containsKey(address)) {
                chip.setPersonal(nameMap.get(address));
            } else {
                alias = RecipientAddressUtils.pickDisplayName(address, alias);
                if (!TextUtils.isEmpty(alias)) {
                    cacheName(address, alias);
                    chip.setPersonal(alias);
                }
            }

        } else {
            chip.setPersonal(alias);
        }
        return chip;
    }

    /**
     * show contact details dialog
     */
    public void showContactDetails(int idx) {
        Address chip = getChipAt(idx);
        Context context = getContext();
        if (chip != null) {
            CommonHelper.showContactDialogWithType(context, this, chip.getAddress(), chip.getPersonal(), null, showContact, 1);
        }
    }

    @Override
    protected boolean isValidChip(Address chip) {
        String address = (chip != null) ? chip.getAddress() : null;
        boolean isValid = Address.isValidAddress(address);
        if (!isValid) {
            LogUtils.w(TAG, "isValidate->false: element is null ? " + (chip == null) + ", address is " + address);
        }
        return isValid;
    }

    @Override
    public void showEditor() {
        super.showEditor();
        if (callback != null) {
            callback.onExpanded();
        }

        if (recipientType == 0 && callback != null) {
            callback.onExpandedTo();
        }

        expander.setImageResource(R.drawable.ic_public_arrow_up);
        if (!editable) {
            switch (recipientType) {
                case 0:
                    setArrowVisible(!isAddressViewFull() || hiddenCount > 0);
                    break;
                case 1:
                    setArrowVisible(!isAddressViewFull() && hiddenCount == 0);
                    break;
                default:
                    LogUtils.d(TAG, "expand do nothing.");
                    break;
            }
            addressView.expand();
            firstChip.setVisibility(View.GONE);
            chipsLabel.setVisibility(View.GONE);
        }
    }

    public AddressView getAddressView() {
        return addressView;
    }

    /**
     * Returns the chips list itself, so changes made by a caller change the container's chips.
     */
    public ArrayList<Address> getAddressList() {
        return chips;
    }

    @Override
    public Address getAddress(int idx) {
        return getChipAt(idx);
    }

    /**
     * Commits any text still typed in the field as a chip when the edit text says it needs
     * committing.
     */
    public void dismissDropDown() {
        if (editText.needCommitChips()) {
            editText.commitDefault();
        }
    }

    public int getRecipientType() {
        return recipientType;
    }

    @Override
    public void onChipsChanged2() {
        if (callback != null) {
            callback.onChanged();
        }
    }

    @Override
    protected boolean handleDuplicateChip(Address chip1, Address chip2) {
        return false;
    }

    @Override
    protected boolean isSameChip(Address attached, Address added) {
        return attached.getAddress().equalsIgnoreCase(added.getAddress());
    }

    @Override
    public void cacheName(String address, String name) {
        nameMap.put(address, name);
    }

    public boolean isAddressViewFull() {
        return addressView.isFull();
    }

    @Override
    public void onInputFinished() {
        if (recipientType == 1 || recipientType == 2) {
            refreshDisplay();
        }
    }

    @Override
    public String getDisplayText(RecipientEntry entry) {
        String address = entry.getDestination();
        String display = entry.getDisplayName();
        if (display == null) {
            display = "";
            if (nameMap.containsKey(address)) {
                display = nameMap.get(address);
            }
        }
        return display;
    }

    @Override
    public void onChipAdded(Address chip) {
        if (!description.contains2(chip.toString())) {
            description.add(chip.toString());
            chipsLabel.setContentDescription(chipsLabel.getText() + description.toString());
            this.setContentDescription(chipsLabel.getContentDescription());
            setDescriptionDelegate(description.toString());
        }
    }

    @Override
    public void onChipRemoved(Address chip) {
        if (callback != null) {
            callback.onChipsEditingChanged(true);
        }

        if (description.contains2(chip.toString())) {
            description.remove(chip.toString());
            chipsLabel.setContentDescription(chipsLabel.getText() + description.toString());
            this.setContentDescription(chipsLabel.getContentDescription());
            setDescriptionDelegate(description.toString());
        }
    }

    @Override
    public void onChipEdited(int idx, Address chip) {
        if (callback != null) {
            callback.onAddressRemoved(idx, chip);
        }
    }

    @Override
    public int getContainerType() {
        return getRecipientType();
    }

    @Override
    public void clearChips() {
        chips.clear();
    }

    public void refreshAddressView() {
        addressView.setAddresses(chips);
    }

    /**
     * Makes the edit field inert and hides the add button while keeping its space; the layout flag
     * editable is left unchanged.
     */
    public void disableEditing(Context context) {
        editable2 = false;
        getEditText().setClickable(false);
        getEditText().setFocusable(false);
        getEditText().setLongClickable(false);
        getAddButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEditingStateChanged(boolean isEditing) {
        if (callback != null) {
            callback.onFocusLost();
            if (isEditing) {
                refreshDisplay();
            }
        }
    }

    @Override
    public void onChipSelected(int position) {
        removeChip(position);
    }

    @Override
    public ArrayList<Address> getAddresses() {
        return chips;
    }

    /** The chips, and the text typed after the last chip when it is a valid address (a draft saved on a pause keeps it). */
    public ArrayList<Address> getAddressesAndTyped() {
        // Copy of the chips, so appending the typed address leaves the chips list unchanged.
        ArrayList<Address> addresses = new ArrayList<>(chips);
        int typedStart = 0;
        for (ChipsTextSpan span : editText.getText().getSpans(0, editText.length(), ChipsTextSpan.class)) {
            typedStart = Math.max(typedStart, editText.getText().getSpanEnd(span));
        }
        String typed = editText.getText().toString().substring(typedStart).trim();
        if (Address.isValidAddress(typed)) {
            addresses.add(Address.firstAddress(typed));
        }
        return addresses;
    }

    @Override
    public boolean isChipsFocused() {
        return hasDuplicate;
    }


    public void setArrowVisible(boolean visible) {
        expander.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public int getChipCount() {
        return (this.chipsLabel != null) ? chipsLabel.getWidth() : 0;
    }

    @Override
    public boolean isEditable() {
        return editable2;
    }

    public void setShowContact(boolean show) {
        showContact = show;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        super.onFocusChange(view, hasFocus);
        if (editable) {
            if (hasFocus && callback != null && getRecipientType() == 0) {
                if (callback.shouldFocusAddButton()) {
                    getEditText().setNextFocusDownId(R.id.add_cc_bcc_from_ll);
                } else {
                    getEditText().setNextFocusDownId(callback.getNextFocusId());
                }
            }
        }
    }

    public void setupContainer(EmailChipsContainer$Callback l, int type, boolean isEditable) {
        // Editable rows show the edit layout and label and hide the arrow; read-only rows do the
        // reverse. The type picks the visible and spoken labels, and any other type leaves both
        // empty.
        editText.setDropDownAnchor(getId());
        callback = l;
        editable = isEditable;

        editLayout.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        expander.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        chipsLabel.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        expander.setOnClickListener(new EmailChipsContainer$ExpanderClickListener(this));

        String label = "";
        String accessibilityLabel = "";
        Context context = getContext();
        recipientType = type;
        switch (recipientType) {
            case 0:
                label = context.getString(R.string.message_view_to_label_3_0);
                accessibilityLabel = context.getString(R.string.to);
            break;
            case 1:
                label = context.getString(R.string.message_view_cc_label_3_0);
                accessibilityLabel = context.getString(R.string.cc);
                break;
            case 2:
                label = context.getString(R.string.message_view_bcc_label_3_0);
                accessibilityLabel = context.getString(R.string.bcc);
                break;
        }

        chipsLabel.setText(label);
        chipsLabel.setContentDescription(accessibilityLabel);

        // The expanded AddressView gets the same labels and this container as its source of
        // addresses.
        addressView.setupLabels(label, accessibilityLabel, this);
    }
}
