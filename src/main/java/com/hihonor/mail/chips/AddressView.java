package com.hihonor.mail.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.emailcommon.mail.Address;
import com.android.mail.browse.MessageScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The read-only list of a recipient row's addresses, one line each, the first after the row's label.
 * Collapsed it shows none (the row then shows its label and first address); expanded, all of them.
 */
public class AddressView extends LinearLayout implements MessageScrollView.Touchable {
    private final List<Address> addresses = new ArrayList<>();
    private boolean expanded;
    private String label = "";
    private String accessibilityLabel = "";
    /** Whether a touch went to this view since the scroll view last asked. */
    private boolean touched;
    /** The row whose addresses these are: a touched address opens its contact card. */
    private EmailChipsContainer container;

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the addresses (replacing the ones shown before). */
    public void setAddresses(List<Address> newAddresses) {
        addresses.clear();
        if (newAddresses != null) {
            addresses.addAll(newAddresses);
        }
        rebuild();
    }

    public void clear() {
        addresses.clear();
        rebuild();
    }

    public void expand() {
        expanded = true;
        rebuild();
    }

    public void collapse() {
        expanded = false;
        rebuild();
    }

    /** True when expanded, or when there is at most one address, so there is nothing left to expand. */
    public boolean isFull() {
        return expanded || addresses.size() <= 1;
    }

    /**
     * Sets the row label (such as "To:") read out with the addresses; a tap on the list acts as a
     * tap on its container, and a tap on an address opens its contact card.
     */
    public void setupLabels(String label, String accessibilityLabel, final EmailChipsContainer container) {
        this.container = container;
        this.label = label == null ? "" : label;
        this.accessibilityLabel = accessibilityLabel == null ? this.label : accessibilityLabel;
        if (container != null) {
            setOnClickListener(v -> container.performClick());
        }
        updateDescription();
    }

    private void rebuild() {
        removeAllViews();
        int count = expanded ? addresses.size() : 0;
        for (int i = 0; i < count; i++) {
            HwTextView line = new HwTextView(getContext());
            line.setText(i == 0 ? label + " " + addresses.get(i).toFriendly() : addresses.get(i).toFriendly());
            line.setSingleLine(true);
            final int index = i;
            line.setOnClickListener(v -> {
                if (container != null) {
                    container.showContactDetails(index);
                }
            });
            addView(line);
        }
        updateDescription();
    }

    private void updateDescription() {
        StringBuilder description = new StringBuilder(accessibilityLabel);
        for (Address address : addresses) {
            description.append(' ').append(address.toFriendly());
        }
        setContentDescription(description.toString());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void clearTouched() {
        touched = false;
    }
}
