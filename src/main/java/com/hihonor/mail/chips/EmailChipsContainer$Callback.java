/*
 * Callbacks this chip container uses to report collapse, expansion, changes, removals and focus
 * loss to its host, and to ask where keyboard focus should go next.
 */
package com.hihonor.mail.chips;

import com.android.emailcommon.mail.Address;

public interface EmailChipsContainer$Callback
{

    public abstract int getNextFocusId();

    public abstract void onAddressRemoved(int i, Address address);

    public abstract void onChanged();

    public abstract void onChipsEditingChanged(boolean flag);

    public abstract void onCollapsed();

    public abstract void onExpanded();

    public abstract void onExpandedTo();

    public abstract void onFocusLost();

    public abstract boolean shouldFocusAddButton();
}
